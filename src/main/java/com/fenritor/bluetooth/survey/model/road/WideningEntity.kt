package com.fenritor.bluetooth.survey.model.road

/**
 * 加宽元素
 */
data class WideningEntity(
    val id: Long = 0,

    val roadId: Long = 0,

    /** 序号 */
    val seq: Int = 1,

    /** 起始桩号 */
    val startChainage: Double = 0.0,

    /** 结束桩号 */
    val endChainage: Double = 0.0,

    /** 起始宽 (m) */
    val startWidth: Double = 0.0,

    /** 结束宽 (m) */
    val endWidth: Double = 0.0,

    /** 侧边 (left/right) */
    val side: String = "right"
)
