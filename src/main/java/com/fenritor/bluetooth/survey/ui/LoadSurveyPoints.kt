/*
 * Loads survey points: the AR activity takes the full-table flow's first emission, while line
 * management queries only the current project.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

import kotlinx.coroutines.flow.first

suspend fun ArStakeoutActivity.loadSurveyPoints(): List<SurveyPoint> {
        return database.surveyPointDao().getAll().first()
    }

suspend fun LineManageActivity.loadSurveyPoints(): List<SurveyPoint> =
    db.surveyPointDao().getByProjectId(currentProject)
