/*
 * Four planar transform parameters; the defaults (zero shift and rotation, scale 1) leave points
 * unchanged.
 */
package com.fenritor.bluetooth.survey.model

data class TransformParams4(
    val dx: Double = 0.0,
    val dy: Double = 0.0,
    val rotation: Double = 0.0,
    val scale: Double = 1.0
)
