/*
 * Room access to area_measurements: getAll streams the whole table, getAllList and getByProjectId
 * read one-off snapshots newest first, and each write method changes one row or clears the table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import kotlinx.coroutines.flow.Flow

/**
 * 面积测量 Dao
 */
@Dao
interface AreaMeasurementDao {
    /**
     * Newest areas (by timestamp) come first. The Flow emits again after each change to
     * area_measurements.
     */
    @Query("SELECT * FROM area_measurements ORDER BY timestamp DESC")
    fun getAll(): Flow<List<AreaMeasurement>>

    @Query("SELECT * FROM area_measurements ORDER BY timestamp DESC")
    suspend fun getAllList(): List<AreaMeasurement>

    @Query("SELECT * FROM area_measurements WHERE id = :id")
    suspend fun getById(id: Long): AreaMeasurement?

    @Query("SELECT * FROM area_measurements WHERE projectId = :projectId ORDER BY timestamp DESC")
    suspend fun getByProjectId(projectId: String): List<AreaMeasurement>

    /**
     * With REPLACE, a stored row with the same primary key is removed and the new one is written.
     * The returned value is the new row's rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(area: AreaMeasurement): Long

    @Update
    suspend fun update(area: AreaMeasurement)

    @Delete
    suspend fun delete(area: AreaMeasurement)

    @Query("DELETE FROM area_measurements WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM area_measurements")
    suspend fun deleteAll()

    /**
     * Counts with the same filter as getByProjectId, so for one table state it equals the size of
     * that list. An unknown projectId gives 0.
     */
    @Query("SELECT COUNT(*) FROM area_measurements WHERE projectId = :projectId")
    suspend fun getCountByProjectId(projectId: String): Int
}
