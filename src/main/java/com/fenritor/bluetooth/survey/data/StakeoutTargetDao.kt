/*
 * Stores stake-out targets in stakeout_targets and reads them overall, per project, by id or
 * through a LIKE search. Reads come as a Flow that re-emits on table changes or as one-shot lists.
 * Writes cover single inserts that replace on key conflict, update, and deletion by entity, by id
 * or of the whole table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import kotlinx.coroutines.flow.Flow

/**
 * Every list sorts by sortIndex, and ties break by id ascending, so the order is repeatable.
 */
@Dao
interface StakeoutTargetDao {
    @Query("SELECT * FROM stakeout_targets ORDER BY sortIndex ASC, id ASC")
    fun getAll(): Flow<List<StakeoutTarget>>

    /**
     * Returns an empty list when the project has no targets.
     */
    @Query("SELECT * FROM stakeout_targets WHERE projectId = :projectId ORDER BY sortIndex ASC, id ASC")
    suspend fun getByProjectId(projectId: String): List<StakeoutTarget>

    @Query("SELECT * FROM stakeout_targets ORDER BY sortIndex ASC, id ASC")
    suspend fun getAllList(): List<StakeoutTarget>

    /**
     * Runs the same query as getAllList, so both return the same rows in the same order.
     */
    @Query("SELECT * FROM stakeout_targets ORDER BY sortIndex ASC, id ASC")
    suspend fun getSortedAll(): List<StakeoutTarget>

    /**
     * Runs the same query as getByProjectId.
     */
    @Query("SELECT * FROM stakeout_targets WHERE projectId = :projectId ORDER BY sortIndex ASC, id ASC")
    suspend fun getSortedByProject(projectId: String): List<StakeoutTarget>

    @Query("SELECT * FROM stakeout_targets WHERE id = :id")
    suspend fun getById(id: Long): StakeoutTarget?

    @Query("SELECT COUNT(*) FROM stakeout_targets WHERE projectId = :projectId")
    suspend fun getCountByProjectId(projectId: String): Int

    /**
     * REPLACE overwrites a target whose primary key already exists; the returned Long is its row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(target: StakeoutTarget): Long

    @Update
    suspend fun update(target: StakeoutTarget)

    @Delete
    suspend fun delete(target: StakeoutTarget)

    @Query("DELETE FROM stakeout_targets WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM stakeout_targets")
    suspend fun deleteAll()

    /**
     * query is bound as given, with no wildcards added, so the caller must supply them. 'A%'
     * matches any name, projectId or designCode starting with A, while a bare 'A' matches only
     * values equal to A. SQLite's LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM stakeout_targets WHERE name LIKE :query OR projectId LIKE :query OR designCode LIKE :query ORDER BY sortIndex ASC, id ASC")
    fun search(query: String): Flow<List<StakeoutTarget>>
}
