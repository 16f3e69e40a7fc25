/*
 * Replaces the adapter's list with each emitted device list, after converting it with the
 * activity's toUiDevice; nothing happens while deviceAdapter is null.
 */
package com.fenritor.bluetooth.dtu

import com.fenritor.bluetooth.bluetooth.BluetoothDeviceInfo
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceListCollector(private val activity: DtuConfigActivity) : FlowCollector<List<BluetoothDeviceInfo>> {
    override suspend fun emit(value: List<BluetoothDeviceInfo>) {
        activity.deviceAdapter?.setDevices(value.map { with(activity) { it.toUiDevice() } })
    }
}
