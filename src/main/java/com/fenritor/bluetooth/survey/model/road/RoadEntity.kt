package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 道路设计实体。
 * 设计方法默认为 "line_element"。
 */
@Entity(tableName = "roads", indices = [Index("name")])
data class RoadEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "新建道路",
    val startChainage: Double = 0.0,                 // 起始里程桩号
    val endChainage: Double = 1000.0,                 // 结束里程桩号
    val designMethod: String = "line_element",        // 设计方法
    // ===== 起点坐标 =====
    val startNorth: Double = 0.0,                     // 起点北坐标
    val startEast: Double = 0.0,                      // 起点东坐标
    val startAzimuth: Double = 0.0,                   // 起点方位角
    val startElevation: Double = 0.0,                 // 起点高程
    // ===== 通用字段 =====
    val createTime: Long = System.currentTimeMillis(),
    val updateTime: Long = System.currentTimeMillis(),
    val remark: String = ""
)
