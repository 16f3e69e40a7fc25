package com.fenritor.bluetooth.model

/**
 * Bluetooth connection protocol mode
 */
enum class ConnectionMode {
    /**
     * Default entry in BluetoothDeviceInfo.supportedModes when none is passed.
     */
    SPP,  // Bluetooth Classic SPP
    BLE   // Bluetooth Low Energy
}
