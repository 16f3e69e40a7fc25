package com.fenritor.bluetooth.survey.cad

/** 圆弧实体 */
data class DxfArc(
    override val layer: String,
    override val color: Int,
    val centerX: Double,
    val centerY: Double,
    val radius: Double,
    val startAngle: Double,
    val endAngle: Double,
    override val lineWeight: Float = 0f,
    override val lineType: String = "Continuous"
) : DxfEntity()
