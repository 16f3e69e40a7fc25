package com.fenritor.bluetooth.survey.model

/**
 * area and perimeter are stored values, not derived from points. The timestamp default is taken at
 * construction, and copy() keeps it.
 */
data class AreaMeasurement(
    val id: Long = 0,
    val projectId: String = "默认工程",
    val name: String = "",
    val points: List<SurveyPoint> = emptyList(),
    val area: Double = 0.0,
    val perimeter: Double = 0.0,
    val timestamp: Long = System.currentTimeMillis()
)
