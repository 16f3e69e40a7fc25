/*
 * Writes a copy of the target with the new name, coordinates and code, so other fields such as
 * sortIndex are kept.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

suspend fun PointLibraryActivity.updateStakeoutTarget(
    target: StakeoutTarget?, name: String, nv: Double, ev: Double, hv: Double, code: String
) {
    stakeoutDao.update(target!!.copy(name = name, north = nv, east = ev, elevation = hv, designCode = code))
}
