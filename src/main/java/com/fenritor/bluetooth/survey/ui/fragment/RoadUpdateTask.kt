/*
 * Saves an edited road through updateRoadData on the IO dispatcher. Once that returns to the
 * caller's context, it shows a toast naming the road.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import com.fenritor.bluetooth.survey.model.RoadData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 更新道路（含Toast） */
internal suspend fun ProjectFragment.finishRoadUpdate(ctx: Context, name: String, updated: RoadData) {
    withContext(Dispatchers.IO) {
        updateRoadData(updated)
    }
    Toast.makeText(ctx, "道路 '$name' 已更新", Toast.LENGTH_SHORT).show()
}
