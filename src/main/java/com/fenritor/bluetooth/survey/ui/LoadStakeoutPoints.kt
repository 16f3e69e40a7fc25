/*
 * Returns the survey points the DAO yields for the current project, used as stakeout candidates
 * with no further filtering here.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * 从点库加载放样点
 */
internal suspend fun CadStakeoutActivity.loadStakeoutPoints(): List<SurveyPoint> {
    return database.surveyPointDao().getByProjectId(currentProject)
}
