/*
 * Fetches one stakeout target by id, passing on the DAO's nullable result.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

suspend fun ArStakeoutActivity.loadTargetById(targetId: Long): StakeoutTarget? {
        return database.stakeoutTargetDao().getById(targetId)
    }
