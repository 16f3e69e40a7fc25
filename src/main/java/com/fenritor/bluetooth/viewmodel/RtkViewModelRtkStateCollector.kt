/*
 * Ignores the emitted RtkState value and refreshes the foreground notification on every emission.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.model.RtkState

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelRtkStateCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<RtkState> {
    override suspend fun emit(state: RtkState) {
        viewModel.refreshForegroundNotification()
    }
}
