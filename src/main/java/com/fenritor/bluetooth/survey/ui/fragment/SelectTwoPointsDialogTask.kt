/*
 * Builds a stakeout line from two stored survey points. It loads the project's points on the IO
 * dispatcher, opens a start-point dialog that chains into an end-point dialog, and passes both
 * points' coordinates to fragment.saveLine. When the project has fewer than two points, it falls
 * back to manual coordinate entry with the same prefill.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectTwoPointsDialogTask(
    private val ctx: Context,
    private val fragment: ProjectFragment,
    private val prefill: StakeoutLine?,
    private val project: String
) {
    suspend fun run() {
        val points = withContext(Dispatchers.IO) {
            fragment.database.surveyPointDao().getByProjectId(project)
        }
        // A start and an end need at least two points, so with zero or one point the user is sent
        // to manual entry instead.
        if (points.size < 2) {
            Toast.makeText(ctx, "点库中不足2个点，请手动输入坐标", Toast.LENGTH_SHORT).show()
            fragment.showAddLineDialogWithCoords(prefill)
            return
        }
        // Labels round north and east to two decimals; for example, north 1234.567 is shown as
        // 1234.57.
        val pointNames = points.map { "${it.name} (${"%.2f".format(it.north)}, ${"%.2f".format(it.east)})" }.toTypedArray()
        // Both indices are set by the list listeners and stay -1 until a row is tapped, which the
        // confirm handlers check.
        var startIdx = -1
        var endIdx = -1
        AlertDialog.Builder(ctx)
            .setTitle("选择起点")
            .setSingleChoiceItems(pointNames, -1) { _, which -> startIdx = which }
            .setPositiveButton("确定") { _, _ ->
                if (startIdx < 0) { Toast.makeText(ctx, "未选择起点", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                // The end dialog opens only from the start dialog's confirm handler, after a start
                // index is known.
                AlertDialog.Builder(ctx)
                    .setTitle("选择终点")
                    .setSingleChoiceItems(pointNames, -1) { _, which -> endIdx = which }
                    .setPositiveButton("确定") { _, _ ->
                        if (endIdx < 0) { Toast.makeText(ctx, "未选择终点", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                        // Both dialogs list the same pointNames array, so each index maps directly
                        // into points.
                        val sp = points[startIdx]
                        val ep = points[endIdx]
                        // Without prefill, start P1 and end P2 give the name "P1-P2" and id 0;
                        // with prefill, its name and id are passed through.
                        fragment.saveLine(
                            if (prefill != null) prefill.name else "${sp.name}-${ep.name}",
                            sp.north,
                            sp.east,
                            sp.elevation,
                            ep.north,
                            ep.east,
                            ep.elevation,
                            prefill?.id ?: 0L
                        )
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
