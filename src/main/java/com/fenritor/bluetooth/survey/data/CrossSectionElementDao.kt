package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import kotlinx.coroutines.flow.Flow

 @Dao
interface CrossSectionElementDao {

    /**
     * Elements come back in ascending sort order. Rows with equal sort values have no defined
     * order between them.
     */
    @Query("SELECT * FROM cross_section_element_entity WHERE templateId = :templateId ORDER BY sort ASC")
    fun getByTemplateId(templateId: Long): Flow<List<CrossSectionElementEntity>>

    @Query("SELECT * FROM cross_section_element_entity WHERE templateId = :templateId ORDER BY sort ASC")
    suspend fun getListByTemplateId(templateId: Long): List<CrossSectionElementEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(element: CrossSectionElementEntity): Long

    /**
     * Rows whose key already exists are overwritten. Old rows missing from the list are kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(elements: List<CrossSectionElementEntity>)

    @Update
    suspend fun update(element: CrossSectionElementEntity)

    @Delete
    suspend fun delete(element: CrossSectionElementEntity)

    /**
     * Calling this before insertAll replaces a template's elements as a whole.
     */
    @Query("DELETE FROM cross_section_element_entity WHERE templateId = :templateId")
    suspend fun deleteByTemplateId(templateId: Long)
}
