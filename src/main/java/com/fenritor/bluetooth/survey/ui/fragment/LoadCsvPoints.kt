/*
 * Queries survey points by currentProject; exportCsv runs this on the IO dispatcher.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

internal suspend fun ProjectFragment.loadCsvPoints(): List<SurveyPoint> {
        return database.surveyPointDao().getByProjectId(currentProject)
    }
