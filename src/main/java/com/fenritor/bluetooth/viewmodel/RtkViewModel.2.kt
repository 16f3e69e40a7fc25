/*
 * Turns the live receiver link into observable UI state: it holds the state flows and shared flows
 * that screens read, and its init blocks launch coroutines on viewModelScope that mirror the
 * Bluetooth, NTRIP client, NTRIP caster, LAN caster and hotspot flows into them. NMEA text is
 * parsed, merged into the accumulators and published as RtkState, and the newest GGA in each batch
 * is passed on to the NTRIP client. Inbound RTCM bytes go to the device output port according to
 * the transport and device type, and are decoded into per-satellite data. Several coroutines write
 * the same _rtkState, so each one changes only its own fields through update. Property
 * initializers and init blocks run in the order they appear, so the OTA reply hook is installed
 * only after the first init block has started every collector.
 */
package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionMode
import com.fenritor.bluetooth.bluetooth.ConnectionState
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
import com.fenritor.bluetooth.ntrip.LanNtripCasterHolder
import com.fenritor.bluetooth.ntrip.NtripCasterHolder
import com.fenritor.bluetooth.ntrip.NtripClientHolder
import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import com.fenritor.bluetooth.ntrip.NtripServerState
import com.fenritor.bluetooth.rinex.RtcmParser
import com.fenritor.bluetooth.survey.PpkSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager
import com.fenritor.bluetooth.util.VoiceManager
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// RtkViewModel wires the state and event flows, starts the collectors on the
// bluetooth, NTRIP, caster, LAN and hotspot components, and installs the OTA
// reply hook. Members used here but declared in other parts of the class:
//   fun collectRtcmObs()
//   companion object
//   enum class DifferentialChannel
//   class EspDeviceState
//   class EspWifiConfig
//   class FirmwareUpdateState
class RtkViewModel(application: Application) : AndroidViewModel(application) {

    // ── Managers ──────────────────────────────────────────────────────────
    val bluetoothManager = BluetoothManager(application)
    /**
     * Taken from NtripClientHolder rather than constructed here; its connectionState, rtcmData,
     * bytesReceived, mountpoints and errorMessage flows are mirrored by the first init block.
     */
    private val ntripClient = NtripClientHolder.getClient()
    /**
     * Every raw Bluetooth chunk is handed to this caster through onChunkFromBt by the rawData
     * collector.
     */
    val ntripCaster = NtripCasterHolder.getCaster()
    /**
     * The static survey manager must be initialized before the PPK manager, which takes it as a
     * constructor argument; property initializers run top to bottom.
     */
    private val staticSurveyManager = StaticSurveyManager(application, bluetoothManager)
    private val ppkSurveyManager = PpkSurveyManager(application, staticSurveyManager)
    /**
     * Each settings group uses its own private preferences file, so keys from one group cannot
     * collide with keys from another.
     */
    private val ntripPrefs = application.getSharedPreferences("ntrip_config", Context.MODE_PRIVATE)
    private val baseShiftPrefs = application.getSharedPreferences("base_shift", Context.MODE_PRIVATE)
    private val corsShiftPrefs = application.getSharedPreferences("cors_shift", Context.MODE_PRIVATE)
    private val btPrefs = application.getSharedPreferences("bt_device_prefs", Context.MODE_PRIVATE)

    // ── Accumulators ──────────────────────────────────────────────────────
    val accumulatedSentences    = Collections.synchronizedList(mutableListOf<NmeaSentence>())
    /**
     * These collections are not synchronized; they are changed only inside the nmeaData collector
     * on Dispatchers.IO, which handles one emission at a time.
     */
    val gsvSatelliteMap         = mutableMapOf<String, GsvSatellite>()
    /**
     * Holds a timestamp per constellation. It is passed to cleanupStaleGsv with the current time
     * before each batch is processed.
     */
    val gsvLastSeenByConstellation = mutableMapOf<String, Long>()
    val activeSatsByConstellation = mutableSetOf<String>()  // sv IDs from latest GSA
    // How long to trust GSA while still on the same mode (ms)
    val GSA_PRIORITY_WINDOW_MS = 3_000L
    /**
     * Staleness limit passed to cleanupStaleGsv on every NMEA batch that parses to at least one
     * sentence.
     */
    val GSV_STALE_TIMEOUT_MS   = 30_000L
    /**
     * Raw NMEA lines for the log view. The log collector trims it to the 50 most recent lines.
     */
    val nmeaLogBuffer           = Collections.synchronizedList(mutableListOf<String>())



    /**
     * Passed as fixTimeoutMs to processAndBuildState together with the current time.
     */
    val FIX_TIMEOUT_MS          = 5_000L
    val UI_UPDATE_INTERVAL_MS   = 200L   // 5 Hz cap
    private val GNSS_MODE_RETRY_DELAY_MS = 2_000L
    var voiceLastFixType: FixType = FixType.NO_FIX
    private val CORS_OFFLINE_COOLDOWN_MS = 10_000L

    // ── RTK State ─────────────────────────────────────────────────────────
    val _rtkState = MutableStateFlow(RtkState())
    /**
     * Read-only view for the UI. The writers are the connection, NMEA and RTCM collectors, and
     * each copies only the fields it owns.
     */
    val rtkState: StateFlow<RtkState> = _rtkState.asStateFlow()

    // ── RTCM Observation Info ─────────────────────────────────────────────
    val _rtcmObs = MutableStateFlow(RtcmObsInfo())
    /**
     * Only satCount is written here, on every RTCM observation that has a non-zero msgType.
     */
    val rtcmObs: StateFlow<RtcmObsInfo> = _rtcmObs.asStateFlow()
    // Streaming parser for the inbound RTCM byte stream, fed inside the
    // rtcmData collector.
    val rtcmStream = RtcmParser.Stream()
    // Accumulators across the session:
    //   - rtcmSatSet: every sat ever observed (drives sats/const display)
    //   - rtcmCnrByKey: most recent C/N0 per satellite key
    //   - rtcmLastEpochMsow: epoch time of the last MSM epoch, used to detect a new epoch
    val rtcmSatSet = mutableSetOf<Int>()
    /**
     * Only a positive cn0 is stored, so an observation reporting 0 leaves the previous value for
     * that satellite in place.
     */
    val rtcmCnrByKey = mutableMapOf<Int, Double>()
    /**
     * -1 means no epoch seen yet, so the first observation with a non-zero msgType is treated as a
     * new epoch unless its epochMsow is also -1.
     */
    var rtcmLastEpochMsow: Long = -1L

    // ── NMEA log ──────────────────────────────────────────────────────────
    val _nmeaLog = MutableStateFlow<List<String>>(emptyList())
    /**
     * Newest line first, at most 50 entries.
     */
    val nmeaLog: StateFlow<List<String>> = _nmeaLog.asStateFlow()

    // ── Scanned devices ───────────────────────────────────────────────────
    val _scannedDevices = MutableStateFlow<List<BluetoothDeviceInfo>>(emptyList())
    /**
     * Only the name and address of each scanned device are kept.
     */
    val scannedDevices: StateFlow<List<BluetoothDeviceInfo>> = _scannedDevices.asStateFlow()

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    // ── Toast ─────────────────────────────────────────────────────────────
    val _toastMessage = MutableSharedFlow<String>()
    /**
     * No replay and no extra buffer: a message emitted while nobody collects is dropped, and with
     * a collector present, emit suspends until that collector takes it.
     */
    val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()

    // ── NTRIP ─────────────────────────────────────────────────────────────
    val _ntripState = MutableStateFlow(NtripConnectionState.DISCONNECTED)
    val ntripState: StateFlow<NtripConnectionState> = _ntripState.asStateFlow()
    val _ntripBytesReceived = MutableStateFlow(0L)
    val ntripBytesReceived: StateFlow<Long> = _ntripBytesReceived.asStateFlow()
    val _ntripMountpoints = MutableStateFlow<List<NtripMountpoint>>(emptyList())
    val ntripMountpoints: StateFlow<List<NtripMountpoint>> = _ntripMountpoints.asStateFlow()
    val _ntripError = MutableSharedFlow<String>()
    /**
     * Same delivery rules as toastMessage. Because the errorMessage collector calls emit, a slow
     * subscriber holds up the forwarding of later errors.
     */
    val ntripError: SharedFlow<String> = _ntripError.asSharedFlow()

    // ── Caster ────────────────────────────────────────────────────────────
    val _casterState = MutableStateFlow(NtripServerState.IDLE)
    val casterState: StateFlow<NtripServerState> = _casterState.asStateFlow()
    val _casterBytesSent = MutableStateFlow(0L)
    val casterBytesSent: StateFlow<Long> = _casterBytesSent.asStateFlow()
    val _casterError = MutableSharedFlow<String>()
    val casterError: SharedFlow<String> = _casterError.asSharedFlow()

    // ── LAN caster ────────────────────────────────────────────────────────
    val lanCaster = LanNtripCasterHolder.getCaster()
    val apHotspotManager = ApHotspotManager.getInstance(application)
    /**
     * Mirrors lanCaster.state. The same collector also announces changes by voice.
     */
    val _lanCasterState = MutableStateFlow(LanCasterState.IDLE)
    val lanCasterState: StateFlow<LanCasterState> = _lanCasterState.asStateFlow()
    val _lanClientCount = MutableStateFlow(0)
    val lanClientCount: StateFlow<Int> = _lanClientCount.asStateFlow()
    val _lanBytesSent = MutableStateFlow(0L)
    val lanBytesSent: StateFlow<Long> = _lanBytesSent.asStateFlow()
    val _lanLog = MutableStateFlow<List<String>>(emptyList())
    /**
     * Replaced wholesale by each lanCaster.log emission; appendLanLog also writes to it for caster
     * errors and hotspot messages.
     */
    val lanLog: StateFlow<List<String>> = _lanLog.asStateFlow()

    // ── Laser rangefinder ────────────────────────────────────────────────
    // Up to 16 frames are buffered for slow collectors; the oldest are dropped.
    val _laserData = MutableSharedFlow<LaserData>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val laserData: SharedFlow<LaserData> = _laserData.asSharedFlow()
    /**
     * Both calibration flows stay null until the device reports the matching data.
     */
    val _laserCalibration = MutableStateFlow<PlasercalData?>(null)
    val laserCalibration: StateFlow<PlasercalData?> = _laserCalibration.asStateFlow()
    val _laserCalibWriteResult = MutableStateFlow<PlaservalData?>(null)
    val laserCalibWriteResult: StateFlow<PlaservalData?> = _laserCalibWriteResult.asStateFlow()

    // ── ESP32 hardware status ($PHTM) ────────────────────────────────────
    val _espDeviceState = MutableStateFlow(EspDeviceState())
    val espDeviceState: StateFlow<EspDeviceState> = _espDeviceState.asStateFlow()

    // ── ESP32 WiFi config ($PHTM,WIFI…) ─────────────────────────────────
    val _espWifiConfig = MutableStateFlow(EspWifiConfig())
    val espWifiConfig: StateFlow<EspWifiConfig> = _espWifiConfig.asStateFlow()

    // ── GNSS mode state (from $PHTM933,GNSS…) ────────────────────────────
    val _gnssMode = MutableStateFlow("")
    /**
     * An empty string means the mode is not known yet. While it is empty, a connected non-ESP
     * device is asked for its mode with "PHTM,?".
     */
    val gnssMode: StateFlow<String> = _gnssMode.asStateFlow()

    // True only when an ESP32 device has been detected.
    val _isEspDevice = MutableStateFlow(false)
    val isEspDevice: StateFlow<Boolean> = _isEspDevice.asStateFlow()

    /**
     * The connection collector resets this to PHONE on every connection-state emission, including
     * CONNECTED.
     */
    private val _differentialChannel = MutableStateFlow(DifferentialChannel.PHONE)
    val differentialChannel: StateFlow<DifferentialChannel> = _differentialChannel.asStateFlow()
    private val ESP_STATUS_POLL_INTERVAL_MS = 2_000L
    private val ESP_PROBE_TIMEOUT_MS        = 3_000L

    // ── Laser firmware flash ─────────────────────────────────────────────
    val _laserFlashData = MutableStateFlow<PlaserflashData?>(null)
    val laserFlashData: StateFlow<PlaserflashData?> = _laserFlashData.asStateFlow()

    // ── Init ──────────────────────────────────────────────────────────────
    

    init {
        // Initialized before any collector starts, because the NTRIP and caster collectors call
        // VoiceManager.speak.
        VoiceManager.init(application)

        viewModelScope.launch {
            bluetoothManager.connectionState.collect { state ->
                val isConnected = state == ConnectionState.CONNECTED
                // Only the connection fields are replaced; fix data and RTCM fields written by
                // other collectors are kept.
                _rtkState.update {
                    it.copy(
                        isBluetoothConnected = isConnected,
                        connectedDeviceAddress = bluetoothManager.getConnectedAddress(),
                        isReconnecting = bluetoothManager.isReconnecting.value
                    )
                }
                // Reset on every emission, so a device must have channel UDP selected again after
                // each reconnect before RTCM is relayed to an ESP device over Bluetooth.
                _differentialChannel.value = DifferentialChannel.PHONE
                if (isConnected) {
                    // Status polling starts on every transition to CONNECTED, whether or not the
                    // device is known to be an ESP device.
                    startEspStatusPollExternal()
                    // These modes get differential channel "A" set on every connection.
                    val excuserEnabled = gnssMode.value == "MBB" || gnssMode.value == "MUNICORN"
                        || gnssMode.value.startsWith("M9N") || gnssMode.value.startsWith("M7T")
                    // gnssMode is read as it stands when the connection comes up. For example,
                    // "M9N-x" or "MBB" sends the command, while "MGB" or an empty, still-unknown
                    // mode sends nothing.
                    if (excuserEnabled) {
                        sendEspCommand("PHTM,SET,D,A")
                    }
                }
                if (!isConnected) {
                    // Preserve _isEspDevice across brief "reconnecting" drops.
                    // It is reset only when the Bluetooth adapter itself is turned off.
                    val adapterOff = android.bluetooth.BluetoothAdapter.getDefaultAdapter()?.isEnabled != true
                    // adapterOff is true when there is no default adapter at all
                    // (getDefaultAdapter returns null) or when the adapter is disabled.
                    if (adapterOff) {
                        _isEspDevice.value = false
                        _gnssMode.value            = ""
                        _differentialChannel.value = DifferentialChannel.PHONE
                    }
                }
            }
        }

        // Runs on every distinct RtkState value. While there is no fix on an MGB or MGE device,
        // "PHTM,SET,S,B" is therefore sent again with each new state, not just once.
        viewModelScope.launch {
            _rtkState.collect { state ->
                val shouldRetry =
                    state.fixType == FixType.NO_FIX &&
                    state.isBluetoothConnected &&
                    (gnssMode.value == "MGB" || gnssMode.value == "MGE")
                if (shouldRetry) {
                    sendEspCommandDirect("PHTM,SET,S,B")
                }
            }
        }

        // Watch _isEspDevice — start polling as soon as confirmed as ESP device,
        // independently of the BT connection state.
        viewModelScope.launch {
            // A StateFlow delivers its current value at once, so this also runs with false right
            // after construction; that does nothing unless a connection is already up.
            _isEspDevice.collect { isEsp ->
                if (isEsp && bluetoothManager.connectionState.value == ConnectionState.CONNECTED) {
                    startEspStatusPollExternal()
                }
                // If not an ESP device and we don't know the mode yet, ask for it.
                if (!isEsp && bluetoothManager.connectionState.value == ConnectionState.CONNECTED) {
                    if (_gnssMode.value.isEmpty()) {
                        viewModelScope.launch {
                            // The delay before the mode probe is 100 ms over a non-Bluetooth
                            // transport and 1000 ms over Bluetooth.
                            delay(if (useTcpConnection) 100L else 1000L)
                            sendEspCommandDirect("PHTM,?")
                        }
                    }
                }
            }
        }

        // Track whether the connection runs over a transport other than Bluetooth.
        viewModelScope.launch {
            // Any mode other than BLUETOOTH counts as TCP here, and that choice controls the RTCM
            // relay rules and the probe delay.
            bluetoothManager.connectionMode.collect { mode ->
                useTcpConnection = (mode != ConnectionMode.BLUETOOTH)
            }
        }

        // Parsing and state building run on Dispatchers.IO, and each nmeaData emission is
        // processed fully before the next one.
        viewModelScope.launch(Dispatchers.IO) {
            bluetoothManager.nmeaData.collect { nmea ->
                val parsed = NmeaParser.parse(nmea)
                // A batch that parses to nothing skips everything below, including stale-GSV
                // cleanup and GGA forwarding.
                if (parsed.isEmpty()) return@collect

                // ── Accumulate and recompute ──────────────────────────────
                NmeaSentenceAccumulator.cleanupStaleGsv(
                    gsvSatelliteMap, gsvLastSeenByConstellation, activeSatsByConstellation,
                    GSV_STALE_TIMEOUT_MS, System.currentTimeMillis()
                )
                // The new state is built from the current _rtkState value plus this batch; the
                // connection and RTCM fields are then taken from the latest value when it is stored.
                val updatedState = NmeaSentenceAccumulator.processAndBuildState(
                    newSentences  = parsed,
                    accumulated   = accumulatedSentences,
                    gsvMap        = gsvSatelliteMap,
                    gsvLastSeen   = gsvLastSeenByConstellation,
                    gsaSats       = activeSatsByConstellation,
                    existingState = _rtkState.value,
                    fixTimeoutMs  = FIX_TIMEOUT_MS,
                    now           = System.currentTimeMillis()
                )
                // Connection and RTCM fields come from the value current at write time, because
                // other collectors may have changed them while this batch was being processed.
                _rtkState.update { cur ->
                    updatedState.copy(
                        isBluetoothConnected   = cur.isBluetoothConnected,
                        connectedDeviceAddress = cur.connectedDeviceAddress,
                        isReconnecting         = cur.isReconnecting,
                        isNtripConnected       = cur.isNtripConnected,
                        rtcmSatellites         = cur.rtcmSatellites,
                        rtcmCnrBySat           = cur.rtcmCnrBySat
                    )
                }

                // ── Detect ESP32 via modeID in $PQTMVERNO ──
                // Only modeID MGB and MGE mark an ESP32 device.
                if (!_isEspDevice.value) {
                    // The last full version sentence in the batch is preferred; a partial one is
                    // used only when the batch has no full one.
                    val vernoMsg = parsed.filterIsInstance<com.fenritor.bluetooth.nmea.NmeaQuectelVersion>().lastOrNull()
                        ?: parsed.filterIsInstance<com.fenritor.bluetooth.nmea.NmeaQuectelVersionPartial>().lastOrNull()
                    // Detection runs only while the flag is false. Once set, it stays true until
                    // the connection collector finds the adapter off.
                    if (vernoMsg != null && vernoMsg.modeID in listOf("MGB", "MGE")) {
                        _isEspDevice.value = true
                        PhoneCommManager.log("$nmea  [ESP-DETECT modeID=${vernoMsg.modeID}]")
                        // After a 200 ms delay, the mode is queried and then status polling
                        // starts. The _isEspDevice collector reacts to the same change and may
                        // start polling as well.
                        viewModelScope.launch {
                            delay(200)
                            sendEspCommandDirect("PHTM,?")
                            startEspStatusPollExternal()
                        }
                    } else if (vernoMsg != null) {
                        PhoneCommManager.log("$nmea  [MODEID=${vernoMsg.modeID}]")
                    }
                }

                // ── Feed transport engine on GGA ──────────────────────────
                val gga = parsed
                    .filterIsInstance<com.fenritor.bluetooth.nmea.NmeaSentence.Gga>()
                    .lastOrNull()
                // Only the last GGA in a batch is forwarded; earlier ones in the same batch are
                // ignored.
                if (gga != null) {
                    // The reset flag is applied before the payload is handled. For example, reset
                    // true with a null payload leaves lastValidNtripGga empty, and reset true with
                    // a payload stores that payload.
                    val (ggaPayload, reset) = ntripClient.processGga(gga, updatedState)
                    if (reset) lastValidNtripGga = ""
                    if (ggaPayload != null) {
                        lastValidNtripGga = ggaPayload
                        ntripClient.sendGgaNow(ggaPayload)
                    }
                }
            }
        }


        // Scanned devices
        viewModelScope.launch {
            bluetoothManager.scannedDevices.collect { devices ->
                _scannedDevices.value = devices.map { BluetoothDeviceInfo(it.name, it.address) }
            }
        }

        // NTRIP
        viewModelScope.launch {
            // Starting from DISCONNECTED, an initial CONNECTED value is announced, but an initial
            // DISCONNECTED or ERROR value is not.
            var prevState = NtripConnectionState.DISCONNECTED
            ntripClient.connectionState.collect { state ->
                _ntripState.value = state
                val ntripConnected = state == NtripConnectionState.CONNECTED
                // Only isNtripConnected changes; CONNECTING and similar states count as not
                // connected.
                _rtkState.update { it.copy(isNtripConnected = ntripConnected) }
                // Bridge into the global comm manager so UDP/NTP can read it.
                PhoneCommManager.setCorsState(state)
                // Voice feedback on transitions into and out of CONNECTED.
                when (state) {
                    NtripConnectionState.CONNECTED ->
                        if (prevState != NtripConnectionState.CONNECTED)
                            VoiceManager.speak(VoiceManager.NTRIP_ON)
                    // NTRIP_OFF is spoken only when leaving CONNECTED, so repeated ERROR or
                    // DISCONNECTED values stay silent.
                    NtripConnectionState.DISCONNECTED, NtripConnectionState.ERROR ->
                        if (prevState == NtripConnectionState.CONNECTED)
                            VoiceManager.speak(VoiceManager.NTRIP_OFF)
                    else -> {}
                }
                prevState = state
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Relay rules: any non-Bluetooth transport always writes; Bluetooth to an ESP device
            // writes only on channel UDP; Bluetooth to any other device always writes.
            ntripClient.rtcmData.collect { bytes ->
                if (useTcpConnection) {
                    bluetoothManager.writeToOutputPort(bytes)
                } else if (_isEspDevice.value) {
                    // ESP32 BT: only relay when channel B (UDP) is active.
                    if (differentialChannel.value == DifferentialChannel.UDP) {
                        // Since every connection change resets the channel to PHONE, nothing is
                        // written here after a reconnect until the channel is set to UDP again.
                        bluetoothManager.writeToOutputPort(bytes)
                    }
                } else {
                    // Non-ESP: always relay RTCM
                    bluetoothManager.writeToOutputPort(bytes)
                }
                // Fan out the raw RTCM stream over the shared phone-side
                // comm manager so UDP/NTP relay can pick it up.
                PhoneCommManager.setRtcmData(bytes, bytes.size)
                // Also push into the streaming decoder. On a new epoch,
                // snapshot the running per-sat map; otherwise just
                // accumulate sats/CN0 and keep going.
                rtcmStream.push(bytes) { obs ->
                    if (obs.msgType != 0) rtcmSatSet += obs.satId
                    // Observations with msgType 0 never enter rtcmSatSet or start an epoch, but a
                    // positive cn0 from them is still recorded.
                    if (obs.cn0 > 0) rtcmCnrByKey[obs.satId] = obs.cn0
                    val epochChanged = obs.msgType != 0 &&
                        obs.epochMsow != rtcmLastEpochMsow
                    if (epochChanged) {
                        rtcmLastEpochMsow = obs.epochMsow
                        // Sorted first by the second value of satKeyToBase and then by key modulo
                        // 1000. For example, keys 2012 and 2005 that share a base come out as
                        // 2005, 2012.
                        val sats = rtcmSatSet.toList().sortedWith(
                            compareBy({ RtcmParser.satKeyToBase(it).second },
                                      { it % 1000 })
                        )
                        // toMap makes a new map, so the published state does not change when
                        // rtcmCnrByKey is updated later.
                        val cnrs = rtcmCnrByKey.toMap()
                        _rtcmObs.update { it.copy(satCount = sats.size) }
                        _rtkState.update { prev ->
                            prev.copy(
                                rtcmSatellites = sats,
                                rtcmCnrBySat   = cnrs
                            )
                        }
                        // Runs on each new epoch, in addition to the single call at the end of
                        // init.
                        collectRtcmObs()
                    } else if (obs.msgType != 0) {
                        // Mid-epoch: flush accumulated state so the sats/cnr
                        // panel updates live between observations.
                        val sats = rtcmSatSet.toList().sortedWith(
                            compareBy({ RtcmParser.satKeyToBase(it).second },
                                      { it % 1000 })
                        )
                        // Publishes the same snapshot as a new epoch does, but leaves
                        // rtcmLastEpochMsow as it is and does not call collectRtcmObs.
                        val cnrs = rtcmCnrByKey.toMap()
                        _rtcmObs.update { it.copy(satCount = sats.size) }
                        _rtkState.update { prev ->
                            prev.copy(
                                rtcmSatellites = sats,
                                rtcmCnrBySat   = cnrs
                            )
                        }
                    }
                }
            }
        }
        // Plain mirrors of the client's counters and mountpoint list. Errors are re-emitted, so
        // they follow the ntripError delivery rules.
        viewModelScope.launch { ntripClient.bytesReceived.collect { _ntripBytesReceived.value = it } }
        viewModelScope.launch { ntripClient.mountpoints.collect { _ntripMountpoints.value = it } }
        viewModelScope.launch { ntripClient.errorMessage.collect { _ntripError.emit(it) } }

        // Caster state + voices on transitions
        viewModelScope.launch {
            // Starts at IDLE, so an initial STREAMING value is announced and an initial ERROR is
            // not.
            var prev = NtripServerState.IDLE
            ntripCaster.state.collect { st ->
                _casterState.value = st
                when (st) {
                    NtripServerState.STREAMING ->
                        if (prev != NtripServerState.STREAMING)
                            VoiceManager.speak(VoiceManager.NTRIP_ON)
                    // NTRIP_OFF is spoken only when leaving STREAMING.
                    NtripServerState.ERROR, NtripServerState.IDLE ->
                        if (prev == NtripServerState.STREAMING)
                            VoiceManager.speak(VoiceManager.NTRIP_OFF)
                    else -> {}
                }
                prev = st
            }
        }
        viewModelScope.launch { ntripCaster.bytesSent.collect { _casterBytesSent.value = it } }
        viewModelScope.launch { ntripCaster.errorMessage.collect { _casterError.emit(it) } }

        // Forward every BT byte to the caster
        viewModelScope.launch(Dispatchers.IO) {
            // Every raw chunk is passed on from Dispatchers.IO, separately from NMEA parsing.
            bluetoothManager.rawData.collect { ntripCaster.onChunkFromBt(it) }
        }

        // LAN caster state + voices
        viewModelScope.launch {
            // Unlike the NTRIP and caster collectors, this one does not check the previous state,
            // so every STREAMING or ERROR value it receives is announced.
            lanCaster.state.collect { st ->
                _lanCasterState.value = st
                when (st) {
                    LanCasterState.STREAMING    -> VoiceManager.speak(VoiceManager.MOUNT_ON)
                    LanCasterState.ERROR       -> VoiceManager.speak(VoiceManager.MOUNT_OFF)
                    else -> {}
                }
            }
        }
        viewModelScope.launch { lanCaster.clientCount.collect { _lanClientCount.value = it } }
        viewModelScope.launch { lanCaster.bytesSent.collect { _lanBytesSent.value = it } }
        // Caster errors get an "ERR: " prefix, so in the log they can be told apart from hotspot
        // messages, which are appended unchanged.
        viewModelScope.launch { lanCaster.errorMessage.collect { err -> appendLanLog("ERR: $err") } }
        viewModelScope.launch { lanCaster.log.collect { _lanLog.value = it } }
        viewModelScope.launch {
            // Forward the hotspot manager's status strings into the LAN caster log.
            apHotspotManager.errorMessage.collect { err -> appendLanLog(err) }
        }

        // RTCM observation collector
        collectRtcmObs()

        // NMEA log
        viewModelScope.launch(Dispatchers.IO) {
            // A second collector on nmeaData, running beside the parsing collector, so the log
            // shows raw lines even when they parse to nothing.
            bluetoothManager.nmeaData.collect { data ->
                nmeaLogBuffer.add(data)
                // After the 51st add, the oldest line is removed, which keeps the size at 50. The
                // copy is then reversed so the newest line comes first.
                if (nmeaLogBuffer.size > 50) nmeaLogBuffer.removeAt(0)
                _nmeaLog.value = nmeaLogBuffer.toList().reversed()
            }
        }
    }

    /**
     * Last GGA payload sent to the NTRIP client; it is cleared when processGga reports a reset.
     */
    private var lastValidNtripGga: String = ""

    // ── Saved prefs ───────────────────────────────────────────────────────
    private val casterPrefs = application.getSharedPreferences("ntrip_caster_config", Context.MODE_PRIVATE)
    private val lanPrefs    = application.getSharedPreferences("ntrip_lan_config",    Context.MODE_PRIVATE)

    // ── Firmware Update ───────────────────────────────────────────────────
    val _firmwareUpdateState = MutableStateFlow(FirmwareUpdateState())
    val firmwareUpdateState: StateFlow<FirmwareUpdateState> = _firmwareUpdateState.asStateFlow()
    /**
     * An unlimited channel lets trySend in the OTA callback succeed without suspending while the
     * channel is open.
     */
    private val otaReplyChannel = Channel<String>(Channel.UNLIMITED)
    private val OTA_CTRL: Byte = 1
    private val OTA_DATA: Byte = 2
    private val OTA_CHUNK = 480

    // ── Firmware OTA protocol ────────────────────────────────────────
    init {
        // Each OTA reply is decoded as UTF-8 and trimmed before it is queued, so leading and
        // trailing whitespace and line endings never reach the reader.
        bluetoothManager.setOnOtaData { data ->
            otaReplyChannel.trySend(String(data, Charsets.UTF_8).trim())
        }
    }

    /**
     * Matches an uppercase letter, then at least one uppercase letter, digit or underscore, then
     * "=". For example "AB=1" and "K9_X=0" match, but "A=1" and "ab=1" do not.
     */
    private val CFG_KEY_PATTERN = Regex("^[A-Z][A-Z0-9_]{1,}=")
    var lastNotifTitle = ""

}
