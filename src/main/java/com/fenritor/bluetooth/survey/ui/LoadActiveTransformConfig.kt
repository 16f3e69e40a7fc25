package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig

private suspend fun PointLibraryActivity.loadActiveTransformConfig(): TransformConfig? {
    val activeId = transformPrefs.getLong("active_config_id", -1)
    // A value of -1 means no configuration is marked active, so the database lookup is skipped.
    if (activeId == -1L) return null
    val dao = SurveyDatabase.getInstance(this).transformConfigDao()
    return dao.getById(activeId)
}
