package com.fenritor.bluetooth.bluetooth

/**
 * GATT characteristic change callback
 */
internal suspend fun BluetoothManager.emitRawData(value: ByteArray) {
    // emit is suspending, so this caller may wait on _rawData collectors.
    _rawData.emit(value)
}
