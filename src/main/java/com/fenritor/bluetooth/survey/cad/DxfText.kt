package com.fenritor.bluetooth.survey.cad

/**
 * A TEXT or MTEXT entity: its insertion point, its text and its height.
 */
data class DxfText(
    override val layer: String,
    override val color: Int,
    val x: Double,
    val y: Double,
    val text: String,
    val height: Double,
    override val lineWeight: Float = 0f,
    override val lineType: String = "Continuous"
) : DxfEntity()
