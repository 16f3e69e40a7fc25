package com.fenritor.bluetooth.nmea

/**
 * VTG地面速度信息数据
 */
data class VtgData(
    val courseTrue: Double = 0.0,     // 以真北为参考基准的地面航向(度)
    val courseTrueUnit: String = "",
    val courseMagnetic: Double = 0.0, // 以磁北为参考基准的地面航向(度)
    val courseMagneticUnit: String = "",
    val speedKnots: Double = 0.0,     // 地面速率(海里/小时)
    val speedKnotsUnit: String = "",
    val speedKph: Double = 0.0,       // 地面速率(千米/小时)
    val speedKphUnit: String = "",
    val mode: String = ""             // 模式指示
)
