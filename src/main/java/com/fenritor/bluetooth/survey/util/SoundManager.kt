/*
 * Turns distances and fix status into beeps from one shared ToneGenerator and short vibrations.
 * triggerGradedFeedback maps a distance to a FeedbackLevel and compares it with the stored level.
 * On a change it plays at once; otherwise it waits out that level's interval before
 * playLevelFeedback fires again. Until init stores the application context, playCollectBeep,
 * playFixBeep and playOffsetBeep return silently and vibrate does nothing. Every beep goes through
 * playBeep, whose isPlaying flag lets one tone start at a time until the main-thread handler
 * clears it.
 */
package com.fenritor.bluetooth.survey.util

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 声音/振动反馈管理器
 *
 * 档位反馈：
 *   - ≥1m     远距，静默
 *   - 0.2~1m  接近中，每1.5秒提示
 *   - 5~20cm  近距，每0.8秒提示
 *   - 2~5cm   临界，连续短蜂鸣+振动
 *   - <2cm    到位，长蜂鸣+强振动
 *
 * 档位变化时立即触发反馈，不等待间隔
 */
object SoundManager {

    private const val PREFS_NAME = "rtk_settings"
    private const val KEY_SOUND_COLLECT = "sound_collect_tip"
    private const val KEY_SOUND_FIX = "sound_fix_tip"
    private const val KEY_SOUND_OFFSET = "sound_offset_tip"

    /** 阈值：默认0.02米 */
    const val ARRIVE_THRESHOLD = 0.02

    /**
     * Assigned in the object's init block on first access; release frees it and nothing creates a
     * new one.
     */
    private lateinit var toneGenerator: ToneGenerator
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True from the moment a tone starts until the delayed reset posted by playBeep runs.
     */
    private val isPlaying = AtomicBoolean(false)
    /**
     * Throttle timestamp for playOffsetBeep only.
     */
    private var lastOffsetBeepTime = 0L
    /**
     * Previous fix state, so playFixBeep sounds only on the change from not fixed to fixed.
     */
    private var wasFixed = false
    /**
     * Cooldown timestamp for triggerArriveFeedback, kept apart from the graded-feedback state.
     */
    private var lastArriveTime = 0L
    private const val ARRIVE_COOLDOWN_MS = 3000L

    // ─── 档位反馈状态 ───
    private var currentFeedbackLevel = FeedbackLevel.FAR
    /**
     * Zero after resetGradedFeedback, so the first same-level interval check always passes.
     */
    private var lastGradedFeedbackTime = 0L
    private var appContext: Context? = null

    private var vibrator: Vibrator? = null

    /** 档位反馈级别 */
    enum class FeedbackLevel(val level: Int, val label: String) {
        FAR(0, "远距"),
        APPROACHING(1, "接近"),
        NEAR(2, "近距"),
        CRITICAL(3, "临界"),
        ARRIVED(4, "到位")
    }

    /** 各档位播报间隔(ms) */
    private val levelIntervalMs = mapOf(
        FeedbackLevel.FAR to Long.MAX_VALUE,      // 不播
        FeedbackLevel.APPROACHING to 1500L,        // 1.5秒
        FeedbackLevel.NEAR to 800L,                // 0.8秒
        FeedbackLevel.CRITICAL to 400L,            // 0.4秒
        FeedbackLevel.ARRIVED to 3000L             // 3秒冷却
    )

    /** 初始化 ToneGenerator */
    init {
        // Volume 80 on ToneGenerator's 0 to 100 scale.
        toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    }

    fun init(context: Context) {
        appContext = context.applicationContext
        // If any lookup throws or returns nothing, vibrator stays null and vibrate becomes a
        // no-op.
        vibrator = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vm?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        } catch (e: Exception) { null }
    }

    private fun getAppPrefs(): android.content.SharedPreferences? =
        appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ═══════ 档位反馈 ═══════

    /**
     * 触发档位反馈
     * @param distanceMeters 距离（米）
     */
    fun triggerGradedFeedback(distanceMeters: Double): FeedbackLevel {
        // 确定当前档位
        val newLevel = when {
            // Upper bounds are exclusive, checked from the smallest up: 0.03 fails < 0.02 and
            // passes < 0.05, giving CRITICAL; exactly 0.05 gives NEAR.
            distanceMeters < 0.02 -> FeedbackLevel.ARRIVED    // <2cm 到位
            distanceMeters < 0.05 -> FeedbackLevel.CRITICAL   // 2~5cm 临界
            distanceMeters < 0.20 -> FeedbackLevel.NEAR       // 5~20cm 近距
            distanceMeters < 1.00 -> FeedbackLevel.APPROACHING // 0.2~1m 接近
            else -> FeedbackLevel.FAR                          // ≥1m 远距
        }

        val now = System.currentTimeMillis()
        val levelChanged = (newLevel != currentFeedbackLevel)

        // 远距时静默，不播报
        if (newLevel == FeedbackLevel.FAR) {
            // The timestamp is left alone, but the level is reset, so moving closer again counts
            // as a change and plays at once.
            currentFeedbackLevel = FeedbackLevel.FAR
            return FeedbackLevel.FAR
        }

        // 档位变化时立即播报（不等待间隔）
        if (levelChanged) {
            // The level change and the timestamp are stored before playing, so the next call
            // measures its interval from this moment.
            currentFeedbackLevel = newLevel
            lastGradedFeedbackTime = now
            playLevelFeedback(newLevel)
            return newLevel
        }

        // 同档内按间隔播报
        val interval = levelIntervalMs[newLevel] ?: Long.MAX_VALUE
        // For NEAR last played at t=1000, a call at t=1700 is skipped (700 < 800) and one at
        // t=1800 plays.
        if (now - lastGradedFeedbackTime >= interval) {
            lastGradedFeedbackTime = now
            playLevelFeedback(newLevel)
        }

        return newLevel
    }

    /** 播放对应档位的反馈 */
    private fun playLevelFeedback(level: FeedbackLevel) {
        // FAR reaches the silent else branch; triggerGradedFeedback never passes it because of its
        // early return.
        when (level) {
            FeedbackLevel.APPROACHING -> {
                // 短蜂鸣
                playBeep(24, 80)
            }
            FeedbackLevel.NEAR -> {
                // 双短蜂鸣
                playBeep(56, 80)
                // Follow-up beeps are posted to the main handler; they still pass through playBeep
                // and are dropped if isPlaying is set when they run.
                handler.postDelayed({ playBeep(56, 80) }, 120)
            }
            FeedbackLevel.CRITICAL -> {
                // 连续三短蜂鸣 + 振动
                playBeep(56, 70)
                handler.postDelayed({ playBeep(56, 70) }, 100)
                handler.postDelayed({ playBeep(56, 70) }, 200)
                vibrate(60)
            }
            FeedbackLevel.ARRIVED -> {
                // 长蜂鸣 + 强振动
                playBeep(53, 300)
                vibrate(250)
            }
            else -> {}
        }
    }

    /** 重置档位反馈 */
    fun resetGradedFeedback() {
        currentFeedbackLevel = FeedbackLevel.FAR
        lastGradedFeedbackTime = 0L
    }

    /**
     * 简单蜂鸣
     * @param tone ToneGenerator 音调常量
     * @param durationMs 持续时间(ms)
     */
    fun playBeep(tone: Int = 24, durationMs: Int = 150) {
        // A request made while the flag is set is dropped, not queued.
        if (isPlaying.compareAndSet(false, true)) {
            try {
                // Errors from startTone are swallowed, and the flag reset below is still posted.
                toneGenerator.startTone(tone, durationMs)
            } catch (_: Exception) {
            }
            // 自动重置标志
            handler.postDelayed({ isPlaying.set(false) }, durationMs.toLong() + 50)
        }
    }

    fun playCollectBeep() {
        // Returns silently before init; the collect tip defaults to on.
        val prefs = getAppPrefs() ?: return
        if (!prefs.getBoolean(KEY_SOUND_COLLECT, true)) return
        playBeep(24, 100)
        handler.postDelayed({ playBeep(24, 100) }, 200)
    }

    fun playFixBeep(isFixed: Boolean) {
        val prefs = getAppPrefs() ?: return
        if (!prefs.getBoolean(KEY_SOUND_FIX, true)) return
        // While the fix tip is off, the early return skips updating wasFixed.
        if (isFixed && !wasFixed) {
            playBeep(53, 300)
        }
        wasFixed = isFixed
    }

    fun playOffsetBeep(distanceMeters: Double, thresholdMeters: Double = ARRIVE_THRESHOLD) {
        val prefs = getAppPrefs() ?: return
        // The offset tip defaults to off, unlike the collect and fix tips.
        if (!prefs.getBoolean(KEY_SOUND_OFFSET, false)) return
        if (distanceMeters <= thresholdMeters) {
            val now = System.currentTimeMillis()
            // At most one beep per strictly more than 1000 ms while inside the threshold.
            if (now - lastOffsetBeepTime > 1000) {
                lastOffsetBeepTime = now
                playBeep(56, 200)
            }
        }
    }

    // ─── 到位提示（阈值可由外部传入） ───

    fun triggerArriveFeedback(distanceMeters: Double, thresholdMeters: Double = ARRIVE_THRESHOLD): Boolean {
        // ≤阈值 = 到位
        if (distanceMeters > thresholdMeters) return false
        val now = System.currentTimeMillis()
        // With the last arrival at t=0, calls before t=3000 return false; at t=3000 it fires
        // again.
        if (now - lastArriveTime < ARRIVE_COOLDOWN_MS) return false
        lastArriveTime = now
        // 直接播放到位蜂鸣，不依赖档位变化检测
        playBeep(56, 200)
        handler.postDelayed({ playBeep(56, 150) }, 250)
        vibrate(200)
        return true
    }

    /**
     * No preference check, so the alarm always tries to sound.
     */
    fun triggerCrossLineAlarm() {
        playBeep(56, 150)
        handler.postDelayed({ playBeep(56, 150) }, 200)
        handler.postDelayed({ playBeep(56, 250) }, 400)
        vibrate(500)
    }

    fun vibrate(durationMs: Long = 200) {
        val v = vibrator ?: return
        try {
            // VibrationEffect is used from API 26; older releases take the deprecated duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                v.vibrate(durationMs)
            }
        } catch (_: Exception) {}
    }

    fun playErrorBeep() {
        playBeep(39, 300)
    }

    fun release() {
        toneGenerator.release()
    }
}
