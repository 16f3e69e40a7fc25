/*
 * Suspends while the activity's area measurement DAO looks up the given id, returning the area or
 * null.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.AreaMeasurement

class AreaStakeoutActivityLoadAreaFromDatabaseArea(
    private val activity: AreaStakeoutActivity,
    private val areaId: Long
) {
    suspend operator fun invoke(): AreaMeasurement? {
        return activity.areaMeasurementDao.getById(areaId)
    }
}
