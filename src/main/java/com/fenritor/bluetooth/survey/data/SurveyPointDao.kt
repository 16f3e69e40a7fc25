/*
 * Stores survey points in survey_points with soft deletion. softDeleteById sets isDeleted to 1 and
 * restoreById sets it back to 0, while deleteById, delete and deleteAll remove rows for good. Most
 * list, count, search and control-point queries skip soft-deleted rows. getByProjectId, getById,
 * getByName and getCountByProjectId do not filter, and getDeletedPoints returns only the
 * soft-deleted ones. Lists sort by newest timestamp, and inserts replace on key conflict.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.flow.Flow

@Dao
interface SurveyPointDao {
    /**
     * Soft-deleted rows (isDeleted = 1) are left out here and in every query that filters on
     * isDeleted.
     */
    @Query("SELECT * FROM survey_points WHERE isDeleted = 0 ORDER BY timestamp DESC")
    fun getAll(): Flow<List<SurveyPoint>>

    @Query("SELECT * FROM survey_points WHERE isDeleted = 0 ORDER BY timestamp DESC")
    suspend fun getAllList(): List<SurveyPoint>

    /**
     * There is no isDeleted filter here, so the soft-deleted points of the project are returned
     * too.
     */
    @Query("SELECT * FROM survey_points WHERE projectId = :projectId ORDER BY timestamp DESC")
    suspend fun getByProjectId(projectId: String): List<SurveyPoint>

    /**
     * Returns the row even when it is soft-deleted, and null when no row has this id.
     */
    @Query("SELECT * FROM survey_points WHERE id = :id")
    suspend fun getById(id: Long): SurveyPoint?

    @Query("SELECT * FROM survey_points WHERE name = :name")
    suspend fun getByName(name: String): List<SurveyPoint>

    /**
     * There is no ORDER BY, so the order of control points is not defined.
     */
    @Query("SELECT * FROM survey_points WHERE isControlPoint = 1 AND isDeleted = 0")
    fun getControlPoints(): Flow<List<SurveyPoint>>

    @Query("SELECT COUNT(*) FROM survey_points WHERE isControlPoint = 1 AND isDeleted = 0")
    suspend fun getControlPointCount(): Int

    /**
     * Only points that are not soft-deleted are counted.
     */
    @Query("SELECT COUNT(*) FROM survey_points WHERE isDeleted = 0")
    suspend fun getCount(): Int

    /**
     * Counts soft-deleted points too, so it can exceed a count made with the isDeleted filter.
     */
    @Query("SELECT COUNT(*) FROM survey_points WHERE projectId = :projectId")
    suspend fun getCountByProjectId(projectId: String): Int

    /**
     * A point passed with an existing id overwrites that row in full, including its isDeleted
     * flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(point: SurveyPoint): Long

    @Update
    suspend fun update(point: SurveyPoint)

    @Delete
    suspend fun delete(point: SurveyPoint)

    /**
     * 软删除数据点（标记删除，不真正删除数据）
     */
    @Query("UPDATE survey_points SET isDeleted = 1 WHERE id = :id")
    suspend fun softDeleteById(id: Long)

    /**
     * 恢复软删除的数据点
     */
    @Query("UPDATE survey_points SET isDeleted = 0 WHERE id = :id")
    suspend fun restoreById(id: Long)

    /**
     * Changes only the code column; an id with no row updates nothing.
     */
    @Query("UPDATE survey_points SET code = :code WHERE id = :id")
    suspend fun updateCode(id: Long, code: String)

    /**
     * 获取所有软删除的数据点
     */
    @Query("SELECT * FROM survey_points WHERE isDeleted = 1 ORDER BY timestamp DESC")
    suspend fun getDeletedPoints(): List<SurveyPoint>

    /**
     * Removes the row for good, unlike softDeleteById, so restoreById can no longer bring it back.
     */
    @Query("DELETE FROM survey_points WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes all points, including soft-deleted ones.
     */
    @Query("DELETE FROM survey_points")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(points: List<SurveyPoint>)

    /**
     * query is wrapped in % on both sides, so 'K1' matches 'AK12'. A '%' or '_' inside query still
     * acts as a wildcard. An empty query matches every non-deleted point with a non-null name or
     * code.
     */
    @Query("SELECT * FROM survey_points WHERE isDeleted = 0 AND (name LIKE '%' || :query || '%' OR code LIKE '%' || :query || '%') ORDER BY timestamp DESC")
    fun search(query: String): Flow<List<SurveyPoint>>

    /**
     * timestamp is epoch milliseconds, so it is divided by 1000 for unixepoch. Both dates are
     * UTC, so a point saved at 00:30 local time in UTC+8 is 16:30 the previous UTC day and is not
     * counted.
     */
    @Query("SELECT COUNT(*) FROM survey_points WHERE isDeleted = 0 AND date(timestamp / 1000, 'unixepoch') = date('now')")
    suspend fun getTodayPointCount(): Int

    /**
     * 检查点名是否已存在（排除软删除的数据）
     * @return 1 表示存在，0 表示不存在
     */
    @Query("SELECT EXISTS(SELECT 1 FROM survey_points WHERE name = :name AND isDeleted = 0 LIMIT 1)")
    suspend fun isNameExist(name: String): Int

    /**
     * 搜索数据点
     */
    @Query("SELECT * FROM survey_points WHERE isDeleted = 0 AND (:query IS NULL OR name LIKE '%' || :query || '%' OR code LIKE '%' || :query || '%' OR remark LIKE '%' || :query || '%') ORDER BY timestamp DESC")
    fun searchPoints(query: String?): Flow<List<SurveyPoint>>
}
