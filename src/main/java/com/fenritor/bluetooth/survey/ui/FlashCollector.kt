/*
 * Collects flash-read results from a flow and shows them in the manual-result text view, making
 * that view visible on the first non-null value; null emissions change nothing.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.nmea.PlaserflashData

import kotlinx.coroutines.flow.FlowCollector

internal class FlashCollector(private val activity: LaserCalibrationActivity) :
    FlowCollector<PlaserflashData?> {
    override suspend fun emit(flash: PlaserflashData?) {
        if (flash != null) {
            activity.binding.tvManualResult.setVisibility(android.view.View.VISIBLE)
            // Valid data shows the azimuth and pitch to four decimals along with the magic value,
            // while invalid data shows only the magic, printed as eight zero-padded uppercase hex
            // digits.
            if (flash.valid) {
                activity.binding.tvManualResult.setText(
                    java.lang.String.format(
                        "Flash: 方位角 %+.4f°  俯仰角 %+.4f°  (magic=0x%08X)",
                        flash.azimuth, flash.pitch, flash.magic
                    )
                )
            } else {
                activity.binding.tvManualResult.setText(
                    java.lang.String.format(
                        "Flash无有效数据 (magic=0x%08X)", flash.magic
                    )
                )
            }
        }
    }
}
