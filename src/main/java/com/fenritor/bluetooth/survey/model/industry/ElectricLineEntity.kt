package com.fenritor.bluetooth.survey.model.industry

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 电力线（如 10kV 线）— 一条线路包含多基电力塔
 */
@Entity(tableName = "industry_electric_lines", indices = [Index("name")])
data class ElectricLineEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "新建电力线",
    val startNorth: Double = 0.0,    // 起点北坐标
    val startEast: Double = 0.0,     // 起点东坐标
    val endNorth: Double = 0.0,      // 终点北坐标
    val endEast: Double = 0.0,       // 终点东坐标
    val spanLength: Double = 100.0,  // 线路设计档距 (米)
    val tensionSectionCount: Int = 1, // 张力段内分段数量
    val voltageLevel: Double = 10.0, // 电压等级 (kV)
    val wireType: String = "LGJ-240", // 导线型号
    val projectId: String = "",      // 所属项目 ID
    val createTime: Long = System.currentTimeMillis(),
    val remark: String = ""
)
