/*
 * Looks up one transform configuration by id through the database DAO, giving null when the DAO
 * returns none.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.TransformConfig

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun CadStakeoutActivity.fetchTransformConfig(configId: Long): TransformConfig? = database.transformConfigDao().getById(configId)
