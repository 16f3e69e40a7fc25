/*
 * Returns every stored survey point as a list, straight from the DAO.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

private suspend fun PointSurveyFragment.fetchAllPoints(): List<SurveyPoint> = surveyPointDao.getAllList()
