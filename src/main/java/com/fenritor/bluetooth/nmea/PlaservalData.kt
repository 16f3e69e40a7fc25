package com.fenritor.bluetooth.nmea

/**
 * Plaserval指北校准结果数据
 *
 * 结果标志及角度测量值
 */
data class PlaservalData(
    val success: Boolean = false,    // 是否成功
    val azimuth: Double = 0.0,       // 水平方位角
    val pitch: Double = 0.0          // 仰俯角
)
