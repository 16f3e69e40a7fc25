/*
 * Room access to the antenna_params table: getAll streams the sorted list, and each suspend method
 * reads one snapshot or makes one write. setDefault rewrites isDefault on every row in one UPDATE,
 * so only the row with that id stays flagged. An id that matches no row leaves no row flagged, and
 * getDefault then returns null.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.AntennaParameter
import kotlinx.coroutines.flow.Flow

/**
 * 天线参数 Dao
 */
@Dao
interface AntennaParameterDao {
    /**
     * Default entries sort first, then by name. The Flow emits a fresh list after every write to
     * antenna_params.
     */
    @Query("SELECT * FROM antenna_params ORDER BY isDefault DESC, name ASC")
    fun getAll(): Flow<List<AntennaParameter>>

    /**
     * Reads once, in the same order as getAll.
     */
    @Query("SELECT * FROM antenna_params ORDER BY isDefault DESC, name ASC")
    suspend fun getAllList(): List<AntennaParameter>

    @Query("SELECT * FROM antenna_params WHERE id = :id")
    suspend fun getById(id: Long): AntennaParameter?

    @Query("SELECT * FROM antenna_params WHERE isDefault = 1 LIMIT 1")
    suspend fun getDefault(): AntennaParameter?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(param: AntennaParameter): Long

    /**
     * Finds the row by its primary key. A row that is not in the table is left out; nothing is
     * inserted.
     */
    @Update
    suspend fun update(param: AntennaParameter)

    @Delete
    suspend fun delete(param: AntennaParameter)

    @Query("DELETE FROM antenna_params WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM antenna_params")
    suspend fun deleteAll()

    /** 设为默认项，并清除其他项的默认标记 */
    @Query("UPDATE antenna_params SET isDefault = CASE WHEN id = :id THEN 1 ELSE 0 END")
    suspend fun setDefault(id: Long)

    @Query("SELECT COUNT(*) FROM antenna_params")
    suspend fun getCount(): Int
}
