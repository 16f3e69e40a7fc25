/*
 * Publishes each LAN log list to _lanLog, replacing the whole list rather than appending to it.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelLanLogCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<List<String>> {
    override suspend fun emit(log: List<String>) {
        viewModel._lanLog.value = log
    }
}
