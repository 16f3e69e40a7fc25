/*
 * Delegates to CoordinateTransformer.fullTransform; addPoint reads the result as north, east and
 * elevation at indices 0, 1 and 2.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.TransformConfig

suspend fun PointLibraryActivity.transformToNeh(
    lat: Double, lon: Double, vh: Double, config: TransformConfig
): DoubleArray {
    return CoordinateTransformer.fullTransform(lat, lon, vh, config, this)
}
