/*
 * Writes new base north and east shifts into a stored transform config; an unknown configId
 * returns without any change.
 */
package com.fenritor.bluetooth.survey.ui.fragment

/**
 * 同步平移参数到活跃配置
 */
internal suspend fun SurveyTabFragment.syncShiftToActiveConfig(configId: Long, northShift: Double, eastShift: Double) {
    val config = database.transformConfigDao().getById(configId) ?: return
    val updated = config.copy(baseShiftN = northShift, baseShiftE = eastShift)
    database.transformConfigDao().update(updated)
}
