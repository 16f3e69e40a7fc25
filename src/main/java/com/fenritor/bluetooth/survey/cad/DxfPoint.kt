/*
 * Holds one parsed DXF point entity: its x, y and z coordinates plus shared styling.
 */
package com.fenritor.bluetooth.survey.cad

data class DxfPoint(
    override val layer: String,
    override val color: Int,
    val x: Double,
    val y: Double,
    val z: Double = 0.0,
    override val lineWeight: Float = 0f,
    override val lineType: String = "Continuous"
) : DxfEntity()
