/*
 * Passes the position of each emitted RtkState to the fragment's GGA sentence update, ignoring
 * emissions while the view binding is null.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.model.RtkState

import kotlinx.coroutines.flow.FlowCollector

internal class PositionCollector(private val fragment: NtripFragment) : FlowCollector<RtkState> {
    override suspend fun emit(value: RtkState) {
        if (fragment._binding == null) return
        fragment.updateGgaSentence(value.position)
    }
}
