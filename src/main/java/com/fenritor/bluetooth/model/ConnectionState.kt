/*
 * Lists the four connection states a Bluetooth link can report.
 */
package com.fenritor.bluetooth.model

/**
 * Connection state
 */
enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}
