/*
 * Inserts a StakeoutLine through the fragment's database DAO; it suspends and leaves the choice of
 * dispatcher to callers.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutLine

internal suspend fun ProjectFragment.insertStakeoutLine(line: StakeoutLine) =
    database.stakeoutLineDao().insert(line)
