/*
 * Reads a URI's text lines and parses them with parseCassDat or parseCsv; a missing stream or
 * empty text gives an empty list.
 */
package com.fenritor.bluetooth.survey.ui

import android.net.Uri
import com.fenritor.bluetooth.survey.model.SurveyPoint

private fun PointLibraryActivity.readPointsFromUri(uri: Uri, isCassFormat: Boolean): List<SurveyPoint> {
    val inputStream = contentResolver.openInputStream(uri) ?: return emptyList()
    // use closes the stream even on a read error.
    val lines = inputStream.use { it.bufferedReader().readLines() }
    if (lines.isEmpty()) return emptyList()
    return if (isCassFormat) parseCassDat(lines) else parseCsv(lines)
}
