package com.fenritor.bluetooth.survey.model.industry

/**
 * 光伏打桩点实体
 */
data class PhotovoltaicPileEntity(
    val id: Long = 0,
    val arrayId: Long = 0,
    val row: Int = 0,
    val col: Int = 0,
    val north: Double = 0.0,
    val east: Double = 0.0,
    /** 显示名称，默认 "P1-1" */
    val name: String = "P1-1",
    val isStaked: Boolean = false,
    val createTime: Long = System.currentTimeMillis()
)
