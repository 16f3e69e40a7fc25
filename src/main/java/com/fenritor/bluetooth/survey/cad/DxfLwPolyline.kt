/*
 * Polyline entity stored as an ordered list of x,y vertex pairs, plus a closed flag and line
 * style.
 */
package com.fenritor.bluetooth.survey.cad

data class DxfLwPolyline(
    override val layer: String,
    override val color: Int,
    val vertices: List<Pair<Double, Double>>,
    val isClosed: Boolean = false,
    override val lineWeight: Float = 0f,
    override val lineType: String = "Continuous"
) : DxfEntity()
