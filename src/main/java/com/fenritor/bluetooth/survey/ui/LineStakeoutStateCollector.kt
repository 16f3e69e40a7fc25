/*
 * Applies each RTK state update to the activity, refreshing the current-position display first and
 * the offset display second.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.model.RtkState

/**
 * State 收集协程委托类：处理 RTK 状态流。
 */
internal class LineStakeoutStateCollector(
    private val activity: LineStakeoutActivity
) {
    suspend fun collect(state: RtkState) {
        activity.updateCurrentPosition(state)
        activity.updateOffsetDisplay(state)
    }
}
