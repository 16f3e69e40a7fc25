package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** 超高段实体 */
@Entity(tableName = "road_super_elevations", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("startChainage")])
data class SuperElevationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val startChainage: Double = 0.0,
    val endChainage: Double = 0.0,
    val startCrossSlope: Double = -2.0,
    val endCrossSlope: Double = 3.0,
    val pivotAxis: String = "center"
)
