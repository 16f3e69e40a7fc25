/*
 * Replaces _ntripMountpoints with each emitted list, so an empty list clears the mountpoints
 * shown.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.ntrip.NtripMountpoint

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelNtripMountpointsCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<List<NtripMountpoint>> {
    override suspend fun emit(mps: List<NtripMountpoint>) {
        viewModel._ntripMountpoints.value = mps
    }
}
