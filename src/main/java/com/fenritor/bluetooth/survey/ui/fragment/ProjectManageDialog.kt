/*
 * Builds a project summary and management dialog for ProjectFragment. It reads four per-project
 * record counts (survey points, stakeout lines, roads, stakeout targets) from the database off the
 * main thread. It then formats them into a message and shows an AlertDialog whose three buttons
 * hand off to other dialog functions.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun ProjectFragment.showProjectManageDialog(project: String, ctx: Context) {
    // 获取统计信息
    lifecycleScope.launch {
        // The four counts run one after another, each on the IO dispatcher, and the dialog is
        // built only after all four return.
        val totalPoints = withContext(Dispatchers.IO) { database.surveyPointDao().getCountByProjectId(project) }
        val totalLines = withContext(Dispatchers.IO) { database.stakeoutLineDao().getCountByProjectId(project) }
        val totalRoads = withContext(Dispatchers.IO) { database.roadDataDao().getCountByProjectId(project) }
        val totalTargets = withContext(Dispatchers.IO) { database.stakeoutTargetDao().getCountByProjectId(project) }
        
        // 构建工程信息
        val info = """
                当前工程：$project
                测量点数：$totalPoints
                放样线数：$totalLines
                道路数：$totalRoads
                放样目标数：$totalTargets
            """.trimIndent()
        
        // Running inside lifecycleScope means the dialog is never shown if the fragment's
        // lifecycle is destroyed before the counts finish.
        AlertDialog.Builder(ctx)
            .setTitle("工程管理")
            .setMessage(info)
            .setPositiveButton("新建工程") { _, _ -> showNewProjectDialog() }
            .setNeutralButton("切换工程") { _, _ -> showProjectManageDialog() }
            .setNegativeButton("删除工程") { _, _ -> 
                showDeleteProjectDialog()
            }
            .show()
    }
}
