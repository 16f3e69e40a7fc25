/*
 * Stores one point of a road's alignment as a Room row in road_intersection_points, with north and
 * east coordinates, a radius and separate incoming and outgoing spiral lengths.
 */
package com.fenritor.bluetooth.survey.model.road

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting the parent RoadEntity cascades to these points, and roadId and seq are indexed for
 * per-road, ordered reads. The default id of 0 lets Room assign the key.
 */
@Entity(tableName = "road_intersection_points", foreignKeys = [ForeignKey(entity = RoadEntity::class, parentColumns = ["id"], childColumns = ["roadId"], onDelete = ForeignKey.CASCADE)], indices = [Index("roadId"), Index("seq")])
data class IntersectionPointEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val roadId: Long = 0,
    val seq: Int = 1,
    val name: String = "JD1",
    val north: Double = 0.0,
    val east: Double = 0.0,
    val radius: Double = 0.0,
    val spiralLengthIn: Double = 0.0,
    val spiralLengthOut: Double = 0.0
)
