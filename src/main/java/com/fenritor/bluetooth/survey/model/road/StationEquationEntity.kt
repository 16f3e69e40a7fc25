package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** 断链实体 */
@Entity(tableName = "road_station_equations", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("chainageBefore")])
data class StationEquationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val chainageBefore: Double = 0.0,
    val chainageAfter: Double = 0.0,
    val type: String = "short_chain",
    val remark: String = ""
)
