package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** 标准横断面实体，applyStartChainage/applyEndChainage 为适用里程范围 */
@Entity(tableName = "road_standard_cross_sections", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("applyStartChainage")])
data class StandardCrossSectionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val name: String = "标准横断面",
    val applyStartChainage: Double = 0.0,
    val applyEndChainage: Double = 1.0E9,
    val remark: String = ""
)
