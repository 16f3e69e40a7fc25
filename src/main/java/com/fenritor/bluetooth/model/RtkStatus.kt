/*
 * Immutable fix-quality summary with dilution values, differential age, position, visible
 * satellites and per-constellation statistics keyed by string.
 */
package com.fenritor.bluetooth.model

/**
 * Defaults mean no fix; isRtkFixed and isRtkFloat are stored flags, not derived from fixType here.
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
    val position: NmeaPosition? = null,
    val satellitesInView: List<SatelliteInfo> = emptyList(),
    val constellationStats: Map<String, ConstellationInfo> = emptyMap()
)
