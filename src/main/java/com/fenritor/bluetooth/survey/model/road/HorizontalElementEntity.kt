/*
 * Holds one horizontal alignment element of a road as a Room row in road_horizontal_elements,
 * linked to its RoadEntity through roadId and carrying start coordinates, azimuth, radius and
 * spiral values.
 */
package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Removing a road deletes its elements by cascade. Only startChainage has an index, not
 * endChainage, so chainage queries use an index just on the start value. With the default id of 0,
 * Room generates the key on insert.
 */
@Entity(tableName = "road_horizontal_elements", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("startChainage")])
data class HorizontalElementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val elementType: String = "straight",
    val startChainage: Double = 0.0,
    val length: Double = 0.0,
    val startNorth: Double = 0.0,
    val startEast: Double = 0.0,
    val startAzimuth: Double = 0.0,
    val radius: Double = 0.0,
    val spiralLength: Double = 0.0,
    val spiralParamA: Double = 0.0,
    val endChainage: Double = 0.0
)
