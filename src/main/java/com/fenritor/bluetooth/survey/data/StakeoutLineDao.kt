/*
 * Stores stake-out lines in stakeout_lines and reads them back as a live Flow, as one-shot lists,
 * per project, or by id. Every list puts the highest id first. Inserts, single or in a batch,
 * replace on key conflict, and deletes go by entity, by id or clear the table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.flow.Flow

@Dao
interface StakeoutLineDao {
    @Query("SELECT * FROM stakeout_lines ORDER BY id DESC")
    fun getAll(): Flow<List<StakeoutLine>>

    @Query("SELECT * FROM stakeout_lines ORDER BY id DESC")
    suspend fun getAllList(): List<StakeoutLine>

    /**
     * Returns an empty list when the project has no lines.
     */
    @Query("SELECT * FROM stakeout_lines WHERE projectId = :projectId ORDER BY id DESC")
    suspend fun getByProjectId(projectId: String): List<StakeoutLine>

    @Query("SELECT * FROM stakeout_lines WHERE id = :id")
    suspend fun getById(id: Long): StakeoutLine?

    @Query("SELECT COUNT(*) FROM stakeout_lines WHERE projectId = :projectId")
    suspend fun getCountByProjectId(projectId: String): Int

    /**
     * REPLACE overwrites a line whose primary key already exists; the returned Long is its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(line: StakeoutLine): Long

    @Update
    suspend fun update(line: StakeoutLine)

    @Delete
    suspend fun delete(line: StakeoutLine)

    @Query("DELETE FROM stakeout_lines WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes the lines of every project.
     */
    @Query("DELETE FROM stakeout_lines")
    suspend fun deleteAll()

    /**
     * Room inserts the whole list in one transaction with REPLACE, so re-importing lines that keep
     * their ids overwrites them instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(lines: List<StakeoutLine>)
}
