package com.fenritor.bluetooth.nmea

/**
 * GGA 定位数据
 */
data class GgaData(
    val time: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val fixQuality: Int = 0,
    val satellitesUsed: Int = 0,
    val hdop: Double = 0.0,
    val alt: Double = 0.0,
    val altUnit: String = "",
    val geoidalSep: Double = 0.0,
    val geoidalSepUnit: String = "",
    val ageOfDiff: Double = 0.0,
    val diffStationId: String = "",
)
