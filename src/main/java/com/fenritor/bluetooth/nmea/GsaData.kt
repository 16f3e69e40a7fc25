package com.fenritor.bluetooth.nmea

/**
 * GSA DOP 数据
 */
data class GsaData(
    val mode: String = "",
    val fixMode: Int = 1,
    val prnList: List<String> = emptyList(),
    val pdop: Double = 0.0,
    val hdop: Double = 0.0,
    val vdop: Double = 0.0,
    val constellation: String = "Unknown",
)
