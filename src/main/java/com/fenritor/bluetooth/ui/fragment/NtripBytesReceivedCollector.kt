/*
 * Shows each NTRIP received-byte total, formatted by the fragment, on its label while the binding
 * exists.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class NtripBytesReceivedCollector(
    private val fragment: NtripFragment
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (fragment._binding == null) return
        fragment.binding.tvBytesReceived.text = fragment.formatBytes(value)
    }
}
