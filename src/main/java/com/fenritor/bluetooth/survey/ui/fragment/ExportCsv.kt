/*
 * Exports the survey points that loadCsvPoints returns as a CSV file in an export folder under the
 * app's external files directory, and reports the outcome with a toast. Loading and writing run on
 * the IO dispatcher, while the toasts run back in the caller's context.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProjectFragment.exportCsv(context: Context) {
        try {
            val points = withContext(Dispatchers.IO) { loadCsvPoints() }
            // With no points, the method toasts and returns before any folder or file is made.
            if (points.isEmpty()) {
                Toast.makeText(context, "没有可导出的数据", Toast.LENGTH_SHORT).show()
                return
            }
            val exportDir = File(context.getExternalFilesDir(null), "export")
            exportDir.mkdirs()
            val fileName = "survey_${dateFormat.format(Date())}.csv"
            val file = File(exportDir, fileName)
            withContext(Dispatchers.IO) { writeCsv(file, points) }
            Toast.makeText(context, "CSV已导出: ${file.absolutePath}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(context, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
