/*
 * Runs a Wi‑Fi access point for the device. On API 26+ it requests a local-only hotspot from
 * WifiManager and publishes its state, SSID, gateway IP and password as StateFlows. Failures are
 * sent as text on a buffered SharedFlow. The reservation field marks a running hotspot: start()
 * returns early while it is set, the callback sets or clears it, and stop() closes and clears it.
 * IP lookup scans network interfaces first and falls back to a reflected WifiConfiguration field,
 * and reflection also reads the system hotspot state and configuration. getInstance hands out the
 * one shared instance.
 */
package com.fenritor.bluetooth.ntrip

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 开 AP 热点（跨版本）。
 * - Android 8.0+（API 26+）：[WifiManager.startLocalOnlyHotspot] 临时热点
 * - 低于 8.0：返回不支持，由 UI 提示用户手动开启系统热点
 */
class ApHotspotManager private constructor(context: Context) {
    /**
     * Taken from the application context, so the held service does not depend on the caller's
     * lifetime.
     */
    private val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** Android 8.0+ 临时热点句柄 */
    @Volatile
    private var reservation: WifiManager.LocalOnlyHotspotReservation? = null

    // ── StateFlow ─────────────────────────────────────
    private val _hotspotActive = MutableStateFlow(false)
    /** 热点是否处于活跃状态 */
    val hotspotActive: StateFlow<Boolean> = _hotspotActive.asStateFlow()

    /**
     * Stays empty until onStarted and is not cleared by onStopped or stop(), so it keeps the last
     * SSID.
     */
    private val _ssid = MutableStateFlow("")
    /** 热点 SSID */
    val ssid: StateFlow<String> = _ssid.asStateFlow()

    /**
     * Written by onStarted and by readSystemHotspotInfo, and read by getLanAccessIp while the
     * hotspot is active; stop() does not clear it.
     */
    private val _gatewayIp = MutableStateFlow("")
    /** 热点网关 IP */
    val gatewayIp: StateFlow<String> = _gatewayIp.asStateFlow()

    /**
     * Reset to null by onStopped and stop(), unlike ssid and gatewayIp.
     */
    private val _password = MutableStateFlow<String?>(null)
    /**
     * 热点密码（读取不到时为 null）
     */
    val password: StateFlow<String?> = _password.asStateFlow()

    /** 热点失败错误消息 */
    private val _errorMessage = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /**
     * With no replay, messages emitted while nobody collects are lost; the extra buffer of 8 lets
     * tryEmit succeed without suspending while collectors are slow.
     */
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    // ══════════════════════════════════════════════════
    //  热点控制
    // ══════════════════════════════════════════════════

    /** [WifiManager.startLocalOnlyHotspot] 临时热点需 Android 8.0+ */
    @SuppressLint("NewApi")
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** 开热点（API 26+ 临时热点，低版本发出不支持提示） */
    @SuppressLint("InlinedApi")
    fun start() {
        // The reservation is only set inside onStarted, so a call made after the request but
        // before onStarted passes this check.
        if (reservation != null) {
            Log.i(TAG, "热点已在运行")
            return
        }
        // Below API 26 only a message is emitted; no state flow changes.
        if (!isSupported()) {
            _errorMessage.tryEmit(
                "${Build.VERSION.SDK_INT}）不支持 LocalOnlyHotspot（需 Android 8.0+），" +
                    "请手动开启系统热点"
            )
            return
        }
        try {
            // The result arrives later through this callback, so start() returns before the
            // hotspot exists.
            wifiManager.startLocalOnlyHotspot(object : WifiManager.LocalOnlyHotspotCallback() {
                override fun onStarted(res: WifiManager.LocalOnlyHotspotReservation) {
                    reservation = res
                    _hotspotActive.value = true
                    val cfg = res.wifiConfiguration
                    _ssid.value = cfg?.SSID?.toString()?.trim(*charArrayOf()) ?: ""
                    val activeIp = getActiveHotspotIp()
                    // The interface scan wins; the reflected ipAddress field is read only when the
                    // scan returns an empty string.
                    _gatewayIp.value = activeIp.ifEmpty { getApGatewayIp(cfg) }
                    // Tries the reflected reservation config first, then the public preSharedKey;
                    // an empty value, "**" or any case of "null" counts as no password.
                    _password.value = readReservationPassword(res)
                        ?: cfg?.preSharedKey?.trim(*charArrayOf())?.takeIf { it.isNotEmpty() && it != "**" && !it.equals("null", true) }
                    Log.i(TAG, "${_ssid.value}${_gatewayIp.value}")
                }

                override fun onStopped() {
                    // Clears the running marker so a later start() can issue a new request.
                    reservation = null
                    _hotspotActive.value = false
                    _password.value = null
                    Log.i(TAG, "")
                }

                override fun onFailed(reason: Int) {
                    reservation = null
                    _hotspotActive.value = false
                    // Known failure codes map to fixed texts, and any other code puts the numeric
                    // reason into the message.
                    val msg = when (reason) {
                        WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC ->
                            ""
                        WifiManager.LocalOnlyHotspotCallback.ERROR_INCOMPATIBLE_MODE ->
                            ""
                        WifiManager.LocalOnlyHotspotCallback.ERROR_NO_CHANNEL ->
                            ""
                        WifiManager.LocalOnlyHotspotCallback.ERROR_TETHERING_DISALLOWED ->
                            ""
                        else -> "$reason）。可点「开启热点」选择「手动开启系统热点」"
                    }
                    // tryEmit returns false and drops the message if the buffer is full.
                    _errorMessage.tryEmit(msg)
                    Log.e(TAG, msg)
                }
            }, null)
        } catch (e: SecurityException) {
            _errorMessage.tryEmit("")
            Log.e(TAG, "热点权限不足", e)
        } catch (e: Exception) {
            _errorMessage.tryEmit("热点启动异常: ${e.message}")
            Log.e(TAG, "热点启动异常", e)
        }
    }

    /** 停热点 */
    fun stop() {
        try {
            // Errors from close are swallowed so that the state reset below always runs, even when
            // no reservation was held.
            reservation?.close()
        } catch (_: Exception) {
        }
        reservation = null
        _hotspotActive.value = false
        _password.value = null
        Log.i(TAG, "热点已手动停止")
    }

    // ══════════════════════════════════════════════════
    //  工具：扫描实际网络接口获取热点 IP
    // ══════════════════════════════════════════════════

    /**
     * 扫描所有 UP 状态的网络接口，返回热点侧的 IPv4 地址。
     *
     * @return 热点侧 IP，没找到则返回空字符串
     */
    fun getActiveHotspotIp(): String =
        try {
            // A null enumeration yields an empty string, like the exception path.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            // Three candidates in priority order: a hotspot-range address, the first address
            // ending in .1, and the first other IPv4 address.
            var hotspotIp: String? = null
            var gatewayLikeIp: String? = null
            var mainIp: String? = null
            for (intf in interfaces) {
                if (!intf.isUp || intf.isLoopback) continue
                for (addr in intf.inetAddresses) {
                    if (addr !is Inet4Address || addr.isLoopbackAddress) continue
                    val ip = addr.hostAddress ?: continue
                    when {
                        // 已知热点网关段：直接采用
                        ip.startsWith("") ||
                        ip.startsWith("") -> {
                            hotspotIp = ip
                            // This break only leaves the address loop; the check after the loop
                            // ends the interface scan.
                            break
                        }
                        // 启发式：以 .1 结尾的地址常为热点网关
                        ip.startsWith("") && ip.endsWith(".1") && gatewayLikeIp == null -> {
                            gatewayLikeIp = ip
                        }
                        mainIp == null -> mainIp = ip
                    }
                }
                if (hotspotIp != null) break
            }
            // Falls through the priorities and returns an empty string when no IPv4 non-loopback
            // address is found on an up interface.
            hotspotIp ?: gatewayLikeIp ?: mainIp ?: ""
        } catch (_: Exception) {
            ""
        }

    /**
     * 当前局域网对外可访问的 IP（WiFi/热点/有线）。
     * 热点开启时优先返回 [gatewayIp]；WiFi 客户端则返回 wlan 非网关地址。
     */
    fun getLanAccessIp(): String {
        // While the hotspot is active, the stored gateway is used and a scan runs only if it is
        // empty.
        if (_hotspotActive.value) {
            val gw = gatewayIp.value
            return gw.ifEmpty { getActiveHotspotIp() }
        }
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            var wlanIp: String? = null
            for (intf in interfaces) {
                if (!intf.isUp || intf.isLoopback) continue
                for (addr in intf.inetAddresses) {
                    if (addr !is Inet4Address || addr.isLoopbackAddress) continue
                    val ip = addr.hostAddress ?: continue
                    // Hotspot-range addresses are skipped, and the first remaining address wins,
                    // so interface enumeration order decides the result.
                    val isHotspot = ip.startsWith("") ||
                        ip.startsWith("")
                    if (isHotspot) continue
                    if (wlanIp == null) wlanIp = ip
                }
            }
            // With no other address, or on any exception, the hotspot scan is the fallback.
            wlanIp ?: getActiveHotspotIp()
        } catch (_: Exception) {
            getActiveHotspotIp()
        }
    }

    // ══════════════════════════════════════════════════
    //  WIFI 二维码生成
    //  特殊字符（\ ; , : "）需转义
    // ══════════════════════════════════════════════════

    /**
     * 生成 WIFI 二维码内容。
     * - 开放网络 → `T:nopass`（无密码字段）
     * - 否则附带转义后的密码字段
     */
    @Suppress("FunctionName")
    fun buildWifiQrContent(
        ssid: String,
        password: String?,
        openNetwork: Boolean
    ): String {
        // Only secured networks get a password field; an open network omits it entirely.
        val auth = if (openNetwork) "nopass" else ""
        return buildString {
            append("WIFI:")
            append("T:")
            append(auth)
            append("")
            // escapeWifiField replaces backslashes first so that escapes added later are not
            // doubled: "a;b" becomes "a\;b", whereas escaping backslashes last would turn it into
            // "a\\;b".
            append(escapeWifiField(ssid))
            append(';')
            if (!openNetwork) {
                append("")
                // A null password is written as an empty field.
                append(escapeWifiField(password.orEmpty()))
                append(';')
            }
            // This second semicolon gives the payload its closing ";;".
            append(';')
        }
    }

    /** WIFI 二维码字段转义（\ ; , : "） */
    private fun escapeWifiField(s: String): String =
        s.replace("\\", "\\\\")   // 先转义反斜杠
            .replace(";", "\\;")
            .replace(",", "\\,")
            .replace(":", "\\:")
            .replace("\"", "\\\"")

    // ══════════════════════════════════════════════════
    //  跨版本：读热点密码
    //  1. 临时热点（LocalOnlyHotspot）→ 反射读 reservation 内部
    //  2. 系统热点 → 反射调用 getWifiApConfiguration
    // ══════════════════════════════════════════════════

    @SuppressLint("NewApi")
    private fun readReservationPassword(res: WifiManager.LocalOnlyHotspotReservation): String? =
        try {
            // Reads the hidden mWifiConfiguration field. Any failure, such as a missing field or
            // denied access, returns null, and onStarted then falls back to the public config.
            val field = WifiManager.LocalOnlyHotspotReservation::class.java
                .getDeclaredField("mWifiConfiguration")
            field.isAccessible = true
            val cfg = field.get(res) as? WifiConfiguration
            // Strips surrounding double quotes, so "\"abc\"" becomes abc; empty, "**" and "null"
            // values become null.
            cfg?.preSharedKey?.trim('"')
                .takeIf { !it.isNullOrEmpty() && it != "**" && !it.equals("null", true) }
        } catch (_: Exception) {
            null
        }

    /**
     * 读取当前系统热点是否已开启（用于「开热点」按钮显隐）。
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun isSystemHotspotEnabled(): Boolean =
        try {
            // Calls the hidden getWifiApState; a non-Int result or any reflection error gives
            // false.
            val method = WifiManager::class.java.getMethod("getWifiApState")
            val stateInt = method.invoke(wifiManager) as? Int ?: return false
            stateInt == WIFI_AP_STATE_ENABLED
        } catch (_: Exception) {
            false
        }

    /**
     * 从系统热点配置读取 SSID、密码、网关 IP；读到网关 IP 时同步更新 [gatewayIp]。
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun readSystemHotspotInfo(): Triple<String, String?, String> {
        // A null config gives an empty SSID and a null password, and the IP then comes only from
        // the interface scan.
        val cfg = getSystemHotspotConfig()
        val ssid = cfg?.SSID?.toString()?.trim(*charArrayOf()) ?: ""
        val pwd  = cfg?.preSharedKey?.trim(*charArrayOf())
            ?.takeIf { it.isNotEmpty() && it != "**" && !it.equals("null", true) }
        val actualIp = getActiveHotspotIp()
        val ip = actualIp.ifEmpty { getApGatewayIp(cfg) }

        // Only a non-empty IP overwrites gatewayIp, so a failed lookup keeps the earlier value.
        if (ip.isNotEmpty()) {
            _gatewayIp.value = ip
        }

        // The order is SSID, password, IP, and the IP may be empty.
        return Triple(ssid, pwd, ip)
    }

    /**
     * 将 32 位 int IP 按字节（低位在前）格式化为字符串。
     */
    private fun intToIp(ip: Int) =
        "".format(
            ip and 0xFF, (ip shr 8) and 0xFF,
            (ip shr 16) and 0xFF, (ip shr 24) and 0xFF
        )

    /**
     * 从 WifiConfiguration 的隐藏字段 `ipAddress` 读取 AP 热点网关 IP。
     * 适用于 NetworkInterface 扫描不到 AP 接口的情况。
     */
    private fun getApGatewayIp(cfg: WifiConfiguration?): String {
        if (cfg == null) return ""
        return try {
            val field = WifiConfiguration::class.java.getDeclaredField("ipAddress")
            field.isAccessible = true
            // Zero counts as unset. Otherwise the four bytes go to intToIp low byte first:
            // 0x0100A8C0 gives 192, 168, 0, 1 in that order.
            val ip = field.getInt(cfg)
            if (ip != 0) intToIp(ip) else ""
        } catch (_: Exception) { "" }
    }

    /** 反射读取系统热点配置，失败返回 null */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    private fun getSystemHotspotConfig(): WifiConfiguration? =
        try {
            // Calls the hidden getWifiApConfiguration; any failure or non-WifiConfiguration result
            // gives null.
            val m = WifiManager::class.java.getMethod("getWifiApConfiguration")
            m.invoke(wifiManager) as? WifiConfiguration
        } catch (_: Exception) {
            null
        }

    /** 读系统热点密码，可能为 null */
    fun getHotspotPassword(): String? {
        val cfg = getSystemHotspotConfig() ?: return null
        // Uses the same filter as the other readers but trims quotes, so "\"**\"" also becomes
        // null.
        return cfg.preSharedKey?.trim('"')
            .let { if (it.isNullOrEmpty() || it == "**" || it.equals("null", true)) null else it }
    }

    companion object {
        private const val TAG = "ApHotspotManager"
        /** Android WifiManager.WIFI_AP_STATE_ENABLED（反射隐藏常量，13） */
        private const val WIFI_AP_STATE_ENABLED: Int = 13

        /**
         * Volatile so that the unlocked read in getInstance sees a fully built instance.
         */
        @Volatile
        private var instance: ApHotspotManager? = null

        /** 获取热点单例。 */
        fun getInstance(context: Context): ApHotspotManager {
            // Double-checked locking: the fast path skips the lock once an instance exists, and
            // the re-read inside the lock stops two racing threads from each creating one.
            val cached = instance
            if (cached != null) return cached
            synchronized(this) {
                val again = instance
                if (again != null) return again
                val created = ApHotspotManager(context.applicationContext)
                instance = created
                return created
            }
        }
    }
}
