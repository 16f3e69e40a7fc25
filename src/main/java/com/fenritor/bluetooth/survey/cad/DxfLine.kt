/*
 * Straight segment entity from a start point to an end point, carrying the shared layer, color and
 * line style values.
 */
package com.fenritor.bluetooth.survey.cad

data class DxfLine(
    override val layer: String,
    override val color: Int,
    val startX: Double,
    val startY: Double,
    val endX: Double,
    val endY: Double,
    override val lineWeight: Float = 0f,
    override val lineType: String = "Continuous"
) : DxfEntity()
