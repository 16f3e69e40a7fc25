/*
 * Shows the LAN log lines one per line, or a placeholder when the list is empty.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class LanLogCollector(
    private val fragment: NtripFragment
) : FlowCollector<List<String>> {
    override suspend fun emit(logs: List<String>) {
        if (fragment._binding == null) return
        fragment.binding.tvLanLog.text =
            if (logs.isEmpty()) "（暂无日志）" else logs.joinToString("\n")
    }
}
