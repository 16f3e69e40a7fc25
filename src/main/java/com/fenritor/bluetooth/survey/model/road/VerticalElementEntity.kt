package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 纵断面元素
 */
@Entity(tableName = "road_vertical_elements", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("chainage")])
data class VerticalElementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val roadId: Long = 0,

    /** 序号 */
    val seq: Int = 1,

    /** 桩号 */
    val chainage: Double = 0.0,

    /** 设计高程 (m) */
    val elevation: Double = 0.0,

    /** 竖曲线半径 (m) */
    val radius: Double = 0.0,

    /** 前坡度 */
    val grade1: Double = 0.0,

    /** 后坡度 */
    val grade2: Double = 0.0
)
