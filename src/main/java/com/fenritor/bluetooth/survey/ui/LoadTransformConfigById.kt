/*
 * Fetches one transform configuration by id, passing on the DAO's nullable result unchanged.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.TransformConfig

suspend fun ArStakeoutActivity.loadTransformConfigById(configId: Long): TransformConfig? {
        return database.transformConfigDao().getById(configId)
    }
