/*
 * Keeps the widening entries of each road in road_widenings. Rows are listed per road by
 * startChainage, written one at a time with replace on key conflict, and cleared per road.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.WideningEntity

@Dao
interface WideningDao {
    /**
     * Entries of one road, sorted by startChainage ascending.
     */
    @Query("SELECT * FROM road_widenings WHERE roadId = :roadId ORDER BY startChainage ASC")
    suspend fun getListByRoadId(roadId: Long): List<WideningEntity>

    /**
     * REPLACE overwrites an entry whose primary key already exists and returns its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(widening: WideningEntity): Long

    @Update
    suspend fun update(widening: WideningEntity)

    @Delete
    suspend fun delete(widening: WideningEntity)

    /**
     * Removes every widening of the road from this table only.
     */
    @Query("DELETE FROM road_widenings WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
