/*
 * Returns the stakeout targets in whatever order the DAO's getSortedAll gives.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

private suspend fun PointLibraryActivity.loadSortedStakeoutTargets(): List<StakeoutTarget> {
    return stakeoutDao.getSortedAll()
}
