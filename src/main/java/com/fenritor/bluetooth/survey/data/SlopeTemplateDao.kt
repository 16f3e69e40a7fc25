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
     * Templates of one road in ascending id order. The Flow re-emits on table changes.
     */
    @Query("SELECT * FROM road_slope_templates WHERE roadId = :roadId ORDER BY id ASC")
    fun getByRoadId(roadId: Long): Flow<List<SlopeTemplateEntity>>

    @Query("SELECT * FROM road_slope_templates WHERE roadId = :roadId ORDER BY id ASC")
    suspend fun getListByRoadId(roadId: Long): List<SlopeTemplateEntity>

    @Query("SELECT * FROM road_slope_templates WHERE id = :id")
    suspend fun getById(id: Long): SlopeTemplateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(template: SlopeTemplateEntity): Long

    @Update
    suspend fun update(template: SlopeTemplateEntity)

    @Delete
    suspend fun delete(template: SlopeTemplateEntity)

    /**
     * This query touches only road_slope_templates; it removes every template of the road.
     */
    @Query("DELETE FROM road_slope_templates WHERE roadId = :roadId")
    suspend fun deleteByRoadId(roadId: Long)
}
