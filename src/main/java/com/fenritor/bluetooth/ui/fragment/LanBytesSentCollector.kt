/*
 * Shows each LAN bytes-sent count, formatted by the fragment, on its label while the view binding
 * exists.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class LanBytesSentCollector(
    private val fragment: NtripFragment
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (fragment._binding == null) return
        fragment.binding.tvLanBytesSent.text = fragment.formatBytes(value)
    }
}
