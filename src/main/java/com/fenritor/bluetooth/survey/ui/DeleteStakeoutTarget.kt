package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun PointLibraryActivity.deleteStakeoutTarget(target: StakeoutTarget) {
    // Only the delete runs on IO; the toast and reload resume on the caller's dispatcher.
    withContext(Dispatchers.IO) {
        stakeoutDao.delete(target)
    }
    Toast.makeText(this, "已删除 ${target.name}", Toast.LENGTH_SHORT).show()
    loadStakeoutTargets()
}
