package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 断面/边坡实测记录
 *
 * roadId → 关联线路
 * projectId → 所属工程
 * type → 记录类型，默认 "cross"（横断面点）
 * sessionKey → 会话标识
 * chainage=里程，offset=偏距，fillCut=填挖量
 * designElevation → 设计高程
 * surveyedElevation → 测量高程
 * pointName → 测点名称
 * north/east → 测点坐标
 */
@Entity(tableName = "section_survey_records", indices = [Index("roadId", "chainage", "offset"), Index("projectId"), Index("type", "sessionKey")])
data class SectionSurveyRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val projectId: String = "默认工程",
    val type: String = "cross",   // cross=横断面
    val sessionKey: String = "",  // 会话标识
    val chainage: Double = 0.0,   // 里程（桩号）
    val offset: Double = 0.0,     // 偏距
    val designElevation: Double = 0.0,  // 设计高程
    val surveyedElevation: Double = 0.0, // 测量高程
    val fillCut: Double = 0.0,    // 填挖量
    val north: Double = 0.0,
    val east: Double = 0.0,
    val pointName: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val remark: String = ""
)
