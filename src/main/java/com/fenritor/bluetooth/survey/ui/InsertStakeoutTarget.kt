/*
 * Inserts a stakeout target through stakeoutDao and returns the DAO's Long result.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

suspend fun PointLibraryActivity.insertStakeoutTarget(
    name: String, nv: Double, ev: Double, hv: Double, code: String
): Long {
    // With three targets already loaded, sortIndex becomes 3.
    return stakeoutDao.insert(
        StakeoutTarget(name = name, north = nv, east = ev, elevation = hv, designCode = code,
            sortIndex = allStakeouts.size)
    )
}
