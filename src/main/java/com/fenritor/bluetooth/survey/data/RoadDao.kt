/*
 * Gives Room access to the roads table: a live Flow and a one-shot list of every road with the
 * highest id first, lookup by id, an insert that replaces on key conflict, and update or delete by
 * entity or by id.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RoadDao {
    @Query("SELECT * FROM roads ORDER BY id DESC")
    fun getAll(): Flow<List<RoadEntity>>

    @Query("SELECT * FROM roads ORDER BY id DESC")
    suspend fun getAllList(): List<RoadEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM roads WHERE id = :id")
    suspend fun getById(id: Long): RoadEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(road: RoadEntity): Long

    /**
     * Room matches the row by primary key; an entity whose id has no row changes nothing.
     */
    @Update
    suspend fun update(road: RoadEntity)

    @Delete
    suspend fun delete(road: RoadEntity)

    @Query("DELETE FROM roads WHERE id = :id")
    suspend fun deleteById(id: Long)
}
