package com.fenritor.bluetooth.survey.model

/**
 * 放样偏差结果
 *
 * deltaNorth / deltaEast / deltaElevation：坐标差值
 * horizontalDist：平面距离
 * totalDist：总距离
 * azimuth：方位角
 * direction：方向描述
 */
data class StakeoutOffset(
    val deltaNorth: Double = 0.0,
    val deltaEast: Double = 0.0,
    val deltaElevation: Double = 0.0,
    val horizontalDist: Double = 0.0,
    val totalDist: Double = 0.0,
    val azimuth: Double = 0.0,
    val direction: String = ""
)
