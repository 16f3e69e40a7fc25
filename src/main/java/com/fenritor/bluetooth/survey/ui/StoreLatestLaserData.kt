/*
 * Stores the newest laser reading on the activity, replacing any earlier one.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.nmea.LaserData

suspend fun storeLatestLaserData(
    activity: LaserCalibrationActivity,
    laser: LaserData
) {
    activity.latestLaserData = laser
}
