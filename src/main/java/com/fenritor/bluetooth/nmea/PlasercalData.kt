package com.fenritor.bluetooth.nmea

// ==================== 激光指北数据结构 ====================

/**
 * 指北信息数据
 *
 * 激光指向校准信息
 */
data class PlasercalData(
    val azimuth: Double = 0.0,       // 水平方位角
    val pitch: Double = 0.0,         // 俯仰方位角
    val version: String = ""         // 版本
)
