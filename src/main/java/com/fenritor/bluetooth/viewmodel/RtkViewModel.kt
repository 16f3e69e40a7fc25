package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtcmObsInfo
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.nmea.GsvSatellite
import com.fenritor.bluetooth.nmea.LaserData
import com.fenritor.bluetooth.nmea.NmeaSentence
import com.fenritor.bluetooth.nmea.PlasercalData
import com.fenritor.bluetooth.nmea.PlaserflashData
import com.fenritor.bluetooth.nmea.PlaservalData
import com.fenritor.bluetooth.ntrip.ApHotspotManager
import com.fenritor.bluetooth.ntrip.LanCasterState
import com.fenritor.bluetooth.ntrip.LanNtripCaster
import com.fenritor.bluetooth.ntrip.NtripCaster
import com.fenritor.bluetooth.ntrip.NtripClient
import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import com.fenritor.bluetooth.ntrip.NtripServerState
import com.fenritor.bluetooth.rinex.RtcmParser
import com.fenritor.bluetooth.survey.PpkSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.text.Regex

/**
 * Holds state as flows for the UI, so it outlives configuration changes. Everything is built from
 * the Application context, so no Activity is kept alive by this object.
 */
class RtkViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * The backslash keeps the dollar sign literal rather than starting a string template, so
         * the value is the text "$ESPCMD".
         */
        private const val ESP_CMD_PREFIX = "\$ESPCMD"
        private const val SCAN_TIMEOUT_MS = 10_000L
        private const val MAX_ACCUMULATED_SENTENCES = 80
        /**
         * Volatile makes a reference written by one thread visible to others without a lock. It
         * does not make a check-then-assign atomic.
         */
        @Volatile private var INSTANCE: RtkViewModel? = null
    }

    val bluetoothManager: BluetoothManager = BluetoothManager(application)
    private val ntripClient: NtripClient = NtripClient()
    val ntripCaster: NtripCaster = NtripCaster()
    private val staticSurveyManager = StaticSurveyManager(application)
    private val ppkSurveyManager = PpkSurveyManager(application)
    /**
     * MODE_PRIVATE limits the file to this app. Each name is a separate preferences file, so keys
     * in one never clash with keys in another.
     */
    private val ntripPrefs: SharedPreferences =
        application.getSharedPreferences("ntrip_prefs", Context.MODE_PRIVATE)
    private val baseShiftPrefs: SharedPreferences =
        application.getSharedPreferences("base_shift_prefs", Context.MODE_PRIVATE)
    private val corsShiftPrefs: SharedPreferences =
        application.getSharedPreferences("cors_shift_prefs", Context.MODE_PRIVATE)
    private val btPrefs: SharedPreferences =
        application.getSharedPreferences("bt_prefs", Context.MODE_PRIVATE)

    private val accumulatedSentences: MutableList<NmeaSentence> = mutableListOf()
    private val gsvSatelliteMap: MutableMap<String, GsvSatellite> = mutableMapOf()
    private val gsvLastSeenByConstellation: MutableMap<String, Long> = mutableMapOf()
    private val activeSatsByConstellation: MutableSet<String> = mutableSetOf()
    /**
     * 30_000 ms is 30 s.
     */
    private val GSA_PRIORITY_WINDOW_MS = 30_000L
    /**
     * 60_000 ms is 60 s, twice the GSA window above.
     */
    private val GSV_STALE_TIMEOUT_MS = 60_000L
    private val nmeaLogBuffer: MutableList<String> = mutableListOf()
    private var lastGgaTime = 0L
    private var lastSingleConstellationGsaTime = 0L
    private var lastRssi = 0
    private var lastNotifTitle: String? = null
    private var lastNotifText: String? = null

    /**
     * 1_500 ms is 1.5 s.
     */
    private val FIX_TIMEOUT_MS = 1_500L
    private val UI_UPDATE_INTERVAL_MS = 2_000L
    private var lastUiUpdateTime = 0L
    private val GNSS_MODE_RETRY_DELAY_MS = 3_500L
    private var voiceSatLockedAnnounced = false
    /**
     * Volatile so a write from one thread is seen by readers on another. A read-then-set on this
     * flag is still not atomic.
     */
    @Volatile
    private var voiceDiffAnnounced      = false
    private var voiceLastGnssMode: String? = null
    private var voiceLastFixType = FixType.NO_FIX
    var voiceNtripManualStop = false
    private val CORS_OFFLINE_COOLDOWN_MS = 90_000L
    private var voiceLastCorsOfflineMs = 0L
    /**
     * The mutable flow stays private and only the read-only view is exposed, so only this class
     * can change the state. StateFlow also skips values equal to the current one.
     */
    private val _rtkState = MutableStateFlow(RtkState())
    val rtkState: StateFlow<RtkState> = _rtkState.asStateFlow()
    private val _rtcmObs = MutableStateFlow(RtcmObsInfo())
    val rtcmObs: StateFlow<RtcmObsInfo> = _rtcmObs.asStateFlow()
    private val rtcmStream = RtcmParser.Stream()
    private val rtcmSatSet: MutableSet<Int> = mutableSetOf()
    private val rtcmCnrByKey: MutableMap<Int, Double> = mutableMapOf()
    private var rtcmLastEpochMsow: Long = 0L
    private var rtcmLastFrameMs: Long = 0L
    private val _nmeaLog = MutableStateFlow<List<String>>(emptyList())
    val nmeaLog: StateFlow<List<String>> = _nmeaLog.asStateFlow()
    private val _scannedDevices = MutableStateFlow<List<BluetoothDeviceInfo>>(emptyList())
    val scannedDevices: StateFlow<List<BluetoothDeviceInfo>> = _scannedDevices.asStateFlow()
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()
    /**
     * There is no replay. A collector that subscribes later never sees earlier messages, and
     * values emitted while no one is collecting are lost. Up to 8 values are buffered for slow
     * collectors before tryEmit fails.
     */
    private val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()
    private val _ntripState = MutableStateFlow(NtripConnectionState.DISCONNECTED)
    val ntripState: StateFlow<NtripConnectionState> = _ntripState.asStateFlow()
    private val _ntripBytesReceived = MutableStateFlow(0L)
    val ntripBytesReceived: StateFlow<Long> = _ntripBytesReceived.asStateFlow()
    private val _ntripMountpoints = MutableStateFlow<List<NtripMountpoint>>(emptyList())
    val ntripMountpoints: StateFlow<List<NtripMountpoint>> = _ntripMountpoints.asStateFlow()
    private val _ntripError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val ntripError: SharedFlow<String> = _ntripError.asSharedFlow()
    private val _casterState = MutableStateFlow(NtripServerState.STOPPED)
    val casterState: StateFlow<NtripServerState> = _casterState.asStateFlow()
    private val _casterBytesSent = MutableStateFlow(0L)
    val casterBytesSent: StateFlow<Long> = _casterBytesSent.asStateFlow()
    private val _casterError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val casterError: SharedFlow<String> = _casterError.asSharedFlow()
    val lanCaster: LanNtripCaster = LanNtripCaster()
    private val apHotspotManager: ApHotspotManager = ApHotspotManager(application)
    private val _lanCasterState = MutableStateFlow(LanCasterState.STOPPED)
    val lanCasterState: StateFlow<LanCasterState> = _lanCasterState.asStateFlow()
    private val _lanClientCount = MutableStateFlow(0)
    val lanClientCount: StateFlow<Int> = _lanClientCount.asStateFlow()
    private val _lanBytesSent = MutableStateFlow(0L)
    val lanBytesSent: StateFlow<Long> = _lanBytesSent.asStateFlow()
    private val _lanLog = MutableStateFlow<List<String>>(emptyList())
    val lanLog: StateFlow<List<String>> = _lanLog.asStateFlow()
    private val _laserData = MutableSharedFlow<LaserData>(extraBufferCapacity = 8)
    val laserData: SharedFlow<LaserData> = _laserData.asSharedFlow()
    val _laserCalibration    = MutableStateFlow<PlasercalData?>(null)
    val laserCalibration: StateFlow<PlasercalData?> = _laserCalibration.asStateFlow()
    val _laserCalibWriteResult = MutableStateFlow<PlaservalData?>(null)
    val laserCalibWriteResult: StateFlow<PlaservalData?> = _laserCalibWriteResult.asStateFlow()

    private val _espDeviceState = MutableStateFlow(EspDeviceState())
    val espDeviceState: StateFlow<EspDeviceState> = _espDeviceState.asStateFlow()

    private val _espWifiConfig = MutableStateFlow(EspWifiConfig())
    val espWifiConfig: StateFlow<EspWifiConfig> = _espWifiConfig.asStateFlow()

    private val _gnssMode      = MutableStateFlow("")
    
    val gnssMode: StateFlow<String> = _gnssMode.asStateFlow()
    private val _isEspDevice   = MutableStateFlow(false)
    val isEspDevice: StateFlow<Boolean> = _isEspDevice.asStateFlow()

    /**
     * The channel starts as PHONE until it is changed.
     */
    enum class DifferentialChannel { PHONE, DEVICE }
    private val _differentialChannel = MutableStateFlow(DifferentialChannel.PHONE)
    val differentialChannel: StateFlow<DifferentialChannel> = _differentialChannel.asStateFlow()
    private var espStatusPollJob: Job? = null
    private var rssiPollJob: Job? = null
    private var pendingBaseCmdJob: Job? = null
    private var roverRestoreJob: Job? = null
    private val ESP_STATUS_POLL_INTERVAL_MS = 15_000L
    private val ESP_PROBE_TIMEOUT_MS = 3_000L

    private val _laserFlashData = MutableStateFlow<PlaserflashData?>(null)
    val laserFlashData: StateFlow<PlaserflashData?> = _laserFlashData.asStateFlow()

    private var lastValidNtripGga: String? = null

    private val casterPrefs: SharedPreferences =
        application.getSharedPreferences("ntrip_caster_prefs", Context.MODE_PRIVATE)
    private val lanPrefs: SharedPreferences =
        application.getSharedPreferences("lan_caster_prefs", Context.MODE_PRIVATE)

    private val _firmwareUpdateState = MutableStateFlow(FirmwareUpdateState())
    val firmwareUpdateState: StateFlow<FirmwareUpdateState> = _firmwareUpdateState.asStateFlow()
    /**
     * A conflated channel keeps only the newest value: a reply not yet received is replaced by the
     * next one, and send never suspends.
     */
    private val otaReplyChannel = Channel<String>(Channel.CONFLATED)
    private val OTA_CHUNK = 250
    /**
     * Kotlin's Byte is signed, so 0xF0 (240) does not fit and toByte() gives -16. The bit pattern
     * sent on the wire is still 0xF0.
     */
    private val OTA_CTRL: Byte = 0xF0.toByte()
    /**
     * Likewise 0xF1 (241) becomes -15 as a Byte, with the same bits.
     */
    private val OTA_DATA: Byte = 0xF1.toByte()
    private val CFG_KEY_PATTERN = Regex("""^\$CFG8?,[A-Z]+,""")
}
