/*
 * Forwards the pair to updateEspStatusCard, with first as the ESP flag and second as the device
 * state.
 */
package com.fenritor.bluetooth.ui

import com.fenritor.bluetooth.viewmodel.RtkViewModel

private suspend fun MainActivity.onEspStatusChanged(pair: Pair<Boolean, RtkViewModel.EspDeviceState>) {
        updateEspStatusCard(pair.first, pair.second)
    }
