/*
 * Room row describing a road alignment: a start chainage plus lists of horizontal and vertical
 * curves.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign the key on insert.
 */
@Entity(tableName = "road_data")
data class RoadData(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val projectId: String = "默认工程",
    val name: String = "",
    val startChainage: Double = 0.0,
    val horizontalCurves: List<HorizontalCurve> = emptyList(),
    val verticalCurves: List<VerticalCurve> = emptyList()
)
