package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 加宽元素
 */
@Entity(tableName = "road_widenings", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("startChainage")])
data class WideningEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val roadId: Long = 0,

    /** 序号 */
    val seq: Int = 1,

    /** 起始桩号 */
    val startChainage: Double = 0.0,

    /** 结束桩号 */
    val endChainage: Double = 0.0,

    /** 起始宽 (m) */
    val startWidth: Double = 0.0,

    /** 结束宽 (m) */
    val endWidth: Double = 0.0,

    /** 侧边 (left/right) */
    val side: String = "right"
)
