/*
 * Returns a URI's whole text, or null when the resolver opens no stream.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.net.Uri

internal fun ProjectFragment.readDxfContent(uri: Uri): String? {
    val stream = requireContext().contentResolver.openInputStream(uri)
    return stream?.bufferedReader()?.use { it.readText() }
}
