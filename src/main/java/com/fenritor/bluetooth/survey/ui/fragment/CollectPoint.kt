/*
 * Collects a single point. A stored name goes to handleDuplicateName instead of being saved, and
 * the lookup runs on the IO dispatcher.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 采集单点
 * @param name 点名称
 */
internal suspend fun PointSurveyFragment.collectPoint(
    name: String
) {
    // 检查重名
    val existCount = withContext(Dispatchers.IO) {
        surveyPointDao.isNameExist(name)
    }
    // A name equal to lastPointName skips the duplicate check and is saved again.
    if (existCount > 0 && name != lastPointName) {
        handleDuplicateName(name)
        return
    }
    
    // 正常保存流程
    doCollectPoint(name)
}
