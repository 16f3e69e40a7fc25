/*
 * Returns the full survey point list from the fragment's database through its DAO.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

internal suspend fun SurveyTabFragment.loadAllPoints(): List<SurveyPoint> {
    return database.surveyPointDao().getAllList()
}
