/*
 * Inserts a point through the activity's surveyPointDao and returns the Long the DAO yields.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

suspend fun PointLibraryActivity.insertSurveyPoint(point: SurveyPoint): Long {
    return surveyPointDao.insert(point)
}
