/*
 * Sends each NTRIP error to _ntripError, then to _toastMessage with an "NTRIP: " prefix; both
 * emits suspend in that order.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelNtripErrorCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<String> {
    override suspend fun emit(msg: String) {
        viewModel._ntripError.emit(msg)
        viewModel._toastMessage.emit("NTRIP: $msg")
    }
}
