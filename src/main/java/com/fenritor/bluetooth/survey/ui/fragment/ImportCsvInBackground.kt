/*
 * Reads a CSV file from a content URI on the IO dispatcher, turns each usable row into a
 * SurveyPoint for the given project, and bulk-inserts the points on the IO dispatcher. An
 * unreadable or empty file, or one with no usable rows, throws an exception that the single catch
 * reports. Success and failure therefore each end in one long toast.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProjectFragment.importCsvInBackground(project: String, ctx: Context, uri: Uri) {
    try {
        val content = withContext(Dispatchers.IO) {
            readRestoreContent(uri)
        }
        if (content == null) throw Exception("无法读取文件")

        val lines = content.lines().filter { it.isNotBlank() }
        if (lines.isEmpty()) throw Exception("文件为空")

        val parsed = mutableListOf<SurveyPoint>()
        val firstLine = lines[0].split(",")
        val firstCol3 = firstLine.getOrNull(2)?.toDoubleOrNull()
        // Only the first line is checked for a header: it is skipped when its third field is not a
        // number, so "name,code,x,y,h" is dropped while "P1,A,31.2,121.5,4" is kept as data.
        val skipHeader = firstCol3 == null
        val startIdx = if (skipHeader) 1 else 0

        for (i in startIdx until lines.size) {
            val parts = lines[i].split(",").map { it.trim() }
            // A row is dropped when it has fewer than five fields or a non-numeric third or fourth
            // field, while a bad fifth field becomes 0.0.
            if (parts.size < 5) continue

            val name = parts[0]
            val code = parts[1]
            val col1 = parts[2].toDoubleOrNull() ?: continue
            val col2 = parts[3].toDoubleOrNull() ?: continue
            val col3 = parts[4].toDoubleOrNull() ?: 0.0

            // Values outside the latitude/longitude range are taken as plane coordinates (north, east)
            val point = if (col1 > 90 || col1 < -90 || col2 > 180 || col2 < -180) {
                SurveyPoint(
                    projectId = project, name = name, code = code,
                    north = col1, east = col2, elevation = col3,
                    altitude = col3
                )
            } else {
                SurveyPoint(
                    projectId = project, name = name, code = code,
                    elevation = col3,
                    latitude = col1, longitude = col2, altitude = col3
                )
            }
            parsed.add(point)
        }

        // This is thrown when every row was dropped, even if the file had lines.
        if (parsed.isEmpty()) throw Exception("未解析到有效坐标数据")

        withContext(Dispatchers.IO) {
            database.surveyPointDao().insertAll(parsed)
        }

        Toast.makeText(ctx, "CSV导入完成：${parsed.size}个点", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "CSV导入失败: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
