/*
 * Builds a CSV of survey points, writes it to an export folder under the app's external files
 * directory, and reports the result in a toast. exportPointsToCsv reads the stored points from the
 * DAO on the IO dispatcher, chooses which rows to export, and formats each row, using csvField for
 * the text columns.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.Toast

import com.fenritor.bluetooth.survey.model.SurveyPoint

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 按 CSV 规则转义字段：含逗号、引号或换行时加引号并将引号加倍 */
internal fun csvField(value: Any?): String {
    // A null value becomes the text null, since Kotlin's Any?.toString() returns that.
    val s = value.toString()
    // Example: a"b becomes "a""b", and 1,2 becomes "1,2"; text without these characters is
    // returned unchanged.
    return if (s.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
        "\"" + s.replace("\"", "\"\"") + "\""
    } else s
}

/** 导出点位数据（只传入一个点时仅导出该点，否则导出全部） */
internal suspend fun PointSurveyFragment.exportPointsToCsv(
    points: List<SurveyPoint>
) {
    val allPoints = withContext(Dispatchers.IO) { surveyPointDao.getAllList() }
    // A list of exactly one point exports only that point; an empty or longer list exports every
    // stored point.
    val exportPoints = if (points.size == 1) points else allPoints

    val csv = StringBuilder()
    csv.append("点名,编码,纬度,经度,大地高,北坐标,东坐标,正高,坐标系统,精度,定位类型,卫星数,HDOP,备注,时间").append('\n')

    // Each row's millisecond timestamp is formatted in the device's default time zone.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    for (p in exportPoints) {
        csv.append(csvField(p.name)).append(',')
            .append(csvField(p.code)).append(',')
            .append(p.latitude).append(',')
            .append(p.longitude).append(',')
            .append(p.altitude).append(',')
            .append(p.north).append(',')
            .append(p.east).append(',')
            .append(p.elevation).append(',')
            .append(p.coordSystem.displayName).append(',')
            .append(p.accuracy).append(',')
            .append(p.fixType).append(',')
            .append(p.satellites).append(',')
            .append(p.hdop).append(',')
            .append(csvField(p.remark))
            .append(',')
            .append(sdf.format(Date(p.timestamp)))
            .append('\n')
    }

    // Any exception from finding the folder or writing the file ends in a short toast and is not
    // rethrown.
    try {
        val dir = File(requireContext().getExternalFilesDir(null), "export")
        if (!dir.exists()) dir.mkdirs()
        val fileName = "survey_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.csv"
        val file = File(dir, fileName)
        file.writeText(csv.toString(), Charsets.UTF_8)
        Toast.makeText(requireContext(), "已导出: ${file.absolutePath}", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
