/*
 * Stores a TransformConfig through the fragment's database.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.TransformConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to Dispatchers.IO for the database write and returns the DAO's Long result.
 */
internal suspend fun SurveyTabFragment.insertCorrectionConfig(config: TransformConfig): Long = withContext(Dispatchers.IO) {
    database.transformConfigDao().insert(config)
}
