package com.fenritor.bluetooth.survey.model.industry

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 铁路线路实体
 */
@Entity(tableName = "industry_railway_lines", indices = [Index("name")])
data class RailwayLineEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "新建铁路线",
    val startChainage: Double = 0.0,
    val startNorth: Double = 0.0,
    val startEast: Double = 0.0,
    val startAzimuth: Double = 0.0,
    val startElevation: Double = 0.0,
    val spiralModel: String = "cubic_parabola",
    /** 轨距（米），标准轨距 1.435m */
    val gauge: Double = 1.435,
    /** 设计行车速度（km/h） */
    val designSpeed: Double = 200.0,
    val projectId: String = "",
    val createTime: Long = System.currentTimeMillis(),
    val remark: String = ""
)
