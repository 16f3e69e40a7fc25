package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PointLibraryActivity.resetStakeoutState() {
    // The writes run on the IO dispatcher and finish before the toast and reload.
    withContext(Dispatchers.IO) { resetStakeoutCounts() }
    Toast.makeText(this, "已重置放样状态", Toast.LENGTH_SHORT).show()
    loadStakeoutTargets()
}
