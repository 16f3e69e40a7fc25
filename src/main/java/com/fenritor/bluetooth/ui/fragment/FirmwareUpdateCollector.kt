/*
 * Renders a firmware update state into the OTA status text, progress bar and check and upgrade
 * buttons.
 */
package com.fenritor.bluetooth.ui.fragment

import android.view.View
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class FirmwareUpdateCollector(
    private val fragment: NtripFragment
) : FlowCollector<RtkViewModel.FirmwareUpdateState> {
    override suspend fun emit(s: RtkViewModel.FirmwareUpdateState) {
        if (fragment._binding == null) return
        fragment.binding.tvOtaStatus.text = s.status
        // Checking, downloading and pushing count as busy, which shows the progress bar and
        // disables both buttons.
        val busy = s.phase == RtkViewModel.FirmwareUpdatePhase.CHECKING
            || s.phase == RtkViewModel.FirmwareUpdatePhase.DOWNLOADING
            || s.phase == RtkViewModel.FirmwareUpdatePhase.PUSHING
        fragment.binding.pbOtaProgress.visibility = if (busy) View.VISIBLE else View.GONE
        fragment.binding.pbOtaProgress.progress = s.progress
        fragment.binding.btnOtaCheck.isEnabled = !busy
        // Upgrade is enabled only in the READY phase with an update available; for example, READY
        // with hasUpdate false keeps it disabled.
        fragment.binding.btnOtaUpgrade.isEnabled = !busy
            && s.phase == RtkViewModel.FirmwareUpdatePhase.READY
            && s.hasUpdate
    }
}
