/*
 * Room entity for a measured polygon, holding its SurveyPoint list, area, perimeter and owning
 * project.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The timestamp default is evaluated when the object is constructed, not when it is inserted.
 */
@Entity(tableName = "area_measurements")
data class AreaMeasurement(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val projectId: String = "默认工程",
    val name: String = "",
    val points: List<SurveyPoint> = emptyList(),
    val area: Double = 0.0,
    val perimeter: Double = 0.0,
    val timestamp: Long = System.currentTimeMillis()
)
