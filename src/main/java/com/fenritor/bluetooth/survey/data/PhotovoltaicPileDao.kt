/*
 * Room access to industry_pv_piles, where each pile belongs to an array through arrayId. Reads
 * stream or snapshot one array's piles in row, col, id order, countByArrayId counts them, and
 * deleteByArrayId clears them in one statement.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicPileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PhotovoltaicPileDao {
    /**
     * Piles come row by row, then by col; id breaks ties, so the order is fixed in every
     * emission.
     */
    @Query("SELECT * FROM industry_pv_piles WHERE arrayId = :arrayId ORDER BY row ASC, col ASC, id ASC")
    fun observeByArrayId(arrayId: Long): Flow<List<PhotovoltaicPileEntity>>

    /**
     * Uses the same three-key order as observeByArrayId, so for the same table state a snapshot
     * lines up index for index with the streamed list.
     */
    @Query("SELECT * FROM industry_pv_piles WHERE arrayId = :arrayId ORDER BY row ASC, col ASC, id ASC")
    suspend fun getByArrayId(arrayId: Long): List<PhotovoltaicPileEntity>

    /**
     * Uses the same arrayId filter, so it equals the size of getByArrayId's list. An unknown
     * arrayId gives 0.
     */
    @Query("SELECT count(*) FROM industry_pv_piles WHERE arrayId = :arrayId")
    suspend fun countByArrayId(arrayId: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(pile: PhotovoltaicPileEntity): Long

    @Update
    suspend fun update(pile: PhotovoltaicPileEntity)

    @Delete
    suspend fun delete(pile: PhotovoltaicPileEntity)

    @Query("DELETE FROM industry_pv_piles WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM industry_pv_piles WHERE arrayId = :arrayId")
    suspend fun deleteByArrayId(arrayId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(piles: List<PhotovoltaicPileEntity>)
}
