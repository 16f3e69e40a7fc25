package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.RtcmObsInfo
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.nmea.LaserData
import com.fenritor.bluetooth.nmea.PlasercalData
import com.fenritor.bluetooth.nmea.PlaserflashData
import com.fenritor.bluetooth.nmea.PlaservalData
import com.fenritor.bluetooth.ntrip.ApHotspotManager
import com.fenritor.bluetooth.ntrip.LanCasterState
import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import com.fenritor.bluetooth.ntrip.NtripServerState
import com.fenritor.bluetooth.survey.PpkSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.TransformConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        @Volatile
        private var instance: RtkViewModel? = null
    }

    private val bluetoothManager = BluetoothManager(application)
    val staticSurveyManager = StaticSurveyManager(viewModelScope, bluetoothManager)
    val ppkSurveyManager: PpkSurveyManager
    /**
     * The base and CORS shifts live in separate preference files that use the same keys ("active",
     * "delta_n", "delta_e").
     */
    private val baseShiftPrefs: SharedPreferences =
        application.getSharedPreferences("calc_prefs", Context.MODE_PRIVATE)
    private val corsShiftPrefs: SharedPreferences =
        application.getSharedPreferences("cors_calc_prefs", Context.MODE_PRIVATE)

    /** 差分數據來源：手機轉發或設備本體 */
    enum class DifferentialChannel { PHONE, DEVICE }

    // 雷射校準資料
    private val _laserCalibration = MutableStateFlow<PlasercalData?>(null)
    val laserCalibration: StateFlow<PlasercalData?> = _laserCalibration.asStateFlow()

    // 雷射校準寫入結果
    private val _laserCalibWriteResult = MutableStateFlow<PlaservalData?>(null)
    val laserCalibWriteResult: StateFlow<PlaservalData?> = _laserCalibWriteResult.asStateFlow()

    private val _laserFlashData = MutableStateFlow<PlaserflashData?>(null)
    val laserFlashData: StateFlow<PlaserflashData?> = _laserFlashData.asStateFlow()

    // GNSS 模式（尚未取得時為空字串）
    private val _gnssMode = MutableStateFlow("")
    val gnssMode: StateFlow<String> = _gnssMode.asStateFlow()

    // 是否為 ESP 設備
    private val _isEspDevice = MutableStateFlow(false)
    val isEspDevice: StateFlow<Boolean> = _isEspDevice.asStateFlow()

    private val _differentialChannel = MutableStateFlow(DifferentialChannel.PHONE)
    val differentialChannel: StateFlow<DifferentialChannel> = _differentialChannel.asStateFlow()

    /**
     * DEVICE starts polling only when already connected to an ESP device. PHONE always stops it.
     */
    fun setDifferentialChannel(channel: DifferentialChannel) {
        _differentialChannel.value = channel
        if (channel == DifferentialChannel.PHONE) {
            stopEspStatusPolling()
        } else if (channel == DifferentialChannel.DEVICE) {
            if (_rtkState.value.connectionState == ConnectionState.CONNECTED && _isEspDevice.value) {
                startEspStatusPolling()
            }
        }
    }

    /**
     * Resetting to null lets a later result equal to the previous one still register as a change,
     * since StateFlow drops equal values.
     */
    fun clearLaserCalibWriteResult() { _laserCalibWriteResult.value = null }
    fun clearLaserFlashData() { _laserFlashData.value = null }
    fun clearLaserCalibration() { _laserCalibration.value = null }

    // GNSS 模式查詢重試間隔（毫秒）
    private val GNSS_MODE_RETRY_DELAY_MS: Long

    /**
     * 以設備名稱判斷 ESP 設備（RTKBOX / ESP32）並啟動狀態輪詢，
     * 接著查詢 GNSS 模式（含重試）並對設備發送 $ESPCMD,STATUS 試探。
     */
    private fun identifyEspDevice() {
        val name = _rtkState.value.deviceName
        // Names are matched case-insensitively. A non-matching name never resets _isEspDevice to
        // false.
        if (name.contains("RTKBOX", ignoreCase = true) ||
            name.contains("ESP32", ignoreCase = true)
        ) {
            if (!_isEspDevice.value) _isEspDevice.value = true
            // ESP 裝置確認後立即啟動狀態輪詢
            startEspStatusPolling()
        }
        // 第一次查詢
        refreshGnssMode()
        // 尚未取得模式時延遲後補發
        retryGnssModeQuery()
        // 對設備發送 $ESPCMD,STATUS 試探
        probeEspDevice()
    }

    /** 已連線時送出 mode 指令查詢 GNSS 模式 */
    fun refreshGnssMode() {
        // While disconnected this is a no-op, so pending retries send nothing.
        if (_rtkState.value.connectionState != ConnectionState.CONNECTED) return
        sendCommand("mode\r\n")
    }

    /**
     * 最多補發兩次 GNSS 模式查詢（每次間隔 GNSS_MODE_RETRY_DELAY_MS），
     * 若已拿到模式則直接結束。
     */
    private fun retryGnssModeQuery() {
        // Launched in viewModelScope, so the retries are cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // At most two extra queries, so the last one goes out after twice the retry delay.
            repeat(2) {
                delay(GNSS_MODE_RETRY_DELAY_MS)
                // return@launch ends the whole retry coroutine, not just this iteration. An empty
                // string means the mode is still unknown.
                if (_gnssMode.value.isNotEmpty()) return@launch
                refreshGnssMode()
            }
        }
    }

    /** ESP 試探後的等待時間（毫秒） */
    private val ESP_PROBE_TIMEOUT_MS: Long

    /** 發送 $ESPCMD,STATUS 試探 ESP 設備，之後等待 ESP_PROBE_TIMEOUT_MS。 */
    private fun probeEspDevice() {
        viewModelScope.launch {
            bluetoothManager.sendCommandAsync("\$ESPCMD,STATUS\r\n")
            delay(ESP_PROBE_TIMEOUT_MS)
        }
    }

    private val _rtkState = MutableStateFlow(RtkState())
    val rtkState: StateFlow<RtkState> = _rtkState.asStateFlow()

    val rtcmObs: StateFlow<RtcmObsInfo>

    val nmeaLog: StateFlow<List<String>> = bluetoothManager.nmeaBuffer.receivedLines

    val scannedDevices: StateFlow<List<BluetoothDeviceInfo>> = bluetoothManager.scanner.devices
    val isScanning: StateFlow<Boolean> = bluetoothManager.scanner.isScanning

    val toastMessage: SharedFlow<String>

    val espDeviceState: StateFlow<EspDeviceState>

    val espWifiConfig: StateFlow<EspWifiConfig?>

    // ========== NTRIP 用戶端/NTRIP CLIENT ==========
    val ntripState: StateFlow<NtripConnectionState>
    val ntripBytesReceived: StateFlow<Long>
    val ntripMountpoints: StateFlow<List<NtripMountpoint>>
    val ntripError: SharedFlow<String>

    // ========== Caster ==========
    val casterState: StateFlow<NtripServerState>
    val casterBytesSent: StateFlow<Long>
    val casterError: SharedFlow<String>

    val apHotspotManager: ApHotspotManager
    val lanCasterState: StateFlow<LanCasterState>
    val lanClientCount: StateFlow<Int>
    val lanBytesSent: StateFlow<Long>
    val lanLog: StateFlow<List<String>>

    val laserData: SharedFlow<LaserData>

    // ========== Shift (位移) 計算/SHIFT CALCULATOR ==========

    /** 基準站位移: NEU (北, 東, 高度)/BASE STATION SHIFT: NEU (north, east, up) */
    fun getBaseShift(): DoubleArray {
        // An inactive or never-saved shift is all zeros, so callers can always add it. Missing
        // keys read as 0f, values carry Float precision, and the up component is always 0.0.
        if (!baseShiftPrefs.getBoolean("active", false)) return doubleArrayOf(0.0, 0.0, 0.0)
        val n = baseShiftPrefs.getFloat("delta_n", 0f).toDouble()
        val e = baseShiftPrefs.getFloat("delta_e", 0f).toDouble()
        return doubleArrayOf(n, e, 0.0)
    }

    /** CORS 位移: NEU (北, 東, 高度)/CORS SHIFT: NEU (north, east, up) */
    fun getCorsShift(): DoubleArray {
        if (!corsShiftPrefs.getBoolean("active", false)) return doubleArrayOf(0.0, 0.0, 0.0)
        val n = corsShiftPrefs.getFloat("delta_n", 0f).toDouble()
        val e = corsShiftPrefs.getFloat("delta_e", 0f).toDouble()
        return doubleArrayOf(n, e, 0.0)
    }

    /** 組合/COMBINED: base + cors */
    fun getTotalPlaneShift(): DoubleArray {
        val base = getBaseShift()
        val cors = getCorsShift()
        // Element-wise sum. Example: base (1.2, -0.5, 0) plus cors (0.3, 0.1, 0) gives (1.5, -0.4,
        // 0).
        return doubleArrayOf(base[0] + cors[0], base[1] + cors[1], base[2] + cors[2])
    }

    /**
     * 對 WGS84 位置套用組合位移並回傳 (planeN, planeE, planeU)。
     * 若 config 為 null，回傳原始 WGS84 座標(無位移)。
     */
    fun getShiftedPlanePosition(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        config: TransformConfig?
    ): DoubleArray {
        val planePos = if (config != null) {
            val (planeN, planeE, planeU) = CoordinateTransformer.fullTransform(
                latitude, longitude, altitude, config
            )
            // Without a current fix the separation is 0.0, so planeU passes through unchanged.
            val geoidSep = _rtkState.value.position?.geoidalSep ?: 0.0
            // An explicit elevation method wins; otherwise a nonzero elevationOffset alone is
            // treated as OFFSET, and a zero offset falls back to NONE.
            val method = if (config.elevationMethod != ElevationMethod.NONE) {
                config.elevationMethod
            } else if (config.elevationOffset != 0.0) {
                ElevationMethod.OFFSET
            } else {
                ElevationMethod.NONE
            }
            // Only NONE and OFFSET add the geoid separation back onto planeU; other methods keep
            // planeU as the transform returned it. Example: planeU 30.0 with geoidSep 20.5 gives
            // 50.5.
            val finalU = if (method == ElevationMethod.NONE || method == ElevationMethod.OFFSET) {
                planeU + geoidSep
            } else {
                planeU
            }
            doubleArrayOf(planeN, planeE, finalU)
        } else {
            doubleArrayOf(latitude, longitude, altitude)
        }

        // With no config the raw latitude, longitude and altitude come back as they are, so the
        // NEU shift is never added to them.
        if (config == null) return planePos

        // Example: plane (1000.0, 2000.0, 50.5) with a combined shift of (1.5, -0.4, 0.0) gives
        // (1001.5, 1999.6, 50.5).
        val combined = getTotalPlaneShift()
        return doubleArrayOf(planePos[0] + combined[0], planePos[1] + combined[1], planePos[2] + combined[2])
    }

}
