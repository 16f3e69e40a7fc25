/*
 * Circle entity defined by a center point and radius, with default line weight and line type.
 */
package com.fenritor.bluetooth.survey.cad

data class DxfCircle(
    override val layer: String,
    override val color: Int,
    val centerX: Double,
    val centerY: Double,
    val radius: Double,
    override val lineWeight: Float = 0f,
    override val lineType: String = "Continuous"
) : DxfEntity()
