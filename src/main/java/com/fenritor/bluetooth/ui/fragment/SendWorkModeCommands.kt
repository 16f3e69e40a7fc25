package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.delay

internal suspend fun sendWorkModeCommands(fragment: NtripFragment, base: Boolean, mode: String) {
    if (base) {
        fragment.viewModel.sendEspStartBaseCommands()
    } else {
        fragment.viewModel.sendRoverConfigCommands()
    }
    // Wait until the ESP has safely rebooted before sending the mode
    delay(fragment.ESP_REBOOT_SAFE_DELAY_MS)
    // The mode key is sent only after the delay, whichever command set went first.
    fragment.viewModel.sendEspConfig("NTRIP_MODE", mode)
}
