/*
 * Forwards each caster error twice: first unchanged to _casterError, then to _toastMessage with a
 * "Caster: " prefix.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelCasterErrorCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<String> {
    override suspend fun emit(msg: String) {
        // Both emits suspend, so the toast is sent only after _casterError has taken the message.
        viewModel._casterError.emit(msg)
        viewModel._toastMessage.emit("Caster: $msg")
    }
}
