package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 放样直线（两点确定的放样路线）
 */
@Entity(tableName = "stakeout_lines")
data class StakeoutLine(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val projectId: String = "默认工程",
    val name: String = "",
    val startNorth: Double = 0.0,
    val startEast: Double = 0.0,
    val endNorth: Double = 0.0,
    val endEast: Double = 0.0,
    val startElevation: Double = 0.0,
    val endElevation: Double = 0.0
)
