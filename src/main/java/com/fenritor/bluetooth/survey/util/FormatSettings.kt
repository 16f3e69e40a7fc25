/*
 * Turns raw survey numbers (coordinates, elevations, distances, chainages, areas and angles) into
 * display strings. Decimal places, units and flags are read from the "rtk_settings"
 * SharedPreferences on every call, so a changed setting takes effect on the next call and nothing
 * is cached here. Each format function returns "--" for NaN and then fetches its precision.
 * Distance and area first go through the matching convert function, so the value and its unit
 * label come out together. The same store also supplies display switches, target-height correction
 * and chainage snapping.
 */
package com.fenritor.bluetooth.survey.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 格式化设置管理器 — 统一管理所有数值的显示精度和单位。
 * 所有 UI 显示数值的地方都应通过此类格式化，不要直接用 String.format。
 *
 * 使用方式：
 *   FormatSettings.formatCoord(this, x)      → 坐标格式化（用 dec_coord 精度）
 *   FormatSettings.formatElev(this, h)        → 高程格式化（用 dec_elev 精度）
 *   FormatSettings.formatDist(this, dist)     → 距离格式化（用 dec_dist 精度 + 单位转换）
 *   FormatSettings.formatChainage(this, ch)   → 桩号格式化（用 dec_chainage 精度）
 *   FormatSettings.formatArea(this, area)     → 面积格式化（用 dec_area 精度 + 单位转换）
 */
object FormatSettings {
    /**
     * ShortcutManager opens this same file name, so both objects read and write one preferences
     * store.
     */
    private const val PREFS_NAME = "rtk_settings"

    // ===== 设置键 =====
    const val KEY_APPLY_TARGET_HEIGHT = "apply_target_height"
    /**
     * The getters below pass these key strings as literals instead of using the constants, so
     * renaming a key means changing both places.
     */
    const val KEY_DEC_AREA = "dec_area"
    const val KEY_DEC_CHAINAGE = "dec_chainage"
    const val KEY_DEC_COORD = "dec_coord"
    const val KEY_DEC_DIST = "dec_dist"
    const val KEY_DEC_ELEV = "dec_elev"
    const val KEY_POLE_HEIGHT = "pole_height"
    const val KEY_SHOW_ACCURACY = "show_accuracy"
    const val KEY_SHOW_DIFF_AGE = "show_diff_age"
    const val KEY_SHOW_HDOP = "show_hdop"
    const val KEY_SHOW_HEIGHT = "show_height"
    const val KEY_SHOW_PDOP = "show_pdop"
    const val KEY_SHOW_SAT_COUNT = "show_sat_count"
    const val KEY_SNAP_ENABLED = "snap_enabled"
    const val KEY_SNAP_THRESHOLD = "snap_threshold"
    const val KEY_SNAP_TO_CENTER = "snap_to_center"
    const val KEY_SNAP_TO_EDGE = "snap_to_edge"
    const val KEY_SNAP_TO_INTEGER = "snap_to_integer"
    const val KEY_TARGET_HEIGHT = "target_height"
    const val KEY_UNIT_ANGLE = "unit_angle"
    const val KEY_UNIT_AREA = "unit_area"
    const val KEY_UNIT_DIST = "unit_dist"

    // 默认精度
    private const val DEF_DEC_COORD = 4
    private const val DEF_DEC_ELEV = 3
    private const val DEF_DEC_DIST = 3
    private const val DEF_DEC_CHAINAGE = 3
    private const val DEF_DEC_AREA = 2

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS_NAME, 0)

    // ===== 精度读取 =====

    fun getCoordDecimals(ctx: Context): Int = prefs(ctx).getInt("dec_coord", DEF_DEC_COORD)
    fun getElevDecimals(ctx: Context): Int = prefs(ctx).getInt("dec_elev", DEF_DEC_ELEV)
    fun getDistDecimals(ctx: Context): Int = prefs(ctx).getInt("dec_dist", DEF_DEC_DIST)
    fun getChainageDecimals(ctx: Context): Int = prefs(ctx).getInt("dec_chainage", DEF_DEC_CHAINAGE)
    fun getAreaDecimals(ctx: Context): Int = prefs(ctx).getInt("dec_area", DEF_DEC_AREA)

    // ===== 格式化函数 =====

    /** 米制坐标 → "3556478.1234" */
    fun formatCoord(ctx: Context, value: Double): String {
        if (value.isNaN()) return "--"
        // The precision is spliced into the pattern, so a dec_coord of 4 gives "%.4f".
        // String.format uses the default locale, which decides the decimal separator.
        return String.format("%.${getCoordDecimals(ctx)}f", value)
    }

    /** 高程 → "13.904" */
    fun formatElev(ctx: Context, value: Double): String {
        if (value.isNaN()) return "--"
        return String.format("%.${getElevDecimals(ctx)}f", value)
    }

    /** 距离（米）→ "386.397 m" 或 "1267.22 ft" */
    fun formatDist(ctx: Context, valueMeters: Double): String {
        if (valueMeters.isNaN()) return "--"
        val (v, unit) = convertDistance(ctx, valueMeters)
        // The unit is converted before rounding, so 100 m with unit_dist 1 and 3 decimals prints
        // "328.084 ft".
        return String.format("%.${getDistDecimals(ctx)}f %s", v, unit)
    }

    /** 桩号 → "K72+109.010" */
    fun formatChainage(ctx: Context, chainageMeters: Double): String {
        if (chainageMeters.isNaN()) return "--"
        val dec = getChainageDecimals(ctx)
        // Rounding to the chosen decimals before the split keeps the metre part below 1000. For
        // example, 999.9996 with 3 decimals rounds to 1000.0, which gives km 1 and m 0 and prints
        // "K1+0.000" instead of "K0+1000.000".
        val scale = Math.pow(10.0, dec.toDouble())
        val rounded = Math.round(chainageMeters * scale) / scale
        // toInt truncates toward zero, so 72109.01 gives km 72 and m 109.01, printed as
        // "K72+109.010".
        val km = (rounded / 1000.0).toInt()
        val m = rounded - km * 1000.0
        return String.format("K%d+%.${dec}f", km, m)
    }

    /** 面积（m²）→ "1234.56 m²" 或 "1.23 亩" 或 "0.12 公顷" */
    fun formatArea(ctx: Context, areaSqm: Double): String {
        if (areaSqm.isNaN()) return "--"
        val (v, unit) = convertArea(ctx, areaSqm)
        return String.format("%.${getAreaDecimals(ctx)}f %s", v, unit)
    }

    // ===== 单位转换 =====

    /** 距离单位转换：米 → 目标单位 */
    fun convertDistance(ctx: Context, meters: Double): Pair<Double, String> {
        // unit_dist defaults to 0 (metres), and any value other than 1 or 2 also falls back to
        // metres.
        return when (prefs(ctx).getInt("unit_dist", 0)) {
            1 -> meters * 3.28084 to "ft"
            2 -> meters * 3.280833333 to "us-ft"
            else -> meters to "m"
        }
    }

    /** 面积单位转换：m² → 目标单位 */
    fun convertArea(ctx: Context, sqm: Double): Pair<Double, String> {
        // Same fallback as for distance: 0 or an unknown value keeps square metres. For example,
        // 10000 m² becomes 14.99999925 亩 (shown as "15.00") or 1.0 公顷.
        return when (prefs(ctx).getInt("unit_area", 0)) {
            1 -> sqm / 666.6667 to "亩"
            2 -> sqm / 10000.0 to "公顷"
            else -> sqm to "m²"
        }
    }

    // ===== 角度格式 =====

    /** 角度格式化：1=十进制度, 2=弧度, 其他=度分秒 */
    fun formatAngle(ctx: Context, degrees: Double): String {
        if (degrees.isNaN()) return "--"
        // A unit_angle of 1 gives degrees with six decimals and 2 gives radians with eight
        // decimals. The default 0, or any other value, gives degrees-minutes-seconds.
        return when (prefs(ctx).getInt("unit_angle", 0)) {
            1 -> String.format("%.6f°", degrees)
            2 -> String.format("%.8f rad", Math.toRadians(degrees))
            else -> degToDMS(degrees)
        }
    }

    fun degToDMS(degrees: Double): String {
        // The magnitude is converted to seconds and rounded to 0.0001 s before the split, so a
        // value just under a whole minute rolls over instead of printing 60.0000 seconds. For
        // example, -30.5 gives totalSec 109800, d 30, m 30 and s 0.
        val totalSec = Math.round(Math.abs(degrees) * 3600.0 * 10000.0) / 10000.0
        // Requiring totalSec > 0 stops a tiny negative angle that rounds to zero from printing a
        // minus sign.
        val sign = if (degrees < 0 && totalSec > 0) "-" else ""
        val d = (totalSec / 3600).toInt()
        val m = ((totalSec - d * 3600) / 60).toInt()
        val s = totalSec - d * 3600 - m * 60
        // %07.4f pads the seconds to two integer digits, so 5.1234 prints as "05.1234" and -30.5
        // prints as -30°30'00.0000".
        return String.format("%s%d°%02d'%07.4f\"", sign, d, m, s)
    }

    // ===== 信息显示开关 =====

    fun showAccuracy(ctx: Context) = prefs(ctx).getBoolean("show_accuracy", true)
    fun showHdop(ctx: Context) = prefs(ctx).getBoolean("show_hdop", true)
    fun showSatCount(ctx: Context) = prefs(ctx).getBoolean("show_sat_count", true)
    /**
     * PDOP is the only one of these info switches that defaults to off.
     */
    fun showPdop(ctx: Context) = prefs(ctx).getBoolean("show_pdop", false)
    fun showDiffAge(ctx: Context) = prefs(ctx).getBoolean("show_diff_age", true)

    // ===== 高度信息显示开关 =====

    fun showHeight(ctx: Context) = prefs(ctx).getBoolean("show_height", true)

    // ===== 天线高/杆高设置 =====

    /** 目标高度（天线高，米） */
    fun getTargetHeight(ctx: Context): Double = prefs(ctx).getFloat("target_height", 0.0f).toDouble()

    /** 杆高（米）：流动站杆长 */
    fun getPoleHeight(ctx: Context): Double = prefs(ctx).getFloat("pole_height", 2.0f).toDouble()

    /** 是否应用天线高修正 */
    fun isApplyTargetHeight(ctx: Context) = prefs(ctx).getBoolean("apply_target_height", false)

    /** 应用天线高后的高程 = 测量高程 - 目标高度 */
    fun applyTargetHeightCorrection(ctx: Context, surveyedHeight: Double): Double {
        // Only target_height is subtracted, and pole_height plays no part here. With the flag on
        // and target_height 1.8, a surveyed 13.904 becomes 12.104.
        return if (isApplyTargetHeight(ctx)) surveyedHeight - getTargetHeight(ctx) else surveyedHeight
    }

    // ===== 测线吸附设置 =====

    fun isSnapEnabled(ctx: Context) = prefs(ctx).getBoolean("snap_enabled", false)
    fun isSnapToCenter(ctx: Context) = prefs(ctx).getBoolean("snap_to_center", true)
    fun isSnapToEdge(ctx: Context) = prefs(ctx).getBoolean("snap_to_edge", false)
    fun isSnapToInteger(ctx: Context) = prefs(ctx).getBoolean("snap_to_integer", false)
    /**
     * This value and target_height are read with getFloat, so they must be stored as Float. A
     * different stored type makes SharedPreferences throw ClassCastException.
     */
    fun getSnapThreshold(ctx: Context): Double = prefs(ctx).getFloat("snap_threshold", 0.1f).toDouble()

    /** 对桩号应用吸附规则 */
    fun snapChainage(ctx: Context, chainage: Double): Double {
        // snapChainage consults only snap_enabled, which defaults to off, and snap_to_integer.
        if (!isSnapEnabled(ctx)) return chainage
        return if (isSnapToInteger(ctx)) {
            // Math.rint rounds halves to the even neighbour, so 2.5 snaps to 2.0 and 3.5 snaps to
            // 4.0. With integer snapping off, the chainage passes through unchanged.
            Math.rint(chainage)
        } else {
            chainage
        }
    }
}
