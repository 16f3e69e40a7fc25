/*
 * Forwards each NTRIP connection state to the fragment's updateConnectionState, ignoring states
 * that arrive while the view binding is null.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.ntrip.NtripConnectionState
import kotlinx.coroutines.flow.FlowCollector

internal class NtripConnectionCollector(
    private val fragment: NtripFragment
) : FlowCollector<NtripConnectionState> {
    override suspend fun emit(state: NtripConnectionState) {
        if (fragment._binding == null) return
        fragment.updateConnectionState(state)
    }
}
