package com.fenritor.bluetooth.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RtkViewModel(application: Application) : AndroidViewModel(application) {
    
    companion object {
        @Volatile
        private var INSTANCE: RtkViewModel? = null
        
        fun getInstance(application: Application): RtkViewModel {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RtkViewModel(application).also { INSTANCE = it }
            }
        }
    }
    
    private val bluetoothManager: BluetoothManager = BluetoothManager(application)
    

    private val _firmwareUpdateState = MutableStateFlow(FirmwareUpdateState())

    // OTA control frame type
    private val OTA_CTRL: Byte

    enum class FirmwareUpdatePhase { IDLE, CHECKING, READY, DOWNLOADING, PUSHING, DONE, ERROR }

    fun checkFirmwareUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.CHECKING, message = "正在检查更新..."
            )
            try {
                val json = downloadBytes("${firmwareBaseUrl()}/fw.json")?.toString(Charsets.UTF_8)
                    ?: throw IOException("获取固件清单失败，请确认服务器已部署 fw.json")
                val m = Gson().fromJson(json, FirmwareManifest::class.java)
                // 与设备当前固件版本比较
                val currentVersion = getEspDeviceState().value.version.orEmpty()
                val hasUpdate = currentVersion.isNotBlank() && compareVersions(m.version, currentVersion) > 0
                val msg = if (hasUpdate) {
                    "发现新版本 ${m.version}（当前 $currentVersion），可升级"
                } else {
                    "已是最新版本 ${m.version}（当前 ${currentVersion.ifBlank { "未知" }}）"
                }
                _firmwareUpdateState.value = FirmwareUpdateState(
                    phase = FirmwareUpdatePhase.READY, remoteVersion = m.version, hasUpdate = hasUpdate, files = m.files, message = msg
                )
            } catch (e: Exception) {
                _firmwareUpdateState.value = FirmwareUpdateState(
                    phase = FirmwareUpdatePhase.ERROR, message = "检查更新失败：${e.message}"
                )
            }
        }
    }

    fun performFirmwareUpdate() {
        val state = _firmwareUpdateState.value
        if (state.phase != FirmwareUpdatePhase.READY || state.files.isEmpty()) return

        // 预检：固件不支持 OTA 时无法做蓝牙升级
        if (!bluetoothManager.isOtaReady()) {
            _firmwareUpdateState.value = state.copy(
                phase = FirmwareUpdatePhase.ERROR,
                message = "RTKBOX 固件较旧，不支持OTA升级，请先用USB串口更新"
            )
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val base = firmwareBaseUrl()
            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.DOWNLOADING, progress = 0, message = "正在下载升级包..."
            )
            // 先全部下载并校验
            val downloaded = mutableMapOf<String, ByteArray>()
            var totalBytes = 0L; var downloadedBytes = 0L
            for ((name, fi) in state.files) {
                val pct = if (totalBytes > 0) (downloadedBytes * 100 / totalBytes).toInt() else 0
                _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                    progress = pct, message = if (pct > 0) "正在下载固件 ${pct}%..." else "正在下载固件..."
                )
                val bin = downloadBytes("$base/$name")
                if (bin == null) { _firmwareUpdateState.value = _firmwareUpdateState.value.copy(phase = FirmwareUpdatePhase.ERROR, message = "下载固件失败，请检查网络"); return@launch }
                if (sha256Hex(bin) != fi.sha256) { _firmwareUpdateState.value = _firmwareUpdateState.value.copy(phase = FirmwareUpdatePhase.ERROR, message = "固件校验失败，已中止"); return@launch }
                downloaded[name] = bin
                totalBytes += bin.size; downloadedBytes += bin.size
            }

            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.PUSHING, progress = 0, message = "正在通过蓝牙推送固件..."
            )
            // 1) 先确保设备在 OTA 初始态
            try { bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, "ABORT".toByteArray())); awaitOtaReply(2000) } catch (_: Throwable) {}
            Thread.sleep(300)
            // 2) 推送所有文件
            var sentTotal = 0L
            for ((name, bin) in downloaded) {
                _firmwareUpdateState.value = _firmwareUpdateState.value.copy(message = "正在推送固件...")
                val progressCb: (Long) -> Unit = { sent ->
                    _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                        progress = ((sentTotal + sent) * 100 / totalBytes).toInt()
                    )
                }
                val r = pushFirmwareFile(name, bin, progressCb)
                if (r == null || r.startsWith("ERR")) {
                    _firmwareUpdateState.value = _firmwareUpdateState.value.copy(phase = FirmwareUpdatePhase.ERROR, message = "推送固件失败：${r ?: "设备无响应"}")
                    return@launch
                }
                sentTotal += bin.size
                _firmwareUpdateState.value = _firmwareUpdateState.value.copy(progress = (sentTotal * 100 / totalBytes).toInt())
            }
            // 3) 触发设备重启，重试最多 3 次
            var rebootOk = false
            for (attempt in 1..3) {
                val sent = bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, "REBOOT".toByteArray()))
                if (sent) {
                    val r = awaitOtaReply(5000)
                    if (r != null && r.startsWith("OK")) { rebootOk = true; break }
                }
                Thread.sleep(1500)
            }
            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.DONE, progress = 100,
                message = if (rebootOk) "升级完成（${state.remoteVersion}），RTKBOX 正在重启，请稍后重新连接" else "升级完成（${state.remoteVersion}），但未收到重启确认，请手动断电重启 RTKBOX"
            )
        }
    }
}
