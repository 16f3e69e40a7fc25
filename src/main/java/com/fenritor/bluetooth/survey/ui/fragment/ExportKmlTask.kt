/*
 * Writes the current project's points and areas to a new KML file and reports the result in a
 * toast. exportKmlTask takes the fragment's current project, which is used both as the database
 * key and as the document name. It loads points and areas on the IO dispatcher and stops with a
 * toast if both are empty. Otherwise it picks a file path and calls writeKml. Any exception from
 * loading or writing becomes a failure toast.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.ui.appendAreaPlacemark

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fenritor.bluetooth.survey.ui.escapeXml

/**
 * Writes the current project's points (one Point placemark each) and areas (one Polygon each) to
 * ext-files/export/ as KML. KML holds longitude/latitude only, so lines (N/E only) are not written.
 */
internal suspend fun exportKmlTask(ctx: Context, fragment: ProjectFragment) {
    try {
        val project = fragment.currentProject
        val points = withContext(Dispatchers.IO) { fragment.loadCsvPoints() }
        val areas = withContext(Dispatchers.IO) { fragment.database.areaMeasurementDao().getByProjectId(project) }
        if (points.isEmpty() && areas.isEmpty()) {
            Toast.makeText(ctx, "没有可导出的数据", Toast.LENGTH_SHORT).show()
            return
        }
        val exportDir = File(ctx.getExternalFilesDir(null), "export")
        exportDir.mkdirs()
        // The name carries the export time in the fragment's date format. Two exports with the
        // same formatted time share a file, and the later one replaces the earlier.
        val file = File(exportDir, "survey_${fragment.dateFormat.format(Date())}.kml")
        withContext(Dispatchers.IO) { writeKml(file, project, points, areas) }
        Toast.makeText(ctx, "KML已导出: ${file.absolutePath}", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Builds the whole document in memory, then writes it with writeText, which replaces any file
 * already at that path.
 */
internal fun writeKml(file: File, name: String, points: List<SurveyPoint>, areas: List<AreaMeasurement>) {
    val sb = StringBuilder()
    sb.appendLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
    sb.appendLine("<kml xmlns=\"http://www.opengis.net/kml/2.2\">")
    sb.appendLine("<Document>")
    sb.appendLine("<name>${escapeXml(name)}</name>")
    for (p in points) {
        sb.appendLine("<Placemark>")
        sb.appendLine("<name>${escapeXml(p.name)}</name>")
        sb.appendLine("<description>${escapeXml(p.code)}</description>")
        // KML coordinate tuples are ordered longitude, latitude, altitude.
        sb.appendLine("<Point><coordinates>${p.longitude},${p.latitude},${p.altitude}</coordinates></Point>")
        sb.appendLine("</Placemark>")
    }
    // Area placemarks come after every point placemark and before the closing tags.
    for (area in areas) appendAreaPlacemark(sb, area)
    sb.appendLine("</Document>")
    sb.appendLine("</kml>")
    file.writeText(sb.toString(), Charsets.UTF_8)
}
