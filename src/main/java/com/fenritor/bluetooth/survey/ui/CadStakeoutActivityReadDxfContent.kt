package com.fenritor.bluetooth.survey.ui

import android.net.Uri

// Reads the whole file as UTF-8 text; null when the stream cannot be opened
@Suppress("NOTHING_TO_INLINE")
internal inline fun CadStakeoutActivity.readDxfContent(uri: Uri): String? = contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
