/*
 * Copies each caster byte count it receives into _casterBytesSent, replacing the previous value.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelCasterBytesSentCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Long> {
    override suspend fun emit(bytes: Long) {
        viewModel._casterBytesSent.value = bytes
    }
}
