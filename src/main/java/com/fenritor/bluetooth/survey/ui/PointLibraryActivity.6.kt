package com.fenritor.bluetooth.survey.ui

import android.net.Uri
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointLibraryActivity : AppCompatActivity() {

    val allPoints = mutableListOf<SurveyPoint>()
    private val filteredPoints = mutableListOf<SurveyPoint>()
    val selectedIds = mutableSetOf<Long>()

    /**
     * The launcher has to be registered while the activity is being constructed, which is why this
     * is a property initializer and not set up in a click handler.
     */
    private val importLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) importFileFromUri(uri)
        }

    private fun showBatchSetCodeDialog() {
        if (selectedIds.isEmpty()) {
            Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show()
            return
        }
        val et = EditText(this).apply {
            hint = "请输入新的编码"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        AlertDialog.Builder(this)
            .setTitle("批量修改代码（${selectedIds.size}个点）")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val code = et.text.toString()
                // The code is read before launching, so an empty entry clears the code on every
                // selected point.
                lifecycleScope.launch {
                    // Apply the new code to every selected point, then reload the list
                    withContext(Dispatchers.IO) {
                        val dao = SurveyDatabase.getInstance(this@PointLibraryActivity).surveyPointDao()
                        for (id in selectedIds) {
                            dao.updateCode(id, code)
                        }
                    }
                    refreshPoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showImportFormatDialog() {
        val options = arrayOf("CSV文件", "CASS .dat文件")
        AlertDialog.Builder(this)
            .setTitle("选择导入格式")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> importLauncher.launch(arrayOf("text/csv", "text/plain", "*/*"))
                    // A .dat file has no standard MIME type, so any file can be picked.
                    1 -> importLauncher.launch(arrayOf("*/*"))
                }
            }
            .show()
    }

    private fun importFileFromUri(uri: Uri) {
        val fileName = uri.lastPathSegment ?: uri.toString()
        // The parser is picked by the file-name suffix, not by the option chosen in the format
        // dialog.
        val isCass = fileName.endsWith(".dat", ignoreCase = true)
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    // If the stream can't be opened, the import ends in the "no valid points"
                    // message rather than an error.
                    val lines = contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readLines() }
                        ?: emptyList()
                    if (isCass) parseCassDat(lines) else parseCsv(lines)
                }
                if (result.isEmpty()) {
                    Toast.makeText(this@PointLibraryActivity, "未找到有效的点数据", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(this@PointLibraryActivity).surveyPointDao().insertAll(result)
                }
                Toast.makeText(this@PointLibraryActivity, "成功导入${result.size}个点", Toast.LENGTH_SHORT).show()
                refreshPoints()
            } catch (e: Exception) {
                Toast.makeText(this@PointLibraryActivity, "导入失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun parseCsv(lines: List<String>): List<SurveyPoint> {
        val points = mutableListOf<SurveyPoint>()
        // The first line is always treated as a header. Fewer than two lines yields an empty list.
        if (lines.size < 2) return points
        
        // Detect CSV format: check if first data line looks like lat/lon (small numbers) or N/E (large numbers)
        val firstDataLine = lines[1].trim()
        val firstFields = firstDataLine.split(",")
        var isLatLonFormat = false
        // The format is chosen once, from the first data line only. A file whose first row is
        // blank or has fewer than four fields is read as N/E. Local coordinates that happen to
        // fall within ±90 and ±180 are read as lat/lon.
        if (firstFields.size >= 4) {
            // Check if 3rd field (possible lat) is in range -90 to 90 and 4th field (possible lon) is in range -180 to 180
            try {
                val val3 = firstFields[2].trim().toDouble()
                val val4 = firstFields[3].trim().toDouble()
                // If both values are within typical lat/lon ranges, assume lat/lon format
                isLatLonFormat = val3 in -90.0..90.0 && val4 in -180.0..180.0
            } catch (e: Exception) {
                isLatLonFormat = false
            }
        }
        
        for (i in 1 until lines.size) {
            val line = lines[i].trim()
            if (line.isEmpty()) continue
            val parts = line.split(",")
            // Rows with fewer than five fields are dropped silently. Fields after the fifth are
            // ignored.
            if (parts.size >= 5) {
                // A non-numeric value drops only that row, not the file.
                try {
                    val name = parts[0].trim()
                    val code = parts[1].trim()
                    if (isLatLonFormat) {
                        // Lat/Lon format: name,code,lat,lon,alt
                        val lat = parts[2].trim().toDouble()
                        val lon = parts[3].trim().toDouble()
                        val alt = parts[4].trim().toDouble()
                        // Lat/lon values are also stored in the local fields, so exports and local
                        // views show the raw degrees.
                        points.add(SurveyPoint(
                            name = name, code = code,
                            latitude = lat, longitude = lon, altitude = alt,
                            localNorth = lat, localEast = lon, localHeight = alt,
                            timestamp = System.currentTimeMillis()
                        ))
                    } else {
                        // N/E format: name,code,north,east,height
                        val north = parts[2].trim().toDouble()
                        val east = parts[3].trim().toDouble()
                        val height = parts[4].trim().toDouble()
                        points.add(SurveyPoint(
                            name = name, code = code,
                            localNorth = north, localEast = east, localHeight = height,
                            timestamp = System.currentTimeMillis()
                        ))
                    }
                } catch (e: Exception) { /* skip invalid */ }
            }
        }
        return points
    }

    fun parseCassDat(lines: List<String>): List<SurveyPoint> {
        val points = mutableListOf<SurveyPoint>()
        
        // CASS DAT lines:
        //   6+ fields: name,id,code,north,east,height (empty code falls back to id)
        //   5 fields:  name,code,north,east,height
        for (line in lines) {
            // No header is skipped here. A header line fails the number parse and is dropped like
            // any invalid row.
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue
            val parts = trimmed.split(",")
            try {
                // Lines with fewer than five fields match neither branch and are ignored.
                when {
                    parts.size >= 6 -> {
                        val name = parts[0].trim()
                        val code = parts[2].trim().ifEmpty { parts[1].trim() }
                        val north = parts[3].trim().toDouble()
                        val east = parts[4].trim().toDouble()
                        val height = parts[5].trim().toDouble()
                        points.add(SurveyPoint(
                            name = name, code = code,
                            localNorth = north, localEast = east, localHeight = height,
                            timestamp = System.currentTimeMillis()
                        ))
                    }
                    parts.size == 5 -> {
                        val name = parts[0].trim()
                        val code = parts[1].trim()
                        val north = parts[2].trim().toDouble()
                        val east = parts[3].trim().toDouble()
                        val height = parts[4].trim().toDouble()
                        points.add(SurveyPoint(
                            name = name, code = code,
                            localNorth = north, localEast = east, localHeight = height,
                            timestamp = System.currentTimeMillis()
                        ))
                    }
                }
            } catch (e: Exception) { /* skip invalid */ }
        }
        return points
    }

    private fun getExportPoints(): List<SurveyPoint> {
        // An empty filter result falls back to exporting every point.
        return if (filteredPoints.isNotEmpty()) filteredPoints else allPoints
    }

    private fun exportCsvToUri(uri: Uri, points: List<SurveyPoint>) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    contentResolver.openOutputStream(uri)?.use { out ->
                        OutputStreamWriter(out).use { writer ->
                            writer.write("\uFEFF")
                            writer.write("名称,代码,北坐标,东坐标,高程\n")
                            for (p in points) {
                                // An empty code is exported as the point's name, so the code
                                // column is never blank.
                                writer.write("${p.displayName()},${p.code.ifEmpty { p.name }},${p.localNorth},${p.localEast},${p.localHeight}\n")
                            }
                        }
                    }
                }
                Toast.makeText(this@PointLibraryActivity, "成功导出${points.size}个点", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@PointLibraryActivity, "导出失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun fieldLabel(text: String): TextView = android.widget.TextView(this).apply {
        // These padding values are raw pixels, not dp.
        this.text = text; setPadding(0, 12, 0, 2); setTextColor(getColor(R.color.text_secondary)); textSize = 13f
    }

    /** 将 DMS 格式（如 "26:45:38.84" 或 "26°45'38.84""）转为十进制度 */
    fun parseDms(s: String): Double? {
        // Degree and minute marks become colons, and second marks are dropped, so "26°45'38.84""
        // and "26:45:38.84" both parse to 26 + 45/60 + 38.84/3600 ≈ 26.760789.
        val cleaned = s.trim().replace("°", ":").replace("'", ":")
            .replace("\"", "").replace("’", ":").replace("”", "")
        val parts = cleaned.split(":").map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.isEmpty()) return null
        val values = parts.mapNotNull { it.toDoubleOrNull() }
        // Any part that isn't a number rejects the whole string instead of being skipped.
        if (values.size != parts.size) return null
        // One part is plain degrees, two are degrees and minutes. Four or more parts give null.
        return when (values.size) {
            1 -> values[0]
            2 -> values[0] + values[1] / 60.0
            3 -> values[0] + values[1] / 60.0 + values[2] / 3600.0
            else -> null
        }
    }

}
