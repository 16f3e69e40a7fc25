/*
 * Sealed base for drawing entities; subclasses supply layer, color, weight and line type.
 */
package com.fenritor.bluetooth.survey.cad

sealed class DxfEntity {
    abstract val layer: String
    abstract val color: Int
    open val lineWeight: Float = 0f
    open val lineType: String = "Continuous"
}
