package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

// Removes the stakeout target from the database
 suspend fun PointLibraryActivity.deleteStakeoutTarget(target: StakeoutTarget) {
    // No dispatcher switch, Toast or list refresh here, unlike deletePoint.
    stakeoutDao.delete(target)
}
