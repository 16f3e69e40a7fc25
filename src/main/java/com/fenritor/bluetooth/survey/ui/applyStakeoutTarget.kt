/*
 * Sets the activity's target list and current target from launch parameters. Each database read
 * runs on the IO dispatcher, then execution returns to the caller's context to update activity
 * state.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the target list, then picks the target by id, by explicit coordinates, or the first in the list.
internal suspend fun PointStakeoutActivity.applyStakeoutTarget(
    listIds: LongArray?, targetId: Long, targetName: String?,
    targetN: Double, targetE: Double, targetH: Double
) {
    targetList = if (listIds != null && listIds.isNotEmpty()) {
        withContext(Dispatchers.IO) { loadTargetsFromIds(listIds) }
    } else {
        withContext(Dispatchers.IO) { getSortedAllTargets() }
    }

    // -1 means no id was given; an id with no stored row falls through to the checks below.
    if (targetId != -1L) {
        val target = withContext(Dispatchers.IO) { getTargetById(targetId) }
        if (target != null) {
            // Gives -1 when the target exists but is not in the loaded list, for example an id
            // missing from listIds.
            currentIndex = targetList.indexOfFirst { it.id == targetId }
            loadTargetFromStakeoutTarget(target)
            return
        }
    }
    // A single NaN coordinate skips this branch; currentIndex stays unchanged here.
    if (targetName != null && !targetN.isNaN() && !targetE.isNaN() && !targetH.isNaN()) {
        loadTargetFromStakeoutTarget(StakeoutTarget(name = targetName, north = targetN, east = targetE, elevation = targetH))
    } else if (targetList.isNotEmpty()) {
        currentIndex = 0
        loadTargetFromStakeoutTarget(targetList[0])
    } else {
        showEmptyTargetDialog()
    }
}
