package com.fenritor.bluetooth.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionState
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.service.RtkForegroundService
import com.fenritor.bluetooth.survey.PpkSurveyManager
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Bound to viewModelScope, so its coroutines are cancelled when the ViewModel is cleared.
     */
    private val bluetoothManager = BluetoothManager(application, viewModelScope)
    private val ppkSurveyManager = PpkSurveyManager()
    private val activeSatsByConstellation = mutableSetOf<String>()
    private val _rtkState = MutableStateFlow(RtkState())
    /**
     * Created with no replay, so a toast emitted while nothing is collecting is dropped.
     */
    private val _toastMessage = MutableSharedFlow<String>()
    private val _espDeviceState = MutableStateFlow(EspDeviceState())

    /**
     * Last content actually posted, used only to suppress identical notification updates.
     */
    private var lastNotifTitle: String? = null
    private var lastNotifText: String? = null

    companion object {
        @Volatile
        private var INSTANCE: RtkViewModel? = null
    }

    // ── PPK methods ────────────────────────────────────────────────────────

    fun stopPpk() {
        // The toast is emitted only after stopPpk returns; the file name is appended only when a
        // path exists.
        viewModelScope.launch {
            ppkSurveyManager.stopPpk()
            val path = staticSurveyManager.currentFilePath.value
            _toastMessage.emit("PPK 已停止" + if (path != null) "，文件: ${File(path).name}" else "")
        }
    }

    fun checkPermissions(): Boolean = bluetoothManager.hasAllPermissions()

    fun getRequiredPermissions(): Array<String> = bluetoothManager.getRequiredPermissions()

    fun isBluetoothAvailable(): Boolean = bluetoothManager.isBluetoothAvailable()

    fun isBluetoothSupported(): Boolean = bluetoothManager.isBluetoothSupported()

    override fun onCleared() {
        super.onCleared()
        // Releases the Bluetooth resources held by the manager; viewModelScope cancellation alone
        // covers only its coroutines.
        bluetoothManager.release()
    }

    // =========================================================================
    // Type conversion helpers
    // =========================================================================

    private fun toModelConnectionState(state: ConnectionState): com.fenritor.bluetooth.model.ConnectionState {
        // The when is exhaustive with no else, so adding a state to either enum breaks compilation
        // until it is mapped here.
        return when (state) {
            ConnectionState.DISCONNECTED -> com.fenritor.bluetooth.model.ConnectionState.DISCONNECTED
            ConnectionState.CONNECTING -> com.fenritor.bluetooth.model.ConnectionState.CONNECTING
            ConnectionState.CONNECTED -> com.fenritor.bluetooth.model.ConnectionState.CONNECTED
            ConnectionState.RECONNECTING -> com.fenritor.bluetooth.model.ConnectionState.RECONNECTING
        }
    }

    private fun toModelDeviceInfo(device: com.fenritor.bluetooth.bluetooth.BluetoothDeviceInfo): BluetoothDeviceInfo {
        return BluetoothDeviceInfo(
            name = device.name,
            address = device.address,
            rssi = device.rssi,
            isPaired = device.isPaired,
            supportedModes = device.supportedModes.map { toModelConnectionMode(it) }.toSet()
        )
    }

    private fun toModelConnectionMode(mode: com.fenritor.bluetooth.bluetooth.ConnectionMode): com.fenritor.bluetooth.model.ConnectionMode {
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
    private fun toNmeaFixType(fixType: FixType): com.fenritor.bluetooth.nmea.FixType {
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

    private fun refreshForegroundNotification() {
        // A count of zero or less means no foreground service is holding the notification, so
        // there is nothing to update.
        if (RtkForegroundService.refCount.value <= 0) return
        val (title, text) = buildNotificationContent(_rtkState.value)
        // Skips the update when both lines match the last posted pair, so repeated state emissions
        // with identical text do not re-post the notification.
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
        // DISCONNECTED and any other state fall into the else branch.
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
                    // With a satellite list, shows used/in-view, e.g. 12 used of 20 listed gives
                    // "12/20"; without a list but with a used count, just "12"; with neither, the
                    // field is left out.
                    status.satellitesInView.isNotEmpty() -> "${status.satellitesUsed}/${status.satellitesInView.size}"
                    status.satellitesUsed > 0 -> "${status.satellitesUsed}"
                    else -> null
                }
                if (satsStr != null) add(satsStr)
                // A non-positive accuracy is treated as unknown and omitted; 0.0234 formats as
                // "0.02m".
                if (status.accuracy > 0) add("%.2fm".format(status.accuracy))
            }
        }
        val rtkLine = rtkParts.joinToString(" ")

        // ESP line (NTRIP + WiFi)
        val espParts: List<String> = buildList {
            val esp = _espDeviceState.value
            // The ESP part appears only when NTRIP mode is set, WiFi is connected, or the AP is
            // on; otherwise the line has no ESP text at all.
            if (esp.ntripMode.isNotEmpty() || esp.wifiConnected || esp.apOn) {
                val detail = esp.ntripDetail
                // First match wins, so the order matters: a detail holding "client" and
                // "connected" reports the client case even if it also mentions "caster".
                // "connecting" does not contain "connected", so an in-progress link falls through
                // to the last branch.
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

        // Empty rows are dropped so the joined text never starts or ends with a separator; if both
        // are empty the second line is "".
        val allParts = buildList {
            if (rtkLine.isNotEmpty()) add(rtkLine)
            if (espLine.isNotEmpty()) add(espLine)
        }
        return connPart to allParts.joinToString(" · ")
    }

    private fun toModelNmeaPosition(
        position: com.fenritor.bluetooth.nmea.NmeaPosition,
        usedPrns: Set<String> = emptySet()
    ): com.fenritor.bluetooth.model.NmeaPosition {
        return com.fenritor.bluetooth.model.NmeaPosition(
            lat = position.lat,
            lon = position.lon,
            alt = position.alt,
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
            satellitesInViewList = position.satellitesInViewList.map { toModelSatelliteInfo(it, usedPrns) },
            constellationStats = position.constellationStats.mapValues { (_, stats) -> toModelConstellationInfo(stats) }
        )
    }

    private fun toModelRtkStatus(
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
            satellitesInView = status.position?.satellitesInViewList?.map { toModelSatelliteInfo(it, usedPrns) } ?: emptyList(),
            constellationStats = status.position?.constellationStats?.mapValues { (_, stats) -> toModelConstellationInfo(stats) } ?: emptyMap()
        )
    }

}
