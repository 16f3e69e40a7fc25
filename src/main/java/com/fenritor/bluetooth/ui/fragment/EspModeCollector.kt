/*
 * Shows the ESP mode in the phone-mode label, syncs the matching rover or base radio buttons, then
 * refreshes the mode summary from the current device state.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class EspModeCollector(
    private val fragment: NtripFragment
) : FlowCollector<String?> {
    override suspend fun emit(mode: String?) {
        if (fragment._binding == null) return
        fragment.binding.tvPhoneModeState.text = "当前模式：${when (mode) { "rover" -> "移动站"; "base" -> "基准站"; else -> "-（未获取）" }}"
        // A null or unknown mode changes only the label and leaves the radio buttons as they are.
        when (mode) {
            "rover" -> fragment.syncPhoneRole(fragment.binding.rbPhoneRover.id, fragment.binding.rbEspRover.id)
            "base" -> fragment.syncPhoneRole(fragment.binding.rbPhoneBase.id, fragment.binding.rbEspBase.id)
        }
        fragment.updateEspModeSummary(fragment.viewModel.espDeviceState.value)
    }
}
