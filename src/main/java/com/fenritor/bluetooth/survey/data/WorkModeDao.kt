/*
 * Stores work modes in work_modes and tracks which one is the default through the isDefault flag.
 * Lists put the default first and then the rest by name, while getDefault picks a row with
 * isDefault = 1. setDefault rewrites the flag on every row in one UPDATE, so the chosen id is the
 * only one with the flag set.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.WorkMode
import kotlinx.coroutines.flow.Flow

/**
 * If several rows have isDefault = 1, which one getDefault returns is unspecified. setDefault
 * clears every other row. An id with no row leaves no default at all.
 */
@Dao
interface WorkModeDao {
    /**
     * isDefault DESC puts the default mode first, and the remaining modes follow by name, so
     * non-default modes B and A come out as A, B.
     */
    @Query("SELECT * FROM work_modes ORDER BY isDefault DESC, name ASC")
    fun getAll(): Flow<List<WorkMode>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM work_modes WHERE id = :id")
    suspend fun getById(id: Long): WorkMode?

    @Query("SELECT * FROM work_modes WHERE isDefault = 1 LIMIT 1")
    suspend fun getDefault(): WorkMode?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(mode: WorkMode): Long

    @Update
    suspend fun update(mode: WorkMode)

    @Delete
    suspend fun delete(mode: WorkMode)

    /**
     * Deleting the default row leaves no default, so getDefault then returns null.
     */
    @Query("DELETE FROM work_modes WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM work_modes")
    suspend fun deleteAll()

    /**
     * Counts all modes, default or not.
     */
    @Query("SELECT COUNT(*) FROM work_modes")
    suspend fun getCount(): Int

    /**
     * 设置默认模式（清除旧默认、设置新默认、更新时间戳）
     */
    @Query("UPDATE work_modes SET isDefault = CASE WHEN id = :id THEN 1 ELSE 0 END, updateTime = CASE WHEN id = :id THEN :now ELSE updateTime END")
    suspend fun setDefault(id: Long, now: Long = System.currentTimeMillis())

    /**
     * A one-shot form of getAll with the same order.
     */
    @Query("SELECT * FROM work_modes ORDER BY isDefault DESC, name ASC")
    suspend fun getAllList(): List<WorkMode>
}
