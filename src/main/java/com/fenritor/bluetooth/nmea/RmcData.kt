package com.fenritor.bluetooth.nmea

/**
 * RMC推荐最小数据
 */
data class RmcData(
    val time: String = "",           // 世界标准时间
    val status: String = "",         // 模块定位状态,A=有效定位,V=无效定位
    val lat: Double = 0.0,           // 纬度(度)
    val lon: Double = 0.0,           // 经度(度)
    val speedKnots: Double = 0.0,      // 速度(节)
    val course: Double = 0.0,          // 航向角(度)
    val date: String = "",           // 日期
    val magneticVariation: Double = 0.0, // 磁偏角(度)
    val magneticVariationDir: String = ""
)
