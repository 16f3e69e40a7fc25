/*
 * Mirrors the NTRIP connection state into the view model and voices transitions into and out of
 * CONNECTED, using a shared Ref that keeps the previous state between emits.
 */
package com.fenritor.bluetooth.viewmodel

import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.util.VoiceManager

/**
 * NTRIP 状态收集器
 */
internal class NtripStateCollector(private val viewModel: RtkViewModel, private val prevState: kotlin.jvm.internal.Ref.ObjectRef<NtripConnectionState>) : kotlinx.coroutines.flow.FlowCollector<NtripConnectionState> {
    override suspend fun emit(value: NtripConnectionState) {
        viewModel._ntripState.value = value
        // CORS 在线/离线通知
        if (value == NtripConnectionState.CONNECTED && prevState.element != NtripConnectionState.CONNECTED) {
            // Clearing the flag lets the next correction chunk be announced again.
            viewModel.voiceDiffAnnounced = false
            VoiceManager.play(VoiceManager.Clip.NTRIP_LOGIN_OK)
        } else if (
            (value == NtripConnectionState.DISCONNECTED || value == NtripConnectionState.ERROR) &&
            prevState.element == NtripConnectionState.CONNECTED
        ) {
            viewModel.voiceDiffAnnounced = false
            // A manual stop silences one offline announcement, and this drop consumes that flag.
            if (viewModel.voiceNtripManualStop) viewModel.voiceNtripManualStop = false
            else viewModel.announceCorsOffline()
        }
        // Updated last so the checks above compare against the state before this one.
        prevState.element = value
    }
}
