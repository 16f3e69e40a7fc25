/*
 * Immutable record of one probed USB serial device, built by the manager's device listing.
 */
package com.fenritor.bluetooth.usb

import android.hardware.usb.UsbDevice

/**
 * 已枚举的 USB 串口设备（基于 usb-serial-for-android）
 */
data class UsbSerialDevice(
    val usbDevice: UsbDevice,
    val driverName: String,
    val deviceName: String,
    val productName: String,
    val vendorId: Int,
    val productId: Int,
    val portCount: Int
) {
    /**
     * Hex IDs are upper-cased and padded to four digits, so vendorId 255 gives 00FF.
     */
    val displayName: String
        get() = "${productName} (${vendorId.toString(16).uppercase().padStart(4, '0')}:${productId.toString(16).uppercase().padStart(4, '0')})"
}
