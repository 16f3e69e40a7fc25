/*
 * Keeps the channel toggle group in step with the view model's differential channel, selecting the
 * device button for DEVICE and the phone button for any other value.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class EspChannelCollector(
    private val fragment: NtripFragment
) : FlowCollector<RtkViewModel.DifferentialChannel> {
    override suspend fun emit(ch: RtkViewModel.DifferentialChannel) {
        if (fragment._binding == null) return
        val targetId = if (ch == RtkViewModel.DifferentialChannel.DEVICE)
            fragment.binding.btnChannelDevice.id else fragment.binding.btnChannelPhone.id
        // Calls check only when the selection differs, so a group that already matches is left
        // untouched.
        if (fragment.binding.tgNtripChannel.checkedButtonId != targetId) {
            fragment.binding.tgNtripChannel.check(targetId)
        }
    }
}
