/*
 * Room data access for the projects table. Reads come as one-shot suspend calls or as Flows that
 * emit again when the table changes, and inserts replace a row with the same key. setActive runs
 * one UPDATE that sets isActive to 1 for the matching id and 0 for every other row, and stamps
 * updateTime on all rows. With an unknown id, no project is left active.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.Project
import kotlinx.coroutines.flow.Flow

@Dao
interface ProjectDao {
    /**
     * Newest project first.
     */
    @Query("SELECT * FROM projects ORDER BY createTime DESC")
    fun getAll(): Flow<List<Project>>

    @Query("SELECT * FROM projects ORDER BY createTime DESC")
    suspend fun getAllList(): List<Project>

    @Query("SELECT * FROM projects WHERE id = :id")
    suspend fun getById(id: String): Project?

    @Query("SELECT * FROM projects WHERE isActive = 1 LIMIT 1")
    suspend fun getActive(): Project?

    @Query("SELECT * FROM projects WHERE isActive = 1 LIMIT 1")
    fun observeActive(): Flow<Project?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(project: Project)

    @Update
    suspend fun update(project: Project)

    @Delete
    suspend fun delete(project: Project)

    @Query("DELETE FROM projects WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM projects")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM projects")
    suspend fun getCount(): Int

    /** 设置活跃项目（取消其他所有，设置指定的） */
    @Query("UPDATE projects SET isActive = CASE WHEN id = :id THEN 1 ELSE 0 END, updateTime = :now")
    suspend fun setActive(id: String, now: Long = System.currentTimeMillis())
}
