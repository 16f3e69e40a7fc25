package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RailwayLineDao {
    /**
     * Rows are grouped by line name, and within each line they are ordered by mileage.
     */
    @Query("SELECT * FROM railway_lines ORDER BY lineName ASC, mileage ASC")
    fun getAll(): Flow<List<RailwayLineEntity>>

    @Query("SELECT * FROM railway_lines ORDER BY lineName ASC, mileage ASC")
    suspend fun getAllList(): List<RailwayLineEntity>

    @Query("SELECT * FROM railway_lines WHERE id = :id")
    suspend fun getById(id: Long): RailwayLineEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(line: RailwayLineEntity): Long

    /**
     * Rows are matched by primary key. If no row matches, nothing is changed.
     */
    @Update
    suspend fun update(line: RailwayLineEntity)

    @Delete
    suspend fun delete(line: RailwayLineEntity)

    @Query("DELETE FROM railway_lines WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes every railway line, whatever line name it belongs to.
     */
    @Query("DELETE FROM railway_lines")
    suspend fun deleteAll()
}
