/*
 * Copies each LAN client count into _lanClientCount, replacing the prior count.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelLanClientCountCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Int> {
    override suspend fun emit(count: Int) {
        viewModel._lanClientCount.value = count
    }
}
