package com.fenritor.bluetooth.nmea

/**
 * ZDA时间与日期数据
 */
data class ZdaData(
    val time: String = "",            // UTC时间
    val day: Int = 0,                 // 日
    val month: Int = 0,               // 月
    val year: Int = 0,                // 年
    val localZoneHours: Int = 0,      // 本地时区小时
    val localZoneMinutes: Int = 0      // 本地时区分钟
)
