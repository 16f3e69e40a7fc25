/*
 * Inserts a survey point through each activity's point DAO and returns the DAO's Long result
 * unchanged.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

suspend fun ArStakeoutActivity.insertSurveyPoint(point: SurveyPoint): Long {
        return database.surveyPointDao().insert(point)
    }

internal suspend fun PointStakeoutActivity.insertSurveyPoint(point: SurveyPoint): Long =
    surveyPointDao.insert(point)
