package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Fetches the survey points stored under the activity's currentProject id from the DAO.
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun CadStakeoutActivity.loadProjectPoints(): List<SurveyPoint> = database.surveyPointDao().getByProjectId(currentProject)
