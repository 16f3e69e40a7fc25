/*
 * Maps the LAN caster state to a status label text and color, then refreshes the caster button
 * text for every state.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.ntrip.LanCasterState
import kotlinx.coroutines.flow.FlowCollector

internal class LanCasterStatusCollector(
    private val fragment: NtripFragment
) : FlowCollector<LanCasterState> {
    override suspend fun emit(state: LanCasterState) {
        if (fragment._binding == null) return
        // IDLE and ERROR both use the disconnected color and RUNNING uses the connected color; any
        // other state keeps the previous label.
        when (state) {
            LanCasterState.IDLE -> {
                fragment.binding.tvLanCasterStatus.text = "未启动"
                fragment.binding.tvLanCasterStatus.setTextColor(
                    fragment.resources.getColor(R.color.status_disconnected, null)
                )
            }
            LanCasterState.RUNNING -> {
                fragment.binding.tvLanCasterStatus.text = "广播中"
                fragment.binding.tvLanCasterStatus.setTextColor(
                    fragment.resources.getColor(R.color.status_connected, null)
                )
            }
            LanCasterState.ERROR -> {
                fragment.binding.tvLanCasterStatus.text = "启动失败"
                fragment.binding.tvLanCasterStatus.setTextColor(
                    fragment.resources.getColor(R.color.status_disconnected, null)
                )
            }
            else -> {}
        }
        // Runs even when the label was not changed, so the button text follows every emitted
        // state.
        fragment.updateCasterButtonText()
    }
}
