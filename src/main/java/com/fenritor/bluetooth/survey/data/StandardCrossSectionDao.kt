/*
 * Keeps the standard cross sections of each road in road_standard_cross_sections. The rows of one
 * road can be read as a live Flow or as a one-shot list, sorted by applyStartChainage, or read
 * singly by id. Rows are written one at a time, and a whole road's set can be cleared at once.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StandardCrossSectionDao {
    /**
     * Sorted by applyStartChainage, and ties break by id ascending.
     */
    @Query("SELECT * FROM road_standard_cross_sections WHERE roadId = :roadId ORDER BY applyStartChainage ASC, id ASC")
    fun getByRoadId(roadId: Long): Flow<List<StandardCrossSectionEntity>>

    /**
     * A one-shot form of getByRoadId with the same order.
     */
    @Query("SELECT * FROM road_standard_cross_sections WHERE roadId = :roadId ORDER BY applyStartChainage ASC, id ASC")
    suspend fun getListByRoadId(roadId: Long): List<StandardCrossSectionEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM road_standard_cross_sections WHERE id = :id")
    suspend fun getById(id: Long): StandardCrossSectionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(template: StandardCrossSectionEntity): Long

    @Update
    suspend fun update(template: StandardCrossSectionEntity)

    @Delete
    suspend fun delete(template: StandardCrossSectionEntity)

    /**
     * Removes every cross section of the road from this table only.
     */
    @Query("DELETE FROM road_standard_cross_sections WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
