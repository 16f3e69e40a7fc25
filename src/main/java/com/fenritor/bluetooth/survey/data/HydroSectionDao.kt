/*
 * Room access to industry_hydro_sections: every list read sorts by chainage ascending, and
 * getByRiver keeps only the sections of one riverName. Each write changes a single section or the
 * whole table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HydroSectionDao {
    /**
     * Sections come in chainage order. The Flow emits again after every change to
     * industry_hydro_sections.
     */
    @Query("SELECT * FROM industry_hydro_sections ORDER BY chainage ASC") fun getAll(): Flow<List<HydroSectionEntity>>
    /**
     * Reads once, in the same chainage order as getAll.
     */
    @Query("SELECT * FROM industry_hydro_sections ORDER BY chainage ASC") suspend fun getAllList(): List<HydroSectionEntity>
    /**
     * Returns null when no section has this id.
     */
    @Query("SELECT * FROM industry_hydro_sections WHERE id = :id") suspend fun getById(id: Long): HydroSectionEntity?
    @Query("SELECT * FROM industry_hydro_sections WHERE riverName = :riverName ORDER BY chainage ASC") suspend fun getByRiver(riverName: String): List<HydroSectionEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(section: HydroSectionEntity): Long
    /**
     * REPLACE overwrites sections that have an existing primary key instead of aborting the batch;
     * nothing is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(sections: List<HydroSectionEntity>)
    @Update suspend fun update(section: HydroSectionEntity)
    @Delete suspend fun delete(section: HydroSectionEntity)
    @Query("DELETE FROM industry_hydro_sections WHERE id = :id") suspend fun deleteById(id: Long)
    /**
     * Clears the sections of every river, not just one riverName.
     */
    @Query("DELETE FROM industry_hydro_sections") suspend fun deleteAll()
}
