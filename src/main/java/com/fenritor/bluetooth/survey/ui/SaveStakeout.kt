/*
 * In edit mode it updates the given target, otherwise it inserts a new one; the DAO call runs on
 * the IO dispatcher, then a toast shows and loadStakeoutTargets reloads.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast

import com.fenritor.bluetooth.survey.model.StakeoutTarget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PointLibraryActivity.saveStakeout(
    isEdit: Boolean, name: String, target: StakeoutTarget?, nv: Double, ev: Double, hv: Double, code: String
) {
    if (isEdit) {
        // Target must be non-null in edit mode, because the update asserts it with !!.
        withContext(Dispatchers.IO) { updateStakeoutTarget(target, name, nv, ev, hv, code) }
        Toast.makeText(this, "已更新 $name", Toast.LENGTH_SHORT).show()
        loadStakeoutTargets()
    } else {
        withContext(Dispatchers.IO) { insertStakeoutTarget(name, nv, ev, hv, code) }
        Toast.makeText(this, "已添加 $name", Toast.LENGTH_SHORT).show()
        loadStakeoutTargets()
    }
}
