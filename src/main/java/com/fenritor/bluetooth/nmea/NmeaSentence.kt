package com.fenritor.bluetooth.nmea

/**
 * NMEA sentence parse result
 */
data class NmeaSentence(
    val raw: String,
    val type: String,                   // Sentence type: GGA, RMC, GST, etc.
    val ggaData: GgaData? = null,
    val rmcData: RmcData? = null,
    val gstData: GstData? = null,
    val gsaData: GsaData? = null,
    val vtgData: VtgData? = null,
    val zdaData: ZdaData? = null,
    val gsvData: GsvData? = null,
    val laserData: LaserData? = null,
    val plasercalData: PlasercalData? = null,
    val plaservalData: PlaservalData? = null,
    val plaserflashData: PlaserflashData? = null
)
