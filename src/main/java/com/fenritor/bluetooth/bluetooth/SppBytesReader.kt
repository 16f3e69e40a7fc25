/*
 * Reads SPP bytes into buffer, returning -1 on an IOException, as at end of stream.
 */
package com.fenritor.bluetooth.bluetooth

import java.io.IOException
import java.io.InputStream

internal suspend fun readSppBytes(stream: InputStream, buffer: ByteArray): Int {
    return try {
        stream.read(buffer)
    } catch (e: IOException) {
        -1
    }
}
