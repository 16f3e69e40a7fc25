package com.fenritor.bluetooth.bluetooth

/**
 * 连接模式
 */
enum class ConnectionMode {
    /**
     * runConnect's when is exhaustive, so a new mode needs a branch there.
     */
    SPP,    // Classic Bluetooth SPP
    BLE     // Bluetooth Low Energy
}
