/*
 * Prefills the ESP Wi-Fi SSID and password fields from the reported config without overwriting
 * anything the user has already typed.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class EspWifiConfigCollector(
    private val fragment: NtripFragment
) : FlowCollector<RtkViewModel.EspWifiConfig> {
    override suspend fun emit(cfg: RtkViewModel.EspWifiConfig) {
        if (fragment._binding == null) return
        // 仅在输入框为空时回填
        if (cfg.ssid.isNotEmpty() && fragment.binding.etEspSsid.text.isNullOrBlank()) {
            fragment.binding.etEspSsid.setText(cfg.ssid)
        }
        // The password is checked separately from the SSID, so one field can be filled while the
        // other is kept.
        if (cfg.psk.isNotEmpty() && fragment.binding.etEspPsk.text.isNullOrBlank()) {
            fragment.binding.etEspPsk.setText(cfg.psk)
        }
    }
}
