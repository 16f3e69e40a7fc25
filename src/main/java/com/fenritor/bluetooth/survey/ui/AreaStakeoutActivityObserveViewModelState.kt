/*
 * Passes one RTK state to the activity, updating the current position before the stakeout status.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.model.RtkState

class AreaStakeoutActivityObserveViewModelState(
    private val activity: AreaStakeoutActivity
) {
    operator fun invoke(state: RtkState) {
        activity.updateCurrentPosition(state)
        activity.updateStakeoutStatus(state)
    }
}
