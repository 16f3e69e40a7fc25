package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** 边坡模板实体 */
@Entity(tableName = "road_slope_templates", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("category")])
data class SlopeTemplateEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val name: String = "填方边坡",
    val category: String = "fill",
    val maxFillHeight: Double = 0.0,
    val maxCutDepth: Double = 0.0,
    val remark: String = ""
)
