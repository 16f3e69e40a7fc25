/*
 * Speaks short Chinese status phrases through the platform TextToSpeech engine. init must run
 * first: it stores the application context and creates the engine. Until the engine's asynchronous
 * callback marks it ready, play returns silently; play is also silent while the preference switch
 * is off. The switch defaults to on and turning it off stops current speech. reset only drops
 * queued and playing speech and leaves the engine and its readiness as they are.
 */
package com.fenritor.bluetooth.util

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 状态语音提示：蓝牙连接、卫星锁定、固定/浮点解、差分与 CORS 状态、工作模式。
 * 用 TextToSpeech 朗读每个提示的文字；开关保存在设置中（菜单"语音播报"）。
 */
object VoiceManager {

    private const val PREFS_NAME = "rtk_settings"
    private const val KEY_VOICE_ENABLED = "voice_tip_enabled"

    enum class Clip(val text: String) {
        SAT_LOCKED("卫星已锁定"),
        RTK_FIXED("固定解"),
        RTK_FLOAT("浮点解"),
        CORS_OFFLINE("差分已断开"),
        BT_CONNECTED("蓝牙已连接"),
        DIFF_RECEIVED("已收到差分数据"),
        NTRIP_LOGIN_OK("CORS登录成功"),
        MODE_BASE("基准站模式"),
        MODE_ROVER("移动站模式")
    }

    private var tts: TextToSpeech? = null
    private val isReady = AtomicBoolean(false)
    private var appContext: Context? = null

    /** 初始化 */
    fun init(context: Context) {
        // A second call is ignored, so the first context and engine stay in use.
        if (tts != null) return
        appContext = context.applicationContext
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // If Chinese data is missing or unsupported, the device default locale is tried
                // instead; the engine is marked ready either way.
                val result = tts?.setLanguage(Locale.CHINESE)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts?.setLanguage(Locale.getDefault())
                }
                isReady.set(true)
            } else {
                Log.e("VoiceManager", "TTS 初始化失败: $status")
                isReady.set(false)
            }
        }
    }

    fun isEnabled(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_VOICE_ENABLED, true)

    fun setEnabled(ctx: Context, enabled: Boolean) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_VOICE_ENABLED, enabled).apply()
        if (!enabled) tts?.stop()
    }

    /** 播放一条提示（加入队列，不打断正在播放的提示） */
    fun play(clip: Clip) {
        val ctx = appContext ?: return
        if (!isEnabled(ctx) || !isReady.get()) return
        // QUEUE_ADD appends after any speech in progress; the utterance id comes from the enum
        // name, e.g. voice_RTK_FIXED.
        tts?.speak(clip.text, TextToSpeech.QUEUE_ADD, null, "voice_${clip.name}")
    }

    /** 断开连接时清空尚未播放的提示 */
    fun reset() {
        tts?.stop()
    }
}
