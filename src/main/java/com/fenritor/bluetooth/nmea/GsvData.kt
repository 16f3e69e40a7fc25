package com.fenritor.bluetooth.nmea

/**
 * NMEA GSV structure — satellites in view
 */
data class GsvData(
    val totalMessages: Int = 0,
    val messageNumber: Int = 0,
    val satsInView: Int = 0,
    val satellites: List<GsvSatellite> = emptyList()
)
