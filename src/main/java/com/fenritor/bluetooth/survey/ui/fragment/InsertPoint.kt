/*
 * Inserts a survey point through the DAO and returns the Long it yields.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

private suspend fun PointSurveyFragment.insertPoint(point: SurveyPoint): Long = surveyPointDao.insert(point)
