/*
 * Deletes one road record on the IO dispatcher, then confirms with a short toast.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.fenritor.bluetooth.survey.model.RoadData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun ProjectFragment.deleteRoad(ctx: Context, road: RoadData) { lifecycleScope.launch { withContext(Dispatchers.IO) { database.roadDataDao().delete(road) }
    // This runs back on the lifecycleScope main dispatcher, and only after the delete has
    // returned.
    Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show()
} }
