/*
 * Finds the transform configuration whose id is saved in shared preferences, or null.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Context
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig

internal suspend fun PointStakeoutActivity.loadActiveTransformConfig(): TransformConfig? {
    val prefs = getSharedPreferences("transform_config", Context.MODE_PRIVATE)
    val id = prefs.getLong("active_config_id", -1L)
    // The -1 default marks a missing key, so nothing is queried.
    if (id == -1L) return null
    val dao = SurveyDatabase.getInstance(this).transformConfigDao()
    return dao.getById(id)
}
