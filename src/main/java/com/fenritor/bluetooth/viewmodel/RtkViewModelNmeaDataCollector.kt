/*
 * Handles every incoming text line in three independent passes. The first detects the GNSS mode
 * and plays a voice clip when it changes. The second handles STATUS: lines: it marks the device as
 * ESP, updates its state, refreshes the notification and starts status polling while connected.
 * The third parses ESP config. No pass returns early, so one line can match several of them.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.util.VoiceManager

import kotlinx.coroutines.flow.FlowCollector

internal class RtkViewModelNmeaDataCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<String> {
    override suspend fun emit(line: String) {
        // 检测 GNSS 模式（静默检测，不做命令查询）
        val detectedMode = viewModel.parseGnssMode(line)
        if (detectedMode != null) {
            // _gnssMode is written on every detection, even if unchanged; only the voice clip is
            // gated by voiceLastGnssMode.
            viewModel._gnssMode.value = detectedMode
            // 检测到模式变化时播报
            if (detectedMode != viewModel.voiceLastGnssMode) {
                viewModel.voiceLastGnssMode = detectedMode
                // Any mode other than "base" plays the rover clip; for example, "rover" or any
                // other string.
                VoiceManager.play(if (detectedMode == "base") VoiceManager.Clip.MODE_BASE else VoiceManager.Clip.MODE_ROVER)
            }
        }
        // 只处理明确的 STATUS 消息（ESP固件主动上报）
        if (line.startsWith("STATUS:")) {
            // STATUS 通知到达说明当前连接的是 ESP 设备，修正识别状态
            if (!viewModel._isEspDevice.value) {
                // Written only when still false, so repeated STATUS lines leave the flag alone.
                viewModel._isEspDevice.value = true
            }
            // A STATUS line that fails to parse keeps the old _espDeviceState but still refreshes
            // the notification and may start polling.
            val status = viewModel.parseEspStatus(line)
            if (status != null) viewModel._espDeviceState.value = status
            // 刷新前台通知
            viewModel.refreshForegroundNotification()
            // 如果当前已连接，启动状态轮询
            if (viewModel._rtkState.value.connectionState == ConnectionState.CONNECTED) {
                // Runs on every STATUS line while connected, so startEspStatusPolling is called
                // repeatedly.
                viewModel.startEspStatusPolling()
            }
        }
        // 解析 ESP32 配置信息
        val config = viewModel.parseEspConfig(line)
        // Config parsing runs on every line, STATUS or not; a null result leaves _espWifiConfig
        // unchanged.
        if (config != null) viewModel._espWifiConfig.value = config
    }
}
