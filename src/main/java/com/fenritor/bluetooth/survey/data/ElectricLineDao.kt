/*
 * Room access to industry_electric_lines: getAll and getAllList read the table newest createTime
 * first. The write methods replace, update or delete lines by primary key, or clear the table.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ElectricLineDao {
    /**
     * Newest created lines come first. The Flow emits again after each change to industry_electric_lines.
     */
    @Query("SELECT * FROM industry_electric_lines ORDER BY createTime DESC") fun getAll(): Flow<List<ElectricLineEntity>>
    @Query("SELECT * FROM industry_electric_lines ORDER BY createTime DESC") suspend fun getAllList(): List<ElectricLineEntity>
    /**
     * Returns null when no line has this id.
     */
    @Query("SELECT * FROM industry_electric_lines WHERE id = :id") suspend fun getById(id: Long): ElectricLineEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(line: ElectricLineEntity): Long
    /**
     * Batch insert with REPLACE: any line whose primary key already exists overwrites the stored
     * row. It returns nothing, so new ids are not reported.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(lines: List<ElectricLineEntity>)
    @Update suspend fun update(line: ElectricLineEntity)
    @Delete suspend fun delete(line: ElectricLineEntity)
    @Query("DELETE FROM industry_electric_lines WHERE id = :id") suspend fun deleteById(id: Long)
    @Query("DELETE FROM industry_electric_lines") suspend fun deleteAll()
}
