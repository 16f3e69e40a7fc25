/*
 * Builds a settings dialog whose widgets start from the TtsManager and ShortcutManager getters. On
 * 保存 it writes every value back into the rtk_settings preferences in one edit. Spoken-content
 * checkboxes map to bits of a mask, and each hardware key gets a spinner over
 * ShortcutManager.ALL_ACTIONS. Cancelling writes nothing.
 */
package com.fenritor.bluetooth.survey.util

import android.content.Context
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout

/**
 * 语音播报与快捷键设置对话框：写入 TtsManager 与 ShortcutManager 读取的 rtk_settings 键。
 * 由点测量与点放样的设置按钮打开。
 */
fun showVoiceKeySettings(ctx: Context) {
    val prefs = ctx.getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)
    val cbTts = CheckBox(ctx).apply { text = "语音播报"; isChecked = TtsManager.isEnabled(ctx) }
    val etInterval = EditText(ctx).apply {
        hint = "播报间隔 (s)"
        inputType = InputType.TYPE_CLASS_NUMBER
        setText(TtsManager.getFrequency(ctx).toString())
    }
    // The stored volume is scaled by 100 to fit the 0–100 bar, e.g. 0.75 becomes progress 75.
    val sbVolume = SeekBar(ctx).apply { max = 100; progress = (TtsManager.getVolume(ctx) * 100).toInt() }
    val mask = TtsManager.getContentMask(ctx)
    val contents = listOf(TtsManager.CONTENT_CHAINAGE to "桩号", TtsManager.CONTENT_OFFSET to "偏距",
        TtsManager.CONTENT_FILLCUT to "填挖", TtsManager.CONTENT_DISTANCE to "间隔距离")
        .map { (bit, name) -> bit to CheckBox(ctx).apply { text = name; isChecked = mask and bit != 0 } }
    val btnTest = Button(ctx).apply { text = "测试播报"; setOnClickListener { TtsManager.speakTest(ctx) } }
    val cbShortcut = CheckBox(ctx).apply { text = "快捷键"; isChecked = ShortcutManager.isEnabled(ctx) }
    val names = ShortcutManager.ALL_ACTIONS.map { ShortcutManager.actionName(it.first) }
    val keys = listOf(
        Triple(ShortcutManager.KEY_VOLUME_UP_ACTION, "音量+键", ShortcutManager.getVolumeUpAction(ctx)),
        Triple(ShortcutManager.KEY_VOLUME_DOWN_ACTION, "音量-键", ShortcutManager.getVolumeDownAction(ctx)),
        Triple(ShortcutManager.KEY_BLUETOOTH_ACTION, "蓝牙/耳机按键", ShortcutManager.getBluetoothAction(ctx))
    ).map { (key, label, action) ->
        Triple(key, TextView(ctx).apply { text = label }, Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, names)
            // An action missing from ALL_ACTIONS gives index -1, which coerceAtLeast turns into
            // the first entry, so the spinner starts on a valid item.
            setSelection(ShortcutManager.ALL_ACTIONS.indexOfFirst { it.first == action }.coerceAtLeast(0))
        })
    }
    val box = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 24, 48, 24)
        // The TextInputLayout takes the field's hint as a label that stays once the field holds text.
        listOf(cbTts, TextInputLayout(ctx).apply { addView(etInterval) }, TextView(ctx).apply { text = "音量" }, sbVolume).forEach { addView(it) }
        contents.forEach { addView(it.second) }
        addView(btnTest)
        addView(cbShortcut)
        keys.forEach { addView(it.second); addView(it.third) }
    }
    AlertDialog.Builder(ctx)
        .setTitle("语音与快捷键")
        .setView(ScrollView(ctx).apply { addView(box) })
        .setPositiveButton("保存") { _, _ ->
            prefs.edit().apply {
                putBoolean(TtsManager.KEY_TTS_ENABLED, cbTts.isChecked)
                // A blank or non-numeric interval keeps the currently stored frequency instead of
                // writing zero.
                putInt(TtsManager.KEY_TTS_FREQUENCY, etInterval.text.toString().toIntOrNull() ?: TtsManager.getFrequency(ctx))
                putInt(TtsManager.KEY_TTS_VOLUME, sbVolume.progress)
                // Summing the checked bits rebuilds the mask, which matches an OR while each
                // constant is a distinct single bit, e.g. bits 1 and 4 give 5.
                putInt(TtsManager.KEY_TTS_CONTENT, contents.filter { it.second.isChecked }.sumOf { it.first })
                putBoolean(ShortcutManager.KEY_SHORTCUT_ENABLED, cbShortcut.isChecked)
                // The spinner position indexes ALL_ACTIONS directly because the adapter's names
                // were mapped from that list in the same order.
                keys.forEach { (key, _, spinner) -> putInt(key, ShortcutManager.ALL_ACTIONS[spinner.selectedItemPosition].first) }
            }.apply()
        }
        .setNegativeButton("取消", null)
        .show()
}
