/*
 * Reads the active transform config id from preferences and loads that config from the database,
 * or returns null when none is saved.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import androidx.fragment.app.Fragment

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig

suspend fun loadActiveTransformConfig(fragment: Fragment): TransformConfig? {
    val prefs = fragment.requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
    // -1 stands for no saved id.
    val configId = prefs.getLong("active_config_id", -1L)
    if (configId == -1L) return null
    return SurveyDatabase.getInstance(fragment.requireContext()).transformConfigDao().getById(configId)
}
