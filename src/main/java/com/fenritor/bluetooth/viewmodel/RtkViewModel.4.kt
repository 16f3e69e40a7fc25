package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.RtkApplication
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionMode
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.nmea.GsvSatellite
import com.fenritor.bluetooth.nmea.NmeaSentence
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        @Volatile
        private var INSTANCE: RtkViewModel? = null
    }

    private val bluetoothManager: BluetoothManager = RtkApplication.bluetoothManager

    private val _rtkState = MutableStateFlow(RtkState())
    private val _nmeaLog = MutableStateFlow<List<String>>(emptyList())
    private val _isScanning = MutableStateFlow(false)
    private val _toastMessage = MutableSharedFlow<String>()
    private val _espDeviceState = MutableStateFlow(EspDeviceState())
    private val _isEspDevice = MutableStateFlow(false)

    private val nmeaLogBuffer = mutableListOf<String>()

    // 卫星聚合缓冲区
    private val gsvSatelliteMap = mutableMapOf<String, com.fenritor.bluetooth.nmea.GsvSatellite>()

    private val activeSatsByConstellation = mutableSetOf<String>()

    private val gsvLastSeenByConstellation = mutableMapOf<String, Long>()
    private var lastGgaTime = 0L

    // 累积的 NMEA 语句列表
    private val accumulatedSentences = mutableListOf<NmeaSentence>()
    private var lastSingleConstellationGsaTime = 0L

    fun startScan() {
        if (!checkPermissions()) {
            viewModelScope.launch {
                _toastMessage.emit("缺少蓝牙或位置权限，无法扫描")
            }
            return
        }

        if (!bluetoothManager.isBluetoothAvailable()) {
            viewModelScope.launch {
                _toastMessage.emit("蓝牙未启用，请先开启蓝牙")
            }
            return
        }

        _isScanning.value = true
        bluetoothManager.startScan()

        // 10 秒后自动停止扫描
        viewModelScope.launch {
            delay(10000)
            // Only a scan that is still running when the 10 s delay ends is stopped; a manual
            // stopScan before then turns this into a no-op.
            if (_isScanning.value) {
                stopScan()
                _toastMessage.emit("扫描超时已自动停止")
            }
        }
    }

    fun stopScan() {
        bluetoothManager.stopScan()
        _isScanning.value = false
    }

    fun connect(device: BluetoothDeviceInfo) {
        // 设备未声明支持的模式时默认使用 SPP
        connect(device, device.supportedModes.firstOrNull() ?: com.fenritor.bluetooth.model.ConnectionMode.SPP)
    }

    fun connect(device: BluetoothDeviceInfo, mode: com.fenritor.bluetooth.model.ConnectionMode) {
        // 防止重复点击：同一设备正在连接中时不再重复连接
        val currentState = _rtkState.value
        // Repeat taps are ignored only for the same address while CONNECTING; another address, or
        // the same one while RECONNECTING, goes on to connect below.
        if (currentState.connectionState == com.fenritor.bluetooth.model.ConnectionState.CONNECTING &&
            device.address == currentState.deviceAddress) {
            viewModelScope.launch {
                _toastMessage.emit("正在连接中，请勿重复操作")
            }
            return
        }

        // 连接中或重连中切换到其他设备
        if (currentState.connectionState == com.fenritor.bluetooth.model.ConnectionState.CONNECTING ||
            currentState.connectionState == com.fenritor.bluetooth.model.ConnectionState.RECONNECTING) {
            // This branch only logs; the connect call below runs in every case.
            android.util.Log.i("RtkViewModel", "用户切换设备，取消旧连接/重连: ${currentState.deviceAddress} -> ${device.address}")
        }

        // 立即停止扫描
        if (_isScanning.value) {
            stopScan()
        }

        // 根据选择的模式连接
        val bluetoothMode = when (mode) {
            com.fenritor.bluetooth.model.ConnectionMode.SPP -> ConnectionMode.SPP
            com.fenritor.bluetooth.model.ConnectionMode.BLE -> ConnectionMode.BLE
        }
        bluetoothManager.connect(device.address, bluetoothMode)

        // 更新UI状态
        _rtkState.update {
            it.copy(
                deviceName = device.name,
                deviceAddress = device.address,
                connectionMode = mode,
                rssi = device.rssi
            )
        }
    }

    fun disconnect() {
        bluetoothManager.disconnect()

        // 清除已保存的设备地址
        clearSavedDevice()

        // Reset the per-connection buffers so data from the next device does not merge with this
        // one's.
        accumulatedSentences.clear()  // 清空累积的 NMEA 语句
        // 重置卫星聚合状态
        gsvSatelliteMap.clear()
        gsvLastSeenByConstellation.clear()
        activeSatsByConstellation.clear()
        lastSingleConstellationGsaTime = 0L
        lastGgaTime = 0L
        // 重置 ESP 设备状态
        _isEspDevice.value = false
        stopEspStatusPolling()
        _espDeviceState.value = EspDeviceState()

        // 清空 RtkState 中的定位数据和设备信息
        _rtkState.update {
            // Only position, time and device fields are cleared; connectionState and satellites
            // are left unchanged.
            it.copy(
                position = null,
                utcTime = null,
                deviceName = "",
                deviceAddress = "",
                connectionMode = null,
            )
        }
    }

    fun clearNmeaLog() {
        nmeaLogBuffer.clear()
        _nmeaLog.value = emptyList()
        // 同时清空卫星数据
        _rtkState.update { it.copy(satellites = emptyList()) }
    }

    /**
     * No line ending is added here, so the caller must include one if the receiver needs it.
     */
    fun sendCommand(command: String) {
        viewModelScope.launch {
            val success = bluetoothManager.sendCommandAsync(command)
            if (!success) {
                _toastMessage.emit("发送命令失败")
            }
        }
    }

    /**
     * Always returns true, since send results are ignored; with 17 commands at 200 ms each plus
     * the final 1 s wait, it suspends for about 4.4 s.
     */
    suspend fun sendRoverConfigCommands(): Boolean {
        // 先 UNLOG，再 MODE 配置和 NMEA 输出，每条命令以 \r\n 结尾，命令间间隔 200ms
        val commands = listOf(
            "UNLOG",
            "MODE ROVER SURVEY",
            "MODE ROVER UAV HIGHDYN",
            "MASK 5",
            "GPGGA 1", "GPGSA 1", "GPGST 1",
            "GPGSV 1",
            "GPGLL 1", "GPGNS 1", "GPRMC 1",
            "CONFIG PVTALG AUTO",
            "CONFIG RTK TIMEOUT 40",
            "CONFIG RTK CN0THD 0",
            "CONFIG RTK MMPL 1",
            "CONFIG RTK RELIABILITY 1 1",
            "SAVECONFIG"
        )
        // 不验证 ACK，直接发送所有命令
        for (cmd in commands) {
            bluetoothManager.sendCommandAsync(cmd + "\r\n")
            delay(200)
        }

        // 等待 1 秒后刷新 GNSS 模式
        delay(1000)

        refreshGnssMode()
        return true
    }

}
