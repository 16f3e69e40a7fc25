package com.fenritor.bluetooth.survey.model.road

/** 标准横断面实体，applyStartChainage/applyEndChainage 为适用里程范围 */
data class StandardCrossSectionEntity(
    val id: Long = 0,
    val roadId: Long = 0,
    val name: String = "标准横断面",
    val applyStartChainage: Double = 0.0,
    val applyEndChainage: Double = 1.0E9,
    val remark: String = ""
)
