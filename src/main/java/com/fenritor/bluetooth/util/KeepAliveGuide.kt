/*
 * Shows a dialog that asks the user to exempt the app from battery optimisation and allow
 * background running, and decides whether that dialog should appear at start-up.
 * shouldShowOnStartup checks the system exemption and a stored "不再提示" flag. showGuide writes that
 * flag, but only through the neutral button, which it adds only when force is false. Both methods
 * use the rtk_settings preferences file, which VoiceManager also uses.
 */
package com.fenritor.bluetooth.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog

/**
 * 后台保活引导
 * 引导用户将本应用加入电池优化白名单、允许后台运行，避免息屏后蓝牙/差分/定位被系统中断。
 * 启动时：未加入白名单且用户未选"不再提示"时弹出；菜单"保活"随时查看。
 */
object KeepAliveGuide {
    private const val PREFS = "rtk_settings"
    private const val KEY_DONT_SHOW = "keep_alive_guide_dont_show"

    /** 启动时是否需要弹出引导：已忽略电池优化或用户选了"不再提示"则不弹 */
    fun shouldShowOnStartup(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Exemption is checked first, so an exempt app never shows the guide, whatever the flag
        // holds.
        if (pm.isIgnoringBatteryOptimizations(ctx.packageName)) return false
        return !ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DONT_SHOW, false)
    }

    /**
     * 显示保活引导对话框
     * @param force true：用户从菜单主动查看（不提供"不再提示"）；false：启动时自动弹出
     */
    fun showGuide(activity: Activity, force: Boolean) {
        val builder = AlertDialog.Builder(activity)
            .setTitle("后台保活设置")
            .setMessage(
                "为保证息屏和后台时RTK定位、蓝牙收发、网络差分持续运行不被系统中断，请：\n\n" +
                "1. 将本应用设为「不优化电池」（电池优化白名单）\n" +
                "2. 在系统设置中允许本应用「自启动」和「后台运行」\n" +
                "3. 在最近任务中锁定本应用"
            )
            .setPositiveButton("去设置") { _, _ ->
                try {
                    // This opens the system list of optimisation settings rather than a request
                    // for this package alone; any exception raised here falls through to the
                    // app-details page.
                    activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                } catch (e: Exception) {
                    // 部分系统无电池优化列表页，退到应用详情页
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", activity.packageName, null)))
                }
            }
            .setNegativeButton("稍后", null)
        // With force true, only 去设置 and 稍后 appear, so the menu path can never set the flag.
        if (!force) {
            builder.setNeutralButton("不再提示") { _, _ ->
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putBoolean(KEY_DONT_SHOW, true).apply()
            }
        }
        builder.show()
    }
}
