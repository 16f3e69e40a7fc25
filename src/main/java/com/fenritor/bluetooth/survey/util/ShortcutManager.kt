/*
 * Maps hardware key codes (volume up, volume down, and media or headset buttons) to numbered
 * in-app actions chosen in the shared "rtk_settings" preferences. The chosen action goes to the
 * single registered listener. A caller passes each key code to handleKeyEvent, which checks the
 * master switch, looks up the action for that key and notifies the listener. actionName and
 * ALL_ACTIONS supply display labels for the action numbers.
 */
package com.fenritor.bluetooth.survey.util

import android.content.Context
import android.view.KeyEvent

/**
 * 快捷键管理器 — 将音量键/蓝牙按键映射到应用内操作。
 * 通过 setListener 注册 ShortcutListener 接收触发的操作。
 */
object ShortcutManager {
    private const val PREFS_NAME = "rtk_settings"

    const val ACTION_NONE = 0
    const val ACTION_COLLECT = 1
    const val ACTION_NEXT_POINT = 2     // 交桩: 下一个桩号
    const val ACTION_PREV_POINT = 3     // 交桩: 上一个桩号
    const val ACTION_SWITCH_MODE = 4    // 切换求解模式
    const val ACTION_TOGGLE_TTS = 5     // 切换播报

    /**
     * These labels repeat those in actionName, so both must change together.
     */
    val ALL_ACTIONS = arrayOf(
        ACTION_NONE to "无",
        ACTION_COLLECT to "采集点",
        ACTION_NEXT_POINT to "下一个点",
        ACTION_PREV_POINT to "上一个点",
        ACTION_SWITCH_MODE to "切换模式",
        ACTION_TOGGLE_TTS to "切换语音"
    )

    // ===== 设置键 =====
    const val KEY_SHORTCUT_ENABLED = "shortcut_enabled"
    const val KEY_VOLUME_UP_ACTION = "volume_up_action"
    const val KEY_VOLUME_DOWN_ACTION = "volume_down_action"
    const val KEY_BLUETOOTH_ACTION = "bluetooth_action"

    interface ShortcutListener {
        fun onShortcutAction(action: Int)
    }

    /**
     * Only one listener is held, and setListener replaces it. The object keeps a strong reference
     * to the listener until it is replaced or set to null.
     */
    private var listener: ShortcutListener? = null

    fun setListener(listener: ShortcutListener?) {
        this@ShortcutManager.listener = listener
    }

    fun isEnabled(ctx: Context): Boolean {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_SHORTCUT_ENABLED, false)
    }

    fun getVolumeUpAction(ctx: Context): Int {
        // Defaults when unset: volume up collects a point, volume down moves to the next point,
        // and the media and headset buttons also collect.
        return ctx.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_VOLUME_UP_ACTION, ACTION_COLLECT)
    }

    fun getVolumeDownAction(ctx: Context): Int {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_VOLUME_DOWN_ACTION, ACTION_NEXT_POINT)
    }

    fun getBluetoothAction(ctx: Context): Int {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_BLUETOOTH_ACTION, ACTION_COLLECT)
    }

    fun handleKeyEvent(ctx: Context, keyCode: Int): Boolean {
        if (!isEnabled(ctx)) return false
        val action = when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> getVolumeUpAction(ctx)
            KeyEvent.KEYCODE_VOLUME_DOWN -> getVolumeDownAction(ctx)
            // Play/pause, headset hook, play and pause all share the one bluetooth_action setting.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_HEADSETHOOK,     // 耳机按键
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> getBluetoothAction(ctx)
            else -> ACTION_NONE
        }
        if (action != ACTION_NONE) {
            listener?.onShortcutAction(action)
        }
        // Returns false when shortcuts are disabled (the default) or the key is unmapped. It
        // returns true for any other stored action, even with no listener registered. Integers
        // outside 0..5 are passed on unchanged.
        return action != ACTION_NONE
    }

    /**
     * Any number outside the defined actions yields "未知".
     */
    fun actionName(action: Int): String {
        return when (action) {
            ACTION_NONE -> "无"
            ACTION_COLLECT -> "采集点"
            ACTION_NEXT_POINT -> "下一个点"
            ACTION_PREV_POINT -> "上一个点"
            ACTION_SWITCH_MODE -> "切换模式"
            ACTION_TOGGLE_TTS -> "切换语音"
            else -> "未知"
        }
    }
}
