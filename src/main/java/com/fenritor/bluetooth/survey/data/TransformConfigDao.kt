/*
 * Stores transform configurations in transform_configs. Reads cover a live Flow of all rows sorted
 * by name, or a single row by id. Writes cover an insert that replaces on key conflict, update,
 * and deletion by entity, by id or of the whole table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.TransformConfig
import kotlinx.coroutines.flow.Flow

@Dao
interface TransformConfigDao {
    /**
     * Sorted by name.
     */
    @Query("SELECT * FROM transform_configs ORDER BY name")
    fun getAll(): Flow<List<TransformConfig>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM transform_configs WHERE id = :id")
    suspend fun getById(id: Long): TransformConfig?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(config: TransformConfig): Long

    @Update
    suspend fun update(config: TransformConfig)

    @Delete
    suspend fun delete(config: TransformConfig)

    /**
     * An id with no row deletes nothing.
     */
    @Query("DELETE FROM transform_configs WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes every configuration.
     */
    @Query("DELETE FROM transform_configs")
    suspend fun deleteAll()
}
