package com.fenritor.bluetooth.survey.model.road

/**
 * A bare instance is a zero-length straight starting at chainage 0, with seq 1.
 */
data class HorizontalElementEntity(
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val elementType: String = "straight",
    val startChainage: Double = 0.0,
    val length: Double = 0.0,
    val startNorth: Double = 0.0,
    val startEast: Double = 0.0,
    val startAzimuth: Double = 0.0,
    val radius: Double = 0.0,
    val spiralLength: Double = 0.0,
    val spiralParamA: Double = 0.0,
    val endChainage: Double = 0.0
)
