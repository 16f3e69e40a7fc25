package com.fenritor.bluetooth.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.ntrip.NtripCaster
import com.fenritor.bluetooth.ntrip.NtripClient
import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.ntrip.NtripServerState
import com.fenritor.bluetooth.survey.PpkSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    private val bluetoothManager = BluetoothManager.getInstance(application)
    private val ntripClient = NtripClient()
    private val ntripCaster = NtripCaster(application)
    val staticSurveyManager = StaticSurveyManager(application)
    val ppkSurveyManager = PpkSurveyManager(application)

    private val _rtkState = MutableStateFlow(RtkState())
    private val _toastMessage = MutableSharedFlow<String>()

    private val ESP_STATUS_POLL_INTERVAL_MS: Long

    private var espStatusPollJob: Job? = null
    private var lastRssi = 0
    private var rssiPollJob: Job? = null

    /** 启动 ESP 状态轮询（仅在已连接时持续） */
    fun startEspStatusPolling() {
        // Skip if a loop is already running, so STATUS requests are never sent twice per interval.
        if (espStatusPollJob?.isActive == true) return
        espStatusPollJob = viewModelScope.launch {
            // The loop ends by itself once the connection leaves CONNECTED, so the job goes
            // inactive and a later call starts a fresh loop.
            while (isActive && _rtkState.value.connectionState == ConnectionState.CONNECTED) {
                bluetoothManager.sendCommandAsync("\$ESPCMD,STATUS\r\n")
                delay(ESP_STATUS_POLL_INTERVAL_MS)
            }
        }
    }

    fun stopEspStatusPolling() {
        espStatusPollJob?.cancel()
        espStatusPollJob = null
    }

    /** 定期读取蓝牙 RSSI，数值变化时更新状态 */
    private fun startRssiPolling() {
        if (rssiPollJob?.isActive == true) return
        // Only changed readings update state. Because lastRssi starts at 0, a first reading of 0
        // does not update it.
        bluetoothManager.onReadRssi = { rssi ->
            if (rssi != lastRssi) {
                lastRssi = rssi
                _rtkState.value = _rtkState.value.copy(rssi = rssi)
            }
        }
        rssiPollJob = viewModelScope.launch {
            while (isActive && _rtkState.value.connectionState == ConnectionState.CONNECTED) {
                bluetoothManager.readRemoteRssi()
                delay(2000L)
            }
        }
    }

    private fun stopRssiPolling() {
        rssiPollJob?.cancel()
        rssiPollJob = null
        // Clear the callback so readings that arrive after stopping leave the state untouched.
        bluetoothManager.onReadRssi = null
    }

    /** 停止手机信道（NtripClient + NtripCaster），独立于设备信道 */
    fun stopPhoneChannel() {
        // Each side is stopped only if it is running; the device channel is not touched.
        if (ntripClient.connectionState.value != NtripConnectionState.DISCONNECTED) {
            ntripClient.disconnect()
        }
        if (ntripCaster.state.value != NtripServerState.IDLE) {
            stopCaster()
        }
    }

    /** 停止设备信道（向 ESP 发送 NTRIP_MODE=none） */
    fun stopDeviceChannel() {
        sendEspConfig("NTRIP_MODE", "none")
    }

    private fun parseEspStatus(line: String): EspDeviceState? {
        val kv = line.removePrefix("STATUS:").trim()
        // An empty payload gives null rather than a default state.
        if (kv.isEmpty()) return null
        var wifi = false; var ssid = ""; var ip = ""
        var apOn = false; var apIp = ""; var apClients = 0
        var mode = ""
        var ble = false; var gps = false; var version = ""
        var sn = ""; var uptime = 0L; var mem = 0
        // Stays ON only when the key is absent; any value other than "on" turns it off.
        var pwr = true  // default ON
        val ntripStates = mutableListOf<String>()

        // Example: "wifi=connected,apc=x,srcA;srcB" gives wifi=true and apClients=0, and
        // "srcA;srcB" goes to NTRIP. Unknown keys are ignored, and on a repeated key the last
        // value wins.
        val parts = kv.split(",")
        for (p in parts) {
            val idx = p.indexOf("=")
            // A segment with no key (no "=", or "=" at index 0) counts as NTRIP data.
            if (idx > 0) {
                val k = p.substring(0, idx).trim()
                val v = p.substring(idx + 1).trim()
                when (k) {
                    "wifi" -> wifi = (v == "connected")
                    "ssid" -> ssid = v
                    "ip" -> ip = v
                    "ap" -> apOn = (v == "on")
                    "ap_ip" -> apIp = v
                    "apc" -> apClients = v.toIntOrNull() ?: 0
                    "mode" -> mode = v
                    "ble" -> ble = (v == "connected")
                    "gps" -> gps = (v == "ok")
                    "ver" -> version = v
                    "sn" -> sn = v
                    "up" -> uptime = v.toLongOrNull() ?: 0L
                    "mem" -> mem = v.toIntOrNull() ?: 0
                    "pwr" -> pwr = (v == "on")
                }
            } else if (p.isNotBlank()) {
                // 裸数据段 = NTRIP 状态
                ntripStates.addAll(p.trim().split(";"))
            }
        }
        // Bare segments "a;b" and "c" join to "a;b;c". With none, the result is "".
        val ntrip = ntripStates.joinToString(";")
        return EspDeviceState(wifi, ssid, ip, apOn, apIp, apClients,
            mode, ntrip, ble, gps, version, sn, uptime, mem, pwr, System.currentTimeMillis())
    }

    fun startStaticSurvey(format: StaticSurveyManager.StorageFormat = StaticSurveyManager.StorageFormat.RTCM): Boolean {
        // Falls back to "STATIC" when no device name is known.
        val devName = _rtkState.value.deviceName.ifEmpty { "STATIC" }
        staticSurveyManager.setDeviceName(devName)
        viewModelScope.launch {
            val success = staticSurveyManager.start(viewModelScope, format)
            if (!success) {
                _toastMessage.emit("静态测量启动失败: ${staticSurveyManager.errorMessage.value}")
            }
        }
        // Returns true at once; a start failure shows up later only as a toast.
        return true
    }

    fun stopStaticSurvey() {
        viewModelScope.launch {
            staticSurveyManager.stop()
            // Read after stop() returns, so the path names the file just closed.
            val path = staticSurveyManager.currentFilePath.value
            _toastMessage.emit("静态测量已停止" + if (path != null) "，文件: ${java.io.File(path).name}" else "")
        }
    }

    /** PPK 记录（默认格式 BOTH） */
    fun startPpk(format: StaticSurveyManager.StorageFormat = StaticSurveyManager.StorageFormat.BOTH): Boolean {
        val devName = _rtkState.value.deviceName.ifEmpty { "STATIC" }
        staticSurveyManager.setDeviceName(devName)
        viewModelScope.launch {
            val success = ppkSurveyManager.startPpk(viewModelScope, format)
            if (!success) {
                _toastMessage.emit("PPK 启动失败: ${staticSurveyManager.errorMessage.value}")
            }
        }
        return true
    }

    companion object {
        @Volatile
        private var INSTANCE: RtkViewModel? = null
    }
}
