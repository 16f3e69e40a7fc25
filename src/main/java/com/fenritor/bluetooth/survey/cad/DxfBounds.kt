/*
 * Axis-aligned drawing extents whose width and height clamp to zero when the maximum does not
 * exceed the minimum.
 */
package com.fenritor.bluetooth.survey.cad

data class DxfBounds(
    val minX: Double = Double.MAX_VALUE,
    val minY: Double = Double.MAX_VALUE,
    val maxX: Double = Double.MIN_VALUE,
    val maxY: Double = Double.MIN_VALUE
) {
    val width: Double get() = if (maxX > minX) maxX - minX else 0.0
    val height: Double get() = if (maxY > minY) maxY - minY else 0.0
    /**
     * The default instance fails this check, because each minimum starts above its maximum.
     */
    val isValid: Boolean get() = minX < maxX && minY < maxY
}
