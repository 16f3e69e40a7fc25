/*
 * Exports ProjectFragment's loaded points into one timestamped DXF file under the app's external
 * files directory, reading and writing on the IO dispatcher and reporting by toast.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes the current project's points to ext-files/export/ as DXF (POINT + TEXT per point), as
 * exportCsv does for CSV.
 */
internal suspend fun exportDxfTask(ctx: Context, fragment: ProjectFragment) {
    try {
        val points = withContext(Dispatchers.IO) { fragment.loadDxfPoints() }
        // An empty list ends the export with a toast and no file.
        if (points.isEmpty()) {
            Toast.makeText(ctx, "没有可导出的数据", Toast.LENGTH_SHORT).show()
            return
        }
        val exportDir = File(ctx.getExternalFilesDir(null), "export")
        exportDir.mkdirs()
        val file = File(exportDir, "survey_${fragment.dateFormat.format(Date())}.dxf")
        withContext(Dispatchers.IO) { writeDxf(file, points) }
        Toast.makeText(ctx, "DXF已导出: ${file.absolutePath}", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
