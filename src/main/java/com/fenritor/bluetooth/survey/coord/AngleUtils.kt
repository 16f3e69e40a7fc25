package com.fenritor.bluetooth.survey.coord

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * 角度格式转换：十进制度 ⇄ 度分秒。
 *
 * 数字形式为 DD.MMSS（如 114.3000 = 114°30'00"），带符号形式为 123°26'54" 或 123:26:54。
 */
object AngleUtils {

    /**
     * 十进制度 → DD.MMSS 字符串；secDecimals 为秒的小数位数。
     * The sign is taken off, the value is rounded to whole units of the last second digit and
     * split, so 59.9999" carries into the next minute; e.g. 114.5 gives "114.3000".
     */
    fun decimalToDmsString(deg: Double, secDecimals: Int = 0): String {
        val unit = 10.0.pow(secDecimals)
        val total = (abs(deg) * 3600.0 * unit).roundToLong()
        val perMin = (60 * unit).toLong()
        val d = total / (60 * perMin)
        val m = (total % (60 * perMin)) / perMin
        val s = total % perMin
        val sign = if (deg < 0 && total > 0) "-" else ""
        return "%s%d.%02d%0${2 + secDecimals}d".format(sign, d, m, s)
    }

    /**
     * 度分秒字符串 → 十进制度；带 ° ' " 或 : 的文本按 parseDmsString 读，纯数字按 DD.MMSS 读。
     * Minutes or seconds of 60 or more, or more than 360 degrees, are no DMS angle and give null,
     * so the caller can read the text as a plain number (e.g. a northing in metres).
     */
    fun dmsStringToDecimal(text: String): Double? {
        val s = text.trim()
        if (s.any { it in DMS_MARKS }) return parseDmsString(s)
        if (!Regex("[+-]?\\d+(\\.\\d*)?").matches(s)) return null
        val negative = s.startsWith("-")
        val body = s.trimStart('+', '-')
        val d = body.substringBefore('.').toDouble()
        val frac = body.substringAfter('.', "").padEnd(4, '0')
        val m = frac.substring(0, 2).toDouble()
        val sec = (frac.substring(2, 4) + "." + frac.substring(4)).toDouble()
        if (d > 360.0 || m >= 60.0 || sec >= 60.0) return null
        val value = d + m / 60.0 + sec / 3600.0
        return if (negative) -value else value
    }

    /**
     * 带符号的度分秒文本（123°26'54"、123:26:54、123 26 54、123°30'）→ 十进制度。
     * Degree and minute marks become colons and second marks are dropped, as in
     * PointLibraryActivity.parseDms; spaces also separate parts. One part is degrees, two add
     * minutes, three add seconds.
     * A leading minus applies to the whole angle. Non-numeric parts or more than three give null.
     */
    fun parseDmsString(text: String): Double? {
        val cleaned = text.trim().replace("°", ":").replace("'", ":").replace("’", ":")
            .replace("′", ":").replace("\"", "").replace("”", "").replace("″", "")
        val negative = cleaned.startsWith("-")
        val parts = cleaned.trimStart('+', '-').split(':', ' ').map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.isEmpty() || parts.size > 3) return null
        val values = parts.mapNotNull { it.toDoubleOrNull() }
        if (values.size != parts.size) return null
        val value = values.foldIndexed(0.0) { i, acc, v -> acc + v / 60.0.pow(i) }
        return if (negative) -value else value
    }

    private val DMS_MARKS = setOf('°', '\'', '’', '′', '"', '”', '″', ':')
}
