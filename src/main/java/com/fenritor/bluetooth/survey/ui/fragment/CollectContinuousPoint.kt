/*
 * Collects a point in continuous mode. If the name is already stored, it is replaced by the name
 * generateUniqueName returns before saving, and the DAO work runs on the IO dispatcher.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 连续采集，重名检测 */
internal suspend fun PointSurveyFragment.collectContinuousPoint(
    name: String
) {
    // 检查重名
    val nameExist = withContext(Dispatchers.IO) {
        surveyPointDao.isNameExist(name)
    }
    if (nameExist > 0) {
        // 生成不重名的名称
        val newName = withContext(Dispatchers.IO) {
            generateUniqueName(name)
        }
        // The name field is updated to the name that is actually saved.
        binding.etPointName.setText(newName)
        doCollectPoint(newName)
    } else {
        doCollectPoint(name)
    }
}
