package com.fenritor.bluetooth.survey.model

/**
 * 竖曲线参数
 */
data class VerticalCurve(
    val chainage: Double = 0.0,        // 里程
    val elevation: Double = 0.0,       // 高程
    val radius: Double = 0.0,          // 半径
    val grade1: Double = 0.0,          // 前坡
    val grade2: Double = 0.0           // 后坡
)
