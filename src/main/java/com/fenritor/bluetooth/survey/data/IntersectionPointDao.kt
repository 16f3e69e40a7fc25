/*
 * Room access to road_intersection_points, linked to a road through roadId. Reads stream or
 * snapshot one road's points, the inserts overwrite by primary key, and deleteByRoadId removes all
 * of a road's points.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface IntersectionPointDao {

    /**
     * The query has no ORDER BY, so it does not define the order of the points.
     */
    @Query("SELECT * FROM road_intersection_points WHERE roadId = :roadId")
    fun getByRoadId(roadId: Long): Flow<List<IntersectionPointEntity>>

    /**
     * Also unordered, like getByRoadId.
     */
    @Query("SELECT * FROM road_intersection_points WHERE roadId = :roadId")
    suspend fun getListByRoadId(roadId: Long): List<IntersectionPointEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(point: IntersectionPointEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(points: List<IntersectionPointEntity>)

    @Update
    suspend fun update(point: IntersectionPointEntity)

    @Delete
    suspend fun delete(point: IntersectionPointEntity)

    @Query("DELETE FROM road_intersection_points WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
