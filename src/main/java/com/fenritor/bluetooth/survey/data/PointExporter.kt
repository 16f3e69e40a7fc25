/*
 * Turns a list of survey points into the text of one of four formats and builds a file name for
 * it. export picks the builder by format. CSV and TXT write a header and then one row per point,
 * CASS DAT writes bare coordinate rows, and JSON hands the whole list to Gson. CSV and TXT share
 * one lazily built date formatter for the point timestamps.
 */
package com.fenritor.bluetooth.survey.data

import com.google.gson.Gson
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.ui.fragment.csvField
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 测点数据导出工具
 * 支持 CSV、文本、CASS DAT、JSON 四种格式导出
 */
object PointExporter {

    /**
     * Created on first use and reused for every row. Times come out in the default locale and time
     * zone.
     */
    private val dateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    /**
     * 导出为指定格式文本
     */
    fun export(points: List<SurveyPoint>, format: DataFormat): String = when (format) {
        DataFormat.CSV -> toCsv(points)
        DataFormat.TXT -> toTxt(points)
        DataFormat.CASS_DAT -> toCassDat(points)
        DataFormat.JSON -> toJson(points)
    }

    /**
     * 导出为 CSV
     * 点名,编码,N,E,H,精度,定位类型,时间
     */
    fun toCsv(points: List<SurveyPoint>): String {
        val sb = StringBuilder()
        // The column order matches the N/E/H layout in PointImporter.parseCsv, which skips this
        // first line as a header.
        sb.appendLine("点名,编码,N,E,H,精度,定位类型,时间")
        points.forEach { p ->
            val time = dateFormat.format(Date(p.timestamp))
            // Name and code are quoted when they hold a comma, quote or line break.
            sb.appendLine("${csvField(p.name)},${csvField(p.code)},${p.north},${p.east},${p.elevation},${p.accuracy},${p.fixType},$time")
        }
        return sb.toString()
    }

    /**
     * 导出为文本
     */
    fun toTxt(points: List<SurveyPoint>): String {
        val sb = StringBuilder()
        // The first token holds letters, so parseTxt recognises this line as a header and drops
        // it.
        sb.appendLine("Name Code N E H Accuracy FixType Time")
        points.forEach { p ->
            val time = dateFormat.format(Date(p.timestamp))
            sb.appendLine("${p.name} ${p.code} ${p.north} ${p.east} ${p.elevation} ${p.accuracy} ${p.fixType} $time")
        }
        return sb.toString()
    }

    /**
     * 导出为 CASS DAT 格式
     * 测点名,,编码,N,E,H
     */
    fun toCassDat(points: List<SurveyPoint>): String {
        val sb = StringBuilder()
        // The empty second column makes parseCassDat take the code from the third column. A point
        // with an empty code gives "name,,,N,E,H", which is read back with an empty code.
        points.forEach { p ->
            sb.appendLine("${p.name},,${p.code},${p.north},${p.east},${p.elevation}")
        }
        return sb.toString()
    }

    /**
     * 导出为 JSON
     */
    fun toJson(points: List<SurveyPoint>): String {
        return Gson().toJson(points)
    }

    /**
     * 生成文件名（含时间戳）
     */
    fun defaultFileName(format: DataFormat, prefix: String = "points"): String {
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return "${prefix}_$ts.${format.ext}"
    }
}
