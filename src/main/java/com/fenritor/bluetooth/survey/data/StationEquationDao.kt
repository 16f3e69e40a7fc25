/*
 * Keeps the station equations of each road in road_station_equations. Rows are listed per road in
 * chainageBefore order, written one at a time with replace on key conflict, and cleared per road.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.StationEquationEntity

@Dao
interface StationEquationDao {
    /**
     * Equations of one road, sorted by chainageBefore ascending.
     */
    @Query("SELECT * FROM road_station_equations WHERE roadId = :roadId ORDER BY chainageBefore ASC")
    suspend fun getListByRoadId(roadId: Long): List<StationEquationEntity>

    /**
     * REPLACE overwrites an equation whose primary key already exists and returns its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(equation: StationEquationEntity): Long

    @Update
    suspend fun update(equation: StationEquationEntity)

    @Delete
    suspend fun delete(equation: StationEquationEntity)

    /**
     * Removes all equations of the road; roads with no rows are unaffected.
     */
    @Query("DELETE FROM road_station_equations WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
