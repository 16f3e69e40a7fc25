package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * 保存单个测量点
 * @param point 测量点实体
 * @return 返回插入的ID
 */
internal suspend fun PointSurveyFragment.savePoint(
    point: SurveyPoint
): Long {
    // 插入到数据库
    return surveyPointDao.insert(point)
}
