/*
 * Resolves the active transform configuration by reading its saved id from private preferences and
 * then looking that id up in the database.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig

/**
 * 协程委托类：异步加载转换配置。
 */
internal class TransformConfigLoader(
    private val activity: LineStakeoutActivity
) {
    suspend fun load(): TransformConfig? {
        val prefs = activity.getSharedPreferences("transform_config", android.content.Context.MODE_PRIVATE)
        val activeId = prefs.getLong("active_config_id", -1L)
        // -1 is the default when no id has been stored, so missing settings return null without
        // opening the database.
        if (activeId == -1L) return null
        val database = SurveyDatabase.getInstance(activity)
        return database.transformConfigDao().getById(activeId)
    }
}
