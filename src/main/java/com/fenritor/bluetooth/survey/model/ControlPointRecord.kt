package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 控制点观测记录
 */
@Entity(tableName = "control_point_records", indices = [Index("projectId"), Index("pointName"), Index("sessionKey")])
data class ControlPointRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val projectId: String = "默认工程",
    val pointName: String = "CP01",
    val sessionKey: String = "",
    val mode: String = "控制点",
    val epochCount: Int = 0,
    val targetEpochCount: Int = 0,
    val sampleIntervalSec: Int = 5,
    val cutoffAngle: Int = 15,

    // ===== 平均坐标 =====
    val meanNorth: Double = 0.0,
    val meanEast: Double = 0.0,
    val meanElevation: Double = 0.0,

    // ===== 平均经纬度 =====
    val meanLatitude: Double = 0.0,
    val meanLongitude: Double = 0.0,

    // ===== 标准差 =====
    val stdNorth: Double = 0.0,
    val stdEast: Double = 0.0,
    val stdElevation: Double = 0.0,
    val stdHorizontal: Double = 0.0,

    // ===== 质量评估 =====
    val maxResidual: Double = 0.0,      // 最大残差

    // ===== 原始数据（历元JSON数组） =====
    val rawEpochsJson: String = "[]",

    // ===== 元数据 =====
    val startTime: Long = System.currentTimeMillis(),
    val endTime: Long = System.currentTimeMillis(),
    val durationSec: Int = 0,
    val remark: String = ""
) {
    /**
     * 历元数据
     */
    data class Epoch(
        val latitude: Double,
        val longitude: Double,
        val altitude: Double,
        val north: Double,
        val east: Double,
        val elevation: Double,
        val fixType: String,
        val satellites: Int,
        val hdop: Double,
        val timestamp: Long
    )
}
