package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionState
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.ntrip.NtripCaster
import com.fenritor.bluetooth.ntrip.NtripClient
import com.fenritor.bluetooth.util.VoiceManager
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

// Sending commands to the receiver and reading answers back, voice prompts for
// fix and correction status, and NTRIP connection settings and GGA updates.
class RtkViewModel(application: Application) : AndroidViewModel(application) {

    internal lateinit var bluetoothManager: BluetoothManager
    private lateinit var ntripClient: NtripClient
    private lateinit var ntripPrefs: SharedPreferences
    private var lastValidNtripGga: String = ""

    internal val _rtkState = MutableStateFlow(RtkState())

    internal var voiceLastFixType: FixType? = null
    internal var voiceSatLockedAnnounced = false
    internal var voiceLastCorsOfflineMs = 0L
    internal var voiceNtripManualStop = false
    private val CORS_OFFLINE_COOLDOWN_MS: Long

    fun sendBytes(data: ByteArray) {
        viewModelScope.launch {
            bluetoothManager.sendBytesAsync(data)
        }
    }

    suspend fun sendCommandAndWaitForOk(command: String, timeoutMs: Long = 3000L): Boolean {
        if (!bluetoothManager.sendCommandAsync(command)) return false
        // A timeout gives null, which maps to false.
        return withTimeoutOrNull(timeoutMs) {
            waitForOkResponse()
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
        // "CONFIG,MASK,MASK 15.0" gives 15.0 and "MASK 10" gives 10.0; no match gives null.
        return Regex("CONFIG,MASK,MASK\\s+([0-9]+(?:\\.[0-9]+)?)", RegexOption.IGNORE_CASE)
            .find(resp)?.groupValues?.getOrNull(1)?.toDoubleOrNull()
    }

    /**
     * 发送字符串命令并把返回的文本取回，超时返回 null。
     */
    suspend fun sendCommandAndCollectResponse(command: String, timeoutMs: Long = 2500L): String? {
        if (!bluetoothManager.sendCommandAsync(command)) return null
        return withTimeoutOrNull(timeoutMs) { collectCommandResponse() }
    }

    /**
     * 查询接收机 SN：发送 version 命令，在超时内从返回的 #VERSION 行解析。
     */
    suspend fun queryReceiverSn(timeoutMs: Long = 3000L): String? = withContext(Dispatchers.IO) {
        // Returns null without sending when the link is not connected.
        if (bluetoothManager.connectionState.value != ConnectionState.CONNECTED) return@withContext null
        if (!bluetoothManager.sendCommandAsync("version\r\n")) return@withContext null

        val collected = StringBuilder()
        var sn: String? = null
        withTimeoutOrNull(timeoutMs) {
            // Each line read re-parses the whole collected text. On timeout, sn stays null and
            // null is returned.
            while (sn.isNullOrEmpty()) {
                val line = bluetoothManager.nmeaLines.first()
                collected.append(line).append('\n')
                sn = parseReceiverSn(collected.toString())
            }
        }
        sn
    }

    private fun parseReceiverSn(text: String): String? {
        // Every collected line ends in '\n', so the last split element is always empty and is
        // dropped.
        val lines = text.split('\n').dropLast(1)
        for (line in lines) {
            if (!line.contains("#VERSION")) continue
            val fields = line.split(',')
            for (field in fields) {
                val token = field.trim()
                if (!token.contains('-')) continue
                val tail = token.substringAfterLast('-').trim()
                // Keeps the last 11 characters after the final '-'. For example, a 14-character
                // tail "AB123456789012" gives "123456789012"'s last 11, "23456789012"; shorter
                // tails are skipped.
                if (tail.length >= 11) return tail.takeLast(11)
            }
        }
        return null
    }

    /**
     * 发送 freset 命令，强制重置接收机。
     */
    suspend fun sendForceReset(): Boolean = bluetoothManager.sendCommandAsync("freset\r\n")

    private fun announceFixChange(pos: NmeaPosition) {
        // 首次有有效卫星 → 播放卫星锁定提示
        if (!voiceSatLockedAnnounced
            && pos.satellitesUsed > 0
            && pos.fixType != FixType.NO_FIX) {
            voiceSatLockedAnnounced = true
            VoiceManager.play(VoiceManager.Clip.SAT_LOCKED)
        }

        // Only transitions are announced, and voiceLastFixType tracks every type. So RTK_FIXED →
        // GPS → RTK_FIXED announces fixed twice.
        if (pos.fixType == voiceLastFixType) return
        voiceLastFixType = pos.fixType
        when (pos.fixType) {
            FixType.RTK_FIXED -> VoiceManager.play(VoiceManager.Clip.RTK_FIXED)
            FixType.RTK_FLOAT -> VoiceManager.play(VoiceManager.Clip.RTK_FLOAT)
            else -> { /* 其他状态不播 */ }
        }
    }

    private fun announceCorsOffline() {
        val now = System.currentTimeMillis()
        // Plays at most once per cooldown window; voiceLastCorsOfflineMs starting at 0 lets the
        // first call play.
        if (now - voiceLastCorsOfflineMs < CORS_OFFLINE_COOLDOWN_MS) return
        voiceLastCorsOfflineMs = now
        VoiceManager.play(VoiceManager.Clip.CORS_OFFLINE)
    }
    fun connectNtrip(host: String, port: Int, username: String, password: String, mountpoint: String) {
        // Settings are saved before connecting so getNtripConfig returns them; apply() writes
        // asynchronously.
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

    /**
     * An unsaved port defaults to 2101; the stored host goes through migrateHost.
     */
    fun getNtripConfig() = NtripConfig(
        host = NtripCaster.migrateHost(ntripPrefs.getString("host", "") ?: ""),
        port = ntripPrefs.getInt("port", 2101),
        username = ntripPrefs.getString("username", "") ?: "",
        password = ntripPrefs.getString("password", "") ?: "",
        mountpoint = ntripPrefs.getString("mountpoint", "") ?: ""
    )

    // ==================== 内部方法 ====================

    /** 根据当前定位生成 NTRIP 上行 GGA；无定位时用上次有效的 GGA 刷新时间戳后重发。 */
    private fun updateNtripGga() {
        val pos = _rtkState.value.position ?: return
        // Latitude and longitude both 0.0 mean no position, so nothing is sent.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // With no fix, the last valid GGA is re-sent with a new time so the caster keeps a
        // position; before any valid GGA, nothing is sent.
        if (pos.fixType == FixType.NO_FIX) {
            if (lastValidNtripGga.isNotEmpty()) {
                val resend = buildGgaFromExistingWithFreshTimestamp(lastValidNtripGga)
                if (resend.isNotEmpty()) {
                    ntripClient.setGgaSentence(resend)
                }
            }
            return
        }

        // NMEA GGA quality codes: 4 fixed, 5 float, 2 differential, 1 autonomous; any other type
        // sends nothing.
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
        // Only sentences from a real fix are kept for the no-fix resend.
        lastValidNtripGga = gga
        ntripClient.setGgaSentence(gga)
    }

}
