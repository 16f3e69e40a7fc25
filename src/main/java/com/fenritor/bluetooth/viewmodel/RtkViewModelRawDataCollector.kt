/*
 * Relays each raw byte block from the device to the casters: to the NTRIP caster only while it is
 * CONNECTED, and to the LAN caster only while it is RUNNING. The two checks are independent, so a
 * block can reach both casters, one of them or neither, and a block that arrives while neither is
 * active is not kept.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.ntrip.LanCasterState
import com.fenritor.bluetooth.ntrip.NtripServerState

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelRawDataCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<ByteArray> {
    override suspend fun emit(data: ByteArray) {
        // RTCM 广播：分别发送到已连接的 NTRIP Caster 和运行中的 LAN Caster
        if (viewModel.ntripCaster.state.value == NtripServerState.CONNECTED) {
            viewModel.ntripCaster.broadcastData(data)
        }
        if (viewModel.lanCaster.state.value == LanCasterState.RUNNING) {
            viewModel.lanCaster.broadcastLocalRtcm(data)
        }
    }
}
