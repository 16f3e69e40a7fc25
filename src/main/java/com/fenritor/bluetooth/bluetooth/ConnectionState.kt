/*
 * Lists the four states a Bluetooth connection can be in.
 */
package com.fenritor.bluetooth.bluetooth

/**
 * 连接状态
 */
enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}
