/*
 * Room access to industry_electric_towers, where each tower belongs to a line through lineId.
 * Reads stream or snapshot one line's towers ordered by seq, countByLineId counts them, and
 * deleteByLineId removes them all in one statement.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ElectricTowerDao {
    /**
     * Towers in seq order.
     */
    @Query("SELECT * FROM industry_electric_towers WHERE lineId = :lineId ORDER BY seq ASC")
    fun observeByLineId(lineId: Long): Flow<List<ElectricTowerEntity>>

    @Query("SELECT * FROM industry_electric_towers WHERE lineId = :lineId ORDER BY seq ASC")
    suspend fun getByLineId(lineId: Long): List<ElectricTowerEntity>

    /**
     * Uses the same lineId filter as getByLineId, so it equals the size of that list. An unknown
     * lineId gives 0.
     */
    @Query("SELECT count(*) FROM industry_electric_towers WHERE lineId = :lineId")
    suspend fun countByLineId(lineId: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(tower: ElectricTowerEntity): Long

    @Update
    suspend fun update(tower: ElectricTowerEntity)

    @Delete
    suspend fun delete(tower: ElectricTowerEntity)

    @Query("DELETE FROM industry_electric_towers WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM industry_electric_towers WHERE lineId = :lineId")
    suspend fun deleteByLineId(lineId: Long)

    /**
     * REPLACE overwrites towers that have an existing primary key. Towers left out of the batch
     * stay in the table.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(towers: List<ElectricTowerEntity>)
}
