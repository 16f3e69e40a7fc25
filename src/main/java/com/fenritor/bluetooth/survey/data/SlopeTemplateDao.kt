package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SlopeTemplateDao {
    /**
     * Templates of one road in ascending `order`. The column is backquoted because ORDER is an SQL
     * keyword. The Flow re-emits on table changes.
     */
    @Query("SELECT * FROM slope_templates WHERE road_id = :roadId ORDER BY `order` ASC")
    fun getByRoadId(roadId: Long): Flow<List<SlopeTemplateEntity>>

    @Query("SELECT * FROM slope_templates WHERE road_id = :roadId ORDER BY `order` ASC")
    suspend fun getListByRoadId(roadId: Long): List<SlopeTemplateEntity>

    @Query("SELECT * FROM slope_templates WHERE id = :id")
    suspend fun getById(id: Long): SlopeTemplateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(template: SlopeTemplateEntity): Long

    @Update
    suspend fun update(template: SlopeTemplateEntity)

    @Delete
    suspend fun delete(template: SlopeTemplateEntity)

    /**
     * This query touches only slope_templates; it removes every template of the road.
     */
    @Query("DELETE FROM slope_templates WHERE road_id = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
