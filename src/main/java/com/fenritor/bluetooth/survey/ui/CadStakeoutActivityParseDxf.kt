package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.cad.DxfDocument
import com.fenritor.bluetooth.survey.cad.DxfParser

/**
 * Delegates DXF text parsing to DxfParser; unlike the DAO helpers here, it does not suspend.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun CadStakeoutActivity.parseDxf(content: String): DxfDocument = DxfParser.parse(content)
