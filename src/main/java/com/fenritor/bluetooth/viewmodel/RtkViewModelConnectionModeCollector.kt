/*
 * Copies each connection mode into _rtkState via update, converting it with toModelConnectionMode;
 * a null mode skips the conversion and stores null.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.bluetooth.ConnectionMode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RtkViewModelConnectionModeCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<ConnectionMode?> {
    override suspend fun emit(mode: ConnectionMode?) {
        viewModel._rtkState.update { current ->
            current.copy(connectionMode = mode?.let { viewModel.toModelConnectionMode(it) })
        }
    }
}
