/*
 * Passes each hotspot error unchanged to _toastMessage via tryEmit, which never suspends and can
 * drop the message if the flow cannot take it.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelHotspotErrorCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<String> {
    override suspend fun emit(msg: String) {
        viewModel._toastMessage.tryEmit(msg)
    }
}
