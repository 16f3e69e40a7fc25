package com.fenritor.bluetooth.survey.model.industry

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// 光伏阵列规划
@Entity(tableName = "industry_pv_arrays", indices = [Index("name")])
data class PhotovoltaicArrayEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "新建光伏阵列",
    val boundaryJson: String = "[]",      // 场地边界点 JSON
    val rowCount: Int = 10,               // 行数（南北方向排数）
    val colCount: Int = 20,               // 列数（东西方向）
    val rowSpacing: Double = 4.0,         // 前后排间距（米）
    val colSpacing: Double = 1.5,         // 左右间距（米）
    val layoutMode: String = "rect",      // 排布模式，默认 rect=矩形排列
    val originNorth: Double = 0.0,
    val originEast: Double = 0.0,
    val azimuth: Double = 0.0,            // 排布方位角
    val tiltAngle: Double = 30.0,         // 固定倾角（度）
    val projectId: String = "",
    val createTime: Long = System.currentTimeMillis(),
    val remark: String = ""
)
