/*
 * Loads the project's roads on the IO dispatcher, then shows one of two dialogs: an empty-state
 * dialog that offers to add a road, or a single-choice list of roads with add, detail and close
 * buttons. Code after withContext runs back on the caller's dispatcher, so run must be called from
 * a context that can show dialogs.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RoadEditDialogTask(
    private val ctx: Context,
    private val fragment: ProjectFragment,
    private val project: String
) {
    suspend fun run() {
        val roads = withContext(Dispatchers.IO) {
            fragment.database.roadDataDao().getByProjectId(project)
        }
        if (roads.isEmpty()) {
            AlertDialog.Builder(ctx)
                .setTitle("道路编辑")
                .setMessage("当前工程没有道路数据")
                .setPositiveButton("添加道路") { _, _ -> fragment.showAddRoadDialog() }
                .setNegativeButton("关闭", null)
                .show()
            return
        }
        // Each row is the road name followed by its horizontal and vertical curve counts, so a
        // road with 2 horizontal and 1 vertical curve shows 2 and 1 after its name.
        val items = roads.map { "${it.name}  平曲线${it.horizontalCurves.size}个 竖曲线${it.verticalCurves.size}个" }.toTypedArray()
        // Stays -1 until a row is tapped, because the list opens with nothing checked; the detail
        // button checks this bound before indexing roads.
        var selectedIdx = -1
        AlertDialog.Builder(ctx)
            .setTitle("道路编辑（${roads.size}条）")
            .setSingleChoiceItems(items, -1) { _, which -> selectedIdx = which }
            .setPositiveButton("添加") { _, _ -> fragment.showAddRoadDialog() }
            .setNeutralButton("详情") { _, _ ->
                if (selectedIdx >= 0 && selectedIdx < roads.size)
                    fragment.showRoadDetail(roads[selectedIdx])
                else
                    Toast.makeText(ctx, "请先选择一条道路", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("关闭", null)
            .show()
    }
}
