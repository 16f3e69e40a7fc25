/*
 * Hands DXF text to DxfParser.parse and returns its document unchanged.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.cad.DxfDocument
import com.fenritor.bluetooth.survey.cad.DxfParser

internal fun ProjectFragment.parseDxf(content: String): DxfDocument {
    return DxfParser.parse(content)
}
