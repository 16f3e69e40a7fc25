package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Same as insertSurveyPoint; both pass straight to the DAO insert.
 */
suspend fun PointLibraryActivity.insertSurveyPoint2(point: SurveyPoint): Long {
    return surveyPointDao.insert(point)
}
