package com.fenritor.bluetooth.bluetooth

import android.bluetooth.BluetoothSocket

/**
 * SPP 连接方式 2：使用 connect
 */
internal suspend fun tryConnectSppAttempt2(socket: BluetoothSocket) {
    // connect() blocks until connected or throws IOException; suspend doesn't move it off-thread.
    socket.connect()
}
