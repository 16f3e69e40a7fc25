/*
 * Plane correction choices, each carrying a Chinese label held in displayName.
 */
package com.fenritor.bluetooth.survey.model

// ===================== 数据模型 =====================

/**
 * 平面校正方法枚举
 */
enum class PlaneMethod(val displayName: String) {
    NONE("无参数"),
    FOUR_PARAM("四参数"),
    GRID_CORRECTION("格网校正")
}
