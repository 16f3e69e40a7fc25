/*
 * Sends a connect request to the SPP or BLE routine according to mode, and clears connectJob
 * however that routine ends.
 */
package com.fenritor.bluetooth.bluetooth

import android.util.Log

import java.util.concurrent.CancellationException

/**
 * 统一的连接入口：根据 mode 自动选择使用 SPP/BLE
 */
internal suspend fun BluetoothManager.runConnect(
    mode: ConnectionMode,
    deviceAddress: String,
    autoReconnect: Boolean
) {
    try {
        when (mode) {
            ConnectionMode.SPP -> connectSpp(deviceAddress, autoReconnect)
            ConnectionMode.BLE -> connectBle(deviceAddress, autoReconnect)
        }
    } catch (e: CancellationException) {
        Log.i("BluetoothManager", "连接被取消")
        // Rethrown so the calling coroutine still sees the cancellation.
        throw e
    } finally {
        connectJob = null
    }
}
