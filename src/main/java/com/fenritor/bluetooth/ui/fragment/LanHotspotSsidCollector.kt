/*
 * On an SSID change, ignores the emitted value and redraws the hotspot UI from the manager's
 * current active flag, SSID and gateway, then refreshes the access info.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class LanHotspotSsidCollector(
    private val fragment: NtripFragment
) : FlowCollector<String?> {
    override suspend fun emit(it: String?) {
        if (fragment._binding == null) return
        fragment.updateLanHotspotUi(
            fragment.viewModel.apHotspotManager.hotspotActive.value,
            fragment.viewModel.apHotspotManager.ssid.value,
            fragment.viewModel.apHotspotManager.gatewayIp.value
        )
        fragment.updateLanAccessInfo()
    }
}
