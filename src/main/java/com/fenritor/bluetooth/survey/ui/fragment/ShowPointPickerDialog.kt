/*
 * Lists point names in an alert dialog and passes the tapped point's north and east values to
 * onSelected; the cancel button only closes it.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.survey.model.SurveyPoint

internal suspend fun showPointPickerDialog(
    ctx: Context,
    pointNames: Array<String>,
    allPoints: List<SurveyPoint>,
    onSelected: (Double, Double) -> Unit
) {
    // pointNames must match allPoints index for index, because the tapped position indexes
    // allPoints directly.
    AlertDialog.Builder(ctx)
        .setTitle("从点库选择")
        .setItems(pointNames) { _, which ->
            val sp = allPoints[which]
            // Fall back to geographic coordinates when no plane coordinates are stored
            val n = if (sp.north != 0.0) sp.north else sp.latitude
            // Each axis falls back on its own, so north 0.0 with east 500.0 gives latitude and
            // 500.0.
            val e = if (sp.east != 0.0) sp.east else sp.longitude
            onSelected(n, e)
        }
        .setNegativeButton("取消", null)
        .show()
}
