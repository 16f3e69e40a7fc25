/*
 * Immutable description of one horizontal alignment curve, with every field defaulting to zero,
 * empty or false.
 */
package com.fenritor.bluetooth.survey.model

data class HorizontalCurve(
    val id: Long = 0L,
    val name: String = "",
    val startChainage: Double = 0.0,
    val startNorth: Double = 0.0,
    val startEast: Double = 0.0,
    val startAzimuth: Double = 0.0,
    val radius: Double = 0.0,
    val spiralLength: Double = 0.0,
    val length: Double = 0.0,
    val isLeft: Boolean = false
)
