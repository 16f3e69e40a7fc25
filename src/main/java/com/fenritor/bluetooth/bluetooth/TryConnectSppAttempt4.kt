package com.fenritor.bluetooth.bluetooth

import android.bluetooth.BluetoothSocket

/**
 * SPP 连接方式 4：使用 connect
 */
internal suspend fun tryConnectSppAttempt4(socket: BluetoothSocket) {
    // Same blocking connect(); an IOException propagates to the caller unchanged.
    socket.connect()
}
