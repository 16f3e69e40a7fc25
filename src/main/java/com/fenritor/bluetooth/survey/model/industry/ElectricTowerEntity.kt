package com.fenritor.bluetooth.survey.model.industry

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 电力塔（杆塔） — 属于某条电力线
 */
@Entity(tableName = "industry_electric_towers", foreignKeys = [ForeignKey(entity = ElectricLineEntity::class, parentColumns = ["id"], childColumns = ["lineId"], onDelete = ForeignKey.CASCADE)], indices = [Index("lineId"), Index("seq")])
data class ElectricTowerEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val lineId: Long = 0,            // 所属电力线 ID
    val seq: Int = 1,                // 杆号序号（N1, N2, N3...）
    val name: String = "N1",         // 杆号名称
    val towerType: String = "直线塔", // 杆塔类型
    val north: Double = 0.0,         // 北坐标
    val east: Double = 0.0,          // 东坐标
    val chainage: Double = 0.0,      // 中心线里程
    val angle: Double = 0.0,         // 线路转角角度 (度)
    val isStaked: Boolean = false,   // 是否已埋杆
    val createTime: Long = System.currentTimeMillis(),
    val remark: String = ""          // 备注
)
