/*
 * Passes an edited survey point straight to the DAO's update call.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

private suspend fun PointSurveyFragment.updatePoint(point: SurveyPoint) {
    surveyPointDao.update(point)
}
