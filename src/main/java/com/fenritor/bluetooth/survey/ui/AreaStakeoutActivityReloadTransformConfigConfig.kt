/*
 * Loads the active transform configuration: a config id kept in the private "transform_config"
 * preferences selects a row through the database's transform config DAO, giving null when nothing
 * matches.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Context

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig

class AreaStakeoutActivityReloadTransformConfigConfig(
    private val activity: AreaStakeoutActivity
) {
    suspend operator fun invoke(): TransformConfig? {
        val prefs = activity.getSharedPreferences("transform_config", Context.MODE_PRIVATE)
        val configId = prefs.getLong("active_config_id", -1)

        // The default of -1 means no id was saved, so no database query is made.
        if (configId == -1L) return null

        return SurveyDatabase.getInstance(activity).transformConfigDao().getById(configId)
    }
}
