package com.fenritor.bluetooth.survey.model.road

/** 边坡模板元素实体 */
data class SlopeTemplateElementEntity(
    val id: Long = 0,
    val templateId: Long = 0,
    val seq: Int = 1,
    val slopeRatio: Double = 1.5,
    val stepHeight: Double = 0.0,
    val stepWidth: Double = 2.0,
    val side: String = "left"
)
