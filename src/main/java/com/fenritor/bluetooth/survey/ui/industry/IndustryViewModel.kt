/*
 * Provides create, read, update and delete operations for four kinds of survey records: power
 * lines with their towers, photovoltaic arrays with their piles, hydro sections and railway lines.
 * All of these go through one shared database instance. Each suspend method moves its DAO work
 * onto Dispatchers.IO, while the observe methods return the DAO's Flow unchanged for the caller to
 * collect. Save methods choose between update and insert by the entity's id. Towers and piles are
 * rebuilt from their parent through IndustryEngine, which replaces every existing child of that
 * parent. The parent should therefore be saved first, so that its id is the stored one.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.industry.IndustryEngine
import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicPileEntity
import com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * 行业定制测绘功能 ViewModel
 *
 * 支持输电线路、光伏电站、水利工程、铁路工程四大行业模块。
 */
class IndustryViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Every DAO getter below reads from this single database handle, taken from the application
     * context rather than an activity.
     */
    private val db = SurveyDatabase.getInstance(app)

    // ── DAO 引用 ──
    val electricLineDao get() = db.electricLineDao()
    /**
     * These are getters without backing fields, so each access calls the database's DAO factory
     * again instead of caching the result.
     */
    val electricTowerDao get() = db.electricTowerDao()
    val photovoltaicArrayDao get() = db.photovoltaicArrayDao()
    val photovoltaicPileDao get() = db.photovoltaicPileDao()
    val hydroSectionDao get() = db.hydroSectionDao()
    val railwayLineDao get() = db.railwayLineDao()

    // ─────────────────────────────────────────
    // 输电线路
    // ─────────────────────────────────────────
    fun observeElectricLines(): Flow<List<ElectricLineEntity>> = electricLineDao.getAll()

    /**
     * Returns null when the DAO finds no row for the id.
     */
    suspend fun getElectricLine(id: Long): ElectricLineEntity? =
        withContext(Dispatchers.IO) { electricLineDao.getById(id) }

    suspend fun saveElectricLine(line: ElectricLineEntity): Long =
        withContext(Dispatchers.IO) {
            // An id above zero is treated as an existing row: it is updated and the same id is
            // returned. An id of 0 or below goes to insert, and the method returns the Long that
            // insert yields.
            if (line.id > 0) { electricLineDao.update(line); line.id }
            else electricLineDao.insert(line)
        }

    suspend fun deleteElectricLine(id: Long): Unit =
        withContext(Dispatchers.IO) { electricLineDao.deleteById(id) }

    /** 获取线路关联的所有杆塔 */
    suspend fun getTowers(lineId: Long): List<ElectricTowerEntity> =
        withContext(Dispatchers.IO) { electricTowerDao.getByLineId(lineId) }

    /** 自动生成杆塔（基于线路参数） */
    suspend fun regenerateTowers(line: ElectricLineEntity): Int =
        withContext(Dispatchers.IO) {
            // The engine derives the towers from the line's own fields. Every tower is then
            // re-keyed to line.id, so an unsaved line with id 0 would produce towers that point at
            // 0.
            val towers = IndustryEngine.generateTowers(line)
            // 先删除旧的
            electricTowerDao.deleteByLineId(line.id)
            // 重新插入
            val withLineId = towers.map { it.copy(lineId = line.id) }
            // This runs after deleteByLineId, so a line never keeps old towers alongside the new
            // ones.
            electricTowerDao.insertAll(withLineId)
            // The count is the size of the generated list, not a figure reported by the DAO.
            withLineId.size
        }

    /**
     * Edits a single tower in place, such as one returned by getTowers, without regenerating the
     * rest.
     */
    suspend fun updateTower(tower: ElectricTowerEntity): Unit =
        withContext(Dispatchers.IO) { electricTowerDao.update(tower) }

    // ─────────────────────────────────────────
    // 光伏电站
    // ─────────────────────────────────────────
    fun observePvArrays(): Flow<List<PhotovoltaicArrayEntity>> = photovoltaicArrayDao.getAll()

    suspend fun getPvArray(id: Long): PhotovoltaicArrayEntity? =
        withContext(Dispatchers.IO) { photovoltaicArrayDao.getById(id) }

    suspend fun savePvArray(array: PhotovoltaicArrayEntity): Long =
        withContext(Dispatchers.IO) {
            // Follows the same id rule as saveElectricLine: a positive id updates, and anything
            // else inserts.
            if (array.id > 0) { photovoltaicArrayDao.update(array); array.id }
            else photovoltaicArrayDao.insert(array)
        }

    suspend fun deletePvArray(id: Long): Unit =
        withContext(Dispatchers.IO) { photovoltaicArrayDao.deleteById(id) }

    /** 获取阵列关联的所有桩 */
    suspend fun getPiles(arrayId: Long): List<PhotovoltaicPileEntity> =
        withContext(Dispatchers.IO) { photovoltaicPileDao.getByArrayId(arrayId) }

    /** 自动生成桩（基于阵列参数） */
    suspend fun regeneratePiles(array: PhotovoltaicArrayEntity): Int =
        withContext(Dispatchers.IO) {
            // Pile generation mirrors tower generation. The engine builds piles from the array's
            // fields, and the array's existing piles are deleted before the replacements are
            // written.
            val piles = IndustryEngine.generatePiles(array)
            photovoltaicPileDao.deleteByArrayId(array.id)
            // Overrides whatever arrayId the engine set, so every pile points at array.id.
            val withArrayId = piles.map { it.copy(arrayId = array.id) }
            photovoltaicPileDao.insertAll(withArrayId)
            // For example, if the engine returns 40 piles, this returns 40.
            withArrayId.size
        }

    /**
     * Updates one pile without touching the array or its other piles.
     */
    suspend fun updatePile(pile: PhotovoltaicPileEntity): Unit =
        withContext(Dispatchers.IO) { photovoltaicPileDao.update(pile) }

    // ─────────────────────────────────────────
    // 水利工程
    // ─────────────────────────────────────────
    fun observeHydroSections(): Flow<List<HydroSectionEntity>> = hydroSectionDao.getAll()

    suspend fun getHydroSection(id: Long): HydroSectionEntity? =
        withContext(Dispatchers.IO) { hydroSectionDao.getById(id) }

    suspend fun saveHydroSection(section: HydroSectionEntity): Long =
        withContext(Dispatchers.IO) {
            // Hydro sections have no child records, so saving is just the id-based
            // update-or-insert choice.
            if (section.id > 0) { hydroSectionDao.update(section); section.id }
            else hydroSectionDao.insert(section)
        }

    suspend fun deleteHydroSection(id: Long): Unit =
        withContext(Dispatchers.IO) { hydroSectionDao.deleteById(id) }

    // ─────────────────────────────────────────
    // 铁路工程
    // ─────────────────────────────────────────
    fun observeRailwayLines(): Flow<List<RailwayLineEntity>> = railwayLineDao.getAll()

    suspend fun getRailwayLine(id: Long): RailwayLineEntity? =
        withContext(Dispatchers.IO) { railwayLineDao.getById(id) }

    suspend fun saveRailwayLine(line: RailwayLineEntity): Long =
        withContext(Dispatchers.IO) {
            // Same update-or-insert rule: a positive id means the line is already stored.
            if (line.id > 0) { railwayLineDao.update(line); line.id }
            else railwayLineDao.insert(line)
        }

    /**
     * Removes only the railway line row, identified by its id.
     */
    suspend fun deleteRailwayLine(id: Long): Unit =
        withContext(Dispatchers.IO) { railwayLineDao.deleteById(id) }
}
