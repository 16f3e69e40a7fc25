/*
 * Room data access for railway line rows, which are looked up by a Long id. A Flow observes the
 * sorted list, and suspend calls handle one-off reads and writes. insert replaces any row with the
 * same key and returns the row id.
 */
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
     * Rows are ordered by name, then by startChainage.
     */
    @Query("SELECT * FROM industry_railway_lines ORDER BY name ASC, startChainage ASC")
    fun getAll(): Flow<List<RailwayLineEntity>>

    /**
     * Same ordering as getAll, but read once instead of observed.
     */
    @Query("SELECT * FROM industry_railway_lines ORDER BY name ASC, startChainage ASC")
    suspend fun getAllList(): List<RailwayLineEntity>

    @Query("SELECT * FROM industry_railway_lines WHERE id = :id")
    suspend fun getById(id: Long): RailwayLineEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(line: RailwayLineEntity): Long

    @Update
    suspend fun update(line: RailwayLineEntity)

    @Delete
    suspend fun delete(line: RailwayLineEntity)

    /**
     * Does nothing when no row has that id.
     */
    @Query("DELETE FROM industry_railway_lines WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes every railway line, whatever its name.
     */
    @Query("DELETE FROM industry_railway_lines")
    suspend fun deleteAll()
}
