/*
 * Reads and writes slope template elements in road_slope_template_elements, keyed by templateId
 * and ordered by seq. Elements can be added singly or as a batch, changed or removed one at a
 * time, or cleared for a whole template with deleteByTemplateId.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateElementEntity

/**
 * 坡面段 DAO
 */
@Dao
interface SlopeTemplateElementDao {

    /**
     * Elements of one template, lowest seq first. The result is an empty list when the
     * template has none.
     */
    @Query("SELECT * FROM road_slope_template_elements WHERE templateId = :templateId ORDER BY seq ASC")
    suspend fun getListByTemplateId(templateId: Long): List<SlopeTemplateElementEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(element: SlopeTemplateElementEntity): Long

    /**
     * Room inserts the whole list in one transaction; an element whose primary key already exists
     * is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(elements: List<SlopeTemplateElementEntity>)

    @Update
    suspend fun update(element: SlopeTemplateElementEntity)

    @Delete
    suspend fun delete(element: SlopeTemplateElementEntity)

    /**
     * This query touches only road_slope_template_elements.
     */
    @Query("DELETE FROM road_slope_template_elements WHERE templateId = :templateId")
    suspend fun deleteByTemplateId(templateId: Long)
}
