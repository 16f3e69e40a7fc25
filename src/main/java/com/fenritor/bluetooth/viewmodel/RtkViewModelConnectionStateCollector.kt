/*
 * Reacts to Bluetooth connection state changes. DISCONNECTED clears the accumulated sentences,
 * satellite maps and timestamps. It also resets the rtkState fields, ESP flags and state, GNSS
 * mode, polling, the foreground service, cached notification text and voice tracking, so the next
 * link starts fresh. Any other state only replaces connectionState in rtkState. CONNECTED
 * additionally acquires the foreground service, saves the device, identifies ESP hardware, starts
 * RSSI polling and plays the connect clip.
 */
package com.fenritor.bluetooth.viewmodel

import android.app.Application

import com.fenritor.bluetooth.bluetooth.ConnectionState
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.service.RtkForegroundService
import com.fenritor.bluetooth.util.VoiceManager

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RtkViewModelConnectionStateCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<ConnectionState> {
    override suspend fun emit(state: ConnectionState) {
        if (state == ConnectionState.DISCONNECTED) {
            // 断开连接时清空所有累积数据
            viewModel.accumulatedSentences.clear()
            viewModel.gsvSatelliteMap.clear()
            viewModel.gsvLastSeenByConstellation.clear()
            viewModel.activeSatsByConstellation.clear()
            // Both timestamps are zeroed together with the maps, so no timing from the old link
            // survives into the next connection.
            viewModel.lastSingleConstellationGsaTime = 0L
            viewModel.lastGgaTime = 0L
            // 断开时连接状态更新，第二、三个字段一并清空
            viewModel._rtkState.update { current ->
                current.copy(viewModel.toModelConnectionState(state), null, null)
            }
            // The ESP flag and _espDeviceState go back to defaults, so ESP detection has to happen
            // again; the CONNECTED branch below calls identifyEspDevice for that.
            viewModel._isEspDevice.value = false
            viewModel.stopEspStatusPolling()
            viewModel._espDeviceState.value = RtkViewModel.EspDeviceState()
            viewModel._gnssMode.value = ""
            viewModel.stopRssiPolling()
            // Releases the foreground service that the CONNECTED branch acquires with the device
            // name.
            RtkForegroundService.release(viewModel.getApplication<Application>())
            // The cached notification title and text are cleared along with the service release.
            viewModel.lastNotifTitle = ""
            viewModel.lastNotifText = null
            // 断开时重置语音播报追踪状态
            viewModel.voiceSatLockedAnnounced = false
            // Resetting the last fix type to NO_FIX and the last GNSS mode to null means the first
            // fix and the first mode detected after reconnecting are announced again.
            viewModel.voiceLastFixType = FixType.NO_FIX
            viewModel.voiceLastGnssMode = null
            viewModel.voiceDiffAnnounced = false
            VoiceManager.reset()
        } else {
            // Every state other than DISCONNECTED replaces only connectionState, so deviceName and
            // the other fields keep their values.
            viewModel._rtkState.update { it.copy(connectionState = viewModel.toModelConnectionState(state)) }
            // 连接成功前台保活、保存设备、ESP 识别、启动 RSSI 轮询、连接提示音
            if (state == ConnectionState.CONNECTED) {
                // An empty device name falls back to the label "RTK"; for example, "" becomes
                // "RTK".
                val deviceName = viewModel._rtkState.value.deviceName.ifEmpty { "RTK" }
                RtkForegroundService.acquire(viewModel.getApplication<Application>(), deviceName)
                viewModel.saveConnectedDevice()
                viewModel.identifyEspDevice()
                viewModel.startRssiPolling()
                VoiceManager.play(VoiceManager.Clip.BT_CONNECTED)
            }
        }
    }
}
