/*
 * Sends each correction chunk to the Bluetooth link. The diff-received clip plays only once, until
 * NtripStateCollector clears voiceDiffAnnounced.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.util.VoiceManager

/**
 * 差分数据收集器
 */
internal class DiffDataCollector(private val viewModel: RtkViewModel) : kotlinx.coroutines.flow.FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        if (!viewModel.voiceDiffAnnounced) {
            viewModel.voiceDiffAnnounced = true
            VoiceManager.play(VoiceManager.Clip.DIFF_RECEIVED)
        }
        viewModel.bluetoothManager.sendBytesAsync(value)
    }
}
