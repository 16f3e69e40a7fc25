package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * Loads all stakeout lines from the DAO.
 */
internal suspend fun SurveyTabFragment.loadStakeoutLines(): List<StakeoutLine> {
    // Suspends, so call from a coroutine; every stored line is returned unfiltered.
    return database.stakeoutLineDao().getAllList()
}
