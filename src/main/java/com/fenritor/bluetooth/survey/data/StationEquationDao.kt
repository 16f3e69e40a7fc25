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
     * Equations of one road, sorted by ch_behind ascending.
     */
    @Query("SELECT * FROM station_equations WHERE road_id = :roadId ORDER BY ch_behind ASC")
    suspend fun getListByRoadId(roadId: Long): List<StationEquationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(equation: StationEquationEntity): Long

    @Update
    suspend fun update(equation: StationEquationEntity)

    @Delete
    suspend fun delete(equation: StationEquationEntity)

    /**
     * Removes every equation of one road; other roads are untouched.
     */
    @Query("DELETE FROM station_equations WHERE road_id = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
