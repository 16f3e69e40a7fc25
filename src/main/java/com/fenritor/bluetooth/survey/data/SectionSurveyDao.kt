/*
 * Persists section survey records in section_survey_records and reads them back by session,
 * project, road or id. Session reads sort by chainage ascending. The overall, project and road
 * lists sort by newest timestamp. The session-and-chainage query and count let a caller check
 * whether a station in a session already holds records before writing more. Inserts replace on key
 * conflict, and deletes go by entity, by id or clear the table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.SectionSurveyRecord
import kotlinx.coroutines.flow.Flow

@Dao
interface SectionSurveyDao {

    /**
     * A Flow that emits the full table again, newest first, whenever it changes.
     */
    @Query("SELECT * FROM section_survey_records ORDER BY timestamp DESC")
    fun getAll(): Flow<List<SectionSurveyRecord>>

    @Query("SELECT * FROM section_survey_records ORDER BY timestamp DESC")
    suspend fun getAllList(): List<SectionSurveyRecord>

    /**
     * Rows of one session in station order; rows that share a chainage have no defined order
     * between them.
     */
    @Query("SELECT * FROM section_survey_records WHERE sessionKey = :sessionKey ORDER BY chainage ASC")
    suspend fun getBySession(sessionKey: String): List<SectionSurveyRecord>

    /**
     * Sorted by timestamp, newest first, not by chainage.
     */
    @Query("SELECT * FROM section_survey_records WHERE projectId = :projectId ORDER BY timestamp DESC")
    suspend fun getByProjectId(projectId: String): List<SectionSurveyRecord>

    /**
     * Like getByProjectId, this sorts by newest timestamp, not by chainage.
     */
    @Query("SELECT * FROM section_survey_records WHERE roadId = :roadId ORDER BY timestamp DESC")
    suspend fun getByRoadId(roadId: Long): List<SectionSurveyRecord>

    @Query("SELECT * FROM section_survey_records WHERE id = :id")
    suspend fun getById(id: Long): SectionSurveyRecord?

    @Query("SELECT * FROM section_survey_records WHERE sessionKey = :sessionKey AND chainage = :chainage ORDER BY id ASC")
    suspend fun getBySessionAndChainage(sessionKey: String, chainage: Double): List<SectionSurveyRecord>

    /**
     * REPLACE overwrites a row whose primary key already exists and returns its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: SectionSurveyRecord): Long

    /**
     * Room inserts the whole list in one transaction, replacing any row whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<SectionSurveyRecord>)

    @Update
    suspend fun update(record: SectionSurveyRecord)

    @Delete
    suspend fun delete(record: SectionSurveyRecord)

    @Query("DELETE FROM section_survey_records WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM section_survey_records")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM section_survey_records")
    suspend fun getCount(): Int

    /**
     * Returns 0 for a session with no rows.
     */
    @Query("SELECT COUNT(*) FROM section_survey_records WHERE sessionKey = :sessionKey")
    suspend fun countBySession(sessionKey: String): Int

    /**
     * chainage is compared by exact equality on a Double, so 100.0 and 100.0000001 count as
     * different stations. The same holds for getBySessionAndChainage, which lists the matching
     * rows oldest id first.
     */
    @Query("SELECT COUNT(*) FROM section_survey_records WHERE sessionKey = :sessionKey AND chainage = :chainage")
    suspend fun countBySessionAndChainage(sessionKey: String, chainage: Double): Int
}
