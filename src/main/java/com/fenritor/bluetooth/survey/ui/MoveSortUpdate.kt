/*
 * Renumbers stored stakeout targets so each sortIndex equals its position in the given list.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

suspend fun PointLibraryActivity.moveSortUpdate(list: List<StakeoutTarget>) {
    for ((idx, t) in list.withIndex()) {
        // Only rows whose index changed are written, so an unchanged order makes no DAO calls.
        if (t.sortIndex != idx) stakeoutDao.update(t.copy(sortIndex = idx))
    }
}
