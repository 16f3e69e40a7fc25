/*
 * Reads every stakeout target once: first() awaits the flow's first emission and then stops
 * collecting.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

import kotlinx.coroutines.flow.first

suspend fun ArStakeoutActivity.loadStakeoutTargets(): List<StakeoutTarget> {
        return database.stakeoutTargetDao().getAll().first()
    }
