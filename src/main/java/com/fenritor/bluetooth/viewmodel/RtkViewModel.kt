/*
 * Sits between a Bluetooth GNSS receiver and the app's screens, turning receiver text, raw RTCM
 * bytes and command replies into observable state. The init block launches collector coroutines on
 * the flows of the Bluetooth manager, the NTRIP client, both casters and the hotspot manager.
 * State is held in private mutable flows and exposed through read-only views. Multi-line command
 * sequences run in viewModelScope with fixed delays and are kept in Job fields, so later calls can
 * cancel or skip them. Settings persist in separate SharedPreferences files, and firmware images
 * are checked by SHA-256 before being streamed in framed chunks over the Bluetooth OTA channel.
 */
package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionMode as BtConnectionMode
import com.fenritor.bluetooth.bluetooth.ConnectionState as BtConnectionState
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionMode
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.ConstellationInfo
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.model.RtcmObsInfo
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.model.SatelliteInfo
import com.fenritor.bluetooth.nmea.ConstellationStats
import com.fenritor.bluetooth.nmea.GsvSatellite
import com.fenritor.bluetooth.nmea.LaserData
import com.fenritor.bluetooth.nmea.NmeaSentence
import com.fenritor.bluetooth.nmea.PlasercalData
import com.fenritor.bluetooth.nmea.PlaserflashData
import com.fenritor.bluetooth.nmea.PlaservalData
import com.fenritor.bluetooth.ntrip.ApHotspotManager
import com.fenritor.bluetooth.ntrip.LanCasterState
import com.fenritor.bluetooth.ntrip.LanNtripCasterHolder
import com.fenritor.bluetooth.ntrip.NtripCaster
import com.fenritor.bluetooth.ntrip.NtripCasterHolder
import com.fenritor.bluetooth.ntrip.NtripClient
import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import com.fenritor.bluetooth.ntrip.NtripServerState
import com.fenritor.bluetooth.rinex.GnssType
import com.fenritor.bluetooth.rinex.GpsTimeUtils
import com.fenritor.bluetooth.rinex.RtcmParser
import com.fenritor.bluetooth.service.RtkForegroundService
import com.fenritor.bluetooth.survey.PpkSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.util.VoiceManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.text.Regex

/**
 * Extends AndroidViewModel, so it holds the Application and can open preferences and start
 * services without an Activity. getInstance hands out one shared instance, so the state kept here
 * is not tied to a single screen. onCleared releases the Bluetooth manager.
 */
class RtkViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val ESP_CMD_PREFIX = "\$ESPCMD"
        private const val SCAN_TIMEOUT_MS = 10_000L
        private const val MAX_ACCUMULATED_SENTENCES = 80
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads that both saw null from each
         * creating one. The Application from the first caller is kept, and later arguments are
         * ignored.
         */
        @Volatile private var INSTANCE: RtkViewModel? = null
        fun getInstance(application: Application): RtkViewModel {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RtkViewModel(application).also { INSTANCE = it }
            }
        }

        /**
         * Snapshot of the last connected device, rebuilt from BT_PREFS by getSavedBtDevice, with
         * the mode already mapped back to the model enum.
         */
        data class SavedBtDevice(
            val address: String,
            val name: String,
            val mode: ConnectionMode
        )
        /**
         * Public names of the SharedPreferences files for the saved device, the internet caster
         * settings and the LAN caster settings, so other code can open the same files.
         */
        const val BT_PREFS = "bt_device_prefs"
        const val CASTER_PREFS = "ntrip_caster_config"
        const val LAN_PREFS = "ntrip_lan_config"
    }

    val bluetoothManager: BluetoothManager = BluetoothManager(application)
    private val ntripClient: NtripClient = NtripClient()
    val ntripCaster: NtripCaster = NtripCasterHolder.caster
    /**
     * The PPK manager is built on top of the static survey manager, so PPK start and stop go
     * through ppkSurveyManager, while the file path and error text are read from
     * staticSurveyManager.
     */
    private val staticSurveyManager = StaticSurveyManager(application, bluetoothManager)
    val ppkSurveyManager = PpkSurveyManager(application, staticSurveyManager)
    /**
     * Each feature keeps its own preferences file; disconnect clears only btPrefs, so NTRIP,
     * caster and shift settings survive a device change.
     */
    private val ntripPrefs: SharedPreferences =
        application.getSharedPreferences("ntrip_config", Context.MODE_PRIVATE)
    /**
     * Both shift files are only read in this class: a boolean "active" plus float "delta_n" and
     * "delta_e" values.
     */
    private val baseShiftPrefs: SharedPreferences =
        application.getSharedPreferences("base_shift", Context.MODE_PRIVATE)
    private val corsShiftPrefs: SharedPreferences =
        application.getSharedPreferences("cors_shift", Context.MODE_PRIVATE)
    private val btPrefs: SharedPreferences =
        application.getSharedPreferences(BT_PREFS, Context.MODE_PRIVATE)

    /**
     * Parsing state is internal so other code in the module can update it; disconnect resets every
     * one of these collections and timestamps, while nmeaLogBuffer is emptied only by
     * clearNmeaLog.
     */
    internal val accumulatedSentences: MutableList<NmeaSentence> = mutableListOf()
    internal val gsvSatelliteMap: MutableMap<String, GsvSatellite> = mutableMapOf()
    internal val gsvLastSeenByConstellation: MutableMap<String, Long> = mutableMapOf()
    internal val activeSatsByConstellation: MutableSet<String> = mutableSetOf()
    internal val GSA_PRIORITY_WINDOW_MS = 30_000L
    internal val GSV_STALE_TIMEOUT_MS = 60_000L
    internal val nmeaLogBuffer: MutableList<String> = mutableListOf()
    internal var lastGgaTime = 0L
    internal var lastSingleConstellationGsaTime = 0L
    /**
     * Last RSSI pushed into rtkState; the RSSI callback compares against it, so an unchanged
     * reading does not emit a new state.
     */
    private var lastRssi = 0
    /**
     * Last notification title and text sent to the service; refreshForegroundNotification skips
     * the update when both are unchanged.
     */
    internal var lastNotifTitle: String? = null
    internal var lastNotifText: String? = null

    internal val FIX_TIMEOUT_MS = 1_500L
    internal val UI_UPDATE_INTERVAL_MS = 2_000L
    internal var lastUiUpdateTime = 0L
    private val GNSS_MODE_RETRY_DELAY_MS = 3_500L
    /**
     * The lock clip depends on this flag, while the RTK clips depend on voiceLastFixType changing.
     */
    internal var voiceSatLockedAnnounced = false
    @Volatile
    internal var voiceDiffAnnounced      = false
    internal var voiceLastGnssMode: String? = null
    internal var voiceLastFixType = FixType.NO_FIX
    /**
     * connectNtrip sets it to false and disconnectNtrip sets it to true, so readers of the NTRIP
     * state can tell a user stop from a dropped link.
     */
    var voiceNtripManualStop = false
    /**
     * Minimum gap between two CORS-offline clips: with 90 000 ms, a second call 60 s after the
     * first plays nothing, and one 95 s after plays again.
     */
    private val CORS_OFFLINE_COOLDOWN_MS = 90_000L
    private var voiceLastCorsOfflineMs = 0L
    internal val _rtkState = MutableStateFlow(RtkState())
    val rtkState: StateFlow<RtkState> = _rtkState.asStateFlow()
    internal val _rtcmObs = MutableStateFlow(RtcmObsInfo())
    val rtcmObs: StateFlow<RtcmObsInfo> = _rtcmObs.asStateFlow()
    private val rtcmStream = RtcmParser.Stream()
    /**
     * Global satellite keys (see satGlobalKey) seen in the RTCM epoch now being gathered; emptied
     * when the epoch key changes.
     */
    private val rtcmSatSet: MutableSet<Int> = mutableSetOf()
    /**
     * Highest CNR per global key. Unlike rtcmSatSet it is not emptied on a new epoch, so a key
     * keeps its last value until it is seen again.
     */
    private val rtcmCnrByKey: MutableMap<Int, Double> = mutableMapOf()
    /**
     * GPS millisecond-of-week of the epoch being gathered; 0 until the first MSM frame arrives.
     */
    private var rtcmLastEpochMsow: Long = 0L
    private var rtcmLastFrameMs: Long = 0L
    internal val _nmeaLog = MutableStateFlow<List<String>>(emptyList())
    val nmeaLog: StateFlow<List<String>> = _nmeaLog.asStateFlow()
    internal val _scannedDevices = MutableStateFlow<List<BluetoothDeviceInfo>>(emptyList())
    val scannedDevices: StateFlow<List<BluetoothDeviceInfo>> = _scannedDevices.asStateFlow()
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()
    /**
     * There is no replay. A collector that subscribes later never sees earlier messages, and
     * values emitted while no one is collecting are lost. Up to 64 values are buffered for slow
     * collectors before tryEmit fails.
     */
    internal val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()
    internal val _ntripState = MutableStateFlow(NtripConnectionState.DISCONNECTED)
    val ntripState: StateFlow<NtripConnectionState> = _ntripState.asStateFlow()
    internal val _ntripBytesReceived = MutableStateFlow(0L)
    val ntripBytesReceived: StateFlow<Long> = _ntripBytesReceived.asStateFlow()
    /** The RTCM chunks the NTRIP client receives (the NTRIP page's forward switch collects them). */
    val ntripRtcmData: SharedFlow<ByteArray> get() = ntripClient.rtcmData
    internal val _ntripMountpoints = MutableStateFlow<List<NtripMountpoint>>(emptyList())
    val ntripMountpoints: StateFlow<List<NtripMountpoint>> = _ntripMountpoints.asStateFlow()
    /**
     * The error streams for the NTRIP client, the caster and the LAN caster buffer 8 messages with
     * no replay, so a screen that starts collecting later does not see older errors.
     */
    internal val _ntripError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val ntripError: SharedFlow<String> = _ntripError.asSharedFlow()
    internal val _casterState = MutableStateFlow(NtripServerState.IDLE)
    val casterState: StateFlow<NtripServerState> = _casterState.asStateFlow()
    internal val _casterBytesSent = MutableStateFlow(0L)
    val casterBytesSent: StateFlow<Long> = _casterBytesSent.asStateFlow()
    internal val _casterError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val casterError: SharedFlow<String> = _casterError.asSharedFlow()
    val lanCaster = LanNtripCasterHolder.caster
    val apHotspotManager: ApHotspotManager = ApHotspotManager.getInstance(application)
    internal val _lanCasterState = MutableStateFlow(LanCasterState.IDLE)
    val lanCasterState: StateFlow<LanCasterState> = _lanCasterState.asStateFlow()
    internal val _lanClientCount = MutableStateFlow(0)
    val lanClientCount: StateFlow<Int> = _lanClientCount.asStateFlow()
    internal val _lanBytesSent = MutableStateFlow(0L)
    val lanBytesSent: StateFlow<Long> = _lanBytesSent.asStateFlow()
    internal val _lanLog = MutableStateFlow<List<String>>(emptyList())
    val lanLog: StateFlow<List<String>> = _lanLog.asStateFlow()
    internal val _laserData = MutableSharedFlow<LaserData>(extraBufferCapacity = 8)
    val laserData: SharedFlow<LaserData> = _laserData.asSharedFlow()
    /**
     * These two laser flows are public MutableStateFlows, so code outside this class can set them;
     * the clear* methods reset them to null.
     */
    val _laserCalibration    = MutableStateFlow<PlasercalData?>(null)
    val laserCalibration: StateFlow<PlasercalData?> = _laserCalibration.asStateFlow()
    val _laserCalibWriteResult = MutableStateFlow<PlaservalData?>(null)
    val laserCalibWriteResult: StateFlow<PlaservalData?> = _laserCalibWriteResult.asStateFlow()

    /**
     * disconnect resets it to an all-default EspDeviceState; buildNotificationContent reads it to
     * build the second notification line.
     */
    internal val _espDeviceState = MutableStateFlow(EspDeviceState())
    val espDeviceState: StateFlow<EspDeviceState> = _espDeviceState.asStateFlow()

    internal val _espWifiConfig = MutableStateFlow(EspWifiConfig())
    val espWifiConfig: StateFlow<EspWifiConfig> = _espWifiConfig.asStateFlow()

    /**
     * Empty until a mode reply has been parsed; retryGnssModeQuery treats any non-empty value as
     * done and stops asking.
     */
    internal val _gnssMode      = MutableStateFlow("")
    
    val gnssMode: StateFlow<String> = _gnssMode.asStateFlow()
    internal val _isEspDevice   = MutableStateFlow(false)
    val isEspDevice: StateFlow<Boolean> = _isEspDevice.asStateFlow()

    /**
     * PHONE means corrections flow through this app's NTRIP client and caster (stopped by
     * stopPhoneChannel); DEVICE means the receiver's own link, configured with ESP commands
     * (stopped by stopDeviceChannel).
     */
    enum class DifferentialChannel { PHONE, DEVICE }
    private val _differentialChannel = MutableStateFlow(DifferentialChannel.PHONE)
    val differentialChannel: StateFlow<DifferentialChannel> = _differentialChannel.asStateFlow()
    /**
     * Handles for long-running sends and polls, so later calls can cancel them or decline to start
     * a second copy.
     */
    private var espStatusPollJob: Job? = null
    private var rssiPollJob: Job? = null
    private var pendingBaseCmdJob: Job? = null
    private var baseCmdSendJob: Job? = null
    private var roverRestoreJob: Job? = null
    /**
     * Status is polled every 15 s while the receiver stays connected.
     */
    private val ESP_STATUS_POLL_INTERVAL_MS = 15_000L
    private val ESP_PROBE_TIMEOUT_MS = 3_000L

    internal val _laserFlashData = MutableStateFlow<PlaserflashData?>(null)
    val laserFlashData: StateFlow<PlaserflashData?> = _laserFlashData.asStateFlow()

    /**
     * Last GGA built from a real position; while the position is lost it is resent with a fresh
     * time, so the NTRIP server keeps getting a location.
     */
    private var lastValidNtripGga: String = ""

    private val casterPrefs: SharedPreferences =
        application.getSharedPreferences(CASTER_PREFS, Context.MODE_PRIVATE)
    private val lanPrefs: SharedPreferences =
        application.getSharedPreferences(LAN_PREFS, Context.MODE_PRIVATE)

    private val _firmwareUpdateState = MutableStateFlow(FirmwareUpdateState())
    val firmwareUpdateState: StateFlow<FirmwareUpdateState> = _firmwareUpdateState.asStateFlow()
    /**
     * Unlimited queue of trimmed UTF-8 replies from the OTA channel. onOtaData only enqueues, and
     * awaitOtaReply takes one per call, so a late or extra reply stays queued and goes to the next
     * waiter.
     */
    private val otaReplyChannel = Channel<String>(Channel.UNLIMITED)
    /**
     * Firmware bytes per data frame; each frame adds a 5-byte header of type plus 4-byte length,
     * so a full frame is 255 bytes.
     */
    private val OTA_CHUNK = 250
    /**
     * Frame type bytes: control frames carry text commands such as BEGIN, END, ABORT and REBOOT,
     * and data frames carry firmware bytes.
     */
    private val OTA_CTRL: Byte = 0xF0.toByte()
    private val OTA_DATA: Byte = 0xF1.toByte()
    /**
     * Matches text that begins with an uppercase letter, then at least one uppercase letter, digit
     * or underscore, then '=': "NTRIP_MODE=none" matches, while "A=1" and "wifi=on" do not.
     */
    private val CFG_KEY_PATTERN = Regex("^[A-Z][A-Z0-9_]{1,}=")

    /**
     * Each upstream flow is collected in its own viewModelScope coroutine, so a collector that
     * suspends does not hold up the others; all of them end when the scope is cancelled.
     */
    init {
        VoiceManager.init(application)
        val vm = this
        viewModelScope.launch { bluetoothManager.connectionState.collect(RtkViewModelConnectionStateCollector(vm)) }
        viewModelScope.launch { _rtkState.collect(RtkViewModelRtkStateCollector(vm)) }
        viewModelScope.launch { _isEspDevice.collect(RtkViewModelEspDeviceCollector(vm)) }
        viewModelScope.launch { bluetoothManager.connectionMode.collect(RtkViewModelConnectionModeCollector(vm)) }
        // nmeaData is collected by two separate collector objects, and rawData below is collected
        // both here and in collectRtcmObs.
        viewModelScope.launch { bluetoothManager.nmeaData.collect(NmeaSentenceCollector(vm)) }
        viewModelScope.launch { bluetoothManager.nmeaData.collect(RtkViewModelNmeaDataCollector(vm)) }
        viewModelScope.launch { bluetoothManager.scannedDevices.collect(ScannedDevicesCollector(vm)) }
        viewModelScope.launch { bluetoothManager.rawData.collect(RtkViewModelRawDataCollector(vm)) }
        // A Ref.ObjectRef gives the collector a mutable previous-state cell that lasts across
        // emissions; it starts at DISCONNECTED.
        val ntripPrev = kotlin.jvm.internal.Ref.ObjectRef<NtripConnectionState>().apply { element = NtripConnectionState.DISCONNECTED }
        viewModelScope.launch { ntripClient.connectionState.collect(NtripStateCollector(vm, ntripPrev)) }
        viewModelScope.launch { ntripClient.rtcmData.collect(DiffDataCollector(vm)) }
        viewModelScope.launch { ntripClient.bytesReceived.collect(NtripBytesCollector(vm)) }
        viewModelScope.launch { ntripClient.mountpoints.collect(RtkViewModelNtripMountpointsCollector(vm)) }
        viewModelScope.launch { ntripClient.errorMessage.collect(RtkViewModelNtripErrorCollector(vm)) }
        // Same previous-state cell for the caster, starting at IDLE.
        val casterPrev = kotlin.jvm.internal.Ref.ObjectRef<NtripServerState?>().apply { element = NtripServerState.IDLE }
        viewModelScope.launch { ntripCaster.state.collect(RtkViewModelCasterStateCollector(vm, casterPrev)) }
        viewModelScope.launch { ntripCaster.bytesSent.collect(RtkViewModelCasterBytesSentCollector(vm)) }
        viewModelScope.launch { ntripCaster.errorMessage.collect(RtkViewModelCasterErrorCollector(vm)) }
        viewModelScope.launch { lanCaster.state.collect(RtkViewModelLanCasterStateCollector(vm)) }
        viewModelScope.launch { lanCaster.clientCount.collect(RtkViewModelLanClientCountCollector(vm)) }
        viewModelScope.launch { lanCaster.bytesSent.collect(RtkViewModelLanBytesSentCollector(vm)) }
        viewModelScope.launch { lanCaster.errorMessage.collect(RtkViewModelLanErrorCollector(vm)) }
        viewModelScope.launch { lanCaster.log.collect(RtkViewModelLanLogCollector(vm)) }
        viewModelScope.launch { apHotspotManager.errorMessage.collect(RtkViewModelHotspotErrorCollector(vm)) }
        collectRtcmObs()
        // trySend does not suspend, and on an unlimited channel it only fails once the channel is
        // closed, so the Bluetooth callback never blocks on a waiting update.
        bluetoothManager.onOtaData = { data ->
            otaReplyChannel.trySend(String(data, Charsets.UTF_8).trim())
        }
    }

    fun getStaticSurveyManager() = staticSurveyManager

    /**
     * Switching to DEVICE starts polling only when the receiver is connected and already flagged
     * as an ESP device; otherwise identifyEspDevice starts polling itself once the name matches.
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

    fun clearLaserCalibWriteResult() { _laserCalibWriteResult.value = null }
    fun clearLaserFlashData() { _laserFlashData.value = null }
    fun clearLaserCalibration() { _laserCalibration.value = null }

    /**
     * 以設備名稱判斷 ESP 設備（RTKBOX / ESP32）並啟動狀態輪詢，
     * 接著查詢 GNSS 模式（含重試）並對設備發送 $ESPCMD,STATUS 試探。
     */
    internal fun identifyEspDevice() {
        // The name match ignores case; a device whose name does not match still gets the mode
        // query and the status probe below.
        val name = _rtkState.value.deviceName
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
        // Returns silently when not connected; sendCommand only reports a failed write as a toast,
        // and the reply is not read here.
        if (_rtkState.value.connectionState != ConnectionState.CONNECTED) return
        sendCommand("mode\r\n")
    }

    /**
     * 最多補發兩次 GNSS 模式查詢（每次間隔 GNSS_MODE_RETRY_DELAY_MS），
     * 若已拿到模式則直接結束。
     */
    private fun retryGnssModeQuery() {
        // Timeline: with the first query at 0 s, retries go out at 3.5 s and 7 s unless _gnssMode
        // has become non-empty. A retry after a disconnect sends nothing because refreshGnssMode
        // checks the state.
        viewModelScope.launch {
            repeat(2) {
                delay(GNSS_MODE_RETRY_DELAY_MS)
                if (_gnssMode.value.isNotEmpty()) return@launch
                refreshGnssMode()
            }
        }
    }

    /** 發送 $ESPCMD,STATUS 試探 ESP 設備，之後等待 ESP_PROBE_TIMEOUT_MS。 */
    private fun probeEspDevice() {
        viewModelScope.launch {
            // The probe is sent whatever the name check decided, so a device with another name can
            // still answer with a STATUS line.
            bluetoothManager.sendCommandAsync("\$ESPCMD,STATUS\r\n")
            delay(ESP_PROBE_TIMEOUT_MS)
        }
    }

    // ========== Shift (位移) 計算/SHIFT CALCULATOR ==========

    /** 基準站位移: NEU (北, 東, 高度)/BASE STATION SHIFT: NEU (north, east, up) */
    fun getBaseShift(): DoubleArray {
        // Stored as floats, so a shift carries float precision (about 7 significant digits) once
        // widened to double; the up component is 0.0 here in both branches.
        if (!baseShiftPrefs.getBoolean("active", false)) return doubleArrayOf(0.0, 0.0, 0.0)
        val n = baseShiftPrefs.getFloat("delta_n", 0f).toDouble()
        val e = baseShiftPrefs.getFloat("delta_e", 0f).toDouble()
        return doubleArrayOf(n, e, 0.0)
    }

    /** CORS 位移: NEU (北, 東, 高度)/CORS SHIFT: NEU (north, east, up) */
    fun getCorsShift(): DoubleArray {
        // Same layout as the base shift but in its own file. Both are re-read on each call, so a
        // changed setting applies on the next position without a restart.
        if (!corsShiftPrefs.getBoolean("active", false)) return doubleArrayOf(0.0, 0.0, 0.0)
        val n = corsShiftPrefs.getFloat("delta_n", 0f).toDouble()
        val e = corsShiftPrefs.getFloat("delta_e", 0f).toDouble()
        return doubleArrayOf(n, e, 0.0)
    }

    /**
     * JvmName renames the property getters; without it, baseShift and corsShift would compile to
     * getBaseShift()/getCorsShift() and clash with the functions above.
     */
    @get:JvmName("baseShiftValue")
    val baseShift: DoubleArray get() = getBaseShift()
    @get:JvmName("corsShiftValue")
    val corsShift: DoubleArray get() = getCorsShift()

    /** 組合/COMBINED: base + cors */
    fun getTotalPlaneShift(): DoubleArray {
        // Component-wise sum, for example base (1.2, −0.5, 0) plus CORS (0.3, 0.1, 0) gives (1.5,
        // −0.4, 0).
        val base = getBaseShift()
        val cors = getCorsShift()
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
            // The geoid separation comes from the latest GGA in rtkState, not from the point being
            // converted; it is 0.0 before any GGA.
            val geoidSep = _rtkState.value.position?.geoidalSep ?: 0.0
            // An explicit method wins; otherwise a non-zero offset selects OFFSET, and everything
            // else is NONE.
            val method = if (config.elevationMethod != ElevationMethod.NONE) {
                config.elevationMethod
            } else if (config.elevationOffset != 0.0) {
                ElevationMethod.OFFSET
            } else {
                ElevationMethod.NONE
            }
            // For NONE or OFFSET the geoid separation is added to the transformed height, while
            // other methods keep planeU. Example: planeU 12.0 with N −3.0 and method NONE gives
            // 9.0.
            val finalU = if (method == ElevationMethod.NONE || method == ElevationMethod.OFFSET) {
                planeU + geoidSep
            } else {
                planeU
            }
            doubleArrayOf(planeN, planeE, finalU)
        } else {
            doubleArrayOf(latitude, longitude, altitude)
        }

        // Without a config the raw WGS84 values come back untouched, with no shift added.
        if (config == null) return planePos

        // The shift is added in the plane frame, for example N 2 500 000.0 + 1.5 gives 2 500
        // 001.5.
        val combined = getTotalPlaneShift()
        return doubleArrayOf(planePos[0] + combined[0], planePos[1] + combined[1], planePos[2] + combined[2])
    }

    fun startScan() {
        // The permission and adapter checks report by toast and return before the scanning flag is
        // set.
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
        // Only a second tap on the same address while CONNECTING is refused; a different device
        // passes through and replaces the attempt.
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
            android.util.Log.i("RtkViewModel", "用户切换设备，取消旧连接/重连: ${currentState.deviceAddress} -> ${device.address}")
        }

        // 立即停止扫描
        if (_isScanning.value) {
            stopScan()
        }

        // 根据选择的模式连接
        val bluetoothMode = when (mode) {
            com.fenritor.bluetooth.model.ConnectionMode.SPP -> BtConnectionMode.SPP
            com.fenritor.bluetooth.model.ConnectionMode.BLE -> BtConnectionMode.BLE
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

        // Parser state is reset so the next device does not inherit satellites or timestamps from
        // this one.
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
            // Only position and device fields are cleared; connectionState is left unchanged.
            it.copy(
                position = null,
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
        _rtkState.update {
            it.copy(
                position = it.position?.copy(satellitesInView = emptyList()),
                rtkStatus = it.rtkStatus?.copy(satellitesInView = emptyList())
            )
        }
    }

    fun sendCommand(command: String) {
        // Fire-and-forget: the call returns before the write, and a failed write shows only a
        // toast.
        viewModelScope.launch {
            val success = bluetoothManager.sendCommandAsync(command)
            if (!success) {
                _toastMessage.emit("发送命令失败")
            }
        }
    }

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

    fun sendBytes(data: ByteArray) {
        // Fire-and-forget like sendCommand, but the send result is not checked and no toast is
        // shown.
        viewModelScope.launch {
            bluetoothManager.sendBytesAsync(data)
        }
    }

    suspend fun sendCommandAndWaitForOk(command: String, timeoutMs: Long = 3000L): Boolean {
        // A failed write returns false at once; otherwise true means awaitOkResponse finished with
        // a non-null value within timeoutMs, 3 s by default.
        if (!bluetoothManager.sendCommandAsync(command)) return false
        return withTimeoutOrNull(timeoutMs) {
            awaitOkResponse()
        } != null
    }

    /**
     * 查询当前卫星截止角：发送 "mask\r\n"，解析返回的
     *   CONFIG,MASK,MASK 15.0
     * 2.5 秒内收不到回应视为离线/静默，返回 null。
     */
    suspend fun queryElevationMask(): Double? {
        if (!bluetoothManager.sendCommandAsync("mask\r\n")) return null
        val resp = withTimeoutOrNull(2500L) { readMaskResponse() } ?: return null
        // The first number after "CONFIG,MASK,MASK" and whitespace, in any case, is returned:
        // "CONFIG,MASK,MASK 15.0" gives 15.0, "config,mask,mask 5" gives 5.0, and a reply with no
        // number gives null.
        return Regex("CONFIG,MASK,MASK\\s+([0-9]+(?:\\.[0-9]+)?)", RegexOption.IGNORE_CASE)
            .find(resp)?.groupValues?.getOrNull(1)?.toDoubleOrNull()
    }

    /** 等待 CONFIG,MASK 回包 */
    private suspend fun readMaskResponse(): String =
        bluetoothManager.nmeaData.first { it.contains("CONFIG,MASK", true) }

    /**
     * 发送字符串命令并把返回的文本取回，超时返回 null。
     */
    suspend fun sendCommandAndCollectResponse(command: String, timeoutMs: Long = 2500L): String? {
        // A failed write gives null straight away; otherwise the result is whatever
        // awaitCommandResponse returns within timeoutMs, or null on timeout.
        if (!bluetoothManager.sendCommandAsync(command)) return null
        return withTimeoutOrNull(timeoutMs) { awaitCommandResponse() }
    }

    /**
     * 查询接收机 SN：发送 version 命令，在超时内从返回的 #VERSION 行解析。
     */
    suspend fun queryReceiverSn(timeoutMs: Long = 3000L): String? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; null comes back when the link is not connected, the write
        // fails, or no serial is found in time.
        if (bluetoothManager.connectionState.value != BtConnectionState.CONNECTED) return@withContext null
        if (!bluetoothManager.sendCommandAsync("version\r\n")) return@withContext null

        val collected = StringBuilder()
        var sn: String? = null
        withTimeoutOrNull(timeoutMs) {
            // Each line is appended with '\n' and the whole text is parsed again, so the serial is
            // returned as soon as its #VERSION line arrives.
            while (sn.isNullOrEmpty()) {
                val line = bluetoothManager.nmeaData.first()
                collected.append(line).append('\n')
                sn = parseReceiverSn(collected.toString())
            }
        }
        sn
    }

    private fun parseReceiverSn(text: String): String? {
        // dropLast(1) removes the empty piece after the trailing '\n' that queryReceiverSn appends
        // to every line.
        val lines = text.split('\n').dropLast(1)
        for (line in lines) {
            if (!line.contains("#VERSION")) continue
            val fields = line.split(',')
            for (field in fields) {
                val token = field.trim()
                if (!token.contains('-')) continue
                val tail = token.substringAfterLast('-').trim()
                // Example: field "XX-ABCD12345678901" gives tail "ABCD12345678901" and result
                // "12345678901"; a tail shorter than 11 characters is skipped and the search goes
                // on.
                if (tail.length >= 11) return tail.takeLast(11)
            }
        }
        return null
    }

    /**
     * 发送 freset 命令，强制重置接收机。
     */
    suspend fun sendForceReset(): Boolean = bluetoothManager.sendCommandAsync("freset\r\n")

    internal fun announceFixChange(pos: NmeaPosition) {
        // 首次有有效卫星 → 播放卫星锁定提示
        if (!voiceSatLockedAnnounced
            && pos.satellitesUsed > 0
            && pos.fixType != FixType.NO_FIX) {
            voiceSatLockedAnnounced = true
            VoiceManager.play(VoiceManager.Clip.SAT_LOCKED)
        }

        if (pos.fixType == voiceLastFixType) return
        // Every change is recorded, including changes to non-RTK types, so FIXED → GPS → FIXED
        // announces FIXED again.
        voiceLastFixType = pos.fixType
        when (pos.fixType) {
            FixType.RTK_FIXED -> VoiceManager.play(VoiceManager.Clip.RTK_FIXED)
            FixType.RTK_FLOAT -> VoiceManager.play(VoiceManager.Clip.RTK_FLOAT)
            else -> { /* 其他状态不播 */ }
        }
    }

    internal fun announceCorsOffline() {
        val now = System.currentTimeMillis()
        if (now - voiceLastCorsOfflineMs < CORS_OFFLINE_COOLDOWN_MS) return
        voiceLastCorsOfflineMs = now
        VoiceManager.play(VoiceManager.Clip.CORS_OFFLINE)
    }
    fun connectNtrip(host: String, port: Int, username: String, password: String, mountpoint: String) {
        // Settings are saved before connecting, so getNtripConfig returns them even if the
        // connection fails; apply writes to disk in the background.
        ntripPrefs.edit()
            .putString("host", host)
            .putInt("port", port)
            .putString("username", username)
            .putString("password", password)
            .putString("mountpoint", mountpoint)
            .apply()
        voiceNtripManualStop = false
        ntripClient.connect(host, port, username, password, mountpoint)
    }

    fun disconnectNtrip() {
        voiceNtripManualStop = true
        ntripClient.disconnect()
    }

    /**
     * 只拉挂载点列表，不连 RTCM 流。
     */
    fun fetchNtripMountpoints(host: String, port: Int, username: String, password: String) {
        ntripClient.fetchMountpoints(host, port, username, password)
    }

    fun getNtripConfig() = NtripConfig(
        host = NtripCaster.migrateHost(ntripPrefs.getString("host", "") ?: ""),
        port = ntripPrefs.getInt("port", 2101),
        username = ntripPrefs.getString("username", "") ?: "",
        password = ntripPrefs.getString("password", "") ?: "",
        mountpoint = ntripPrefs.getString("mountpoint", "") ?: ""
    )

    // ==================== 内部方法 ====================

    /** 根据当前定位生成 NTRIP 上行 GGA；无定位时用上次有效的 GGA 刷新时间戳后重发。 */
    internal fun updateNtripGga() {
        val pos = _rtkState.value.position ?: return
        // A position at exactly 0,0 counts as no position, and nothing is sent.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        if (pos.fixType == FixType.NO_FIX) {
            // With no fix and no earlier valid GGA, nothing is sent at all.
            if (lastValidNtripGga.isNotEmpty()) {
                val resend = buildGgaFromExistingWithFreshTimestamp(lastValidNtripGga)
                if (resend.isNotEmpty()) {
                    ntripClient.setGgaSentence(resend)
                }
            }
            return
        }

        // Standard GGA quality codes: 4 RTK fixed, 5 RTK float, 2 DGPS, 1 GPS; other fix types map
        // to 0 and send nothing.
        val fixQuality = when (pos.fixType) {
            FixType.RTK_FIXED -> 4
            FixType.RTK_FLOAT -> 5
            FixType.DGPS -> 2
            FixType.GPS -> 1
            else -> 0
        }
        if (fixQuality == 0) return

        val gga = buildGgaSentence(pos.latitude, pos.longitude, fixQuality,
            pos.satellitesUsed, pos.hdop, pos.altitude)
        lastValidNtripGga = gga
        ntripClient.setGgaSentence(gga)
    }

    /**
     * 根据 GGA 原始字符串生成带当前 UTC 时间戳的新 GGA。
     * 保留原始经纬度、定位质量、卫星数等，仅替换 UTC 时间字段。
     */
    private fun buildGgaFromExistingWithFreshTimestamp(gga: String): String {
        val trimmed = gga.trim().removePrefix("$").removeSuffix("\r\n")
        val starIdx = trimmed.lastIndexOf('*')
        if (starIdx < 0) return ""
        val body = trimmed.substring(0, starIdx)
        // Field order follows GGA: 0 talker, 1 time, 2–3 latitude, 4–5 longitude, 6 quality, 7
        // satellites, 8 HDOP, 9 altitude; fields 6–9 fall back to defaults if missing, and the
        // talker becomes GPGGA.
        val parts = body.split(",")
        // Fewer than six fields means no longitude hemisphere, so an empty string is returned, and
        // updateNtripGga skips empty results.
        if (parts.size < 6) return ""
        val lat = parts.getOrElse(2) { "" }; val latDir = parts.getOrElse(3) { "N" }
        val lon = parts.getOrElse(4) { "" }; val lonDir = parts.getOrElse(5) { "E" }
        val fixQ = parts.getOrElse(6) { "1" }; val sats = parts.getOrElse(7) { "0" }
        val hdop = parts.getOrElse(8) { "1.0" }; val alt = parts.getOrElse(9) { "0.0" }
        val t = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        val newTime = String.format("%02d%02d%02d.00", t.get(java.util.Calendar.HOUR_OF_DAY), t.get(java.util.Calendar.MINUTE), t.get(java.util.Calendar.SECOND))
        val newBody = "GPGGA,$newTime,$lat,$latDir,$lon,$lonDir,$fixQ,$sats,$hdop,$alt,M,0.0,M,,"
        // NMEA checksum: XOR of every character between '$' and '*', written as two uppercase hex
        // digits.
        val cks = newBody.fold(0) { acc, c -> acc xor c.code }
        // "$$newBody" yields a literal '$' followed by the body.
        return "$$newBody*${String.format("%02X", cks)}\r\n"
    }

    /**
     * 根据传入的经纬度和卫星信息构造标准 GGA 语句。
     *
     * GGA 格式：$GPGGA,hhmmss.00,ddmm.mmmmmmm,N,dddmm.mmmmmmm,E,fq,nsat,hdop,alt,M,0.0,M,,*CS
     */
    private fun buildGgaSentence(
        latitude: Double,
        longitude: Double,
        fixQuality: Int,
        satellitesUsed: Int,
        hdop: Double,
        altitude: Double
    ): String {
        // Example: latitude −33.75 gives "S", 33 degrees and 45.0 minutes, written "3345.0000000";
        // longitude 151.2 gives "E", "15112.0000000".
        val latDir = if (latitude >= 0) "N" else "S"
        val lonDir = if (longitude >= 0) "E" else "W"
        val latAbs = kotlin.math.abs(latitude)
        val lonAbs = kotlin.math.abs(longitude)
        val latDeg = latAbs.toInt()
        val latMin = (latAbs - latDeg) * 60.0
        val lonDeg = lonAbs.toInt()
        val lonMin = (lonAbs - lonDeg) * 60.0

        val cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        val utcTime = String.format(
            "%02d%02d%02d.00",
            cal.get(java.util.Calendar.HOUR_OF_DAY),
            cal.get(java.util.Calendar.MINUTE),
            cal.get(java.util.Calendar.SECOND)
        )

        val body = buildString {
            append("GPGGA,")
            append(utcTime).append(",")
            // Width 10 with 7 decimals keeps two minute digits, so 5.5 minutes prints as
            // "05.5000000"; degrees are padded to 2 digits for latitude and 3 for longitude.
            append(String.format("%02d%010.7f,$latDir,", latDeg, latMin))
            append(String.format("%03d%010.7f,$lonDir,", lonDeg, lonMin))
            append(fixQuality).append(",")
            // The satellite count is clamped to 0..99 so the field stays within two digits.
            append(satellitesUsed.coerceIn(0, 99)).append(",")
            // HDOP and altitude print with one decimal (1.23 → "1.2"), and the geoid separation
            // field is a fixed 0.0.
            append(String.format("%.1f,", hdop))
            append(String.format("%.1f,M,0.0,M,,", altitude))
        }
        val cks = body.fold(0) { acc, c -> acc xor c.code }
        return "$$body*${String.format("%02X", cks)}\r\n"
    }

    /**
     * 启动基准站 NTRIP Caster 服务器。
     * 已知点模式下发送设备命令 MODE BASE {SN后3位} <lat> <lon> <h>，
     * 跳过 TIME 60 10 自动建站。
     *
     * @param isKnownPoint  是否启用已知点模式
     * @param latDms        纬度 DMS 数组 [度, 分, 秒]（已知点模式用）
     * @param lonDms        经度 DMS 数组 [度, 分, 秒]（已知点模式用）
     * @param altitude      椭球高（已知点模式用）
     */
    fun startCaster(
        host: String,
        port: Int,
        mountpoint: String,
        password: String,
        isKnownPoint: Boolean = false,
        latDms: DoubleArray? = null,
        lonDms: DoubleArray? = null,
        altitude: Double? = null,
        geoidN: Double? = null,
        antennaHeight: Double = 0.0
    ) {
        // Only host, port, password and the known-point flag are saved here; the mountpoint goes
        // straight to the caster.
        casterPrefs.edit()
            .putString("host", host)
            .putInt("port", port)
            .putString("password", password)
            .putBoolean("known_point_mode", isKnownPoint)
            .apply()
        // The caster service and a foreground-service reference are taken before any receiver
        // command; stopCaster releases both.
        com.fenritor.bluetooth.ntrip.NtripCasterService.start(getApplication())
        com.fenritor.bluetooth.service.RtkForegroundService.acquire(getApplication(), "NTRIP基准站运行中")
        // 竞态保护: 取消上次未完成的 pendingBaseCmdJob (join 中断)
        pendingBaseCmdJob?.cancel()
        pendingBaseCmdJob = null
        // Known point without a geoid value: the receiver first gets the self-surveying base
        // commands, then, once a GGA with geoid separation arrives, the known point is resent at
        // altitude − N + antennaHeight. Example: 50.0 − (−3.2) + 1.5 = 54.7.
        if (isKnownPoint && geoidN == null) {
            // A missing altitude is taken as 0.0 for the later height calculation.
            val wgs84Alt = altitude ?: 0.0
            sendBaseStationCommands(false)
            viewModelScope.launch {
                _toastMessage.emit("等待GGA报文获取水准面差距N…")
                // 用 job 追踪发送协程, stopCaster 时可 cancel, 防止 caster 已停仍发已知点
                val job = launch {
                    // 等到 GGA 带出水准面差距 N 后, 以 椭球高 - N + 天线高 重发已知点坐标
                    val n = _rtkState.first { it.position?.geoidalSep != null }.position?.geoidalSep ?: 0.0
                    resendModeBaseKnownPoint(latDms, lonDms, wgs84Alt - n + antennaHeight)
                }
                // The job is stored only after the toast has been emitted; stopCaster cancels it
                // through this field, which also ends the wait for a GGA.
                pendingBaseCmdJob = job
                job.join()
            }
        } else {
            // With geoidN given the height is converted at once, for example 50.0 − 2.0 + 1.8 =
            // 49.8; in auto-survey mode the altitude is passed on unchanged and not used in the
            // command.
            val finalAlt = if (isKnownPoint && altitude != null) {
                altitude - (geoidN ?: 0.0) + antennaHeight
            } else altitude
            sendBaseStationCommands(isKnownPoint, latDms, lonDms, finalAlt)
        }
        // The caster starts right away in both branches, without waiting for the receiver commands
        // to finish.
        ntripCaster.start(host, port, mountpoint, password)
    }

    /**
     * 发送基准站模式命令：已知点模式发送 MODE BASE 坐标，
     * 否则发送 MODE BASE {SN后3位} TIME 60 10 自动建站，随后配置 RTCM 输出并保存。
     */
    private fun sendBaseStationCommands(
        isKnownPoint: Boolean = false,
        latDms: DoubleArray? = null,
        lonDms: DoubleArray? = null,
        altitude: Double? = null
    ) {
        // The last three characters of the device name, for example "7A3" from a name ending in
        // it; a shorter name is used whole.
        val snSuffix = _rtkState.value.deviceName.takeLast(3)
        // Known-point mode needs all three values, otherwise the auto-survey command is sent. DMS
        // parts are summed with their signs, so [22, 30, 36] gives 22.51.
        val modeCommand = if (isKnownPoint && latDms != null && lonDms != null && altitude != null) {
            val latDec = latDms[0] + latDms[1]/60.0 + latDms[2]/3600.0
            val lonDec = lonDms[0] + lonDms[1]/60.0 + lonDms[2]/3600.0
            "MODE BASE $snSuffix ${String.format("%.11f", latDec)} ${String.format("%.11f", lonDec)} ${String.format("%.4f", altitude)}"
        } else {
            "MODE BASE $snSuffix TIME 60 10"
        }
        // Order matters: the mode first, then UNLOG before enabling GGA and the RTCM messages,
        // with SAVECONFIG last so the stored configuration includes them.
        val cmds = listOf(
            modeCommand, "Config 115200", "UNLOG", "GGA 1", "rtcm1033 10",
            "rtcm1006 10", "rtcm1074 1", "rtcm1124 1", "rtcm1084 1", "rtcm1094 1", "SAVECONFIG"
        )
        // Any earlier sequence is cancelled first, so two command lists do not interleave on the
        // link.
        baseCmdSendJob?.cancel()
        baseCmdSendJob = viewModelScope.launch {
            for (cmd in cmds) {
                // A failed send is not retried; the delays and the completion toast still happen.
                bluetoothManager.sendCommand(cmd + "\r\n")
                // SAVECONFIG gets 1.5 s and the others 0.5 s, so the eleven commands take about
                // 6.5 s before the toast.
                delay(if (cmd == "SAVECONFIG") 1500L else 500L)
            }
            _toastMessage.emit("基准站发送完成，NTRIP已上线")
        }
    }

    /**
     * 发送基准站命令（自动建站模式，不使用已知点坐标）。
     */
    fun sendEspStartBaseCommands() {
        sendBaseStationCommands(false)
    }

    /**
     * 以已知点坐标通过 sendBaseStationCommands 发送 MODE BASE 已知点模式命令。
     */
    fun sendEspStartBaseKnownPoint(latDeg: Double, lonDeg: Double, altitude: Double) {
        // Decimal degrees are split into DMS here and summed again in sendBaseStationCommands, so
        // the value sent matches the input up to rounding; the altitude is sent as given, with no
        // geoid or antenna correction.
        sendBaseStationCommands(true, decimalToDms(latDeg), decimalToDms(lonDeg), altitude)
    }

    /** 十进制度转 DMS 数组 [度, 分, 秒]，符号作用于整个角度（三项同号） */
    private fun decimalToDms(dec: Double): DoubleArray {
        val sign = if (dec < 0) -1.0 else 1.0
        val abs = kotlin.math.abs(dec)
        val deg = kotlin.math.floor(abs).toInt()
        val minF = (abs - deg) * 60.0
        val min = kotlin.math.floor(minF).toInt()
        val sec = (minF - min) * 60.0
        // Example: −12.5 gives [−12, −30, −0.0], and −12 + (−30/60) + (−0.0/3600) gives −12.5
        // again.
        return doubleArrayOf(deg * sign, min * sign, sec * sign)
    }

    /**
     * 重新发送 MODE BASE 已知点坐标 + SAVECONFIG。
     */
    internal fun resendModeBaseKnownPoint(latDms: DoubleArray?, lonDms: DoubleArray?, altitude: Double?) {
        // Does nothing if any value is missing. This job is not stored in baseCmdSendJob, so
        // sendRoverCommandsOnBaseStop cannot cancel it.
        if (latDms == null || lonDms == null || altitude == null) return
        val cmds = listOf<String?>(
            run {
                val snSuffix = _rtkState.value.deviceName.takeLast(3)
                val latDec = latDms!![0] + latDms!![1]/60.0 + latDms!![2]/3600.0
                val lonDec = lonDms!![0] + lonDms!![1]/60.0 + lonDms!![2]/3600.0
                "MODE BASE $snSuffix ${String.format("%.11f", latDec)} ${String.format("%.11f", lonDec)} ${String.format("%.4f", altitude!!)}"
            },
            "SAVECONFIG"
        ).filterNotNull()
        viewModelScope.launch {
            for (cmd in cmds) {
                bluetoothManager.sendCommand(cmd + "\r\n")
                delay(500L)
            }
        }
    }

    fun stopCaster() {
        // 竞态保护: 取消正在发送的基准站/流动站命令
        pendingBaseCmdJob?.cancel()
        pendingBaseCmdJob = null
        // 基准站停止 → 发送流动站命令
        sendRoverCommandsOnBaseStop()
        ntripCaster.stop()
        com.fenritor.bluetooth.ntrip.NtripCasterService.stop(getApplication())
        com.fenritor.bluetooth.service.RtkForegroundService.release(getApplication())
    }

    /**
     * 基准站关闭后发送流动站模式命令，恢复正常定位。
     * 防重发: 同一 caster 生命周期内如果 job 仍在发送/等待, 跳过.
     */
    internal fun sendRoverCommandsOnBaseStop() {
        // The base sequence is cancelled, so its remaining lines, such as SAVECONFIG, do not
        // arrive after the rover commands.
        baseCmdSendJob?.cancel()
        baseCmdSendJob = null
        // If a rover restore is still running, a repeated stop starts nothing new.
        if (roverRestoreJob?.isActive == true) return
        roverRestoreJob = viewModelScope.launch {
            // tryEmit does not suspend; if the 64-message toast buffer is full, the message is
            // dropped.
            _toastMessage.tryEmit("基准站已停止，正在恢复流动站模式…")
            sendRoverConfigCommands()
            _toastMessage.tryEmit("已恢复流动站模式")
        }
    }

    fun getConnectedDeviceName(): String = _rtkState.value.deviceName

    /**
     * 保存当前连接的设备信息
     */
    internal fun saveConnectedDevice() {
        val state = _rtkState.value
        // Nothing is saved without an address; a null connection mode is stored as BLE.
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
        // Clears the whole BT_PREFS file, not only the address.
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
                // An unknown stored mode name falls back to BLE instead of throwing.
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
        // The state becomes CONNECTING before connect is called, so a second call in that window
        // returns false at the state check above.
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


    /**
     * 根据连接的设备名生成默认挂载点：DIY + 设备名
     */
    fun generateCasterMountpoint(): String {
        val deviceName = _rtkState.value.deviceName
        // Example: device "RTK01" gives "DIYRTK01"; with no device name the result is "DIYRTK".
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
        // The host default goes through migrateHost like the saved value, and the port defaults to
        // 2101; one particular old saved password is replaced by the current default.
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
        // The bytes reach the caster's broadcast unchanged, with no parsing here.
        ntripCaster.broadcastData(data)
    }

    private fun firmwareBaseUrl(): String {
        // Reads "firmware_base_url" from the "settings" file (mode 0 is MODE_PRIVATE); one
        // particular old saved value is replaced by the default.
        val prefs = getApplication<Application>().getSharedPreferences("settings", 0)
        val defaultUrl = "https://caster.example:8080/rtkbox"
        val saved = prefs.getString("firmware_base_url", defaultUrl) ?: defaultUrl
        if (saved == "http://203.0.113.10:8080/rtkbox") return defaultUrl
        return saved
    }

    private fun otaFrame(type: Byte, payload: ByteArray): ByteArray {
        // Big-endian length header: a 300-byte payload gives a 305-byte frame whose bytes 1–4 are
        // 0, 0, 1, 44, because 300 = 0x012C.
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
        // Lowercase hex, 64 characters; performFirmwareUpdate compares it with the manifest digest
        // by exact string equality, so the manifest must use lowercase.
        return md.digest(data).joinToString("") { "%02x".format(it) }
    }

    /** 语义化版本比较：返回 >0 表示 a>b，<0 表示 a<b，0 表示相等 */
    private fun compareVersions(a: String, b: String): Int {
        // Non-numeric parts count as 0 and missing parts as 0: "1.10.0" vs "1.9" returns 1 (10 −
        // 9), while "1.2.beta" vs "1.2" returns 0.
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
        // Timeouts are 10 s to connect and 30 s per read; any status other than 200 gives null,
        // and any exception is logged and gives null.
        return try {
            val conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000
                readTimeout = 30000
                setRequestProperty("User-Agent", "RTKBOX-App")
            }
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
                conn.inputStream.use { it.readBytes() }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.e("RtkViewModel", "下载失败 $urlStr: ${e.message}")
            null
        }
    }


    /**
     * 启动局域网差分（基站模式，无需公网服务器）。
     * @param port TCP 端口
     * @param mount 挂载点
     */
    fun startLanDifferential(port: Int, mount: String, account: String, password: String) {
        // Settings are saved before the start, so getLanDifferentialConfig and getLanAccount
        // return them; the foreground reference taken here is released by stopLanDifferential.
        lanPrefs.edit().putInt("port", port).putString("mount", mount)
            .putString("account", account).putString("password", password).apply()
        lanCaster.start(port = port, mount = mount, account = account, password = password)
        RtkForegroundService.acquire(getApplication(), "局域网差分运行中")
    }

    /** 局域网 Caster 自检 */
    fun selfTestLanCaster(): String = lanCaster.selfTest()

    /** 停止局域网差分 */
    fun stopLanDifferential() { lanCaster.stop(); RtkForegroundService.release(getApplication()) }

    /** 手机开启 AP 热点 */
    fun startApHotspot() { apHotspotManager.start() }
    /** 手机关闭 AP 热点 */
    fun stopApHotspot() { apHotspotManager.stop() }

    /** 局域网差分配置（端口、挂载点与密码） */
    fun getLanDifferentialConfig(): CasterConfig {
        val savedMount = lanPrefs.getString("mount", "") ?: ""
        // An empty saved mount or the generic "DIYRTK" is replaced by the name derived from the
        // device, so device "RTK01" gives "DIYRTK01".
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

    private fun collectRtcmObs() {
        // Runs on the IO dispatcher; the rtcm* fields are used only from this coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            var lastDebugLog = 0L
            bluetoothManager.rawData.collect { data ->
                for (frame in rtcmStream.feed(data)) {
                    // Frames that do not decode to an MSM message are skipped, so only MSM
                    // observations feed the satellite set.
                    val obs = RtcmParser.decode(frame) as? RtcmParser.MsmMessage ?: continue
                    // MSM epochs of every constellation are compared on GPS time; a new epoch starts a new set
                    val epochKey = GpsTimeUtils.msowToGpsMsow(obs.gnss, obs.epochTimeMs)
                    // A new epoch key empties the set, so the count reflects one epoch; messages
                    // of several constellations with the same GPS time add to the same set.
                    if (epochKey != rtcmLastEpochMsow) {
                        rtcmLastEpochMsow = epochKey
                        rtcmSatSet.clear()
                    }
                    for (sat in obs.satellites) {
                        val key = satGlobalKey(obs.gnss, sat.satelliteId)
                        rtcmSatSet += key
                        // The CNR kept per satellite is its best over all signals in this message.
                        rtcmCnrByKey[key] = sat.observations.maxOf { it.cnr }
                    }
                    val now = System.currentTimeMillis()
                    rtcmLastFrameMs = now
                    // A new RtcmObsInfo is published after every MSM frame, so within one epoch
                    // the count grows as further constellations' messages arrive.
                    _rtcmObs.value = RtcmObsInfo(
                        satCount = rtcmSatSet.size,
                        satellites = rtcmSatSet.sorted().map { globalKeyToSatellite(it) },
                        epochUtcMs = msowToUtcApprox(epochKey, now),
                        lastUpdateMs = now
                    )

                    // 调试日志每 5 秒最多输出一次
                    if (System.currentTimeMillis() - lastDebugLog > 5000) {
                        lastDebugLog = System.currentTimeMillis()
                        Log.d("RtcmObs", "[RTCM OBS] 5s summary: ${obs.satellites.size} sats this epoch, msg=${obs.messageNumber}")
                    }
                }
            }
        }
    }

    /**
     * Offsets by 100 per constellation so IDs share one Int space: GPS 5 → 5, GLONASS 5 → 105,
     * BeiDou 12 → 312; this relies on satellite IDs staying below 100.
     */
    private fun satGlobalKey(gnss: GnssType, satId: Int): Int =
        when (gnss) {
            GnssType.GPS -> satId
            GnssType.GLONASS -> 100 + satId
            GnssType.GALILEO -> 200 + satId
            GnssType.BEIDOU -> 300 + satId
            GnssType.SBAS -> 400 + satId
        }

    /**
     * Reverses satGlobalKey. SBAS numbers are shown as 120 + ID, so key 403 becomes SBAS PRN 123,
     * and the SNR is the stored CNR or 0.0.
     */
    private fun globalKeyToSatellite(key: Int): SatelliteInfo = when {
        key < 100 -> SatelliteInfo(ConstellationType.GPS, key, snr = rtcmCnrByKey[key] ?: 0.0)
        key < 200 -> SatelliteInfo(ConstellationType.GLONASS, key - 100, snr = rtcmCnrByKey[key] ?: 0.0)
        key < 300 -> SatelliteInfo(ConstellationType.GALILEO, key - 200, snr = rtcmCnrByKey[key] ?: 0.0)
        key < 400 -> SatelliteInfo(ConstellationType.BEIDOU, key - 300, snr = rtcmCnrByKey[key] ?: 0.0)
        else -> SatelliteInfo(ConstellationType.SBAS, 120 + (key - 400), snr = rtcmCnrByKey[key] ?: 0.0)
    }

    /**
     * The GPS week comes from the current time and moves by one when the epoch is more than half a
     * week (302 400 000 ms) away. Example: now at msow 1 000 just after rollover, with the epoch
     * at 604 700 000, gives dt ≈ +604.7 million, so the previous week is used.
     */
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

    fun checkFirmwareUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.CHECKING, status = "正在检查更新..."
            )
            try {
                // Gson maps "version" and "files" by field name into FirmwareManifest.
                val json = downloadBytes("${firmwareBaseUrl()}/fw.json")?.toString(Charsets.UTF_8)
                    ?: throw IOException("获取固件清单失败，请确认服务器已部署 fw.json")
                val m = Gson().fromJson(json, FirmwareManifest::class.java)
                // 与设备当前固件版本比较
                val currentVersion = _espDeviceState.value.version
                // An update is offered only when the device has reported a version: remote
                // "1.2.10" vs current "1.2.9" gives true, and a blank current version gives false.
                val hasUpdate = currentVersion.isNotBlank() && compareVersions(m.version, currentVersion) > 0
                val msg = if (hasUpdate) {
                    "发现新版本 ${m.version}（当前 $currentVersion），可升级"
                } else {
                    "已是最新版本 ${m.version}（当前 ${currentVersion.ifBlank { "未知" }}）"
                }
                _firmwareUpdateState.value = FirmwareUpdateState(
                    phase = FirmwareUpdatePhase.READY, remoteVersion = m.version, hasUpdate = hasUpdate, files = m.files, status = msg
                )
            } catch (e: Exception) {
                _firmwareUpdateState.value = FirmwareUpdateState(
                    phase = FirmwareUpdatePhase.ERROR, status = "检查更新失败：${e.message}"
                )
            }
        }
    }

    fun performFirmwareUpdate() {
        val state = _firmwareUpdateState.value
        // Only starts from READY with at least one file, so checkFirmwareUpdate must run first.
        if (state.phase != FirmwareUpdatePhase.READY || state.files.isEmpty()) return

        // 预检：固件不支持 OTA 时无法做蓝牙升级
        if (!bluetoothManager.isOtaReady()) {
            _firmwareUpdateState.value = state.copy(
                phase = FirmwareUpdatePhase.ERROR,
                status = "RTKBOX 固件较旧，不支持OTA升级，请先用USB串口更新"
            )
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val base = firmwareBaseUrl()
            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.DOWNLOADING, progress = 0, status = "正在下载升级包..."
            )
            // 先全部下载并校验
            val downloaded = mutableMapOf<String, ByteArray>()
            var totalBytes = 0L; var downloadedBytes = 0L
            val expectedBytes = state.files.values.sumOf { it.size.toLong() }
            for ((name, fi) in state.files) {
                // Progress is set before each file from the manifest sizes, so it jumps per file
                // rather than per byte.
                val pct = if (expectedBytes > 0) (downloadedBytes * 100 / expectedBytes).toInt() else 0
                _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                    progress = pct, status = if (pct > 0) "正在下载固件 ${pct}%..." else "正在下载固件..."
                )
                val bin = downloadBytes("$base/$name")
                if (bin == null) { _firmwareUpdateState.value = _firmwareUpdateState.value.copy(phase = FirmwareUpdatePhase.ERROR, status = "下载固件失败，请检查网络"); return@launch }
                if (sha256Hex(bin) != fi.sha256) { _firmwareUpdateState.value = _firmwareUpdateState.value.copy(phase = FirmwareUpdatePhase.ERROR, status = "固件校验失败，已中止"); return@launch }
                downloaded[name] = bin
                totalBytes += bin.size; downloadedBytes += bin.size
            }

            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.PUSHING, progress = 0, status = "正在通过蓝牙推送固件..."
            )
            // 1) 先确保设备在 OTA 初始态
            try { bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, "ABORT".toByteArray())); awaitOtaReply(2000) } catch (_: Throwable) {}
            Thread.sleep(300)
            // 2) 推送所有文件
            var sentTotal = 0L
            for ((name, bin) in downloaded) {
                _firmwareUpdateState.value = _firmwareUpdateState.value.copy(status = "正在推送固件...")
                // Example: files of 1 000 and 3 000 bytes; 1 500 bytes into the second file,
                // progress is (1 000 + 1 500) × 100 / 4 000 = 62.
                val progressCb: (Long) -> Unit = { sent ->
                    _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                        progress = ((sentTotal + sent) * 100 / totalBytes).toInt()
                    )
                }
                val r = pushFirmwareFile(name, bin, progressCb)
                // A reply starting with ERR stops the update before the later files; files already
                // pushed are not undone.
                if (r == null || r.startsWith("ERR")) {
                    _firmwareUpdateState.value = _firmwareUpdateState.value.copy(phase = FirmwareUpdatePhase.ERROR, status = "推送固件失败：${r ?: "设备无响应"}")
                    return@launch
                }
                sentTotal += bin.size
                _firmwareUpdateState.value = _firmwareUpdateState.value.copy(progress = (sentTotal * 100 / totalBytes).toInt())
            }
            // 3) 触发设备重启，重试最多 3 次
            var rebootOk = false
            // Up to three REBOOT attempts, each waiting 5 s for an "OK" reply, with 1.5 s between
            // attempts.
            for (attempt in 1..3) {
                val sent = bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, "REBOOT".toByteArray()))
                if (sent) {
                    val r = awaitOtaReply(5000)
                    if (r != null && r.startsWith("OK")) { rebootOk = true; break }
                }
                Thread.sleep(1500)
            }
            // DONE is set even without a reboot confirmation; only the status text differs.
            _firmwareUpdateState.value = _firmwareUpdateState.value.copy(
                phase = FirmwareUpdatePhase.DONE, progress = 100,
                status = if (rebootOk) "升级完成（${state.remoteVersion}），RTKBOX 正在重启，请稍后重新连接" else "升级完成（${state.remoteVersion}），但未收到重启确认，请手动断电重启 RTKBOX"
            )
        }
    }

    // 通过 OTA 通道推送固件：BEGIN → DATA → END，返回设备回复或错误信息
    private suspend fun pushFirmwareFile(
        fileName: String,
        data: ByteArray,
        onProgress: (pushed: Long) -> Unit = {}
    ): String {
        // The digest of the whole file is computed up front and sent with END, so the device can
        // check the bytes it received.
        val sha = sha256Hex(data)
        val MAX_ATTEMPTS = 3
        val AWAIT_TIMEOUT_MS = 8000L

        // BEGIN — 发送 + 确认，根据"设备是否收到并回应"决定重试
        val beginCmd = "BEGIN $fileName ${data.size}".toByteArray()
        var beginResp: String? = null
        // "1 until 3" runs two BEGIN attempts: a failed write returns at once, while a missing
        // reply triggers ABORT and a retry.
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
        // Any reply not starting with ERR counts as acceptance of BEGIN.
        if (beginFinal.startsWith("ERR")) return beginFinal

        // DATA
        var offset = 0
        // Chunks are sent with no per-chunk reply: a 600-byte file goes as 0–250, 250–500 and
        // 500–600, reporting 250, 500 and 600.
        while (offset < data.size) {
            val end = minOf(offset + OTA_CHUNK, data.size)
            if (!bluetoothManager.sendOtaBytes(otaFrame(OTA_DATA, data.copyOfRange(offset, end)))) {
                return "ERR DATA $offset（蓝牙连接可能已断开）"
            }
            offset = end
            onProgress(offset.toLong())
        }

        // END — 发送 + 确认
        val endCmd = "END $sha".toByteArray()
        if (!bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, endCmd))) {
            return "ERR END 写入失败（蓝牙连接可能已断开）"
        }
        // END is resent once if the first wait times out; a failed resend write leaves endResp
        // null.
        var endResp = awaitOtaReply(AWAIT_TIMEOUT_MS)
        // END 也补一次重试
        if (endResp == null) {
            if (bluetoothManager.sendOtaBytes(otaFrame(OTA_CTRL, endCmd))) {
                endResp = awaitOtaReply(AWAIT_TIMEOUT_MS)
            }
        }
        // The END reply is returned whatever it says; the caller checks it for the ERR prefix.
        return endResp ?: "ERR END 未收到设备回复（两次尝试均超时）"
    }

    /**
     * 等待设备的一次 OTA 回复，带超时。
     * 返回 null 表示超时。
     */
    private suspend fun awaitOtaReply(timeoutMs: Long): String? =
        withTimeoutOrNull(timeoutMs) {
            // Returns the oldest queued reply, which may be one left from an earlier command.
            otaReplyChannel.receive()
        }

    // ============ ESP32 AT Command Methods ============

    /**
     * Send a command to ESP32 via BLE
     * @return true if command was sent, false if device not connected
     */
    fun sendEspCommand(cmd: String, opts: String = ""): Boolean {
        if (_rtkState.value.connectionState != ConnectionState.CONNECTED) return false
        // Example: cmd "CFG" with opts "WIFI_SSID=x" sends "$ESPCMD,CFG,WIFI_SSID=x\r\n". The
        // result is true once the command is queued, even if the write fails later.
        val full = if (opts.isEmpty()) cmd else "$cmd,$opts"
        sendCommand("$ESP_CMD_PREFIX,$full\r\n")
        return true
    }

    /** Set a config key to value on ESP32 (CFG key=value) */
    fun sendEspConfig(key: String, value: String) {
        // Digits and dots go bare, anything else is quoted: "12" → 12, "1.5" → 1.5, "none" →
        // "\"none\""; an empty value is quoted as "\"\"".
        val quoted = if (value.isNotEmpty() && value.all { it.isDigit() || it == '.' }) value else "\"$value\""
        sendEspCommand("CFG", "$key=$quoted")
    }

    /** Request current WiFi config from ESP32 (CFG) */
    fun requestEspWifiConfig() {
        // Sends "$ESPCMD,CFG" with no options.
        sendEspCommand("CFG")
    }

    /**
     * 识别 ESP32 控制链的行（CFG echo / CLI 提示 / CFG 配置行）。
     */
    internal fun isEspControlLine(line: String): Boolean {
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
    internal fun parseGnssMode(line: String): String? {
        val semi = line.indexOf(';')
        if (semi < 0) return null
        // Text after the first ';' is checked in upper case, with ROVER first: "x;mode base time"
        // gives "base", "x;Rover" gives "rover", and a line without ';' gives null.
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
    internal fun parseEspConfig(line: String): EspWifiConfig? {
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
        // null only when neither value was found; a single found value comes with the other one
        // empty.
        return if (ssid != null || psk != null) EspWifiConfig(ssid.orEmpty(), psk.orEmpty()) else null
    }

    /** 启动 ESP 状态轮询（仅在已连接时持续） */
    fun startEspStatusPolling() {
        // A running poll is not doubled; the loop ends on its own once the connection state leaves
        // CONNECTED.
        if (espStatusPollJob?.isActive == true) return
        espStatusPollJob = viewModelScope.launch {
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
    internal fun startRssiPolling() {
        if (rssiPollJob?.isActive == true) return
        // The callback is installed before polling starts, and the state is updated only when the
        // reading differs from lastRssi.
        bluetoothManager.onReadRssi = { rssi ->
            if (rssi != lastRssi) {
                lastRssi = rssi
                _rtkState.update { it.copy(rssi = rssi) }
            }
        }
        rssiPollJob = viewModelScope.launch {
            // Reads every 2 s while connected; like the status poll, it ends by itself on
            // disconnect.
            while (isActive && _rtkState.value.connectionState == ConnectionState.CONNECTED) {
                bluetoothManager.readRemoteRssi()
                delay(2000L)
            }
        }
    }

    internal fun stopRssiPolling() {
        rssiPollJob?.cancel()
        rssiPollJob = null
        // Removing the callback keeps a reading that arrives after stop from changing rtkState.
        bluetoothManager.onReadRssi = null
    }

    /** 停止手机信道（NtripClient + NtripCaster），独立于设备信道 */
    fun stopPhoneChannel() {
        // Each part is stopped only when active, so calling this while idle does nothing; stopping
        // the caster also runs stopCaster's rover restore.
        if (ntripClient.connectionState.value != NtripConnectionState.DISCONNECTED) {
            ntripClient.disconnect()
        }
        if (ntripCaster.state.value != NtripServerState.IDLE) {
            stopCaster()
        }
    }

    /** 停止设备信道（向 ESP 发送 NTRIP_MODE=none） */
    fun stopDeviceChannel() {
        // Goes out as $ESPCMD,CFG,NTRIP_MODE="none" (quoted because the value is not numeric);
        // nothing is sent when disconnected.
        sendEspConfig("NTRIP_MODE", "none")
    }

    internal fun parseEspStatus(line: String): EspDeviceState? {
        // Example: "STATUS:wifi=connected,mode=client,up=120,client;connected" gives wifiConnected
        // true, ntripMode "client", uptimeSec 120 and ntripDetail "client;connected"; unknown keys
        // are ignored, and an empty body gives null.
        val kv = line.removePrefix("STATUS:").trim()
        if (kv.isEmpty()) return null
        var wifi = false; var ssid = ""; var ip = ""
        var apOn = false; var apIp = ""; var apClients = 0
        var mode = ""
        var ble = false; var gps = false; var version = ""
        var sn = ""; var uptime = 0L; var mem = 0
        // Power is reported on unless the line has "pwr" with a value other than "on".
        var pwr = true  // default ON
        val ntripStates = mutableListOf<String>()

        val parts = kv.split(",")
        for (p in parts) {
            val idx = p.indexOf("=")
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
        val ntrip = ntripStates.joinToString(";")
        return EspDeviceState(wifi, ssid, ip, apOn, apIp, apClients,
            mode, ntrip, ble, gps, version, sn, uptime, mem, pwr, System.currentTimeMillis())
    }

    fun startStaticSurvey(format: StaticSurveyManager.StorageFormat = StaticSurveyManager.StorageFormat.RTCM): Boolean {
        // The record name is the one StaticSurveyActivity sets on the manager before this call.
        viewModelScope.launch {
            val success = staticSurveyManager.start(viewModelScope, format)
            if (!success) {
                _toastMessage.emit("静态测量启动失败: ${staticSurveyManager.errorMessage.value}")
            }
        }
        return true
    }

    fun stopStaticSurvey() {
        viewModelScope.launch {
            // Read before stop(), which clears it; the path names the file being closed.
            val path = staticSurveyManager.currentFilePath.value
            staticSurveyManager.stop()
            _toastMessage.emit("静态测量已停止" + if (path != null) "，文件: ${java.io.File(path).name}" else "")
        }
    }

    /** PPK 记录（默认格式 BOTH） */
    fun startPpk(format: StaticSurveyManager.StorageFormat = StaticSurveyManager.StorageFormat.BOTH): Boolean {
        // The device name is set on the static survey manager before the start, with "STATIC" when
        // no device is known.
        val devName = _rtkState.value.deviceName.ifEmpty { "STATIC" }
        staticSurveyManager.deviceName = devName
        viewModelScope.launch {
            val success = ppkSurveyManager.startPpk(viewModelScope, format)
            if (!success) {
                _toastMessage.emit("PPK 启动失败: ${staticSurveyManager.errorMessage.value}")
            }
        }
        return true
    }

    // ── PPK methods ────────────────────────────────────────────────────────

    fun stopPpk() {
        viewModelScope.launch {
            // The path is read before stopPpk, as in stopStaticSurvey.
            val path = staticSurveyManager.currentFilePath.value
            ppkSurveyManager.stopPpk()
            _toastMessage.emit("PPK 已停止" + if (path != null) "，文件: ${File(path).name}" else "")
        }
    }

    fun checkPermissions(): Boolean = bluetoothManager.hasAllPermissions()

    fun getRequiredPermissions(): Array<String> = bluetoothManager.getRequiredPermissions()

    fun isBluetoothAvailable(): Boolean = bluetoothManager.isBluetoothAvailable()

    fun isBluetoothSupported(): Boolean = bluetoothManager.isBluetoothSupported()

    override fun onCleared() {
        // Only the Bluetooth manager is released here; the casters, the hotspot manager and the
        // survey managers are left as they are.
        super.onCleared()
        bluetoothManager.release()
    }

    // =========================================================================
    // Type conversion helpers
    // =========================================================================

    internal fun toModelConnectionState(state: BtConnectionState): com.fenritor.bluetooth.model.ConnectionState {
        // Exhaustive when: a new state in either enum fails to compile until it is mapped.
        return when (state) {
            BtConnectionState.DISCONNECTED -> com.fenritor.bluetooth.model.ConnectionState.DISCONNECTED
            BtConnectionState.CONNECTING -> com.fenritor.bluetooth.model.ConnectionState.CONNECTING
            BtConnectionState.CONNECTED -> com.fenritor.bluetooth.model.ConnectionState.CONNECTED
            BtConnectionState.RECONNECTING -> com.fenritor.bluetooth.model.ConnectionState.RECONNECTING
        }
    }

    internal fun toModelDeviceInfo(device: com.fenritor.bluetooth.bluetooth.BluetoothDeviceInfo): BluetoothDeviceInfo {
        // Modes are mapped into a Set, so duplicates collapse.
        return BluetoothDeviceInfo(
            name = device.name,
            address = device.address,
            rssi = device.rssi,
            isPaired = device.isPaired,
            supportedModes = device.supportedModes.map { toModelConnectionMode(it) }.toSet()
        )
    }

    internal fun toModelConnectionMode(mode: com.fenritor.bluetooth.bluetooth.ConnectionMode): com.fenritor.bluetooth.model.ConnectionMode {
        return when (mode) {
            com.fenritor.bluetooth.bluetooth.ConnectionMode.SPP -> com.fenritor.bluetooth.model.ConnectionMode.SPP
            com.fenritor.bluetooth.bluetooth.ConnectionMode.BLE -> com.fenritor.bluetooth.model.ConnectionMode.BLE
        }
    }

    private fun toModelFixType(fixType: com.fenritor.bluetooth.nmea.FixType): FixType {
        return when (fixType) {
            com.fenritor.bluetooth.nmea.FixType.NO_FIX -> FixType.NO_FIX
            com.fenritor.bluetooth.nmea.FixType.GPS -> FixType.GPS
            com.fenritor.bluetooth.nmea.FixType.DGPS -> FixType.DGPS
            com.fenritor.bluetooth.nmea.FixType.PPS -> FixType.PPS
            com.fenritor.bluetooth.nmea.FixType.RTK_FIXED -> FixType.RTK_FIXED
            com.fenritor.bluetooth.nmea.FixType.RTK_FLOAT -> FixType.RTK_FLOAT
            com.fenritor.bluetooth.nmea.FixType.ESTIMATED -> FixType.ESTIMATED
            com.fenritor.bluetooth.nmea.FixType.MANUAL -> FixType.MANUAL
            com.fenritor.bluetooth.nmea.FixType.SIMULATION -> FixType.SIMULATION
        }
    }

    /** 将 model.FixType 转回 nmea.FixType */
    internal fun toNmeaFixType(fixType: FixType): com.fenritor.bluetooth.nmea.FixType {
        // Inverse of toModelFixType; the two mappings must stay in step whenever a fix type is
        // added.
        return when (fixType) {
            FixType.RTK_FIXED -> com.fenritor.bluetooth.nmea.FixType.RTK_FIXED
            FixType.RTK_FLOAT -> com.fenritor.bluetooth.nmea.FixType.RTK_FLOAT
            FixType.DGPS -> com.fenritor.bluetooth.nmea.FixType.DGPS
            FixType.GPS -> com.fenritor.bluetooth.nmea.FixType.GPS
            FixType.NO_FIX -> com.fenritor.bluetooth.nmea.FixType.NO_FIX
            FixType.PPS -> com.fenritor.bluetooth.nmea.FixType.PPS
            FixType.ESTIMATED -> com.fenritor.bluetooth.nmea.FixType.ESTIMATED
            FixType.MANUAL -> com.fenritor.bluetooth.nmea.FixType.MANUAL
            FixType.SIMULATION -> com.fenritor.bluetooth.nmea.FixType.SIMULATION
        }
    }

    internal fun refreshForegroundNotification() {
        // Skips work when no foreground-service reference is held or when the text has not
        // changed, so frequent state updates do not resend the notification.
        if (RtkForegroundService.refCount.value <= 0) return
        val (title, text) = buildNotificationContent(_rtkState.value)
        if (title == lastNotifTitle && text == lastNotifText) return
        lastNotifTitle = title; lastNotifText = text
        RtkForegroundService.updateNotification(getApplication(), title, text)
    }

    /**
     * Build two-line notification content.
     * Line 1: device connection status
     * Line 2: fix type, satellites and accuracy, then NTRIP and WiFi status
     */
    private fun buildNotificationContent(state: RtkState): Pair<String, String> {
        // Device name → connection status part of title
        val deviceName = state.deviceName.ifEmpty { "RTK" }
        // Example: connected device "RTK01" with fix, 18 of 30 satellites and accuracy 0.034 gives
        // title "RTK01" and a line such as "<fix name> 18/30 0.03m", followed by the device
        // status.
        val connPart = when (state.connectionState) {
            com.fenritor.bluetooth.model.ConnectionState.CONNECTED -> deviceName
            com.fenritor.bluetooth.model.ConnectionState.CONNECTING -> "$deviceName 连接中…"
            com.fenritor.bluetooth.model.ConnectionState.RECONNECTING -> "$deviceName 重连中…"
            else -> "$deviceName 未连接"
        }

        // RTK data row
        val rtkParts: List<String> = buildList {
            val status = state.rtkStatus
            if (status != null) {
                add(status.fixType.displayName)
                val satsStr = when {
                    // With a satellites-in-view list the count is "used/seen"; with only a used
                    // count, just that number; otherwise no count.
                    status.satellitesInView.isNotEmpty() -> "${status.satellitesUsed}/${status.satellitesInView.size}"
                    status.satellitesUsed > 0 -> "${status.satellitesUsed}"
                    else -> null
                }
                if (satsStr != null) add(satsStr)
                if (status.accuracy > 0) add("%.2fm".format(status.accuracy))
            }
        }
        val rtkLine = rtkParts.joinToString(" ")

        // ESP line (NTRIP + WiFi)
        val espParts: List<String> = buildList {
            val esp = _espDeviceState.value
            // The device part shows only when the device reports an NTRIP mode, WiFi or AP.
            if (esp.ntripMode.isNotEmpty() || esp.wifiConnected || esp.apOn) {
                val detail = esp.ntripDetail
                // The first matching rule wins, so "client" with "connected" is checked before
                // "caster"; WiFi status is added in any case.
                when {
                    detail.contains("client") && detail.contains("connected") -> add("设备差分已连接")
                    detail.contains("server") && detail.contains("connected") -> add("基准站已连接")
                    detail.contains("caster") -> add("局域网差分广播中")
                    detail.contains("connecting") -> add("差分连接中")
                }
                add(if (esp.wifiConnected) "WiFi已连接" else "WiFi未连接")
            }
        }
        val espLine = espParts.joinToString(" · ")

        val allParts = buildList {
            if (rtkLine.isNotEmpty()) add(rtkLine)
            if (espLine.isNotEmpty()) add(espLine)
        }
        return connPart to allParts.joinToString(" · ")
    }

    internal fun toModelNmeaPosition(
        position: com.fenritor.bluetooth.nmea.NmeaPosition,
        usedPrns: Set<String> = emptySet()
    ): com.fenritor.bluetooth.model.NmeaPosition {
        // usedPrns is passed to each satellite in view so that GSA-used PRNs are marked active.
        return com.fenritor.bluetooth.model.NmeaPosition(
            latitude = position.lat,
            longitude = position.lon,
            altitude = position.alt,
            geoidalSep = position.geoidalSep,
            timestamp = position.timestamp,
            fixType = toModelFixType(position.fixType),
            satellitesUsed = position.satellitesUsed,
            hdop = position.hdop,
            vdop = position.vdop,
            pdop = position.pdop,
            ageOfDiff = position.ageOfDiff,
            diffStationId = position.diffStationId,
            speedKnots = position.speedKnots,
            course = position.course,
            latError = position.latError,
            lonError = position.lonError,
            altError = position.altError,
            satellitesInView = position.satellitesInViewList.map { it.toModelSatelliteInfo(usedPrns) },
            constellationStats = position.constellationStats.mapValues { (_, stats) -> stats.toModelConstellationInfo() }
        )
    }

    internal fun toModelRtkStatus(
        status: com.fenritor.bluetooth.nmea.RtkStatus,
        usedPrns: Set<String> = emptySet()
    ): com.fenritor.bluetooth.model.RtkStatus {
        // Fallback: when no used-satellite count is reported, use the number of active satellites
        val satsUsed = if (status.satellitesUsed > 0) status.satellitesUsed else activeSatsByConstellation.size
        return com.fenritor.bluetooth.model.RtkStatus(
            fixType = toModelFixType(status.fixType),
            satellitesUsed = satsUsed,
            accuracy = status.accuracy,
            hdop = status.hdop,
            vdop = status.vdop,
            pdop = status.pdop,
            ageOfDiff = status.ageOfDiff,
            isRtkFixed = status.isRtkFixed,
            isRtkFloat = status.isRtkFloat,
            position = status.position?.let { toModelNmeaPosition(it) },
            satellitesInView = status.position?.satellitesInViewList?.map { it.toModelSatelliteInfo(usedPrns) } ?: emptyList(),
            constellationStats = status.position?.constellationStats?.mapValues { (_, stats) -> stats.toModelConstellationInfo() } ?: emptyMap()
        )
    }

    @Throws(IOException::class)
    private fun GsvSatellite.toModelSatelliteInfo(
        usedPrns: Set<String>
    ): SatelliteInfo {
        // PRN 以字母开头时按前缀判断星座，否则按星座名称
        val prefixChar = prn.firstOrNull()
        // A letter prefix decides the constellation ("G12" → fromPrnPrefix('G')); otherwise the
        // constellation name is matched, and an unknown name gives UNKNOWN.
        val constellationType = if (prefixChar != null && prefixChar.isLetter()) {
            ConstellationType.fromPrnPrefix(prefixChar)
        } else {
            when (constellation) {
                "GPS" -> ConstellationType.GPS
                "GLONASS" -> ConstellationType.GLONASS
                "Galileo" -> ConstellationType.GALILEO
                "Beidou" -> ConstellationType.BEIDOU
                "QZSS" -> ConstellationType.QZSS
                "SBAS" -> ConstellationType.SBAS
                else -> ConstellationType.UNKNOWN
            }
        }

        val prnNum = prn.filter { it.isDigit() }.toIntOrNull() ?: 0
        // Matching by full PRN or by digits: usedPrns {"12"} marks "G12" as used, because its
        // number is 12.
        val isUsed = active || usedPrns.contains(prn) || usedPrns.contains(prnNum.toString())

        return SatelliteInfo(
            constellation = constellationType,
            prn = prnNum,
            elevation = elevation.toDouble(),
            azimuth = azimuth.toDouble(),
            snr = snr.toDouble(),
            isActive = isUsed
        )
    }

    private fun ConstellationStats.toModelConstellationInfo(): ConstellationInfo {
        return ConstellationInfo(
            name = name,
            total = total,
            used = used,
            avgSnr = avgSnr,
            maxSnr = maxSnr
        )
    }

    /**
     * Used both for the internet caster and for the LAN settings, where host is empty.
     */
    data class CasterConfig(
        val host: String,
        val port: Int,
        val mountpoint: String,
        val password: String
    )

    // ---------- 差分上传通道 ----------

    // ---------- 硬件设备状态 ----------

    /**
     * 硬件 RTK 设备推送的完整状态对象。
     */
    data class EspDeviceState(
        // WiFi / AP
        val wifiConnected: Boolean = false,
        val wifiSsid: String = "",
        val ip: String = "",
        val apOn: Boolean = false,
        val apIp: String = "",
        val apClients: Int = 0,
        // NTRIP（设备侧）
        val ntripMode: String = "",
        val ntripDetail: String = "",
        // BLE
        val bleConnected: Boolean = true,
        // GPS
        val gpsOk: Boolean = false,
        // 其他
        val version: String = "",
        val sn: String = "",
        val uptimeSec: Long = 0,
        val freeMemKb: Int = 0,
        // 控制
        val pwrOn: Boolean = true,
        // 时间戳
        val lastUpdatedMs: Long = 0
    )


    // 设备 WiFi 配置
    data class EspWifiConfig(val ssid: String = "", val psk: String = "")

    // ===== Firmware OTA Update =====

    data class FirmwareFileInfo(
        val size: Int,
        val sha256: String
    )

    /**
     * Shape of fw.json: a version string and a map from file name to size and SHA-256; each name
     * is appended to the base URL for download and sent in the BEGIN frame.
     */
    data class FirmwareManifest(
        val version: String = "",
        val files: Map<String, FirmwareFileInfo> = emptyMap()
    )

    /**
     * Usual path: CHECKING → READY → DOWNLOADING → PUSHING → DONE; any step can end in ERROR, and
     * performFirmwareUpdate only starts from READY.
     */
    enum class FirmwareUpdatePhase {
        IDLE, CHECKING, READY, DOWNLOADING, PUSHING, DONE, ERROR
    }

    /**
     * progress is a percentage from 0 to 100; files is copied from the manifest at READY and
     * drives the download.
     */
    data class FirmwareUpdateState(
        val phase: FirmwareUpdatePhase = FirmwareUpdatePhase.IDLE,
        val remoteVersion: String = "",
        val hasUpdate: Boolean = false,
        val files: Map<String, FirmwareFileInfo> = emptyMap(),
        val progress: Int = 0,
        val status: String = ""
    )

    /**
     * Returned by getNtripConfig, filled with the values saved by connectNtrip.
     */
    data class NtripConfig(
        val host: String,
        val port: Int,
        val username: String,
        val password: String,
        val mountpoint: String
    )

}
