/*
 * Reads every stored survey point through the fragment's DAO, as a suspend call.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

/** 读取所有的点数据 */
internal suspend fun PointSurveyFragment.allPointsList(
): List<SurveyPoint> {
    return surveyPointDao.getAllList()
}
