package com.fenritor.bluetooth.survey.model.road

/** 断链实体 */
data class StationEquationEntity(
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val chainageBefore: Double = 0.0,
    val chainageAfter: Double = 0.0,
    val type: String = "short_chain",
    val remark: String = ""
)
