package com.fenritor.bluetooth.model

/**
 * Bluetooth device information
 */
data class BluetoothDeviceInfo(
    val name: String,
    val address: String,
    val rssi: Int = 0,
    val isPaired: Boolean = false,
    val supportedModes: Set<ConnectionMode> = setOf(ConnectionMode.SPP)
)
