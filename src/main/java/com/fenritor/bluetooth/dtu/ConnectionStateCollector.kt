/*
 * Maps each emitted connection state to the activity's connected flag, status text and colour, and
 * config controls. Only CONNECTED enables configuration, logs the event and then calls
 * enterAtMode. DISCONNECTED disables configuration. CONNECTING and RECONNECTING only clear the
 * flag and show the connecting colour.
 */
package com.fenritor.bluetooth.dtu

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.bluetooth.ConnectionState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(private val activity: DtuConfigActivity) : FlowCollector<com.fenritor.bluetooth.bluetooth.ConnectionState> {
    override suspend fun emit(value: com.fenritor.bluetooth.bluetooth.ConnectionState) {
        when (value) {
            ConnectionState.CONNECTED -> {
                activity.isConnected = true
                activity.setConnState("\u5df2\u8fde\u63a5", R.color.status_connected)
                activity.updateConfigEnabled(true)
                activity.appendLog("===== \u84dd\u7259\u5df2\u8fde\u63a5\uff0c\u81ea\u52a8\u8fdb\u5165\u6307\u4ee4\u6a21\u5f0f =====")
                // Runs last, so isConnected is already true and the controls are enabled when
                // command mode starts.
                activity.enterAtMode()
            }
            ConnectionState.CONNECTING -> {
                activity.isConnected = false
                activity.setConnState("\u8fde\u63a5\u4e2d...", R.color.status_connecting)
            }
            ConnectionState.RECONNECTING -> {
                activity.isConnected = false
                activity.setConnState("\u91cd\u8fde\u4e2d...", R.color.status_connecting)
            }
            ConnectionState.DISCONNECTED -> {
                activity.isConnected = false
                activity.setConnState("\u672a\u8fde\u63a5", R.color.status_disconnected)
                activity.updateConfigEnabled(false)
            }
            else -> {}
        }
    }
}
