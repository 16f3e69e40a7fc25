/*
 * Height fitting choices, each paired with a label for display.
 */
package com.fenritor.bluetooth.survey.model

/** 高程拟合方式 */
enum class ElevationMethod(val displayName: String) {
    NONE("无参数"),
    OFFSET("固定异常"),
    PARAMETRIC("参数拟合"),
    GEOID_MODEL("大地水准面模型")
}
