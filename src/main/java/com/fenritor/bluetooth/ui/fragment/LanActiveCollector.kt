/*
 * On each hotspot active change, redraws the hotspot UI with the new flag and the manager's
 * current SSID and gateway, then refreshes the LAN access info.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class LanActiveCollector(
    private val fragment: NtripFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(active: Boolean) {
        if (fragment._binding == null) return
        fragment.updateLanHotspotUi(
            active,
            fragment.viewModel.apHotspotManager.ssid.value,
            fragment.viewModel.apHotspotManager.gatewayIp.value
        )
        fragment.updateLanAccessInfo()
    }
}
