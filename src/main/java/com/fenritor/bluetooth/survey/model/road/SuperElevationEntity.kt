package com.fenritor.bluetooth.survey.model.road

/** 超高段实体 */
data class SuperElevationEntity(
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val startChainage: Double = 0.0,
    val endChainage: Double = 0.0,
    val startCrossSlope: Double = -2.0,
    val endCrossSlope: Double = 3.0,
    val pivotAxis: String = "center"
)
