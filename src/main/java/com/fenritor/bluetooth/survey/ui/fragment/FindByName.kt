package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

/** 按点名查找已有点位 */
private suspend fun PointSurveyFragment.findByName(name: String): List<SurveyPoint> =
    surveyPointDao.getByName(name)
