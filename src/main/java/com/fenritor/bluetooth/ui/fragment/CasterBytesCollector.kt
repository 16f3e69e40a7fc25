/*
 * Shows each caster byte count from the flow as formatted text on the fragment's sent-bytes label,
 * skipping it once the view binding is cleared.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class CasterBytesCollector(
    private val fragment: NtripFragment
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (fragment._binding == null) return
        fragment.binding.tvCasterBytesSent.text = fragment.formatBytes(value)
    }
}
