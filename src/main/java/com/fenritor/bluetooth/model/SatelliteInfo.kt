package com.fenritor.bluetooth.model

/**
 * 卫星信息
 */
data class SatelliteInfo(
    val constellation: ConstellationType = ConstellationType.UNKNOWN,
    val prn: Int = 0,          // 卫星序号
    val elevation: Double = 0.0,
    val azimuth: Double = 0.0,
    val snr: Double = 0.0,     // 信噪比
    val isActive: Boolean = false
) {
    /** 展示用卫星标签：星座前缀加两位补零的卫星序号。 */
    val label: String
        get() = "${constellation.prefix}${prn.toString().padStart(2, '0')}"
}
