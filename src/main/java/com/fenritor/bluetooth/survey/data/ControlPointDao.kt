/*
 * Room access to control_point_records: every list query except getByName orders by endTime,
 * newest first. getAll streams the table, the suspend reads return snapshots filtered by id,
 * projectId, sessionKey or pointName, and each write touches one row or clears the table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import kotlinx.coroutines.flow.Flow

/**
 * 控制点成果 Dao
 */
@Dao
interface ControlPointDao {
    @Query("SELECT * FROM control_point_records ORDER BY endTime DESC")
    fun getAll(): Flow<List<ControlPointRecord>>

    @Query("SELECT * FROM control_point_records ORDER BY endTime DESC")
    suspend fun getAllList(): List<ControlPointRecord>

    @Query("SELECT * FROM control_point_records WHERE id = :id")
    suspend fun getById(id: Long): ControlPointRecord?

    @Query("SELECT * FROM control_point_records WHERE projectId = :projectId ORDER BY endTime DESC")
    suspend fun getByProjectId(projectId: String): List<ControlPointRecord>

    /**
     * Filters on sessionKey, not projectId. An unknown key yields an empty list.
     */
    @Query("SELECT * FROM control_point_records WHERE sessionKey = :sessionKey ORDER BY endTime DESC")
    suspend fun getBySession(sessionKey: String): List<ControlPointRecord>

    /**
     * Returns every record with this pointName, so callers must handle several matches or none.
     */
    @Query("SELECT * FROM control_point_records WHERE pointName = :name")
    suspend fun getByName(name: String): List<ControlPointRecord>

    /**
     * REPLACE overwrites a record with the same primary key. The returned Long is the stored row's
     * rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: ControlPointRecord): Long

    @Update
    suspend fun update(record: ControlPointRecord)

    @Delete
    suspend fun delete(record: ControlPointRecord)

    @Query("DELETE FROM control_point_records WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM control_point_records")
    suspend fun deleteAll()

    /**
     * Counts the whole table, not one project or session.
     */
    @Query("SELECT COUNT(*) FROM control_point_records")
    suspend fun getCount(): Int
}
