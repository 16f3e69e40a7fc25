/*
 * Stores a StakeoutLine through the fragment's database.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to Dispatchers.IO for the write and returns the stakeout line DAO's Long result.
 */
internal suspend fun SurveyTabFragment.insertInverseLine(line: StakeoutLine): Long = withContext(Dispatchers.IO) {
    database.stakeoutLineDao().insert(line)
}
