package com.fenritor.bluetooth.nmea

/**
 * 指北校准Flash数据
 *
 * Flash校准值
 */
data class PlaserflashData(
    val valid: Boolean = false,      // Flash校准值有效标志
    val magic: Long = 0L,            // 魔数
    val azimuth: Double = 0.0,       // 水平方位角
    val pitch: Double = 0.0          // 仰俯角
)
