package com.fenritor.bluetooth.nmea

/**
 * Laser measurement in fixed-point form: coordinates scaled by 1e7,
 * lengths in millimetres, angles in tenths of a degree.
 */
data class LaserData(
    val latX1e7: Long = 0L,
    val lonX1e7: Long = 0L,
    val altMm: Long = 0L,
    val distMm: Long = 0L,
    val pitchX10: Int = 0,
    val yawX10: Int = 0
)
