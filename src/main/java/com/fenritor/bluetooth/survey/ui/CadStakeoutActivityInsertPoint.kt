package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Inserts one survey point through the DAO and returns the Long the DAO gives back.
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun CadStakeoutActivity.insertPoint(point: SurveyPoint): Long = database.surveyPointDao().insert(point)
