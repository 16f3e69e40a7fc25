/*
 * Reads the full text at a content URI and returns null when no stream opens; use closes the
 * reader even if reading throws.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.net.Uri

import kotlin.io.readText

internal fun ProjectFragment.readRestoreContent(uri: Uri): String? {
    return requireContext().contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
}
