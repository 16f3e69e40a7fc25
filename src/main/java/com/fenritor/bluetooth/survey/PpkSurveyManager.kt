/*
 * Runs a PPK session on top of StaticSurveyManager: start, stop and abort go to the wrapped
 * manager, and its recording state is passed straight through. While that manager is RECORDING,
 * each marked point is sent to it and also kept here in a list with its hold time. The hold timer
 * is cleared when a session starts, set by onArrivePoint and set again after each mark. The last
 * marked name is saved in SharedPreferences, and the next suggested name is built from it.
 */
package com.fenritor.bluetooth.survey

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.survey.util.NameFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * PPK 测量管理器
 *
 * 封装 StaticSurveyManager，在录制过程中标记测点并记录静态停留时间。
 */
class PpkSurveyManager(
    private val context: Context,
    private val surveyManager: StaticSurveyManager
) {
    /**
     * These keys live in the private "survey_settings" preferences, which persist across sessions
     * and app restarts.
     */
    companion object {
        private const val TAG = "PpkSurvey"
        private const val PREFS = "survey_settings"
        private const val KEY_LAST_POINT_NAME = "ppk_last_point_name"
        private const val KEY_AUTO_NAME_STEP = "autoNameStep"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ==================== 测点信息 ====================

    data class MarkedPoint(
        val name: String,
        val utcTimeMs: Long,
        val lat: Double,
        val lon: Double,
        val alt: Double,
        val fixTypeName: String,
        val satellitesUsed: Int,
        val pdop: Double,
        val durationSec: Int      // 标记时在该测点的静态停留时间（秒）
    )

    // ==================== 状态 ====================

    private val _markedPoints = MutableStateFlow<List<MarkedPoint>>(emptyList())
    val markedPoints: StateFlow<List<MarkedPoint>> = _markedPoints.asStateFlow()

    /**
     * Wall-clock time of the latest mark, and 0 after a new session starts.
     */
    private val _lastMarkTime = MutableStateFlow(0L)
    val lastMarkTime: StateFlow<Long> = _lastMarkTime.asStateFlow()

    // ==================== 委托状态 ====================

    val state: StateFlow<StaticSurveyManager.StaticSurveyState> get() = surveyManager.state
    /**
     * Each getter reads the wrapped manager's flow on every access, so collectors watch that
     * manager's state directly.
     */
    val startTime: StateFlow<Long> get() = surveyManager.startTime
    val bytesRecorded: StateFlow<Long> get() = surveyManager.bytesRecorded
    val currentFilePath: StateFlow<String?> get() = surveyManager.currentFilePath
    val errorMessage: StateFlow<String?> get() = surveyManager.errorMessage
    val storageFormat: StateFlow<StaticSurveyManager.StorageFormat> get() = surveyManager.storageFormat

    // ==================== 点名获取 ====================

    val nextPointName: String
        get() {
            // When no name has been saved yet, "A001" is the base. The saved step (default 1) is
            // passed to NameFormatter together with that base.
            val lastName = prefs.getString(KEY_LAST_POINT_NAME, "A001") ?: "A001"
            val step = prefs.getInt(KEY_AUTO_NAME_STEP, 1)
            return NameFormatter.getNextName(lastName, step)
        }

    private fun saveLastPointName(name: String) {
        prefs.edit().putString(KEY_LAST_POINT_NAME, name).apply()
    }

    // ==================== 控制 ====================

    private var sessionStartMs: Long = 0L

    /**
     * Local marks and timers are reset only when the wrapped start succeeds. On failure the
     * previous session's list and times stay as they were.
     */
    suspend fun startPpk(
        scope: CoroutineScope,
        format: StaticSurveyManager.StorageFormat = StaticSurveyManager.StorageFormat.BOTH
    ): Boolean {
        val ok = surveyManager.start(scope, format)
        if (ok) {
            sessionStartMs = System.currentTimeMillis()
            lastPointArriveMs = 0L
            _markedPoints.value = emptyList()
            _lastMarkTime.value = 0L
            Log.i(TAG, "PPK 会话已开始")
        }
        return ok
    }

    /**
     * The marked-point list is not cleared here, so it can still be read after stopping.
     */
    suspend fun stopPpk() {
        surveyManager.stop()
        Log.i(TAG, "PPK 会话已停止，共标记 ${_markedPoints.value.size} 个测点")
    }

    /**
     * Unlike stopPpk, this neither logs nor touches the local marks.
     */
    fun abort() {
        surveyManager.abort()
    }

    // ==================== 静态停留时间追踪 ====================

    private var lastPointArriveMs: Long = 0L

    /**
     * 通知新测点已到达（重置静态停留计时器）。
     */
    fun onArrivePoint() {
        lastPointArriveMs = System.currentTimeMillis()
    }

    /**
     * 获取当前测点静态停留秒数，未到达测点时为 0。
     */
    fun currentHoldSec(): Int {
        // Zero means there has been no arrival or mark since the session started. Integer division
        // truncates, so 7900 ms gives 7.
        if (lastPointArriveMs == 0L) return 0
        return ((System.currentTimeMillis() - lastPointArriveMs) / 1000).toInt()
    }

    // ==================== 标记测点 ====================

    /**
     * 标记当前测点。
     * @param name 点名
     * @param position 当前位置
     * @param isStatic 是否为静态标记
     * @param rtcmTimeMs 可选的 RTCM 电文时间戳，为 0 或 null 时回退到位置时间戳，再回退到系统时间
     * @param rtcmSatCount 可选的 RTCM 卫星数，为 0 或 null 时使用位置中的卫星数
     */
    fun markCurrentPoint(
        name: String,
        position: NmeaPosition?,
        isStatic: Boolean = true,
        rtcmTimeMs: Long? = null,
        rtcmSatCount: Int? = null
    ): Boolean {
        // The guards run in order: not recording, blank name, null position. Each returns false
        // before anything is recorded or saved.
        if (surveyManager.state.value != StaticSurveyManager.StaticSurveyState.RECORDING) {
            Log.w(TAG, "PPK 未在记录中，无法标记")
            return false
        }
        if (name.isBlank()) {
            Log.w(TAG, "点名为空")
            return false
        }
        if (position == null) return false

        // 时间戳优先级：RTCM 时间 > 位置时间戳 > 系统时间
        val ts = when {
            rtcmTimeMs != null && rtcmTimeMs > 0L -> rtcmTimeMs
            // For example, an rtcmTimeMs of 0 with a null position timestamp falls through to the
            // system clock.
            position.timestamp != null && position.timestamp!! > 0L -> position.timestamp!!
            else -> System.currentTimeMillis()
        }

        // 卫星数：优先 RTCM-derived，回退 NMEA GGA
        val sats = if (rtcmSatCount != null && rtcmSatCount > 0) rtcmSatCount
        else position.satellitesUsed

        // The hold time is read before the timer is reset below. The saved duration therefore
        // covers the time since the last arrival or mark.
        val current = currentHoldSec()

        // 通知录制管理器打点
        surveyManager.markPoint(
            name, position.latitude, position.longitude,
            position.altitude, position.fixType.displayName,
            sats, position.pdop,
            ts
        )

        // 记录内部测点
        val mp = MarkedPoint(
            name = name,
            utcTimeMs = ts,
            lat = position.latitude,
            lon = position.longitude,
            alt = position.altitude,
            fixTypeName = position.fixType.displayName,
            satellitesUsed = sats,
            pdop = position.pdop,
            durationSec = current
        )
        // A new list is assigned instead of changing the old one, so the StateFlow sees a
        // different value and emits.
        _markedPoints.value = _markedPoints.value + mp
        _lastMarkTime.value = System.currentTimeMillis()

        // This saves the name even when it was typed in by hand, so nextPointName continues from
        // it.
        saveLastPointName(name)

        // 重置静态停留计时器
        lastPointArriveMs = System.currentTimeMillis()

        Log.i(TAG, "测点已标记: $name hold=${current}s")
        return true
    }

    /**
     * Returns null once the hold has reached the minimum for the mode. For example, with isStatic
     * true, 3 s gives the "held 3s, suggest at least 5s" hint, and 5 s gives null.
     */
    fun holdHint(isStatic: Boolean): String? {
        val current = currentHoldSec()
        val minSec = if (isStatic) 5 else 2
        return when {
            // A hold of zero also covers the case of no arrival yet, since currentHoldSec returns
            // 0 then.
            current <= 0 -> "请保持接收机不动，停留${if (isStatic) "5-10" else "2-3"}秒后保存"
            current < minSec -> "已停留 ${current}s，建议至少 ${if (isStatic) 5 else 2}s 再保存（载波多历元降噪，模糊度固定更可靠）"
            else -> null
        }
    }
}
