package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Looks up by currentProject as it stands at call time; suspends, so it needs a coroutine.
 */
suspend fun LineManageActivity.loadSurveyPoints(): List<SurveyPoint> =
    db.surveyPointDao().getByProjectId(currentProject)
