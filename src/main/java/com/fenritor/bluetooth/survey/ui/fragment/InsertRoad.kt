/*
 * Inserts a RoadData through the fragment's database DAO; it suspends and leaves the choice of
 * dispatcher to callers.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.RoadData

internal suspend fun ProjectFragment.insertRoad(road: RoadData) =
    database.roadDataDao().insert(road)
