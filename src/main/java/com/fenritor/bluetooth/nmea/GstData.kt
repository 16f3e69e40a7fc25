package com.fenritor.bluetooth.nmea

/**
 * NMEA GST structure — position error statistics
 */
data class GstData(
    val time: String = "",
    val rms: Double = 0.0,
    val semiMajorError: Double = 0.0,
    val semiMinorError: Double = 0.0,
    val errorOrientation: Double = 0.0,
    val latError: Double = 0.0,
    val lonError: Double = 0.0,
    val altError: Double = 0.0
)
