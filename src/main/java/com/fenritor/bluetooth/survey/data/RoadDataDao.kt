/*
 * Reads and writes rows of the road_data table through Room. Reads come either as a Flow that
 * re-emits when the table changes or as one-shot suspend lists, with the highest id first,
 * optionally narrowed to one projectId. Writes cover single rows, deletion by entity or id, and
 * clearing the whole table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.RoadData
import kotlinx.coroutines.flow.Flow

@Dao
interface RoadDataDao {
    /**
     * The highest id (the newest row) comes first.
     */
    @Query("SELECT * FROM road_data ORDER BY id DESC")
    fun getAll(): Flow<List<RoadData>>

    @Query("SELECT * FROM road_data ORDER BY id DESC")
    suspend fun getAllList(): List<RoadData>

    /**
     * Returns an empty list when the project has no rows.
     */
    @Query("SELECT * FROM road_data WHERE projectId = :projectId ORDER BY id DESC")
    suspend fun getByProjectId(projectId: String): List<RoadData>

    @Query("SELECT * FROM road_data WHERE id = :id")
    suspend fun getById(id: Long): RoadData?

    @Query("SELECT COUNT(*) FROM road_data WHERE projectId = :projectId")
    suspend fun getCountByProjectId(projectId: String): Int

    /**
     * With REPLACE, a row whose primary key already exists is removed and inserted again instead
     * of failing; the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(road: RoadData): Long

    @Update
    suspend fun update(road: RoadData)

    @Delete
    suspend fun delete(road: RoadData)

    @Query("DELETE FROM road_data WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes every row of road_data, whatever its projectId.
     */
    @Query("DELETE FROM road_data")
    suspend fun deleteAll()
}
