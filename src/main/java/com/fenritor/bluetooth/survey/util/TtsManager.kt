/*
 * Speaks stakeout values through one shared TextToSpeech engine. Settings are read from the
 * rtk_settings preferences on every call. init creates the engine once, and the engine callback
 * sets isReady after choosing Chinese or falling back to the default locale. Speech asked for
 * before that callback is skipped rather than queued. speakStakeout throttles by the configured
 * interval and by change in offset; buildSpeakText then joins the parts selected by the content
 * bit mask, and speak sends them at the configured volume, replacing anything still being spoken.
 */
package com.fenritor.bluetooth.survey.util

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * TTS 语音播报管理器
 * 放样模式下断断续续播报所需数值
 * 可在设置中配置：播报内容（桩号/偏距/填挖/间隔距离中任意组合）+ 播报时间间隔
 */
object TtsManager {

    private const val PREFS_NAME = "rtk_settings"
    const val KEY_TTS_ENABLED = "tts_enabled"
    const val KEY_TTS_FREQUENCY = "tts_frequency"   // 播报时间间隔（秒）
    const val KEY_TTS_VOLUME = "tts_volume"          // 音量（0~100）
    const val KEY_TTS_CONTENT = "tts_content"        // 播报内容位掩码

    // 播报内容位（可按位组合：桩号|偏距|填挖|间隔距离 = 1|2|4|8 = 15 全选）
    const val CONTENT_CHAINAGE = 1      // 桩号
    const val CONTENT_OFFSET = 2        // 偏距
    const val CONTENT_FILLCUT = 4       // 填挖
    const val CONTENT_DISTANCE = 8      // 间隔距离
    /**
     * All four bits set: 1 | 2 | 4 | 8 = 15.
     */
    const val CONTENT_ALL = CONTENT_CHAINAGE or CONTENT_OFFSET or CONTENT_FILLCUT or CONTENT_DISTANCE  // 15

    // 上一次播报的偏距
    private var lastSpokenOffset: Double = Double.MAX_VALUE
    /**
     * Time of the last stakeout announcement, shared with no other speak method.
     */
    private var lastSpeakTime = 0L
    private var tts: TextToSpeech? = null
    private val isReady = AtomicBoolean(false)
    private var appContext: Context? = null

    /** 初始化 */
    fun init(context: Context) {
        // A second call keeps the existing engine even if its initialization failed; only release
        // clears it.
        if (tts != null) return
        appContext = context.applicationContext
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = tts?.setLanguage(Locale.CHINESE)
                // Either failure result triggers one retry with the device's default locale, whose
                // result is not checked.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.w("TtsManager", "中文语音包不可用，回退到默认语言")
                    tts?.setLanguage(Locale.getDefault())
                }
                isReady.set(true)
            } else {
                Log.e("TtsManager", "TTS 初始化失败: $status")
                isReady.set(false)
            }
        }
    }

    /** 释放 */
    fun release() {
        tts?.stop()
        tts?.shutdown()
        // Clearing the reference lets a later init build a fresh engine.
        tts = null
        isReady.set(false)
    }

    // ==================== 读取配置 ====================

    fun isEnabled(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_TTS_ENABLED, false)

    /**
     * The interval is in seconds and defaults to 5.
     */
    fun getFrequency(ctx: Context): Int =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_TTS_FREQUENCY, 5)

    /**
     * A stored 80 becomes 0.8, the 0 to 1 range used for the volume parameter.
     */
    fun getVolume(ctx: Context): Float =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_TTS_VOLUME, 80) / 100f

    /**
     * With nothing stored, every content part is spoken.
     */
    fun getContentMask(ctx: Context): Int =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_TTS_CONTENT, CONTENT_ALL)

    // ==================== 播报 ====================

    /**
     * 放样播报（根据设置时间间隔定期播报）
     * @param ctx Context
     * @param chainage 设计桩号
     * @param offset 偏距（左负右正）
     * @param fillCut 填挖高差
     * @param distance 到目标距离
     * @param force 是否强制播报
     */
    fun speakStakeout(ctx: Context, chainage: Double, offset: Double, fillCut: Double, distance: Double,
                      force: Boolean = false) {
        if (!isEnabled(ctx) || !isReady.get()) return

        val now = System.currentTimeMillis()
        // The default 5 gives 5000 ms.
        val intervalMs = getFrequency(ctx) * 1000L

        // 时间判定：未达到播报间隔时不播报（强制播报除外）
        if (!force && now - lastSpeakTime < intervalMs) return

        // 同一点不重复播报：偏距无变化时跳过
        if (!force && kotlin.math.abs(offset - lastSpokenOffset) < 0.01) return

        // Both are updated before the text is built, so even an empty text restarts the throttle.
        lastSpeakTime = now
        lastSpokenOffset = offset

        val text = buildSpeakText(ctx, chainage, offset, fillCut, distance)
        if (text.isNotEmpty()) speak(ctx, text)
    }

    /** 到位播报 */
    fun speakArrived(ctx: Context) {
        if (!isEnabled(ctx) || !isReady.get()) return
        speak(ctx, "已到位")
    }

    /** 采集点播报 */
    fun speakCollected(ctx: Context, pointName: String) {
        if (!isEnabled(ctx) || !isReady.get()) return
        speak(ctx, "已采集 $pointName")
    }

    /** 测试播报 */
    fun speakTest(ctx: Context) {
        // Skips the enabled check; right after a fresh init the engine is usually not ready yet,
        // so speak returns without speaking.
        init(ctx)
        speak(ctx, "语音播报测试")
    }

    // ==================== 内部 ====================

    /**
     * 根据内容位掩码构建播报文本
     */
    private fun buildSpeakText(ctx: Context, chainage: Double, offset: Double, fillCut: Double, distance: Double): String {
        val mask = getContentMask(ctx)
        val parts = mutableListOf<String>()

        // Infix and binds tighter than !=, so each test is (mask and bit) != 0; a mask of 5 speaks
        // chainage and fill/cut only.
        if (mask and CONTENT_CHAINAGE != 0) {
            val chStr = FormatSettings.formatChainage(ctx, chainage)
            parts.add("桩号 $chStr")
        }
        if (mask and CONTENT_OFFSET != 0) {
            val dir = when {
                offset > 0 -> "右"
                offset < 0 -> "左"
                else -> "中"
            }
            // For example, -0.23000000000000043 becomes "左 0.23".
            val offsetStr = "%.2f".format(abs(offset))
            parts.add("偏距 $dir ${offsetStr}米")
        }
        if (mask and CONTENT_FILLCUT != 0) {
            val fc = when {
                fillCut > 0 -> "填"
                fillCut < 0 -> "挖"
                else -> "平"
            }
            // Positive height difference is spoken as fill and negative as cut, with the magnitude
            // to two decimals.
            parts.add("$fc ${"%.2f".format(abs(fillCut))}米")
        }
        if (mask and CONTENT_DISTANCE != 0) {
            val distStr = "%.2f".format(distance)
            parts.add("距离 ${distStr}米")
        }

        // A mask of 0 yields an empty string, which speakStakeout does not speak.
        return parts.joinToString("，")
    }

    private fun speak(ctx: Context, text: String) {
        val engine = tts ?: return
        // The init here returns at once because the engine already exists; only the pending
        // callback can make it ready.
        if (!isReady.get()) {
            // 尚未就绪：尝试初始化，本次不播报
            init(ctx)
            return
        }
        try {
            // 设置语速
            engine.setSpeechRate(1.0f)
            // 设置音量
            val volume = getVolume(ctx)
            val params = android.os.Bundle()
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume)
            // QUEUE_FLUSH drops any queued or playing utterance, so a newer reading replaces an
            // older one.
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, "stakeout_${System.currentTimeMillis()}")
        } catch (e: Exception) {
            Log.e("TtsManager", "播报失败: ${e.message}")
        }
    }
}
