package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Stores a whole list of survey points in one insertAll call on the point DAO.
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun CadStakeoutActivity.insertVertices(points: List<SurveyPoint>) { database.surveyPointDao().insertAll(points) }
