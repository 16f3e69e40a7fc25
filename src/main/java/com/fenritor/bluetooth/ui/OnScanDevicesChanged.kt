/*
 * Pushes a new scan result list into the scan dialog's adapter. It returns early, doing nothing,
 * when the dialog binding is null or the dialog is not showing, and any exception during the
 * update is logged as a warning rather than rethrown.
 */
package com.fenritor.bluetooth.ui

import android.util.Log
import android.view.View

import com.fenritor.bluetooth.model.BluetoothDeviceInfo

private suspend fun MainActivity.onScanDevicesChanged(devices: List<BluetoothDeviceInfo>) {
        val dlg = scanDialogBinding ?: return
        if (scanDialog == null || !scanDialog!!.isShowing) return

        try {
            deviceAdapter.setDevices(devices)
            // The empty placeholder needs both an empty list and no scan running, so zero results
            // mid-scan keep it hidden.
            dlg.layoutEmpty.visibility =
                if (devices.isEmpty() && !viewModel.isScanning.value) View.VISIBLE
                else View.GONE
        } catch (e: Exception) {
            Log.w("MainActivity", "更新扫描列表异常: ${e.message}")
        }
    }
