/*
 * Suspends while the activity's area measurement DAO runs its getAllList query, returning that
 * list unchanged.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.AreaMeasurement

class AreaStakeoutActivityShowAreaSelectionDialogAreas(
    private val activity: AreaStakeoutActivity
) {
    suspend operator fun invoke(): List<AreaMeasurement> {
        return activity.areaMeasurementDao.getAllList()
    }
}
