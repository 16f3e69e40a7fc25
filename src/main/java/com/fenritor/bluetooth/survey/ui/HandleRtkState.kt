/*
 * Extension functions route each new RTK state to an activity's display updaters, refreshing the
 * current position first and then the activity's own views.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.model.RtkState

fun ArStakeoutActivity.handleRtkState(state: RtkState) {
        updateCurrentPosition(state)
        updateStakeoutDisplay(state)
    }

internal fun PointStakeoutActivity.handleRtkState(state: RtkState) {
    updateCurrentPosition(state)
    updateStatusBar(state)
    updateOffsetDisplay(state)
}
