/*
 * Writes each command to the TCP channel in list order, UTF-8 encoded and terminated with CRLF.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.net.TcpClientChannel
import kotlinx.coroutines.delay

internal suspend fun send4gCommands(cmds: List<String>, channel: TcpClientChannel) {
    cmds.forEach { c ->
        channel.write((c + "\r\n").toByteArray(Charsets.UTF_8))
        // The 200 ms wait also follows the last command, so three commands take at least 600 ms.
        // An empty list writes nothing.
        delay(200)
    }
}
