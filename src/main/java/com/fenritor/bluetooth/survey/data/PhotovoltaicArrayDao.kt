/*
 * Room access to industry_pv_arrays: getAll streams and getAllList snapshots the arrays, newest
 * createTime first. The writes insert with REPLACE, update, delete by object or id, or clear the
 * table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PhotovoltaicArrayDao {
    /**
     * Newest created arrays come first. The Flow emits again after each change to
     * industry_pv_arrays.
     */
    @Query("SELECT * FROM industry_pv_arrays ORDER BY createTime DESC") fun getAll(): Flow<List<PhotovoltaicArrayEntity>>
    /**
     * Takes a snapshot in the same order as getAll.
     */
    @Query("SELECT * FROM industry_pv_arrays ORDER BY createTime DESC") suspend fun getAllList(): List<PhotovoltaicArrayEntity>
    /**
     * Returns null when no array has this id.
     */
    @Query("SELECT * FROM industry_pv_arrays WHERE id = :id") suspend fun getById(id: Long): PhotovoltaicArrayEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(array: PhotovoltaicArrayEntity): Long
    /**
     * Matches the row by primary key. An array that is not stored is not inserted.
     */
    @Update suspend fun update(array: PhotovoltaicArrayEntity)
    @Delete suspend fun delete(array: PhotovoltaicArrayEntity)
    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM industry_pv_arrays WHERE id = :id") suspend fun deleteById(id: Long)
    @Query("DELETE FROM industry_pv_arrays") suspend fun deleteAll()
}
