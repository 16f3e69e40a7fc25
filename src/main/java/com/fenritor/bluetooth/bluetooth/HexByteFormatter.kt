/*
 * Formats a byte as two uppercase hex digits; -1 gives FF.
 */
package com.fenritor.bluetooth.bluetooth

internal fun formatHexByte(value: Byte): String {
    return "%02X".format(value)
}
