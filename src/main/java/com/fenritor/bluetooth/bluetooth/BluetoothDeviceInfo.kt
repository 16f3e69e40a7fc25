package com.fenritor.bluetooth.bluetooth

/**
 * 蓝牙设备信息
 */
data class BluetoothDeviceInfo(
    val name: String,
    val address: String,
    val rssi: Int,
    val isPaired: Boolean,
    val supportedModes: Set<ConnectionMode> = setOf(ConnectionMode.SPP)  // 该设备支持的模式
)
