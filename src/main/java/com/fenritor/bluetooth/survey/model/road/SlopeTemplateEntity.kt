package com.fenritor.bluetooth.survey.model.road

/** 边坡模板实体 */
data class SlopeTemplateEntity(
    val id: Long = 0,
    val roadId: Long = 0,
    val name: String = "填方边坡",
    val category: String = "fill",
    val maxFillHeight: Double = 0.0,
    val maxCutDepth: Double = 0.0,
    val remark: String = ""
)
