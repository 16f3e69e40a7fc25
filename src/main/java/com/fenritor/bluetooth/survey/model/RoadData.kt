package com.fenritor.bluetooth.survey.model

/**
 * Road startChainage is kept apart from each curve's own startChainage.
 */
data class RoadData(
    val id: Long = 0L,
    val projectId: String = "默认工程",
    val name: String = "",
    val startChainage: Double = 0.0,
    val horizontalCurves: List<HorizontalCurve> = emptyList(),
    val verticalCurves: List<VerticalCurve> = emptyList()
)
