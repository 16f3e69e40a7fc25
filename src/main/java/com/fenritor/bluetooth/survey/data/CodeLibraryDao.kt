/*
 * Room access to code_library: the full lists put default entries first and then sort by code, and
 * getByCategory narrows the list to one category sorted by code alone. setDefault rewrites
 * isDefault on every row in one statement, so only the given id keeps the flag.
 */
package com.fenritor.bluetooth.survey.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenritor.bluetooth.survey.model.CodeLibrary
import kotlinx.coroutines.flow.Flow

/**
 * 编码库 Dao
 */
@Dao
interface CodeLibraryDao {
    @Query("SELECT * FROM code_library ORDER BY isDefault DESC, code ASC")
    fun getAll(): Flow<List<CodeLibrary>>

    @Query("SELECT * FROM code_library ORDER BY isDefault DESC, code ASC")
    suspend fun getAllList(): List<CodeLibrary>

    @Query("SELECT * FROM code_library WHERE id = :id")
    suspend fun getById(id: Long): CodeLibrary?

    @Query("SELECT * FROM code_library WHERE isDefault = 1 LIMIT 1")
    suspend fun getDefault(): CodeLibrary?

    @Query("SELECT * FROM code_library WHERE category = :category ORDER BY code ASC")
    suspend fun getByCategory(category: String): List<CodeLibrary>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(code: CodeLibrary): Long

    /**
     * The whole list goes in through REPLACE, so an entry whose primary key already exists
     * overwrites the stored row instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(codes: List<CodeLibrary>)

    @Update
    suspend fun update(code: CodeLibrary)

    /**
     * Deletes the row with the primary key of the given object; its other fields are not compared.
     */
    @Delete
    suspend fun delete(code: CodeLibrary)

    @Query("DELETE FROM code_library WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM code_library")
    suspend fun deleteAll()

    /** 设为默认项，并清除其他项的默认标记 */
    @Query("UPDATE code_library SET isDefault = CASE WHEN id = :id THEN 1 ELSE 0 END")
    suspend fun setDefault(id: Long)

    @Query("SELECT COUNT(*) FROM code_library")
    suspend fun getCount(): Int
}
