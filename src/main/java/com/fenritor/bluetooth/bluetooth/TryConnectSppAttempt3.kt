package com.fenritor.bluetooth.bluetooth

import android.bluetooth.BluetoothSocket

/**
 * SPP 连接方式 3：使用 connect
 */
internal suspend fun tryConnectSppAttempt3(socket: BluetoothSocket) {
    // Blocks the calling thread until connected; failures surface as IOException.
    socket.connect()
}
