package com.fenritor.bluetooth.model

/**
 * RTCM 原始观测信息：卫星数、卫星列表、历元时间戳（UTC 毫秒）与最后更新时间。
 */
data class RtcmObsInfo(
    val satCount: Int = 0,
    val satellites: List<SatelliteInfo> = emptyList(),
    val epochUtcMs: Long = 0L,
    val lastUpdateMs: Long = 0L
)
