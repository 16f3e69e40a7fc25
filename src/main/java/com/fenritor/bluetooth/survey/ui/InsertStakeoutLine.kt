/*
 * Stores a stakeout line through the activity's database DAO.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * Must be called from a coroutine; returns the DAO insert's Long result.
 */
suspend fun LineManageActivity.insertStakeoutLine(line: StakeoutLine): Long =
    db.stakeoutLineDao().insert(line)
