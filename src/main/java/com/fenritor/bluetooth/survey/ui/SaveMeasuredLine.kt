/*
 * Stores a measured segment, given as north/east endpoints, as a StakeoutLine row under the
 * current project, then confirms with a short toast.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存实测线到 StakeoutLine 表
 */
internal suspend fun CadStakeoutActivity.saveMeasuredLine(
    name: String, startN: Double, startE: Double,
    endN: Double, endE: Double
) {
    // The insert runs on the IO dispatcher so the database call stays off the main thread;
    // execution resumes on the caller's context afterward.
    withContext(Dispatchers.IO) {
        database.stakeoutLineDao().insert(
            StakeoutLine(
                projectId = currentProject,
                name = name,
                startNorth = startN, startEast = startE,
                endNorth = endN, endEast = endE
            )
        )
    }
    // Runs only after withContext returns, so the toast appears once the insert has finished and
    // is skipped if it throws.
    Toast.makeText(this@saveMeasuredLine, "已保存线段: $name", Toast.LENGTH_SHORT).show()
}
