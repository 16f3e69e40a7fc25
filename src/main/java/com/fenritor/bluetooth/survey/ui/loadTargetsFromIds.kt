/*
 * Fetches each id separately, keeping input order and dropping ids that have no stored target.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

internal suspend fun PointStakeoutActivity.loadTargetsFromIds(listIds: LongArray): List<StakeoutTarget> {
    return listIds.toList().map { stakeoutDao.getById(it) }.filterNotNull()
}
