/*
 * Forwards each caster server state to the fragment's updateCasterState, dropping states that
 * arrive after the view binding is cleared.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.ntrip.NtripServerState
import kotlinx.coroutines.flow.FlowCollector

internal class CasterStateCollector(
    private val fragment: NtripFragment
) : FlowCollector<NtripServerState> {
    override suspend fun emit(state: NtripServerState) {
        if (fragment._binding == null) return
        fragment.updateCasterState(state)
    }
}
