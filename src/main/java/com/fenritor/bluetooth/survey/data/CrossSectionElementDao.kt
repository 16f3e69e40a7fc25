/*
 * Room access to road_cross_section_elements, where each element belongs to a template through
 * templateId. Reads stream or snapshot one template's elements by seq, and deleteByTemplateId
 * clears them all at once.
 */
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
     * Elements come back in ascending seq order. Rows with equal seq values have no defined
     * order between them.
     */
    @Query("SELECT * FROM road_cross_section_elements WHERE templateId = :templateId ORDER BY seq ASC")
    fun getByTemplateId(templateId: Long): Flow<List<CrossSectionElementEntity>>

    @Query("SELECT * FROM road_cross_section_elements WHERE templateId = :templateId ORDER BY seq ASC")
    suspend fun getListByTemplateId(templateId: Long): List<CrossSectionElementEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(element: CrossSectionElementEntity): Long

    /**
     * With REPLACE, elements whose primary key already exists are overwritten, so a template's
     * list can be saved again without deleting it first. Rows left out of the list are not
     * removed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(elements: List<CrossSectionElementEntity>)

    @Update
    suspend fun update(element: CrossSectionElementEntity)

    @Delete
    suspend fun delete(element: CrossSectionElementEntity)

    @Query("DELETE FROM road_cross_section_elements WHERE templateId = :templateId")
    suspend fun deleteByTemplateId(templateId: Long)
}
