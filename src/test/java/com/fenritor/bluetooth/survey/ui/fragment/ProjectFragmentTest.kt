/*
 * Exercises the project tab of SurveyActivity under Robolectric: tiles that start screens, export
 * to CSV, DXF and KML and import back into another project, backup, clear and restore, failed
 * restores, layer visibility, and road entry. The current project is the "current_project" key in
 * "rtk_settings"; tests switch projects by rewriting it before tapping. Tiles are found by their
 * displayed name after a forced layout, and list dialogs, buttons and file pickers are answered
 * through shadows. Work runs on background threads, so results are polled with this class's own
 * runUntil.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.HorizontalCurve
import com.fenritor.bluetooth.survey.model.RoadData
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.VerticalCurve
import com.fenritor.bluetooth.survey.ui.SurveyActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProjectFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = SurveyDatabase.getInstance(app)
    /**
     * The "rtk_settings" prefs hold current_project, the project the grid works on.
     */
    private val prefs get() = app.getSharedPreferences("rtk_settings", 0)
    private lateinit var activity: AppCompatActivity

    @After
    fun resetSingleton() {
        // Closes and clears the singleton so each test starts with an empty database.
        db.close()
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun runUntil(done: () -> Boolean) {
        // Up to 500 rounds, each idling the looper before the check and then sleeping 20 ms, about
        // 10 s in all.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The project grid of the survey screen (opened as MainActivity's 测量 tab opens it), for project [project]. */
    private fun openGrid(project: String) {
        // Written before the activity is built, so the grid reads the right project when it
        // starts.
        prefs.edit().putString("current_project", project).commit()
        activity = Robolectric.buildActivity(SurveyActivity::class.java, Intent(app, SurveyActivity::class.java)).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.action_project
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(tile: String) {
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A forced measure and layout at 1080×2400 binds a holder for every tile; a tile without
        // one would fail the cast below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 2400)
        val holder = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it) as FunctionGridAdapter.ViewHolder }
            .first { it.tvName.text == tile }
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun choose(i: Int) {
        val lv = dialog().listView
        // The item view comes from the adapter, so the click goes through the dialog's normal item
        // handler.
        lv.performItemClick(lv.adapter.getView(i, null, lv), i, i.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun button(which: Int) {
        dialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the system file picker that the last tap opened with [file]. */
    private fun pick(file: File) {
        // Takes the pending startActivityForResult and answers it with RESULT_OK and a file URI.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun exported(ext: String): File? =
        File(app.getExternalFilesDir(null), "export").listFiles { f -> f.extension == ext }?.firstOrNull()

    private fun seed(project: String) = runBlocking {
        // Two points, with P2 the one the KML check looks for.
        db.surveyPointDao().insertAll(listOf(
            SurveyPoint(projectId = project, name = "P1", code = "KZ", north = 3378001.5, east = 512001.25, elevation = 21.5, latitude = 30.5, longitude = 114.3, timestamp = 1000),
            SurveyPoint(projectId = project, name = "P2", code = "SB", north = 3378050.0, east = 512080.0, elevation = 22.0, latitude = 30.6, longitude = 114.4, timestamp = 2000)
        ))
        db.stakeoutTargetDao().insert(StakeoutTarget(projectId = project, name = "T1", north = 3378010.0, east = 512010.0, elevation = 20.0, designCode = "D"))
        db.stakeoutLineDao().insert(StakeoutLine(projectId = project, name = "L1", startNorth = 3378001.5, startEast = 512001.25, endNorth = 3378050.0, endEast = 512080.0, startElevation = 21.5, endElevation = 22.0))
        db.roadDataDao().insert(RoadData(projectId = project, name = "R1", startChainage = 100.0,
            horizontalCurves = listOf(HorizontalCurve(name = "HC1", radius = 500.0, spiralLength = 80.0, length = 200.0, startAzimuth = 45.0, isLeft = true)),
            verticalCurves = listOf(VerticalCurve(200.0, 25.5, 5000.0, 2.0, -1.5))))
        // The corners are read back so they carry their generated ids.
        val corners = db.surveyPointDao().getByProjectId(project)
        db.areaMeasurementDao().insert(AreaMeasurement(projectId = project, name = "A1", points = corners, area = 1234.5, perimeter = 150.0, timestamp = 3000))
    }

    @Test
    fun tilesOpenTheirScreens() {
        openGrid("A")
        for ((tile, screen) in listOf(
            "工程管理" to "ProjectManagerActivity", "点管理" to "PointLibraryActivity",
            "线管理" to "LineManageActivity", "面管理" to "AreaManageActivity"
        )) {
            tap(tile)
            // Only the class name after the last dot is compared.
            assertEquals(screen, shadowOf(activity).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        }
        // The gallery tile offers a list: item 0 starts MapActivity and item 2 starts
        // CadStakeoutActivity.
        tap("影像图库"); choose(0)
        assertEquals("com.fenritor.bluetooth.ui.MapActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        tap("影像图库"); choose(2)
        assertEquals("com.fenritor.bluetooth.survey.ui.CadStakeoutActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        // The antenna-height dialog's neutral button leads to AntennaParameterActivity.
        tap("天线高"); button(AlertDialog.BUTTON_NEUTRAL)
        assertEquals("com.fenritor.bluetooth.survey.ui.AntennaParameterActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun exportsCsvDxfKmlAndImportsCsvDxfIntoANewProject() {
        seed("A")
        openGrid("A")
        tap("导出"); choose(0)
        runUntil { exported("csv") != null }
        tap("导出"); choose(1)
        runUntil { exported("dxf") != null }
        tap("导出"); choose(2)
        runUntil { exported("kml") != null }
        // Three lines for the two seeded points.
        assertEquals(3, exported("csv")!!.readLines().size)
        val kml = exported("kml")!!.readText()
        // KML coordinates are written as longitude, latitude, height, and the area becomes a
        // Polygon.
        assertTrue(kml.contains("<name>P1</name>") && kml.contains("<coordinates>114.4,30.6,0.0</coordinates>"))
        assertTrue(kml.contains("<name>A1</name>") && kml.contains("<Polygon>"))

        val original = runBlocking { db.surveyPointDao().getByProjectId("A") }.map { listOf(it.name, it.code, it.north, it.east, it.elevation) }
        prefs.edit().putString("current_project", "B").commit()
        // Importing the CSV into project B must return each point's name, code, north, east and
        // elevation unchanged.
        tap("导入"); choose(0); pick(exported("csv")!!)
        runUntil { runBlocking { db.surveyPointDao().getByProjectId("B") }.size == 2 }
        assertEquals(original, runBlocking { db.surveyPointDao().getByProjectId("B") }.map { listOf(it.name, it.code, it.north, it.east, it.elevation) })

        prefs.edit().putString("current_project", "C").commit()
        tap("导入"); choose(1); pick(exported("dxf")!!)
        runUntil { runBlocking { db.stakeoutTargetDao().getByProjectId("C") }.size == 4 }
        // DXF import keeps only name, north and east for comparison; code and elevation are left
        // out.
        assertEquals(original.map { it.take(1) + it.drop(2).take(2) },
            runBlocking { db.surveyPointDao().getByProjectId("C") }.map { listOf(it.name, it.north, it.east) })

        prefs.edit().putString("current_project", "D").commit()
        // A row whose coordinates look like latitude and longitude is stored as such, with north
        // left at 0.0.
        tap("导入"); choose(0); pick(File(app.filesDir, "ll.csv").apply { writeText("L1,c,30.51,114.31,20\n") })
        runUntil { runBlocking { db.surveyPointDao().getByProjectId("D") }.isNotEmpty() }
        assertEquals(listOf(30.51, 114.31, 0.0), runBlocking { db.surveyPointDao().getByProjectId("D") }.single().let { listOf(it.latitude, it.longitude, it.north) })
    }

    @Test
    fun backupClearAndRestoreGiveTheSameRows() {
        seed("A")
        openGrid("A")
        fun rows() = runBlocking {
            listOf(db.surveyPointDao().getAllList(), db.stakeoutTargetDao().getAllList(), db.stakeoutLineDao().getAllList(),
                db.roadDataDao().getAllList(), db.areaMeasurementDao().getAllList())
        }
        val before = rows()
        tap("数据备份"); choose(0)
        val backupDir = File(app.getExternalFilesDir(null), "backup")
        // The backup file lands in the external "backup" directory; the toast marks that writing
        // has ended.
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("数据已备份") == true }
        // List item 2 clears everything after confirmation, including current_project.
        tap("数据备份"); choose(2); button(AlertDialog.BUTTON_POSITIVE)
        runUntil { rows().all { it.isEmpty() } && prefs.getString("current_project", null) == null }

        tap("数据备份"); choose(1); button(AlertDialog.BUTTON_POSITIVE)
        // The single backup file written above is fed back through the picker.
        pick(backupDir.listFiles()!!.single())
        // Restoring must bring back every table exactly, compared as lists of rows.
        runUntil { rows() == before }
        assertEquals("A", prefs.getString("current_project", null))
    }

    @Test
    fun restoreFromAFileThatIsNotABackupLeavesTheData() {
        seed("A")
        openGrid("A")
        val notBackup = File(app.filesDir, "points.csv").apply { writeText("P1,KZ,1,2,3\n") }
        tap("数据备份"); choose(1); button(AlertDialog.BUTTON_POSITIVE)
        // A CSV is not a backup: restoring it must fail with the error toast and touch neither
        // rows nor current_project.
        pick(notBackup)
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("恢复数据时出错") == true }
        assertEquals(2, runBlocking { db.surveyPointDao().getCount() })
        assertEquals("A", prefs.getString("current_project", null))
    }

    @Test
    fun restoreOfABadEntryKeepsTheRowsAndFloatSettingsComeBack() {
        seed("A")
        openGrid("A")
        tap("数据备份"); choose(1); button(AlertDialog.BUTTON_POSITIVE)
        // A backup whose survey_points entry holds a number and not a row must fail without
        // deleting the existing rows.
        pick(File(app.filesDir, "bad.json").apply { writeText("""{"current_project":"A","__database__":{"survey_points":[1]}}""") })
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("恢复数据时出错") == true }
        assertEquals(2, runBlocking { db.surveyPointDao().getCount() })
        tap("数据备份"); choose(1); button(AlertDialog.BUTTON_POSITIVE)
        pick(File(app.filesDir, "floats.json").apply { writeText("""{"current_project":"A","scale":1.5}""") })
        // A fractional value in the backup comes back as a Float preference.
        runUntil { prefs.all["scale"] == 1.5f }
    }

    @Test
    fun hiddenLayerStaysHiddenAndCountsAreTheActiveProjects() {
        seed("A")
        runBlocking { db.surveyPointDao().insert(SurveyPoint(projectId = "B", name = "Q1")) }
        openGrid("B")
        tap("图层管理")
        runUntil { ShadowDialog.getLatestDialog() != null }
        // In project B the point layer counts only B's single point.
        assertEquals("测量点层 (1)", dialog().listView.adapter.getItem(0))
        // Tapping item 0 unchecks the point layer.
        choose(0)
        dialog().dismiss()

        openGrid("A")
        tap("图层管理")
        runUntil { (dialog().listView.adapter.getItem(0) as String) == "测量点层 (2)" }
        // The hidden state outlives the dialog and the change of project, while the counts follow
        // project A.
        assertFalse(dialog().listView.isItemChecked(0))
        assertTrue(dialog().listView.isItemChecked(1))
    }

    /**
     * Collects EditTexts depth-first in child order, which is the order the road dialog shows
     * them.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun roadEditAddsARoadWithItsCurveLists() {
        openGrid("A")
        tap("道路编辑")
        runUntil { ShadowDialog.getLatestDialog() != null }
        // The positive button of the road list opens the form for a new road.
        button(AlertDialog.BUTTON_POSITIVE)
        // The form's four fields are name, start chainage, horizontal curves and vertical curves,
        // in that order.
        val (name, chainage, h, v) = editTexts(dialog().window!!.decorView)
        name.setText("G1"); chainage.setText("1000")
        // One curve per line, comma-separated; horizontal: radius, spiral length, length, start
        // azimuth and side flag; vertical in the order of VerticalCurve's constructor.
        h.setText("500,80,200,45.0,0\n2000,0,150,90.0,1"); v.setText("200,25.5,5000,2.0,-1.5")
        button(AlertDialog.BUTTON_POSITIVE)
        runUntil { runBlocking { db.roadDataDao().getByProjectId("A") }.isNotEmpty() }
        val road = runBlocking { db.roadDataDao().getByProjectId("A") }.single()
        assertEquals(1000.0, road.startChainage, 0.0)
        // Side flag 0 becomes isLeft true and 1 becomes false.
        assertEquals(listOf(true, false), road.horizontalCurves.map { it.isLeft })
        assertEquals(listOf(45.0, 90.0), road.horizontalCurves.map { it.startAzimuth })
        assertEquals(listOf(VerticalCurve(200.0, 25.5, 5000.0, 2.0, -1.5)), road.verticalCurves)
    }
}
