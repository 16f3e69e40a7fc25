/*
 * Keeps the super elevation entries of each road in road_super_elevations. Rows are listed per
 * road by startChainage, written one at a time with replace on key conflict, and cleared per road.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.SuperElevationEntity

@Dao
interface SuperElevationDao {
    /**
     * Entries of one road, sorted by startChainage ascending.
     */
    @Query("SELECT * FROM road_super_elevations WHERE roadId = :roadId ORDER BY startChainage ASC")
    suspend fun getListByRoadId(roadId: Long): List<SuperElevationEntity>

    /**
     * REPLACE overwrites an entry whose primary key already exists and returns its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(elevation: SuperElevationEntity): Long

    @Update
    suspend fun update(elevation: SuperElevationEntity)

    @Delete
    suspend fun delete(elevation: SuperElevationEntity)

    /**
     * Removes every entry of the road from this table only.
     */
    @Query("DELETE FROM road_super_elevations WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
