/*
 * Builds a StakeoutLine from start and end coordinates and elevations, stores it on the IO
 * dispatcher, then shows a toast with its name.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import com.fenritor.bluetooth.survey.model.StakeoutLine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProjectFragment.saveStakeoutLine(
    existingId: Long,
    project: String,
    name: String,
    sn: Double,
    se: Double,
    en: Double,
    ee: Double,
    sh: Double,
    eh: Double,
    ctx: Context
) {
    val line = StakeoutLine(
        id = if (existingId > 0) existingId else 0,
        projectId = project, name = name,
        startNorth = sn, startEast = se,
        endNorth = en, endEast = ee,
        startElevation = sh, endElevation = eh
    )
    withContext(Dispatchers.IO) { insertStakeoutLine(line) }
    Toast.makeText(ctx, "线段 '$name' 已保存", Toast.LENGTH_SHORT).show()
}
