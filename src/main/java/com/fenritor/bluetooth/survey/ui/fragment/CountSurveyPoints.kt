/*
 * Asks the survey point DAO for its count under the given project id.
 */
package com.fenritor.bluetooth.survey.ui.fragment

internal suspend fun countSurveyPoints(fragment: ProjectFragment, project: String): Int =
    fragment.database.surveyPointDao().getCountByProjectId(project)
