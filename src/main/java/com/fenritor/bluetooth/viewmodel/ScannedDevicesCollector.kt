/*
 * Replaces the view model's scanned-device list with each emitted scan result, converted to the
 * model's device type.
 */
package com.fenritor.bluetooth.viewmodel

/**
 * 扫描设备收集器
 */
internal class ScannedDevicesCollector(private val viewModel: RtkViewModel) : kotlinx.coroutines.flow.FlowCollector<List<com.fenritor.bluetooth.bluetooth.BluetoothDeviceInfo>> {
    override suspend fun emit(value: List<com.fenritor.bluetooth.bluetooth.BluetoothDeviceInfo>) {
        viewModel._scannedDevices.value = value.map { viewModel.toModelDeviceInfo(it) }
    }
}
