package com.fenritor.bluetooth.model

/**
 * Parsed position data from NMEA sentences
 */
data class NmeaPosition(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val altitude: Double = 0.0,
    val geoidalSep: Double = 0.0,
    val timestamp: Long = 0,
    val fixType: FixType = FixType.NO_FIX,
    val satellitesUsed: Int = 0,
    val hdop: Double = 0.0,
    val vdop: Double = 0.0,
    val pdop: Double = 0.0,
    val ageOfDiff: Double = 0.0,
    val diffStationId: String = "",
    val speedKnots: Double = 0.0,
    val course: Double = 0.0,
    // Precision
    val latError: Double = 0.0,
    val lonError: Double = 0.0,
    val altError: Double = 0.0,
    // Satellite details
    val satellitesInView: List<SatelliteInfo> = emptyList(),
    val constellationStats: Map<String, ConstellationInfo> = emptyMap()
)
