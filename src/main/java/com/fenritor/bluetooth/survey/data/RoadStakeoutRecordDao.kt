/*
 * Stores and reads stake-out records in road_stakeout_records. The overall and per-project lists
 * put the newest timestamp first. The per-road reads sort by chainage ascending, so a caller
 * walking a road gets records in station order: getByRoadId, its Flow form observeByRoadId, and
 * getByChainageRange. The range query uses BETWEEN, which includes both ends, so 100.0 to 200.0
 * returns records at exactly 100.0 and 200.0, and a fromCh above toCh returns nothing. Inserts
 * replace on key conflict, deletes work by entity, id, road or whole table, and the two counts
 * give totals per road or overall.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.RoadStakeoutRecord
import kotlinx.coroutines.flow.Flow

@Dao
interface RoadStakeoutRecordDao {

    /**
     * A Flow that emits the full list again each time the table changes.
     */
    @Query("SELECT * FROM road_stakeout_records ORDER BY timestamp DESC")
    fun getAll(): Flow<List<RoadStakeoutRecord>>

    @Query("SELECT * FROM road_stakeout_records ORDER BY timestamp DESC")
    suspend fun getAllList(): List<RoadStakeoutRecord>

    /**
     * Project lists sort by timestamp too, newest first.
     */
    @Query("SELECT * FROM road_stakeout_records WHERE projectId = :projectId ORDER BY timestamp DESC")
    suspend fun getByProjectId(projectId: String): List<RoadStakeoutRecord>

    /**
     * Records of one road in station order; records with equal chainage have no defined order
     * between them.
     */
    @Query("SELECT * FROM road_stakeout_records WHERE roadId = :roadId ORDER BY chainage ASC")
    suspend fun getByRoadId(roadId: Long): List<RoadStakeoutRecord>

    /**
     * A Flow form of getByRoadId; Room re-runs the query on any change to the table, including
     * changes to rows of other roads.
     */
    @Query("SELECT * FROM road_stakeout_records WHERE roadId = :roadId ORDER BY chainage ASC")
    fun observeByRoadId(roadId: Long): Flow<List<RoadStakeoutRecord>>

    @Query("SELECT * FROM road_stakeout_records WHERE id = :id")
    suspend fun getById(id: Long): RoadStakeoutRecord?

    @Query("SELECT * FROM road_stakeout_records WHERE roadId = :roadId AND chainage BETWEEN :fromCh AND :toCh ORDER BY chainage ASC")
    suspend fun getByChainageRange(roadId: Long, fromCh: Double, toCh: Double): List<RoadStakeoutRecord>

    /**
     * REPLACE overwrites a record whose primary key already exists; the returned Long is its row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: RoadStakeoutRecord): Long

    /**
     * Room inserts the whole list in one transaction; a record whose key already exists is
     * replaced, so it does not abort the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<RoadStakeoutRecord>)

    @Update
    suspend fun update(record: RoadStakeoutRecord)

    @Delete
    suspend fun delete(record: RoadStakeoutRecord)

    @Query("DELETE FROM road_stakeout_records WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Clears the road's records from this table only.
     */
    @Query("DELETE FROM road_stakeout_records WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)

    @Query("DELETE FROM road_stakeout_records")
    suspend fun deleteAll()

    /**
     * Returns 0 when the road has no records.
     */
    @Query("SELECT COUNT(*) FROM road_stakeout_records WHERE roadId = :roadId")
    suspend fun countByRoadId(roadId: Long): Int

    /**
     * Counts every record across all roads and projects.
     */
    @Query("SELECT COUNT(*) FROM road_stakeout_records")
    suspend fun getCount(): Int
}
