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
     * Entries of one road, sorted by ch_start ascending.
     */
    @Query("SELECT * FROM super_elevations WHERE road_id = :roadId ORDER BY ch_start ASC")
    suspend fun getListByRoadId(roadId: Long): List<SuperElevationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(elevation: SuperElevationEntity): Long

    @Update
    suspend fun update(elevation: SuperElevationEntity)

    @Delete
    suspend fun delete(elevation: SuperElevationEntity)

    /**
     * Removes every entry of one road.
     */
    @Query("DELETE FROM super_elevations WHERE road_id = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
