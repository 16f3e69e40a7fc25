/*
 * Loads a URI's whole text as UTF-8 lines through a buffered reader with an 8 KiB buffer.
 */
package com.fenritor.bluetooth.survey.ui

import android.net.Uri

import java.io.BufferedReader
import java.io.InputStreamReader

/** 读取 URI 中的全部文本行，无法打开时返回空列表 */
internal fun LineManageActivity.readCsvLines(uri: Uri): List<String> {
    // use closes the stream even when reading throws.
    return contentResolver.openInputStream(uri)?.use { input ->
        BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8 * 1024).readLines()
    } ?: emptyList()
}
