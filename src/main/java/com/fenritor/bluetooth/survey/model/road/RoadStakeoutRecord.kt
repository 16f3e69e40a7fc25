package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 道路放样记录，通过 roadId 关联道路设计。
 * 放样模式默认为 "center_line"（中线放样）。
 */
@Entity(tableName = "road_stakeout_records", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("chainage"), Index("timestamp"), Index("projectId")])
data class RoadStakeoutRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,                             // 关联道路设计ID
    val projectId: String = "",                       // 所属项目
    val chainage: Double = 0.0,                       // 里程桩号
    val offset: Double = 0.0,                         // 偏距
    val surveyedNorth: Double = 0.0,                  // 放样点北坐标
    val surveyedEast: Double = 0.0,                   // 放样点东坐标
    val surveyedHeight: Double = 0.0,                 // 放样点高程
    val designNorth: Double = 0.0,                    // 设计点北坐标
    val designEast: Double = 0.0,                     // 设计点东坐标
    val designHeight: Double = 0.0,                   // 设计点高程
    val chainageError: Double = 0.0,                  // 纵向误差
    val offsetError: Double = 0.0,                    // 横向误差
    val fillCutHeight: Double = 0.0,                  // 填挖高
    val horizontalError: Double = 0.0,                // 平面误差
    val segmentType: String = "",                     // 线型名称
    val stakeoutMode: String = "center_line",         // 放样模式
    val pointName: String = "",                       // 点名
    val code: String = "",                            // 编码
    val timestamp: Long = System.currentTimeMillis(),
    val remark: String = ""
)
