/*
 * Builds a CSV export of stakeout lines in memory, with one header and one row per line, then
 * writes it to a URI as UTF-8.
 */
package com.fenritor.bluetooth.survey.ui

import android.net.Uri

import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.ui.fragment.csvField

/** 将 CSV 写入到指定 URI */
internal suspend fun LineManageActivity.writeCsvToUri(lines: List<StakeoutLine>, uri: Uri) {
    val sb = StringBuilder()
    sb.appendLine("名称,起点N,起点E,起点H,终点N,终点E,终点H,长度,方位角")
    for (line in lines) {
        // Only the name goes through csvField; the numbers use their default string form.
        sb.appendLine(
            "${csvField(line.name)},${line.startNorth},${line.startEast},${line.startElevation}," +
            "${line.endNorth},${line.endEast},${line.endElevation}," +
            "${lineLength(line)},${lineAzimuth(line)}"
        )
    }
    // If the stream cannot be opened, nothing is written and no error is raised.
    contentResolver.openOutputStream(uri)?.use { out ->
        out.write(sb.toString().toByteArray(Charsets.UTF_8))
    }
}
