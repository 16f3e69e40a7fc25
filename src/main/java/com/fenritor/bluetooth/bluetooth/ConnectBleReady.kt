/*
 * Suspends until the GATT-ready result arrives; returns null when nothing is pending.
 */
package com.fenritor.bluetooth.bluetooth

internal suspend fun BluetoothManager.awaitGattReady(): Boolean? {
    return gattReadyDeferred?.await()
}
