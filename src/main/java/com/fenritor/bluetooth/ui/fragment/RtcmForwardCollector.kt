/*
 * Forwards each emitted RTCM byte array to Bluetooth only while the view binding exists and the
 * forward-data checkbox is checked.
 */
package com.fenritor.bluetooth.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class RtcmForwardCollector(private val fragment: NtripFragment) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        if (fragment._binding == null) return
        if (fragment.binding.cbForwardData.isChecked) {
            fragment.forwardRtcmToBluetooth(value)
        }
    }
}
