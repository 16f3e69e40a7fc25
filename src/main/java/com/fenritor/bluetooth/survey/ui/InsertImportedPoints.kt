/*
 * Saves a batch of survey points through the activity's point DAO.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

private suspend fun PointLibraryActivity.insertImportedPoints(points: List<SurveyPoint>) {
    surveyPointDao.insertAll(points)
}
