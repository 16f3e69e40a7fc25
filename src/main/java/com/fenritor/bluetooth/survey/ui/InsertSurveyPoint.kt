package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Returns the DAO's insert result as is, with no dispatcher switch here.
 */
suspend fun ArStakeoutActivity.insertSurveyPoint(point: SurveyPoint): Long {
        return database.surveyPointDao().insert(point)
    }
