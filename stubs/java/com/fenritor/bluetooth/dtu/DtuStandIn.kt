// Stand-in for the 4G DTU reached over its Bluetooth serial port, a device that can't be had here.
// It plays the DTU's end of the serial line: in transparent mode it passes everything on and answers
// nothing; "+++" enters command mode (OK); there "AT+X?" answers "+X:value" then OK (ERROR for a value
// it doesn't hold), "AT+X=v" stores v, AT+S saves, AT+Z restarts with the saved values, AT+CLEAR
// restores the factory values, AT+ENTM returns to transparent mode.
package com.fenritor.bluetooth.dtu

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList

class DtuStandIn(private val factory: Map<String, String>) {
    /** What the DTU received in command mode, in order: "+++" and each AT line without CR LF. */
    val received = CopyOnWriteArrayList<String>()
    private var values = HashMap(factory)
    private var saved = HashMap(factory)
    @Volatile private var commandMode = false

    /** Serves one connection: reads the app's bytes from [fromApp] and answers on [toApp] until [fromApp] ends. */
    fun serve(fromApp: InputStream, toApp: OutputStream) {
        val line = StringBuilder()
        while (true) {
            val b = try { fromApp.read() } catch (e: IOException) { -1 }
            if (b < 0) return
            line.append(b.toChar())
            if (line.toString() == "+++") {
                line.setLength(0)
                commandMode = true
                received += "+++"
                reply(toApp, "OK")
            } else if (line.endsWith("\r\n")) {
                val cmd = line.substring(0, line.length - 2).trim()
                line.setLength(0)
                if (commandMode && cmd.isNotEmpty()) {
                    received += cmd
                    reply(toApp, *answer(cmd).toTypedArray())
                }
            }
        }
    }

    private fun answer(cmd: String): List<String> {
        if (!cmd.startsWith("AT+", ignoreCase = true)) return listOf("ERROR")
        val body = cmd.substring(3)
        return when {
            body == "S" -> { saved = HashMap(values); listOf("OK") }
            body == "Z" -> { values = HashMap(saved); commandMode = false; listOf("OK") }
            body == "CLEAR" -> { values = HashMap(factory); saved = HashMap(factory); commandMode = false; listOf("OK") }
            body == "ENTM" -> { commandMode = false; listOf("OK") }
            body.endsWith("?") -> values[body.dropLast(1)]?.let { listOf("+${body.dropLast(1)}:$it", "OK") } ?: listOf("ERROR")
            "=" in body -> { values[body.substringBefore('=')] = body.substringAfter('='); listOf("OK") }
            else -> listOf("ERROR")
        }
    }

    private fun reply(toApp: OutputStream, vararg lines: String) {
        lines.forEach { toApp.write("$it\r\n".toByteArray(Charsets.US_ASCII)) }
        toApp.flush()
    }
}
