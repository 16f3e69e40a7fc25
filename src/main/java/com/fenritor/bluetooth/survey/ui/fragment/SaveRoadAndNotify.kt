/*
 * Stores a road on the IO dispatcher, then shows a short toast naming it with its horizontal and
 * vertical curve counts. The curve lists only feed the message.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import com.fenritor.bluetooth.survey.model.HorizontalCurve
import com.fenritor.bluetooth.survey.model.RoadData
import com.fenritor.bluetooth.survey.model.VerticalCurve

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProjectFragment.saveRoadAndNotify(
    ctx: Context,
    name: String,
    hCurves: List<HorizontalCurve>,
    vCurves: List<VerticalCurve>,
    road: RoadData
) {
    withContext(Dispatchers.IO) { insertRoad(road) }
    // Runs after the insert returns, back on the caller's context, so a throwing insert skips the
    // toast.
    Toast.makeText(
        ctx,
        "道路 '$name' 已保存（平曲线${hCurves.size}个，竖曲线${vCurves.size}个）",
        Toast.LENGTH_SHORT
    ).show()
}
