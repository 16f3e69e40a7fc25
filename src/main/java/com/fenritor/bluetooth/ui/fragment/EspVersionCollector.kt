/*
 * Pushes each ESP device state into the fragment's state UI and shows its firmware version, with
 * placeholder text when the version is blank.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.FlowCollector

// ==================== ESP 设备控制 Collectors ====================

internal class EspVersionCollector(
    private val fragment: NtripFragment
) : FlowCollector<RtkViewModel.EspDeviceState> {
    override suspend fun emit(state: RtkViewModel.EspDeviceState) {
        if (fragment._binding == null) return
        fragment.updateEspStateUi(state)
        fragment.binding.tvOtaCurrent.text = "当前固件: ${state.version.ifBlank { "未上报" }}"
    }
}
