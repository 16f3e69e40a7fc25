/*
 * Sets count and time to zero on stakeout targets with a positive count, leaving all other targets
 * unchanged.
 */
package com.fenritor.bluetooth.survey.ui

suspend fun PointLibraryActivity.resetStakeoutCounts() {
    for (t in allStakeouts) {
        if (t.stakeoutCount > 0) stakeoutDao.update(t.copy(stakeoutCount = 0, stakeoutTime = 0L))
    }
}
