/*
 * Looks up one stakeout target by id through the DAO, giving null when none matches.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

internal suspend fun PointStakeoutActivity.getTargetById(targetId: Long): StakeoutTarget? =
    stakeoutDao.getById(targetId)
