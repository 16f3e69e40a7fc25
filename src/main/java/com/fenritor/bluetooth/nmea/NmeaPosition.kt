package com.fenritor.bluetooth.nmea

/**
 * Current position from NMEA
 */
data class NmeaPosition(
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val alt: Double = 0.0,
    val geoidalSep: Double = 0.0,
    val timestamp: Long = 0,
    val fixType: FixType = FixType.NO_FIX,
    val satellitesUsed: Int = 0,
    val satellitesInView: Int = 0,
    val hdop: Double = 0.0,
    val vdop: Double = 0.0,
    val pdop: Double = 0.0,
    val ageOfDiff: Double = 0.0,      // Age of differential corrections
    val diffStationId: String = "",   // Differential reference station ID
    val speedKnots: Double = 0.0,
    val course: Double = 0.0,
    // Position accuracy
    val latError: Double = 0.0,
    val lonError: Double = 0.0,
    val altError: Double = 0.0,
    // Satellites in view with details
    val satellitesInViewList: List<GsvSatellite> = emptyList(),
    // Stats per constellation
    val constellationStats: Map<String, ConstellationStats> = emptyMap()
)
