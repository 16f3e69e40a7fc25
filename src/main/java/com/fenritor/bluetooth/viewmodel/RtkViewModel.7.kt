package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionMode as BtConnectionMode
import com.fenritor.bluetooth.model.ConnectionMode
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.model.SatelliteInfo
import com.fenritor.bluetooth.ntrip.ApHotspotManager
import com.fenritor.bluetooth.ntrip.LanNtripCaster
import com.fenritor.bluetooth.ntrip.NtripCaster
import com.fenritor.bluetooth.rinex.GnssType
import com.fenritor.bluetooth.rinex.GpsTimeUtils
import com.fenritor.bluetooth.service.RtkForegroundService
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    // ==================== 初始化 ====================

    private val bluetoothManager = BluetoothManager(application)
    private val ntripCaster = NtripCaster()
    private val btPrefs = application.getSharedPreferences(BT_PREFS, 0)

    private val _rtkState = MutableStateFlow(RtkState())

    // ==================== 固件 OTA 更新 ====================

    val firmwareUpdateState: StateFlow<FirmwareUpdateState> = _firmwareUpdateState.asStateFlow()

    /**
     * 保存当前连接的设备信息
     */
    private fun saveConnectedDevice() {
        val state = _rtkState.value
        if (state.deviceAddress.isNotEmpty()) {
            btPrefs.edit()
                .putString("address", state.deviceAddress)
                .putString("name", state.deviceName)
                .putString("mode", (state.connectionMode ?: ConnectionMode.BLE).name)
                .apply()
            Log.i("RtkViewModel", "已持久化连接设备: ${state.deviceName} (${state.deviceAddress})")
        }
    }

    /**
     * 清除保存的设备信息
     */
    private fun clearSavedDevice() {
        btPrefs.edit().clear().apply()
    }

    /** 获取上次配对的蓝牙设备 */
    fun getSavedBtDevice(): Companion.SavedBtDevice? {
        val address = btPrefs.getString("address", "") ?: ""
        if (address.isEmpty()) return null
        return Companion.SavedBtDevice(
            address = address,
            name = btPrefs.getString("name", "") ?: "",
            mode = try {
                ConnectionMode.valueOf(btPrefs.getString("mode", "BLE") ?: "BLE")
            } catch (_: IllegalArgumentException) {
                ConnectionMode.BLE
            }
        )
    }

    /**
     * 自动恢复上次连接。
     *
     * 仅在【未连接】状态下恢复；若当前已连接/正在连接则直接返回。
     *
     * @return true 表示已发起恢复连接；false 表示无记录 / 当前已连接 / 蓝牙不可用。
     */
    fun restoreSavedConnection(): Boolean {
        val saved = getSavedBtDevice() ?: return false
        val cur = _rtkState.value.connectionState
        if (cur == ConnectionState.CONNECTED || cur == ConnectionState.CONNECTING ||
            cur == ConnectionState.RECONNECTING) return false
        if (!bluetoothManager.isBluetoothAvailable()) return false

        val btMode = when (saved.mode) {
            ConnectionMode.SPP -> BtConnectionMode.SPP
            ConnectionMode.BLE -> BtConnectionMode.BLE
        }
        _rtkState.update {
            it.copy(
                connectionState = ConnectionState.CONNECTING,
                deviceName = saved.name,
                deviceAddress = saved.address,
                connectionMode = saved.mode
            )
        }
        bluetoothManager.connect(saved.address, btMode)
        Log.i("RtkViewModel", "自动恢复上次连接: ${saved.name} (${saved.address})")
        return true
    }

    private val casterPrefs = application.getSharedPreferences(CASTER_PREFS, 0)

    /**
     * 根据连接的设备名生成默认挂载点：DIY + 设备名
     */
    fun generateCasterMountpoint(): String {
        val deviceName = _rtkState.value.deviceName
        return if (deviceName.isNotEmpty()) {
            "DIY${deviceName}"
        } else {
            "DIYRTK"
        }
    }

    /**
     * 获取保存的 Caster 配置
     */
    fun getCasterConfig(): CasterConfig {
        val raw = casterPrefs.getString("host", "caster.example")
            ?: "caster.example"
        return CasterConfig(
            host = NtripCaster.migrateHost(raw),
            port = casterPrefs.getInt("port", 2101),
            mountpoint = casterPrefs.getString("mountpoint", "") ?: "",
            password = (casterPrefs.getString("password", "123456") ?: "123456")
                .let { if (it == "12345678") "123456" else it }
        )
    }

    /**
     * 更新基站位置（无操作）
     */
    fun updateCasterPosition(latitude: Double, longitude: Double) {
    }

    /**
     * 转发 RTK 数据到 NTRIP Caster
     */
    fun forwardToCaster(data: ByteArray) {
        ntripCaster.broadcastData(data)
    }

    private fun firmwareBaseUrl(): String {
        val prefs = getApplication<Application>().getSharedPreferences("settings", 0)
        val defaultUrl = "http://caster.example:8080/rtkbox"
        val saved = prefs.getString("firmware_base_url", defaultUrl) ?: defaultUrl
        if (saved == "http://203.0.113.10:8080/rtkbox") return defaultUrl
        return saved
    }

    private fun otaFrame(type: Byte, payload: ByteArray): ByteArray {
        val frame = ByteArray(payload.size + 5)
        frame[0] = type
        val len = payload.size
        frame[1] = ((len shr 24) and 0xFF).toByte()
        frame[2] = ((len shr 16) and 0xFF).toByte()
        frame[3] = ((len shr 8) and 0xFF).toByte()
        frame[4] = (len and 0xFF).toByte()
        System.arraycopy(payload, 0, frame, 5, len)
        return frame
    }

    /** SHA-256 十六进制字符串 */
    private fun sha256Hex(data: ByteArray): String {
        val md = MessageDigest.getInstance("SHA-256")
        return md.digest(data).joinToString("") { "%02x".format(it) }
    }

    /** 语义化版本比较：返回 >0 表示 a>b，<0 表示 a<b，0 表示相等 */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(".").map { it.toIntOrNull() ?: 0 }
        val pb = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { 0 }
            val y = pb.getOrElse(i) { 0 }
            if (x != y) return x - y
        }
        return 0
    }

    /** 下载字节数据，失败返回 null */
    private fun downloadBytes(urlStr: String): ByteArray? {
        return try {
            val conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000
                readTimeout = 30000
                setRequestProperty("User-Agent", "RTKBOX-App")
            }
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            conn.inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            Log.e("RtkViewModel", "下载失败 $urlStr: ${e.message}")
            null
        }
    }

    private val lanCaster = LanNtripCaster()
    private val apHotspotManager = ApHotspotManager(getApplication())
    private val lanPrefs = application.getSharedPreferences(LAN_PREFS, 0)

    /**
     * 启动局域网差分（基站模式，无需公网服务器）。
     * @param port TCP 端口
     * @param mount 挂载点
     */
    fun startLanDifferential(port: Int, mount: String, account: String, password: String) {
        lanPrefs.edit().putInt("port", port).putString("mount", mount)
            .putString("account", account).putString("password", password).apply()
        lanCaster.start(port = port, mount = mount, account = account, password = password)
        RtkForegroundService.acquire(getApplication(), "局域网差分运行中")
    }

    /** 局域网 Caster 自检 */
    fun selfTestLanCaster(): String = lanCaster.selfTest()

    /** 停止局域网差分 */
    fun stopLanDifferential() { lanCaster.stop() }

    /** 手机开启 AP 热点 */
    fun startApHotspot() { apHotspotManager.start() }
    /** 手机关闭 AP 热点 */
    fun stopApHotspot() { apHotspotManager.stop() }

    /** 局域网差分配置（端口、挂载点与密码） */
    fun getLanDifferentialConfig(): CasterConfig {
        val savedMount = lanPrefs.getString("mount", "") ?: ""
        val mount = if (savedMount.isNotEmpty() && savedMount != "DIYRTK") savedMount
        else generateCasterMountpoint()
        // 默认密码 123456，保存值为 12345678 时改用 123456
        val rawPw = lanPrefs.getString("password", "123456") ?: "123456"
        val password = if (rawPw == "12345678") "123456" else rawPw
        return CasterConfig(
            host = "",
            port = lanPrefs.getInt("port", 2101),
            mountpoint = mount,
            password = password
        )
    }

    /** 局域网差分账号（默认 DIYRTK） */
    fun getLanAccount(): String {
        val account = lanPrefs.getString("account", "DIYRTK") ?: "DIYRTK"
        // 旧值 RTKOX 统一改为 DIYRTK
        return if (account == "RTKOX") "DIYRTK" else account
    }

    private val rtcmCnrByKey = mutableMapOf<Int, Double>()

    private fun collectRtcmObs() {
        viewModelScope.launch(Dispatchers.IO) {
            var lastDebugLog = 0L
            bluetoothManager.rawData.collect { event ->
                val snapshot = _rtkState.value

                val epochKey = event.epochKey

                val obs = com.fenritor.bluetooth.rinex.RtcmDecoder.decode(event.data, epochKey)
                if (obs == null) {
                    if (snapshot.showDebugLog) {
                        Log.w("RtcmObs", "[RTCM OBS] decode failed: len=${event.data.size} hex=${event.data.take(16).map { "%02x".format(it) }}")
                    }
                    return@collect
                }

                // 调试日志每 5 秒最多输出一次
                if (snapshot.showDebugLog && System.currentTimeMillis() - lastDebugLog > 5000) {
                    lastDebugLog = System.currentTimeMillis()
                    Log.d("RtcmObs", "[RTCM OBS] 5s summary: ${obs.satellites.size} sats this epoch, msg=${obs.messageNumber}")
                }
            }
        }
    }

    private fun satGlobalKey(gnss: GnssType, satId: Int): Int =
        when (gnss) {
            GnssType.GPS -> satId
            GnssType.GLONASS -> 100 + satId
            GnssType.GALILEO -> 200 + satId
            GnssType.BEIDOU -> 300 + satId
            GnssType.SBAS -> 400 + satId
        }

    private fun globalKeyToSatellite(key: Int): SatelliteInfo = when {
        key < 100 -> SatelliteInfo(ConstellationType.GPS, key, cn0 = rtcmCnrByKey[key] ?: 0.0)
        key < 200 -> SatelliteInfo(ConstellationType.GLONASS, key - 100, cn0 = rtcmCnrByKey[key] ?: 0.0)
        key < 300 -> SatelliteInfo(ConstellationType.GALILEO, key - 200, cn0 = rtcmCnrByKey[key] ?: 0.0)
        key < 400 -> SatelliteInfo(ConstellationType.BEIDOU, key - 300, cn0 = rtcmCnrByKey[key] ?: 0.0)
        else -> SatelliteInfo(ConstellationType.SBAS, 120 + (key - 400), cn0 = rtcmCnrByKey[key] ?: 0.0)
    }

    private fun msowToUtcApprox(msowGps: Long, nowMs: Long): Long {
        val (gpsWeekNow, msowNow) = GpsTimeUtils.utcMillisToGpsWeekMsow(nowMs)
        var week = gpsWeekNow
        val dt = msowGps - msowNow
        when {
            dt > 7 * 24 * 3600 * 1000L / 2 -> week -= 1
            dt < -(7 * 24 * 3600 * 1000L / 2) -> week += 1
        }
        return GpsTimeUtils.gpsToUtcMillis(week, msowGps)
    }

}
