package com.fenritor.bluetooth.nmea

/**
 * The RTK status that NmeaParser.buildRtkStatus derives from a merged position.
 */
data class RtkStatus(
    val fixType: FixType = FixType.NO_FIX,
    val satellitesUsed: Int = 0,
    val accuracy: Double = 0.0,
    val hdop: Double = 0.0,
    val vdop: Double = 0.0,
    val pdop: Double = 0.0,
    val ageOfDiff: Double = 0.0,
    val isRtkFixed: Boolean = false,
    val isRtkFloat: Boolean = false,
    val position: NmeaPosition? = null
)
