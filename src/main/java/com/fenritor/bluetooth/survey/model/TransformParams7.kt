package com.fenritor.bluetooth.survey.model

/**
 * Defaults give the identity: no translation or rotation, scale 1.
 */
data class TransformParams7(
    val dx: Double = 0.0,   // X轴平移
    val dy: Double = 0.0,   // Y轴平移
    val dz: Double = 0.0,   // Z轴平移
    val rx: Double = 0.0,   // X轴旋转
    val ry: Double = 0.0,   // Y轴旋转
    val rz: Double = 0.0,   // Z轴旋转
    val scale: Double = 1.0 // 尺度因子
)
