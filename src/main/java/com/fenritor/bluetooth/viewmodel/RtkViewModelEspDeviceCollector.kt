/*
 * On every emitted value, picks the differential channel from ESP detection: DEVICE when the
 * hardware is an ESP device, PHONE otherwise.
 */
package com.fenritor.bluetooth.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelEspDeviceCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(isEsp: Boolean) {
        viewModel.setDifferentialChannel(
            if (isEsp) RtkViewModel.DifferentialChannel.DEVICE else RtkViewModel.DifferentialChannel.PHONE
        )
    }
}
