/*
 * Deletes one line on the IO dispatcher, then confirms with a toast and reloads the list.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast

import com.fenritor.bluetooth.survey.model.StakeoutLine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 删除一条放样线 */
internal suspend fun LineManageActivity.deleteLineAndRefresh(line: StakeoutLine) {
    withContext(Dispatchers.IO) {
        db.stakeoutLineDao().delete(line)
    }
    // Runs on the caller's context once the delete has finished.
    Toast.makeText(this@deleteLineAndRefresh, "已删除", Toast.LENGTH_SHORT).show()
    loadLines()
}
