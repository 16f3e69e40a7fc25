package com.fenritor.bluetooth.survey.model.industry

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// 水利工程断面数据
@Entity(tableName = "industry_hydro_sections", indices = [Index("name"), Index("riverName")])
data class HydroSectionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "断面1",
    val riverName: String = "",           // 河道名称
    val chainage: Double = 0.0,           // 桩号（米）
    val startNorth: Double = 0.0,         // 左岸坐标
    val startEast: Double = 0.0,
    val endNorth: Double = 0.0,           // 右岸坐标
    val endEast: Double = 0.0,
    val designWaterLevel: Double = 0.0,   // 设计水位（米）
    val designBedElevation: Double = 0.0, // 设计河底高程
    val bedWidth: Double = 10.0,          // 河底宽（米）
    val bankSlopeRatio: Double = 1.5,     // 边坡系数
    val surveyedPointsJson: String = "[]", // 实测断面点 JSON
    val projectId: String = "",
    val surveyTime: Long = System.currentTimeMillis(),
    val remark: String = ""
)
