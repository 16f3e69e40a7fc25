/*
 * Applies each RTK state to the photogrammetry activity by caching usable fixes, refreshing the
 * status and overlay, and checking the distance trigger in distance mode.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState

/**
 * State 收集协程委托类：处理 RTK 状态流。
 */
internal class PhotogrammetryStateCollector(
    private val activity: PhotogrammetryActivity
) {
    suspend fun collect(state: RtkState) {
        val pos = state.rtkStatus?.position
        // A null or NO_FIX position keeps the previously cached fix and its timestamp, yet it is
        // still passed to the UI calls below.
        if (pos != null && pos.fixType != FixType.NO_FIX) {
            activity.curPos = pos
            activity.posLocalMs = System.currentTimeMillis()
        }
        activity.updateStatusUi(pos, state.connectionState.name)
        activity.updateLiveOverlay(pos)
        if (activity.mode == PhotogrammetryActivity.ShootMode.DISTANCE) {
            activity.checkDistanceTrigger(pos)
        }
    }
}
