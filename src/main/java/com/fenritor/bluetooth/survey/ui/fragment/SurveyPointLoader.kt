package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Loads all survey points from the DAO.
 */
internal suspend fun SurveyTabFragment.loadSurveyPoints(): List<SurveyPoint> {
    // Suspends, so call from a coroutine; every stored point is returned unfiltered.
    return database.surveyPointDao().getAllList()
}
