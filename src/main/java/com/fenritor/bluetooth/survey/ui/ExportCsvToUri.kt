package com.fenritor.bluetooth.survey.ui

import android.net.Uri
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun PointLibraryActivity.exportCsvToUri(points: List<SurveyPoint>, uri: Uri) {
    val header = "点名,编码,N,E,H,精度,定位类型,时间\n"
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val sb = StringBuilder(header)
    for (p in points) {
        sb.append("${p.name},${p.code},${p.north},${p.east},${p.elevation},${p.accuracy},${p.fixType},${sdf.format(Date(p.timestamp))}\n")
    }
    // If the resolver gives no stream, the export stops silently and nothing is written.
    val out = contentResolver.openOutputStream(uri) ?: return
    // The whole file is built in memory first and then written once as UTF-8.
    out.write(sb.toString().toByteArray(Charsets.UTF_8))
    out.close()
}
