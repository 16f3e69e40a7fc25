/*
 * Runs the same query as loadCsvPoints, fetching survey points by currentProject.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

internal suspend fun ProjectFragment.loadDxfPoints(): List<SurveyPoint> {
        return database.surveyPointDao().getByProjectId(currentProject)
    }
