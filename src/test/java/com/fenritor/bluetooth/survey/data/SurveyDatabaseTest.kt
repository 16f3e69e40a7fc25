/*
 * Exercises the Room DAOs of SurveyDatabase on Robolectric. The tests cover point soft-delete, the
 * single active project, the ordering of stakeout targets, lines and road elements, the cascade to
 * child rows on parent delete, and migration from a hand-built version 2 file. Each test reaches
 * the database through getInstance. The After step closes it and clears the private static
 * INSTANCE field, so the next test opens a fresh database instead of the closed one. DAO calls run
 * inside runBlocking so each test body can call them in sequence.
 */
package com.fenritor.bluetooth.survey.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.Project
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SurveyDatabaseTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every access goes through getInstance, including
     * after the singleton has been reset.
     */
    private val db get() = SurveyDatabase.getInstance(context)

    @After
    fun resetSingleton() {
        db.close()
        // INSTANCE is static, so the field is written with a null receiver.
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun pointsByProjectSoftDeleteAndRestore() = runBlocking {
        val dao = db.surveyPointDao()
        // insert returns the new row id, which the soft-delete and restore calls below use.
        val a = dao.insert(SurveyPoint(projectId = "A", name = "P1", timestamp = 1000))
        dao.insert(SurveyPoint(projectId = "A", name = "P2", timestamp = 2000))
        dao.insert(SurveyPoint(projectId = "B", name = "P3", timestamp = 3000))
        // Only project A's points come back, newest timestamp first.
        assertEquals(listOf("P2", "P1"), dao.getByProjectId("A").map { it.name })
        dao.softDeleteById(a)
        // A soft-deleted row drops out of getAllList, which still lists the newest first.
        assertEquals(listOf("P3", "P2"), dao.getAllList().map { it.name })
        assertEquals(listOf("P1"), dao.getDeletedPoints().map { it.name })
        // getCountByProjectId still counts the soft-deleted P1, so project A stays at 2.
        assertEquals(2, dao.getCountByProjectId("A"))
        dao.restoreById(a)
        assertEquals(0, dao.getDeletedPoints().size)
        assertEquals(3, dao.getCount())
    }

    @Test
    fun onlyOneProjectStaysActive() = runBlocking {
        val dao = db.projectDao()
        dao.insert(Project(id = "p1", name = "一", isActive = true))
        dao.insert(Project(id = "p2", name = "二"))
        // Making p2 active must clear the flag on p1, which was inserted as active.
        dao.setActive("p2")
        assertEquals("p2", dao.getActive()?.id)
        assertEquals(false, dao.getById("p1")?.isActive)
    }

    @Test
    fun stakeoutTargetsAndLinesInOrder() = runBlocking {
        val targets = db.stakeoutTargetDao()
        targets.insert(StakeoutTarget(projectId = "A", name = "T1", sortIndex = 2, stakeoutCount = 3))
        targets.insert(StakeoutTarget(projectId = "A", name = "T2", sortIndex = 1))
        targets.insert(StakeoutTarget(projectId = "A", name = "T3", sortIndex = 1))
        val sorted = targets.getSortedByProject("A")
        // Targets sort by sortIndex ascending. T2 and T3 share index 1 and come out in insertion
        // order, and T1 with index 2 comes last.
        assertEquals(listOf("T2", "T3", "T1"), sorted.map { it.name })
        // copy keeps the id, so update rewrites the existing row with its count and time cleared.
        targets.update(sorted.last().copy(stakeoutCount = 0, stakeoutTime = 0L))
        assertEquals(0, targets.getById(sorted.last().id)?.stakeoutCount)

        val lines = db.stakeoutLineDao()
        lines.insert(StakeoutLine(projectId = "A", name = "L1"))
        lines.insert(StakeoutLine(projectId = "A", name = "L2"))
        // Lines come back with the later insert first.
        assertEquals(listOf("L2", "L1"), lines.getByProjectId("A").map { it.name })
    }

    @Test
    fun activeTransformConfigFromPrefs() = runBlocking {
        val dao = db.transformConfigDao()
        dao.insert(TransformConfig(name = "other"))
        val id = dao.insert(TransformConfig(name = "site", targetSystem = CoordSystem.CGCS2000, params4Dx = 12.5))
        // commit writes the preference at once, so the read on the next line already sees the new
        // id.
        context.getSharedPreferences("transform_config", Context.MODE_PRIVATE).edit().putLong("active_config_id", id).commit()
        // The -1 default would match no row if the key were missing.
        val active = dao.getById(context.getSharedPreferences("transform_config", Context.MODE_PRIVATE).getLong("active_config_id", -1L))
        assertEquals(CoordSystem.CGCS2000, active?.targetSystem)
        assertEquals(12.5, active!!.params4Dx, 0.0)
    }

    @Test
    fun roadElementsSortAndGoWithTheirRoad() = runBlocking {
        val roadId = db.roadDao().insert(RoadEntity(name = "R1"))
        db.horizontalElementDao().insertAll(listOf(HorizontalElementEntity(roadId = roadId, seq = 2), HorizontalElementEntity(roadId = roadId, seq = 1)))
        db.verticalElementDao().insertAll(listOf(VerticalElementEntity(roadId = roadId, chainage = 500.0), VerticalElementEntity(roadId = roadId, chainage = 100.0)))
        // Elements come back sorted by seq and by chainage, not in insert order.
        assertEquals(listOf(1, 2), db.horizontalElementDao().getListByRoadId(roadId).map { it.seq })
        assertEquals(listOf(100.0, 500.0), db.verticalElementDao().getListByRoadId(roadId).map { it.chainage })
        // Deleting the road also removes its horizontal and vertical elements.
        db.roadDao().deleteById(roadId)
        assertEquals(0, db.horizontalElementDao().getListByRoadId(roadId).size)
        assertEquals(0, db.verticalElementDao().getListByRoadId(roadId).size)
    }

    @Test
    fun electricTowersBelongToTheirLine() = runBlocking {
        val lineId = db.electricLineDao().insert(ElectricLineEntity(name = "10kV"))
        db.electricTowerDao().insertAll(listOf(ElectricTowerEntity(lineId = lineId, seq = 2, name = "N2"), ElectricTowerEntity(lineId = lineId, seq = 1, name = "N1")))
        // Towers are ordered by seq, so N1 comes before N2 even though N2 was inserted first.
        assertEquals(listOf("N1", "N2"), db.electricTowerDao().getByLineId(lineId).map { it.name })
        db.electricLineDao().deleteById(lineId)
        // Deleting the line leaves no towers under its id.
        assertEquals(0, db.electricTowerDao().countByLineId(lineId))
    }

    /** A file at version 2, the oldest one with a registered migration, opens at version 15 and keeps its rows. */
    @Test
    fun migratesFromVersion2() = runBlocking {
        // Each table maps to its columns written as "name letter", where the letter is a short
        // code for the SQLite type.
        val v2 = mapOf(
            "survey_points" to "projectId T,name T,code T,latitude R,longitude R,altitude R,north R,east R,elevation R,coordSystem T,fixType T,satellites I,hdop R,accuracy R,timestamp I,isControlPoint I,remark T",
            "transform_configs" to "name T,sourceSystem T,targetSystem T,projectionType T,centralMeridian R,params4Dx R,params4Dy R,params4Rotation R,params4Scale R,params7Dx R,params7Dy R,params7Dz R,params7Rx R,params7Ry R,params7Rz R,params7Scale R,useParams4 I,elevationOffset R",
            "stakeout_targets" to "projectId T,name T,north R,east R,elevation R,designCode T",
            "stakeout_lines" to "projectId T,name T,startNorth R,startEast R,endNorth R,endEast R,startElevation R,endElevation R",
            "road_data" to "projectId T,name T,startChainage R,horizontalCurves T,verticalCurves T",
            "area_measurements" to "name T,points T,area R,perimeter R"
        )
        val types = mapOf("T" to "TEXT", "R" to "REAL", "I" to "INTEGER")
        // The old file is placed under the database name that getInstance is expected to open, so
        // Room finds it and migrates it.
        val file = context.getDatabasePath("survey_database").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            v2.forEach { (table, cols) ->
                val defs = cols.split(",").joinToString { val (n, t) = it.split(" "); "$n ${types[t]} NOT NULL" }
                old.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, $defs)")
            }
            // One point row, in a project whose id is the test's default-project string, to check
            // that rows survive the migration.
            old.execSQL("INSERT INTO survey_points (projectId, name, code, latitude, longitude, altitude, north, east, elevation, coordSystem, fixType, satellites, hdop, accuracy, timestamp, isControlPoint, remark) VALUES ('默认工程', 'BM1', '', 30.0, 120.0, 10.0, 1.0, 2.0, 3.0, 'WGS84', 'FIX', 12, 0.8, 0.01, 1000, 1, '')")
            // Setting version writes the file's user version. use then closes the file before Room
            // opens it.
            old.version = 2
        }
        // This first DAO call opens the database, which runs the migrations up to the current
        // version.
        val point = db.surveyPointDao().getAllList().single()
        assertEquals("BM1", point.name)
        // The migrated row gets isDeleted false, so it is neither hidden nor lost.
        assertEquals(false, point.isDeleted)
        assertEquals(Project.DEFAULT_PROJECT_ID, db.projectDao().getActive()?.id)
    }
}
