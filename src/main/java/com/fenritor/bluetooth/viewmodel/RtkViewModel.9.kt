package com.fenritor.bluetooth.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.RtkState
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    private val bluetoothManager = BluetoothManager(application)

    private val _rtkState = MutableStateFlow(RtkState())

    private val otaReplyChannel: Channel<String>

    private val OTA_CTRL: Byte

    private val OTA_DATA: Byte

    private val OTA_CHUNK: Int

    private val CFG_KEY_PATTERN: Regex

    // 通过 OTA 通道推送固件：BEGIN → DATA → END，返回设备回复或错误信息
    private suspend fun pushFirmwareFile(
        fileName: String,
        data: ByteArray,
        onProgress: (pushed: Long) -> Unit = {}
    ): String {
        val sha = sha256Hex(data)
        val MAX_ATTEMPTS = 3
        val AWAIT_TIMEOUT_MS = 8000L

        // BEGIN — 发送 + 确认，根据"设备是否收到并回应"决定重试
        val beginCmd = "BEGIN $fileName ${data.size}".toByteArray()
        var beginResp: String? = null
        for (attempt in 1 until MAX_ATTEMPTS) {
            if (!bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, beginCmd))) {
                return "ERR BEGIN 写入失败（蓝牙连接可能已断开）"
            }
            val resp = awaitOtaReply(AWAIT_TIMEOUT_MS)
            if (resp != null) {
                beginResp = resp
                break
            }
            // 设备未回应：发 ABORT 清理可能残留状态机，再重试 BEGIN
            try {
                bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, "ABORT".toByteArray()))
                awaitOtaReply(1500L) // 吃掉 ABORT 回包，不影响下次重试
            } catch (_: Throwable) { /* 忽略 */ }
            Thread.sleep(300)
        }
        val beginFinal = beginResp ?: return "ERR BEGIN 未收到设备回复（两次尝试均超时）"
        if (beginFinal.startsWith("ERR")) return beginFinal

        // DATA
        var offset = 0
        while (offset < data.size) {
            val end = minOf(offset + OTA_CHUNK, data.size)
            if (!bluetoothManager.sendOtaBytes(otaFrame(OTA_DATA, data.copyOfRange(offset, end)))) {
                return "$offset（蓝牙连接可能已断开）"
            }
            offset = end
            onProgress(offset.toLong())
        }

        // END — 发送 + 确认
        val endCmd = "END $sha".toByteArray()
        if (!bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, endCmd))) {
            return "ERR END 写入失败（蓝牙连接可能已断开）"
        }
        var endResp = awaitOtaReply(AWAIT_TIMEOUT_MS)
        // END 也补一次重试
        if (endResp == null) {
            if (bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, endCmd))) {
                endResp = awaitOtaReply(AWAIT_TIMEOUT_MS)
            }
        }
        return endResp ?: "ERR END 未收到设备回复（两次尝试均超时）"
    }

    /**
     * 等待设备的一次 OTA 回复，带超时。
     * 返回 null 表示超时。
     */
    private suspend fun awaitOtaReply(timeoutMs: Long): String? =
        withTimeoutOrNull(timeoutMs) {
            otaReplyChannel.receive()
        }

    // ============ ESP32 AT Command Methods ============

    /**
     * Send a command to ESP32 via BLE
     * @return true if command was sent, false if device not connected
     */
    fun sendEspCommand(cmd: String, opts: String = ""): Boolean {
        if (_rtkState.value.connectionState != ConnectionState.CONNECTED) return false
        val full = if (opts.isEmpty()) cmd else "$cmd,$opts"
        sendCommand("$full\r\n")
        return true
    }

    /** Set a config key to value on ESP32 (CFG key=value) */
    fun sendEspConfig(key: String, value: String) {
        val quoted = if (value.isNotEmpty() && value.all { it.isDigit() || it == '.' }) value else "\"$value\""
        sendEspCommand("CFG", "$key=$quoted")
    }

    /** Request current WiFi config from ESP32 (CFG) */
    fun requestEspWifiConfig() {
        sendEspCommand("CFG")
    }

    /**
     * 识别 ESP32 控制链的行（CFG echo / CLI 提示 / CFG 配置行）。
     */
    private fun isEspControlLine(line: String): Boolean {
        val t = line.trimStart()
        if (t.startsWith("STATUS:")) return true
        if (t.startsWith("") || t.startsWith("#MODE") || t.startsWith("")) return true
        // CFG echo 行
        if (CFG_KEY_PATTERN.containsMatchIn(t)) return true
        // CLI 发给客户端的状态/错误回复
        if (t.startsWith("Invalid") || t.startsWith("Updated config") ||
            t.startsWith("Unable to") || t.startsWith("GPS device reset") ||
            t.startsWith("POWER:")) return true
        return false
    }

    /**
     * 从分号后的内容判定工作模式（rover / base）；不匹配返回 null。
     */
    private fun parseGnssMode(line: String): String? {
        val semi = line.indexOf(';')
        if (semi < 0) return null
        val mode = line.substring(semi + 1).uppercase()
        return when {
            mode.contains("ROVER") -> "rover"
            mode.contains("BASE")  -> "base"
            else                   -> null
        }
    }

    /**
     * 从 ESP32 的 CFG 配置信息中抽取 WiFi SSID 与密码；两者都没有时返回 null。
     */
    private fun parseEspConfig(line: String): EspWifiConfig? {
        var ssid: String? = null
        var psk: String? = null
        for (raw in line.split(*charArrayOf())) {
            val tok = raw.trim().trimEnd(*charArrayOf())
            if (!tok.startsWith("WIFI_SSID") && !tok.startsWith("")) continue
            val eq = tok.indexOf('=')
            if (eq > 0) {
                val key = tok.substring(0, eq).trim()
                val value = tok.substring(eq + 1).trim().trim(*charArrayOf())
                if (key == "WIFI_SSID") {
                    ssid = value
                } else if (key == "") {
                    psk = value
                }
            }
        }
        return if (ssid != null || psk != null) EspWifiConfig(ssid.orEmpty(), psk.orEmpty()) else null
    }
}
