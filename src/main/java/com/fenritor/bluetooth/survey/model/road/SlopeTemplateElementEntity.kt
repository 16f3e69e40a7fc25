package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** 边坡模板元素实体 */
@Entity(tableName = "road_slope_template_elements", foreignKeys = [ForeignKey(entity = SlopeTemplateEntity::class, parentColumns = ["id"], childColumns = ["templateId"], onDelete = ForeignKey.CASCADE)], indices = [Index("templateId"), Index("seq")])
data class SlopeTemplateElementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val templateId: Long = 0,
    val seq: Int = 1,
    val slopeRatio: Double = 1.5,
    val stepHeight: Double = 0.0,
    val stepWidth: Double = 2.0,
    val side: String = "left"
)
