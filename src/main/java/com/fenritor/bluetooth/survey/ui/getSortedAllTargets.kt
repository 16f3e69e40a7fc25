/*
 * Returns all stored stakeout targets in the order of the DAO's sorted query.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

internal suspend fun PointStakeoutActivity.getSortedAllTargets(): List<StakeoutTarget> =
    stakeoutDao.getSortedAll()
