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
     * Newest created sections come first. The Flow emits again after every change to
     * hydro_section.
     */
    @Query("SELECT * FROM hydro_section ORDER BY createdAt DESC") fun getAll(): Flow<List<HydroSectionEntity>>
    @Query("SELECT * FROM hydro_section ORDER BY createdAt DESC") suspend fun getAllList(): List<HydroSectionEntity>
    @Query("SELECT * FROM hydro_section WHERE id = :id") suspend fun getById(id: Long): HydroSectionEntity?
    @Query("SELECT * FROM hydro_section WHERE riverName = :riverName ORDER BY miles ASC") suspend fun getByRiver(riverName: String): List<HydroSectionEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(section: HydroSectionEntity): Long
    /**
     * A section whose key already exists is overwritten instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(sections: List<HydroSectionEntity>)
    @Update suspend fun update(section: HydroSectionEntity)
    @Delete suspend fun delete(section: HydroSectionEntity)
    @Query("DELETE FROM hydro_section WHERE id = :id") suspend fun deleteById(id: Long)
    /**
     * Empties the whole table in one statement.
     */
    @Query("DELETE FROM hydro_section") suspend fun deleteAll()
}
