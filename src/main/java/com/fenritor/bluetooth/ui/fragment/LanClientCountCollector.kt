/*
 * Shows the number of connected LAN clients as plain text whenever the count flow emits.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class LanClientCountCollector(
    private val fragment: NtripFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (fragment._binding == null) return
        fragment.binding.tvLanClientCount.text = value.toString()
    }
}
