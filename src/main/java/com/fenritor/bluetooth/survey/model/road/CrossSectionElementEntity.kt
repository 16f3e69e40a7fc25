/*
 * Defines one Room row in road_cross_section_elements that describes a single element of a
 * standard cross-section, with its width, slope and elevation change.
 */
package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting the parent StandardCrossSectionEntity cascades to these rows, and the indexes on
 * templateId and seq speed queries that filter or sort by those columns.
 */
@Entity(tableName = "road_cross_section_elements", foreignKeys = [ForeignKey(entity = StandardCrossSectionEntity::class, parentColumns = ["id"], childColumns = ["templateId"], onDelete = ForeignKey.CASCADE)], indices = [Index("templateId"), Index("seq")])
data class CrossSectionElementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val templateId: Long = 0,
    val seq: Int = 1,
    val elementType: String = "lane",
    val side: String = "center",
    val width: Double = 0.0,
    val slopePercent: Double = 0.0,
    val elevationDelta: Double = 0.0
)
