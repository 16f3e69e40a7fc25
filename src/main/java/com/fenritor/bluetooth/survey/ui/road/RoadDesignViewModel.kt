/*
 * Serves as the data layer for road design screens. It hands out DAOs from the shared
 * SurveyDatabase and runs every read and write on Dispatchers.IO. Its central job is
 * loadRoadContext, which gathers a road and all its related tables into one
 * RoadStakeoutEngine.RoadContext. Horizontal elements are the backbone of that context. When none
 * are stored, they are first derived from intersection points and saved, then their start points
 * are propagated. The two conversion methods at the end do the same derivation and propagation as
 * separate steps. Callers should run convertIntersectionsToElements before
 * propagateAndSaveElements, because the second one reads whatever the first one stored.
 */
package com.fenritor.bluetooth.survey.ui.road

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.fenritor.bluetooth.survey.data.CrossSectionElementDao
import com.fenritor.bluetooth.survey.data.HorizontalElementDao
import com.fenritor.bluetooth.survey.data.IntersectionPointDao
import com.fenritor.bluetooth.survey.data.RoadDao
import com.fenritor.bluetooth.survey.data.RoadStakeoutRecordDao
import com.fenritor.bluetooth.survey.data.SlopeTemplateDao
import com.fenritor.bluetooth.survey.data.SlopeTemplateElementDao
import com.fenritor.bluetooth.survey.data.StandardCrossSectionDao
import com.fenritor.bluetooth.survey.data.StationEquationDao
import com.fenritor.bluetooth.survey.data.SuperElevationDao
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.data.VerticalElementDao
import com.fenritor.bluetooth.survey.data.WideningDao
import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.RoadStakeoutRecord
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateElementEntity
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.model.road.SuperElevationEntity
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import com.fenritor.bluetooth.survey.model.road.WideningEntity
import com.fenritor.bluetooth.survey.road.HorizontalAlignmentEngine
import com.fenritor.bluetooth.survey.road.IntersectionMethodConverter
import com.fenritor.bluetooth.survey.road.RoadStakeoutEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RoadDesignViewModel(app: Application) : AndroidViewModel(app) {

    private val db = SurveyDatabase.getInstance(app)
    /**
     * Starts at -1L and is neither read nor written by any method in this class, so its meaning is
     * set by callers.
     */
    var currentRoadId: Long = -1L

    companion object {
        /**
         * Volatile makes a write from one thread visible to the unlocked read in getInstance on
         * other threads.
         */
        @Volatile
        private var sharedInstance: RoadDesignViewModel? = null

        fun getInstance(app: Application): RoadDesignViewModel {
            return sharedInstance ?: synchronized(this) {
                // The second null check inside synchronized stops two threads that both saw null
                // from creating two instances. Only the first caller's Application is used, and
                // this class never clears sharedInstance.
                sharedInstance ?: RoadDesignViewModel(app).also { sharedInstance = it }
            }
        }
    }

    // ==================== DAO 访问 ====================

    val roadDao: RoadDao get() = db.roadDao()
    /**
     * Each access calls through to the database getter, and nothing is cached in this class.
     */
    val horizontalElementDao: HorizontalElementDao get() = db.horizontalElementDao()
    val intersectionPointDao: IntersectionPointDao get() = db.intersectionPointDao()
    val verticalElementDao: VerticalElementDao get() = db.verticalElementDao()
    val stationEquationDao: StationEquationDao get() = db.stationEquationDao()
    val standardCrossSectionDao: StandardCrossSectionDao get() = db.standardCrossSectionDao()
    val crossSectionElementDao: CrossSectionElementDao get() = db.crossSectionElementDao()
    val slopeTemplateDao: SlopeTemplateDao get() = db.slopeTemplateDao()
    val slopeTemplateElementDao: SlopeTemplateElementDao get() = db.slopeTemplateElementDao()
    val superElevationDao: SuperElevationDao get() = db.superElevationDao()
    val wideningDao: WideningDao get() = db.wideningDao()
    val roadStakeoutRecordDao: RoadStakeoutRecordDao get() = db.roadStakeoutRecordDao()

    // ==================== 工程管理 ====================

    suspend fun getRoad(roadId: Long): RoadEntity? = withContext(Dispatchers.IO) {
        roadDao.getById(roadId)
    }

    suspend fun saveRoad(road: RoadEntity): Long = withContext(Dispatchers.IO) {
        // An id above zero is treated as an existing row, which is updated and whose own id is
        // returned. An id of zero or below is inserted, and the result of insert is returned
        // instead.
        if (road.id > 0L) {
            roadDao.update(road)
            road.id
        } else {
            roadDao.insert(road)
        }
    }

    suspend fun deleteRoad(roadId: Long): Unit = withContext(Dispatchers.IO) {
        // Only roadDao is called here, so this method does not touch the element, template or
        // record tables itself.
        roadDao.deleteById(roadId)
    }

    // ==================== 数据查询 ====================

    suspend fun getHorizontalElements(roadId: Long): List<HorizontalElementEntity> =
        withContext(Dispatchers.IO) {
            horizontalElementDao.getListByRoadId(roadId)
        }

    suspend fun getIntersections(roadId: Long): List<IntersectionPointEntity> =
        withContext(Dispatchers.IO) {
            intersectionPointDao.getListByRoadId(roadId)
        }

    suspend fun getVerticalElements(roadId: Long): List<VerticalElementEntity> =
        withContext(Dispatchers.IO) {
            verticalElementDao.getListByRoadId(roadId)
        }

    suspend fun getStandardCrossSections(roadId: Long): List<StandardCrossSectionEntity> =
        withContext(Dispatchers.IO) {
            standardCrossSectionDao.getListByRoadId(roadId)
        }

    /**
     * Cross-section elements and slope template elements are looked up by their template's id, not
     * by the road id.
     */
    suspend fun getCrossSectionElements(templateId: Long): List<CrossSectionElementEntity> =
        withContext(Dispatchers.IO) {
            crossSectionElementDao.getListByTemplateId(templateId)
        }

    suspend fun getSlopeTemplates(roadId: Long): List<SlopeTemplateEntity> =
        withContext(Dispatchers.IO) {
            slopeTemplateDao.getListByRoadId(roadId)
        }

    suspend fun getSlopeTemplateElements(templateId: Long): List<SlopeTemplateElementEntity> =
        withContext(Dispatchers.IO) {
            slopeTemplateElementDao.getListByTemplateId(templateId)
        }

    suspend fun getSuperElevations(roadId: Long): List<SuperElevationEntity> =
        withContext(Dispatchers.IO) {
            superElevationDao.getListByRoadId(roadId)
        }

    suspend fun getWidenings(roadId: Long): List<WideningEntity> =
        withContext(Dispatchers.IO) {
            wideningDao.getListByRoadId(roadId)
        }

    // ==================== 放样上下文 ====================

    suspend fun loadRoadContext(roadId: Long): RoadStakeoutEngine.RoadContext? = withContext(Dispatchers.IO) {
        // Returns null when no road has this id, so the caller gets no context rather than an
        // error.
        val road = roadDao.getById(roadId) ?: return@withContext null

        // 如果有交点但没有转换为方位角元素，自动转换
        val existingElements = horizontalElementDao.getListByRoadId(roadId)
        // Derivation happens only when the road has no stored horizontal elements. Elements that
        // already exist are used as they are, even if the intersections have changed since.
        if (existingElements.isEmpty()) {
            val intersections = intersectionPointDao.getListByRoadId(roadId)
            if (intersections.isNotEmpty()) {
                val derived = IntersectionMethodConverter.convertToElements(
                    intersections, road.startChainage,
                    road.startNorth, road.startEast, road.startAzimuth
                )
                horizontalElementDao.deleteByRoadId(roadId)
                // The copy stamps this road's id on each derived element so that the re-query
                // below finds them.
                horizontalElementDao.insertAll(derived.map { it.copy(roadId = roadId) })
            }
        }

        // The elements are re-read after any insert so the stored rows are used. The result is
        // still null when the road has neither elements nor intersections.
        val horizontals = horizontalElementDao.getListByRoadId(roadId)
        if (horizontals.isEmpty()) return@withContext null

        // 推算各元素起点
        val propagated = HorizontalAlignmentEngine.propagateStartPoints(
            horizontals, road.startNorth, road.startEast, road.startAzimuth
        )

        // The start points propagated above live only in this context; the stored rows are not
        // updated, unlike in propagateAndSaveElements.
        val verticals = verticalElementDao.getListByRoadId(roadId)
        val stationEquations = stationEquationDao.getListByRoadId(roadId)
        val crossSections = standardCrossSectionDao.getListByRoadId(roadId)
        // Keyed by cross-section id, with one query per section. For example, three sections lead
        // to three element queries, each giving that section's list.
        val csElemsMap = mutableMapOf<Long, List<CrossSectionElementEntity>>()
        for (cs in crossSections) {
            csElemsMap[cs.id] = crossSectionElementDao.getListByTemplateId(cs.id)
        }
        val superElevations = superElevationDao.getListByRoadId(roadId)
        val widenings = wideningDao.getListByRoadId(roadId)
        val slopeTemplates = slopeTemplateDao.getListByRoadId(roadId)
        // Built the same way as csElemsMap, keyed by slope template id.
        val slopeElemsMap = mutableMapOf<Long, List<SlopeTemplateElementEntity>>()
        for (st in slopeTemplates) {
            slopeElemsMap[st.id] = slopeTemplateElementDao.getListByTemplateId(st.id)
        }

        // The arguments are positional, so their order must match the RoadContext constructor.
        RoadStakeoutEngine.RoadContext(
            road,
            propagated,
            verticals,
            stationEquations,
            crossSections,
            csElemsMap,
            superElevations,
            widenings,
            slopeTemplates,
            slopeElemsMap
        )
    }

    // ==================== 放样记录 ====================

    suspend fun saveStakeoutRecord(record: RoadStakeoutRecord): Long =
        withContext(Dispatchers.IO) {
            // Returns whatever the DAO insert returns for the new record.
            roadStakeoutRecordDao.insert(record)
        }

    suspend fun getStakeoutRecords(roadId: Long): List<RoadStakeoutRecord> =
        withContext(Dispatchers.IO) {
            roadStakeoutRecordDao.getByRoadId(roadId)
        }

    // ==================== 转换操作 ====================

    /**
     * 交点法 → 方位角元素转换，保存到数据库
     */
    suspend fun convertIntersectionsToElements(road: RoadEntity): Unit = withContext(Dispatchers.IO) {
        // If there are no intersections, the method returns before deleting anything, so any
        // existing horizontal elements are kept.
        val intersections = intersectionPointDao.getListByRoadId(road.id)
        if (intersections.isEmpty()) return@withContext

        // The conversion starts from the road's start chainage, north and east coordinates, and
        // start azimuth, the same inputs loadRoadContext uses.
        val elements = IntersectionMethodConverter.convertToElements(
            intersections, road.startChainage,
            road.startNorth, road.startEast, road.startAzimuth
        )

        // All stored horizontal elements for the road are replaced by the freshly converted set.
        horizontalElementDao.deleteByRoadId(road.id)
        horizontalElementDao.insertAll(elements.map { it.copy(roadId = road.id) })
    }

    /**
     * 推算各元素起点并保存
     */
    suspend fun propagateAndSaveElements(road: RoadEntity): Unit = withContext(Dispatchers.IO) {
        // This reads the stored elements, so after editing intersections, call
        // convertIntersectionsToElements first, or this propagates the old elements.
        val elements = horizontalElementDao.getListByRoadId(road.id)
        if (elements.isEmpty()) return@withContext

        val propagated = HorizontalAlignmentEngine.propagateStartPoints(
            elements, road.startNorth, road.startEast, road.startAzimuth
        )

        horizontalElementDao.deleteByRoadId(road.id)
        // The propagated elements are inserted as returned, and no roadId is stamped on them here,
        // unlike the conversion path.
        horizontalElementDao.insertAll(propagated)
    }
}
