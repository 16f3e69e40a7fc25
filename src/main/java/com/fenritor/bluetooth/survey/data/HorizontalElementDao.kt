/*
 * Room access to road_horizontal_elements, linked to a road through roadId. getByRoadId streams
 * and getListByRoadId snapshots a road's elements in seq order, getById fetches one element, and
 * deleteByRoadId clears a road's elements in one statement.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HorizontalElementDao {

    /**
     * Elements come back in ascending seq order. Equal seq values have no defined order.
     */
    @Query("SELECT * FROM road_horizontal_elements WHERE roadId = :roadId ORDER BY seq ASC")
    fun getByRoadId(roadId: Long): Flow<List<HorizontalElementEntity>>

    @Query("SELECT * FROM road_horizontal_elements WHERE roadId = :roadId ORDER BY seq ASC")
    suspend fun getListByRoadId(roadId: Long): List<HorizontalElementEntity>

    /**
     * Returns null when no element has this id.
     */
    @Query("SELECT * FROM road_horizontal_elements WHERE id = :id")
    suspend fun getById(id: Long): HorizontalElementEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(element: HorizontalElementEntity): Long

    /**
     * REPLACE overwrites elements whose primary key already exists. Elements not in the list are
     * kept, so replacing a road's whole list takes a deleteByRoadId call before it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(elements: List<HorizontalElementEntity>)

    @Update
    suspend fun update(element: HorizontalElementEntity)

    @Delete
    suspend fun delete(element: HorizontalElementEntity)

    @Query("DELETE FROM road_horizontal_elements WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
