/*
 * Stores each LAN byte count in _lanBytesSent, overwriting the previous value.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelLanBytesSentCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Long> {
    override suspend fun emit(bytes: Long) {
        viewModel._lanBytesSent.value = bytes
    }
}
