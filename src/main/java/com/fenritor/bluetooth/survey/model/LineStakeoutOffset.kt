package com.fenritor.bluetooth.survey.model

/**
 * 放样偏移计算结果（沿线距离、垂距、高差、设计标高、进度、方向）
 */
data class LineStakeoutOffset(
    val alongDist: Double = 0.0,
    val perpOffset: Double = 0.0,
    val elevationOffset: Double = 0.0,
    val designElevation: Double = 0.0,
    val progress: Double = 0.0,
    val direction: String = ""
)
