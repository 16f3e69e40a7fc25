/*
 * Keeps the vertical elements of each road in road_vertical_elements, read per road in chainage
 * order either as a live Flow or as a one-shot list. Elements are inserted singly or as a batch,
 * replacing on key conflict, and are updated, deleted one by one, or cleared per road.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VerticalElementDao {
    /**
     * Elements of one road in chainage order. The Flow re-emits whenever the table changes.
     */
    @Query("SELECT * FROM road_vertical_elements WHERE roadId = :roadId ORDER BY chainage ASC")
    fun getByRoadId(roadId: Long): Flow<List<VerticalElementEntity>>

    /**
     * A one-shot form of getByRoadId with the same chainage order.
     */
    @Query("SELECT * FROM road_vertical_elements WHERE roadId = :roadId ORDER BY chainage ASC")
    suspend fun getListByRoadId(roadId: Long): List<VerticalElementEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(element: VerticalElementEntity): Long

    /**
     * Room inserts the whole list in one transaction, and an element whose key already exists is
     * replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(elements: List<VerticalElementEntity>)

    @Update
    suspend fun update(element: VerticalElementEntity)

    @Delete
    suspend fun delete(element: VerticalElementEntity)

    /**
     * Removes every vertical element of the road from this table only.
     */
    @Query("DELETE FROM road_vertical_elements WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
