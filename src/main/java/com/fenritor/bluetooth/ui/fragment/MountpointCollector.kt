/*
 * Hands each emitted mountpoint list to the fragment's updateMountpointList, skipping lists that
 * arrive after the view binding is cleared.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.ntrip.NtripMountpoint
import kotlinx.coroutines.flow.FlowCollector

internal class MountpointCollector(
    private val fragment: NtripFragment
) : FlowCollector<List<NtripMountpoint>> {
    override suspend fun emit(mountpoints: List<NtripMountpoint>) {
        if (fragment._binding == null) return
        fragment.updateMountpointList(mountpoints)
    }
}
