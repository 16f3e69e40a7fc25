/*
 * Forwards LAN errors unchanged to _toastMessage with tryEmit, so this collector never suspends
 * and may drop a message.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelLanErrorCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<String> {
    override suspend fun emit(msg: String) {
        viewModel._toastMessage.tryEmit(msg)
    }
}
