/*
 * Collects calibration values from a flow and shows the azimuth and pitch, signed to two decimals,
 * with a firmware tag in the current-calibration text view; null emissions are only logged.
 */
package com.fenritor.bluetooth.survey.ui

import android.util.Log

import com.fenritor.bluetooth.nmea.PlasercalData

import kotlinx.coroutines.flow.FlowCollector

internal class CalibrationCollector(private val activity: LaserCalibrationActivity) :
    FlowCollector<PlasercalData?> {
    override suspend fun emit(cal: PlasercalData?) {
        Log.d("LaserCalib", "收到校准值: $cal")
        if (cal != null) {
            var verTag: String
            // An empty version string gets a fixed fallback tag in place of the bracketed version.
            if (cal.version.length > 0) {
                verTag = "  [固件" + cal.version + "]"
            } else {
                verTag = "  [固件无V3-未更新]"
            }
            activity.binding.tvCurrentCalib.setText(
                java.lang.String.format(
                    "方位角: %+.2f°  俯仰角: %+.2f°%s",
                    cal.azimuth, cal.pitch, verTag
                )
            )
        }
    }
}
