/*
 * Writes generated stakeout targets to the database on the IO dispatcher, then lists their names
 * in a dialog; tapping one makes it the active navigation target through setStakeoutTarget.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 显示已生成的放样点列表对话框
 */
internal suspend fun CadStakeoutActivity.showGeneratedStakeoutTargets(targets: List<StakeoutTarget>) {
    // 将新生成的放样点写入数据库
    withContext(Dispatchers.IO) {
        // All inserts finish before the dialog is built, because withContext suspends until its
        // block completes.
        targets.forEach { target ->
            database.stakeoutTargetDao().insert(target)
        }
    }

    // The names array keeps the same order as targets, so the click index which maps straight back
    // to the chosen target.
    val names = targets.map { it.name }.toTypedArray()
    AlertDialog.Builder(this@showGeneratedStakeoutTargets)
        .setTitle("已生成 ${targets.size} 个放样点")
        .setItems(names) { _, which ->
            val t = targets[which]
            // Passes the chosen target's north, east and elevation; the dialog dismisses itself
            // after a list item is tapped.
            setStakeoutTarget(t.north, t.east, t.elevation)
            Toast.makeText(this@showGeneratedStakeoutTargets, "开始导航: ${t.name}", Toast.LENGTH_SHORT).show()
        }
        .setPositiveButton("关闭", null)
        .show()
}
