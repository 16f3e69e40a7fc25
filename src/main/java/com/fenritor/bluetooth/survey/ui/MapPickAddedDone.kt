/*
 * Adds a map-picked point as a stakeout target by running the insert on the IO dispatcher, then
 * shows a toast with its name and reloads the stakeout targets.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.EditText
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 地图选点确认添加（事务段 + 完成段）：写入 sdao → toast → 刷新 loadStakeoutTargets。
 */
internal class MapPickAddedDone(
    private val activity: PointLibraryActivity,
    private val name: String, private val n: Double, private val e: Double,
    private val etCode: EditText, private val etH: EditText,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            MapPickInsertWork(activity, etCode, etH, name, n, e).run()
        }
        Toast.makeText(activity, "已添加 $name", Toast.LENGTH_SHORT).show()
        // Runs only after the insert has finished, because withContext suspends until the IO block
        // returns.
        activity.loadStakeoutTargets()
    }
}
