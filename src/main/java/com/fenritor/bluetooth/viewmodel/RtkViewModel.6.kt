package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.ntrip.NtripCaster
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class RtkViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        @Volatile private var INSTANCE: RtkViewModel? = null
    }

    internal val _rtkState = MutableStateFlow(RtkState())
    internal val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 64)

    // ── 基准站 NTRIP Caster ──────────────────────────────────────────────────
    internal val ntripCaster = NtripCaster()

    private val casterPrefs = application.getSharedPreferences("ntrip_settings", Context.MODE_PRIVATE)
    private var pendingBaseCmdJob: Job? = null
    // 跟踪"恢复流动站模式"协程 job, 防止 caster 多次 stop 时
    // sendRoverCommandsOnBaseStop 重复发送流动站命令.
    private var roverRestoreJob: Job? = null

    /**
     * 根据 GGA 原始字符串生成带当前 UTC 时间戳的新 GGA。
     * 保留原始经纬度、定位质量、卫星数等，仅替换 UTC 时间字段。
     */
    private fun buildGgaFromExistingWithFreshTimestamp(gga: String): String {
        val trimmed = gga.trim().removePrefix("$").removeSuffix("\r\n")
        val starIdx = trimmed.lastIndexOf('*')
        // Returns an empty string when there is no checksum or there are fewer than six fields.
        if (starIdx < 0) return ""
        val body = trimmed.substring(0, starIdx)
        val parts = body.split(",")
        if (parts.size < 6) return ""
        val lat = parts.getOrElse(2) { "" }; val latDir = parts.getOrElse(3) { "N" }
        val lon = parts.getOrElse(4) { "" }; val lonDir = parts.getOrElse(5) { "E" }
        // Fields missing from a short sentence are filled with fixed defaults.
        val fixQ = parts.getOrElse(6) { "1" }; val sats = parts.getOrElse(7) { "0" }
        val hdop = parts.getOrElse(8) { "1.0" }; val alt = parts.getOrElse(9) { "0.0" }
        val t = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        val newTime = String.format("%02d%02d%02d.00", t.get(java.util.Calendar.HOUR_OF_DAY), t.get(java.util.Calendar.MINUTE), t.get(java.util.Calendar.SECOND))
        // The talker is always GPGGA, whatever the input sentence used.
        val newBody = "GPGGA,$newTime,$lat,$latDir,$lon,$lonDir,$fixQ,$sats,$hdop,$alt,M,0.0,M,,"
        val cks = newBody.fold(0) { acc, c -> acc xor c.code }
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
            // Minutes are zero-padded to width 10 with seven decimals. Example: 31.5 gives
            // "3130.0000000".
            append(String.format("%02d%010.7f,$latDir,", latDeg, latMin))
            append(String.format("%03d%010.7f,$lonDir,", lonDeg, lonMin))
            append(fixQuality).append(",")
            // Clamped to 0..99 so the field stays two digits at most.
            append(satellitesUsed.coerceIn(0, 99)).append(",")
            append(String.format("%.1f,", hdop))
            append(String.format("%.1f,M,0.0,M,,", altitude))
        }
        // The NMEA checksum is the XOR of every character between '$' and '*', written as two hex
        // digits.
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
        // The mountpoint is not saved here, only host, port, password and mode.
        casterPrefs.edit()
            .putString("host", host)
            .putInt("port", port)
            .putString("password", password)
            .putBoolean("known_point_mode", isKnownPoint)
            .apply()
        com.fenritor.bluetooth.ntrip.NtripCasterService.start(getApplication())
        com.fenritor.bluetooth.service.RtkForegroundService.acquire(getApplication(), "NTRIP基准站运行中")
        // 竞态保护: 取消上次未完成的 pendingBaseCmdJob (join 中断)
        pendingBaseCmdJob?.cancel()
        pendingBaseCmdJob = null
        if (isKnownPoint && geoidN == null) {
            val wgs84Alt = altitude ?: 0.0
            // The station first self-surveys; the known point replaces it once N is known.
            // Example: ellipsoid 50.0, N 10.0, antenna 1.5 gives 41.5.
            sendBaseStationCommands(false)
            viewModelScope.launch {
                _toastMessage.emit("等待GGA报文获取水准面差距N…")
                // 用 job 追踪发送协程, stopCaster 时可 cancel, 防止 caster 已停仍发已知点
                val job = launch {
                    // 等到 GGA 带出水准面差距 N 后, 以 椭球高 - N + 天线高 重发已知点坐标
                    val n = _rtkState.first { it.geoidSeparation != null }.geoidSeparation ?: 0.0
                    resendModeBaseKnownPoint(latDms, lonDms, wgs84Alt - n + antennaHeight)
                }
                // Assigned inside the outer coroutine, so the inner job is what stopCaster and the
                // next startCaster cancel.
                pendingBaseCmdJob = job
                job.join()
            }
        } else {
            val finalAlt = if (isKnownPoint && altitude != null) {
                // Converts ellipsoid height to the height sent to the device. A missing geoidN
                // counts as 0.0.
                altitude - (geoidN ?: 0.0) + antennaHeight
            } else altitude
            sendBaseStationCommands(isKnownPoint, latDms, lonDms, finalAlt)
        }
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
        // Takes the last three characters of the device name, or the whole name if it is shorter.
        val snSuffix = _rtkState.value.deviceName.takeLast(3)
        // All three values must be present; otherwise this falls back to the TIME 60 10
        // self-survey.
        val modeCommand = if (isKnownPoint && latDms != null && lonDms != null && altitude != null) {
            val latDec = latDms[0] + latDms[1]/60.0 + latDms[2]/3600.0
            val lonDec = lonDms[0] + lonDms[1]/60.0 + lonDms[2]/3600.0
            "MODE BASE $snSuffix ${String.format("%.11f", latDec)} ${String.format("%.11f", lonDec)} ${String.format("%.4f", altitude)}"
        } else {
            "MODE BASE $snSuffix TIME 60 10"
        }
        val cmds = listOf(
            modeCommand, "Config 115200", "UNLOG", "GGA 1", "rtcm1033 10",
            "rtcm1006 10", "rtcm1074 1", "rtcm1124 1", "rtcm1084 1", "rtcm1094 1", "SAVECONFIG"
        )
        viewModelScope.launch {
            for (cmd in cmds) {
                // With no driver the command is skipped, but the delays and the completion toast
                // still happen.
                driver?.sendCommand(cmd)
                // Commands go out one at a time; SAVECONFIG gets a longer pause than the others.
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
        sendBaseStationCommands(true, decimalToDms(latDeg), decimalToDms(lonDeg), altitude)
    }

    /** 十进制度转 DMS 数组 [度, 分, 秒] */
    private fun decimalToDms(dec: Double): DoubleArray {
        val sign = if (dec < 0) -1.0 else 1.0
        val abs = kotlin.math.abs(dec)
        val deg = kotlin.math.floor(abs).toInt()
        // Example: 31.5125 gives degrees 31, minutes 30.75, then seconds 45.0.
        val minF = (abs - deg) * 60.0
        val min = kotlin.math.floor(minF).toInt()
        val sec = (minF - min) * 60.0
        return doubleArrayOf(deg * sign, min.toDouble(), sec)
    }

    /**
     * 重新发送 MODE BASE 已知点坐标 + SAVECONFIG。
     */
    internal fun resendModeBaseKnownPoint(latDms: DoubleArray?, lonDms: DoubleArray?, altitude: Double?) {
        // If any value is missing, nothing is sent.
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
                driver?.sendCommand(cmd)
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
        // Skips a second rover restore while one is still running, for example when stop is called
        // twice.
        if (roverRestoreJob?.isActive == true) return
        roverRestoreJob = viewModelScope.launch {
            // tryEmit never suspends; a message is dropped only when all 64 buffer slots are full.
            _toastMessage.tryEmit("基准站已停止，正在恢复流动站模式…")
            sendRoverConfigCommands()
            _toastMessage.tryEmit("已恢复流动站模式")
        }
    }

    fun getConnectedDeviceName(): String = _rtkState.value.deviceName

}
