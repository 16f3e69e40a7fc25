/*
 * Fetches one stakeout line by id through the activity's stakeoutLineDao and returns whatever
 * getById gives back, possibly null.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * 协程委托类：异步加载线路数据。
 */
internal class LineStakeoutLineLoader(
    private val activity: LineStakeoutActivity,
    private val lineId: Long
) {
    suspend fun load(): StakeoutLine? {
        return activity.stakeoutLineDao.getById(lineId)
    }
}
