package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Passes the DAO insert result back unchanged.
 */
internal suspend fun PointStakeoutActivity.insertSurveyPoint(point: SurveyPoint): Long =
    surveyPointDao.insert(point)
