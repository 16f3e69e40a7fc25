/*
 * Loads the project's stakeout lines on the IO dispatcher, then shows a dialog on the caller's
 * dispatcher. With no lines, the dialog offers only adding or closing. Otherwise it shows a
 * single-choice list labelled with each line's length and azimuth. Its buttons hand off to
 * ProjectFragment's add-line and line-detail dialogs.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showLineManageDialog(
    ctx: android.content.Context,
    fragment: ProjectFragment,
    project: String
) {
    val lines = withContext(Dispatchers.IO) {
        loadStakeoutLines(fragment, project)
    }

    if (lines.isEmpty()) {
        androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle("线管理")
            .setMessage("当前工程没有线段数据")
            .setPositiveButton("添加线段") { _, _ ->
                fragment.showAddLineDialog()
            }
            .setNegativeButton("关闭", null)
            .show()
    } else {
        // Each label joins name, length to two decimals and azimuth to one; for example 12.346 m
        // and 45.67° become L=12.35m Az=45.7°.
        val items = lines.map { line ->
            val len = fragment.lineLength(line)
            val az  = fragment.lineAzimuth(line)
            "${line.name}  L=${"%.2f".format(len)}m  Az=${"%.1f".format(az)}°"
        }.toTypedArray()

        // Starts at -1, matching no preselected item; the click listener records the tapped row
        // for the detail button to read.
        var selectedIdx = -1
        androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle("线管理（${lines.size}条）")
            .setSingleChoiceItems(items, -1) { _, which -> selectedIdx = which }
            .setPositiveButton("添加") { _, _ -> fragment.showAddLineDialog() }
            .setNeutralButton("详情") { _, _ ->
                if (selectedIdx >= 0 && selectedIdx < lines.size) {
                    fragment.showLineDetail(lines[selectedIdx])
                } else {
                    // Reached while nothing has been tapped, since selectedIdx stays -1 until a
                    // row is chosen.
                    android.widget.Toast.makeText(ctx, "请先选择一条线", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }
}
