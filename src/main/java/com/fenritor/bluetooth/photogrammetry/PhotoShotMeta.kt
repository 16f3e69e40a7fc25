package com.fenritor.bluetooth.photogrammetry

/**
 * Metadata for one photogrammetry shot.
 */
data class PhotoShotMeta(
    val fileName: String,
    val gcpLabel: String = "",
    val captureUtcMs: Long = 0L,
    val nmeaUtcMs: Long = 0L,
    val latencyMs: Long = 0L,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val ellipsoidHeight: Double = 0.0,
    val orthometricHeight: Double = 0.0,
    val geoidalSeparation: Double = 0.0,
    val hasGeoidSep: Boolean = false,
    val fixType: String = "",
    val satellites: Int = 0,
    val hdop: Double = 0.0,
    val vdop: Double = 0.0,
    val pdop: Double = 0.0,
    val diffAge: Double = 0.0,
    val yawDeg: Double = 0.0,
    val pitchDeg: Double = 0.0,
    val rollDeg: Double = 0.0,
    val groundHeightAssumed: Double = 0.0,
    val cameraHeightM: Double = 0.0,
    val footprintLL: List<Pair<Double, Double>> = emptyList(),
    val footprintENU: List<Pair<Double, Double>> = emptyList(),
    val footprintAreaM2: Double = 0.0
)
