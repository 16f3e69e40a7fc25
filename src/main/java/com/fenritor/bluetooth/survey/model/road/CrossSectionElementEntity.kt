package com.fenritor.bluetooth.survey.model.road

/**
 * No-argument construction gives a zero-width center lane with seq 1.
 */
data class CrossSectionElementEntity(
    val id: Long = 0,
    val templateId: Long = 0,
    val seq: Int = 1,
    val elementType: String = "lane",
    val side: String = "center",
    val width: Double = 0.0,
    val slopePercent: Double = 0.0,
    val elevationDelta: Double = 0.0
)
