/*
 * Saves an edited road through the road DAO; callers choose the dispatcher.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.RoadData

/** 更新道路 */
internal suspend fun ProjectFragment.updateRoadData(updated: RoadData) {
    database.roadDataDao().update(updated)
}
