/*
 * Immutable per-satellite record; defaults mark constellation as "Unknown" and the satellite as
 * inactive.
 */
package com.fenritor.bluetooth.nmea

data class GsvSatellite(
    val prn: String = "",
    val elevation: Int = 0,
    val azimuth: Int = 0,
    val snr: Int = 0,
    val constellation: String = "Unknown",
    val active: Boolean = false
)
