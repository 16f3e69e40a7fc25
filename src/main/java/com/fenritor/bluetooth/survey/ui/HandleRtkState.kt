package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.model.RtkState

/**
 * Each RTK update refreshes the current position first, then the stakeout display.
 */
fun ArStakeoutActivity.handleRtkState(state: RtkState) {
        updateCurrentPosition(state)
        updateStakeoutDisplay(state)
    }
