/*
 * Receives each RtkState from a flow and mirrors it onto the stakeout screen. The status bar is
 * refreshed on every emission. Coordinates, labels and the CAD view change only when a position
 * exists and its fix is not NO_FIX.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.TextView

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.cad.CadView

import kotlinx.coroutines.flow.FlowCollector

internal class CadStakeoutActivityPositionCollector<T>(
    @JvmField val activity: CadStakeoutActivity,
) : FlowCollector<RtkState> {
    override suspend fun emit(value: RtkState) {
        val position = value.position
        val rtkStatus = value.rtkStatus
        activity.updateRtkStatusBar(position, rtkStatus)

        position?.let { pos ->
            if (pos.fixType != FixType.NO_FIX) {
                val xyz = activity.wgs84ToPlane(pos.latitude, pos.longitude, pos.altitude)
                // Kept on the activity so other screen code can use the latest plane position.
                activity.currentPlaneCoords = xyz
                // Index 0 is shown as N, 1 as E and 2 as H, each to three decimals.
                activity.findViewById<TextView>(R.id.tvCurrentN).text = String.format("N: %.3f", xyz[0])
                activity.findViewById<TextView>(R.id.tvCurrentE).text = String.format("E: %.3f", xyz[1])
                activity.findViewById<TextView>(R.id.tvCurrentH).text = String.format("H: %.3f", xyz[2])

                // 更新CadView当前位置（surveyToDxf 参数为 E, N）
                val dxfCoord = activity.surveyToDxf(xyz[1], xyz[0])
                val cadView = activity.findViewById<CadView>(R.id.cadView)
                // The pair is passed second-then-first. Accuracy falls back to 0.0 when rtkStatus
                // is null.
                cadView.setCurrentPosition(dxfCoord.second, dxfCoord.first, rtkStatus?.accuracy ?: 0.0)
                cadView.setRtkFixType(pos.fixType)
                cadView.setFollowPosition(activity.followEnabled)
                activity.updateOffsetDisplay()
            }
        }
    }
}
