package com.fenritor.bluetooth.nmea

/**
 * 星座统计数据
 */
data class ConstellationStats(
    val name: String = "",
    val total: Int = 0,
    val used: Int = 0,
    val avgSnr: Double = 0.0,
    val maxSnr: Int = 0,
)
