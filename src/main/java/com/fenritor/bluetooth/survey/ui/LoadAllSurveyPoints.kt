/*
 * Returns the survey points given by the DAO's getAllList query.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

private suspend fun PointLibraryActivity.loadAllSurveyPoints(): List<SurveyPoint> {
    return surveyPointDao.getAllList()
}
