/*
 * Robolectric tests drive the point library screen the way a user would, with no extras in its
 * start intent, and check the stored points and the shown list after each step. Points are
 * inserted before the screen opens, then taps, dialog fields and file-picker answers drive it.
 * Each test waits for effects with runUntil, because list diffing and saves finish later. The
 * tests also follow the data into the transfer screen, the recycle bin screen and the stakeout
 * list, so a point exported here has to import there unchanged.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.Project
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.google.android.material.chip.Chip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class PointLibraryActivityTest {
    /**
     * Gives each test its own export and import files, removed when the test ends.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After fun tearDown() = closeDb()

    /** As ProjectFragment's "点管理" tile starts it: no extras. */
    private fun open(): PointLibraryActivity =
        Robolectric.buildActivity(PointLibraryActivity::class.java, Intent(app, PointLibraryActivity::class.java)).setup().get()

    /**
     * The cast is unchecked because of type erasure; currentList holds what the adapter has
     * finished diffing, in display order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun PointLibraryActivity.shown(): List<String> =
        (findViewById<RecyclerView>(R.id.rv_points).adapter as ListAdapter<SurveyPoint, *>).currentList.map { it.name }

    /** The list is diffed off the main thread, so it is awaited. */
    private fun PointLibraryActivity.expect(vararg names: String) {
        // If the wait gives up with an AssertionError, assertEquals repeats the comparison so the
        // failure shows the expected names beside the shown ones.
        try { runUntil { shown() == names.toList() } } catch (e: AssertionError) { assertEquals(names.toList(), shown()) }
    }

    /**
     * Inserts before the screen opens, so the points are present on its first load.
     */
    private fun points(vararg p: SurveyPoint) = db { p.forEach { surveyPointDao().insert(it) } }
    /**
     * Returns null when no point has that name, which lets the tests poll until a save lands.
     */
    private fun point(name: String) = db { surveyPointDao().getByName(name) }.firstOrNull()

    @Test
    fun addsPointsByHandAsNehAndAsDmsLatLon() {
        // The config is made active before opening, because the screen needs it to turn latitude
        // and longitude into plane coordinates for the second point.
        val cfgId = db { transformConfigDao().insert(TransformConfig(name = "t")) }
        app.getSharedPreferences("transform_config", 0).edit().putLong("active_config_id", cfgId).commit()
        val a = open()
        runUntil { a.transformConfig != null }

        a.findViewById<android.view.View>(R.id.btn_add).performClick()
        var f = dialog().views<EditText>()
        // Field index 1 is left empty; fields 2 to 4 take the north, east and height values that
        // must be stored exactly as typed.
        f[0].setText("P1"); f[2].setText("3000100.5"); f[3].setText("500200.25"); f[4].setText("12.5")
        dialog().press()
        runUntil { point("P1") != null }
        assertEquals(listOf(3000100.5, 500200.25, 12.5), point("P1")!!.let { listOf(it.north, it.east, it.elevation) })

        a.findViewById<android.view.View>(R.id.btn_add).performClick()
        // The third entry of the second spinner switches the input to latitude and longitude; idle
        // lets the dialog rebuild its fields before they are fetched again.
        dialog().views<Spinner>()[1].setSelection(2); idle()
        f = dialog().views<EditText>()
        // Two degree-minute-second notations: 30:30:00 is 30 + 30/60 = 30.5, and 114°15'00" is 114
        // + 15/60 = 114.25.
        f[0].setText("P2"); f[2].setText("30:30:00"); f[3].setText("114°15'00\""); f[4].setText("50")
        dialog().press()
        runUntil { point("P2") != null }
        // The expected plane values come from the same transformer and the screen's own config, so
        // the test checks that the screen applies the config.
        val neh = CoordinateTransformer.fullTransform(30.5, 114.25, 50.0, a.transformConfig!!, app)
        val p2 = point("P2")!!
        assertEquals(listOf(30.5, 114.25, neh[0], neh[1], neh[2]), listOf(p2.latitude, p2.longitude, p2.north, p2.east, p2.elevation))
    }

    @Test
    fun searchFilterAndSort() {
        // Timestamps 3000, 2000 and 1000 fix the default order; only A2 has a fixType, and only B1
        // is a control point.
        points(SurveyPoint(name = "A2", code = "tree", fixType = "RTK", timestamp = 3000),
            SurveyPoint(name = "A10", code = "pole", timestamp = 1000),
            SurveyPoint(name = "B1", code = "tree", isControlPoint = true, timestamp = 2000))
        val a = open()
        runUntil { a.shown().size == 3 }
        // Timestamps give A2 (3000), then B1 (2000), then A10 (1000).
        a.expect("A2", "B1", "A10")          // newest first
        a.findViewById<EditText>(R.id.et_search).setText("A")
        a.expect("A2", "A10")
        a.findViewById<EditText>(R.id.et_search).setText("")
        a.findViewById<Chip>(R.id.chip_input).isChecked = true
        // A2 drops out because it is the only point with a fixType; the remaining points keep
        // their newest-first order.
        a.expect("B1", "A10")                // input = not measured
        a.findViewById<Chip>(R.id.chip_control).isChecked = true
        a.expect("B1")
        a.findViewById<Chip>(R.id.chip_all).isChecked = true
        // Checking chip_all first clears the type filter, so the code search below covers every
        // point.
        a.findViewById<android.view.View>(R.id.tv_search_direction).performClick()   // search by code
        a.findViewById<EditText>(R.id.et_search).setText("tree")
        a.findViewById<android.view.View>(R.id.btn_sort).performClick()
        dialog().pick(0)                                             // by name
        // A code search for "tree" keeps A2 and B1, and sorting by name puts A2 first.
        a.expect("A2", "B1")
        assertReadable(a)
    }

    @Test
    fun batchSetsHeightOfSelectedPoints() {
        // Timestamps 3, 2 and 1 place P1, P2 and P3 in rows 0, 1 and 2.
        points(SurveyPoint(name = "P1", elevation = 1.0, timestamp = 3), SurveyPoint(name = "P2", elevation = 2.0, timestamp = 2),
            SurveyPoint(name = "P3", elevation = 3.0, timestamp = 1))
        val a = open()
        runUntil { a.shown().size == 3 }
        a.findViewById<android.view.View>(R.id.btn_multi_select).performClick(); idle()
        val rv = a.findViewById<RecyclerView>(R.id.rv_points)
        // In multi-select mode a click selects a row, so P1 and P2 are chosen and P3 is not.
        rv.row(0).performClick(); rv.row(1).performClick()
        assertReadable(a)
        shadowOf(a).clickMenuItem(R.id.action_set_height)
        dialog().views<EditText>()[0].setText("88.8")
        dialog().press()
        runUntil { point("P2")!!.elevation == 88.8 }
        // P3 is not selected, so it keeps its height of 3.0.
        assertEquals(listOf(88.8, 88.8, 3.0), listOf("P1", "P2", "P3").map { point(it)!!.elevation })
    }

    @Test
    fun exportedCsvImportsIntoAnotherProjectWithTheSameCoordinates() {
        // K2 has no code and a negative height, so both an empty field and a sign must survive the
        // round trip.
        points(SurveyPoint(name = "K1", code = "c", north = 3000000.123, east = 500000.456, elevation = 10.5),
            SurveyPoint(name = "K2", north = 3000010.0, east = 500020.0, elevation = -1.25))
        val a = open()
        runUntil { a.shown().size == 2 }
        val csv = tmp.newFile("points.csv")
        a.findViewById<android.view.View>(R.id.btn_export).performClick()
        answerPicker(a, csv)
        // Three lines for two points mark the export as complete.
        runUntil { csv.readLines().size == 3 }

        db { projectDao().insert(Project(id = "b", name = "工程B", isActive = true)) }
        val t = Robolectric.buildActivity(DataTransferActivity::class.java, Intent(app, DataTransferActivity::class.java)).setup().get()
        // The transfer screen reports the active project by its name, not by the id "b", and the
        // imported points are looked up by that same name.
        runUntil { t.activeProjectId == "工程B" }
        t.findViewById<android.view.View>(R.id.btn_pick_saf).performClick()
        answerPicker(t, csv)
        runUntil { "识别到 2 个点" in t.findViewById<android.widget.TextView>(R.id.tv_import_preview).text }
        t.findViewById<android.view.View>(R.id.btn_do_import).performClick()
        runUntil { db { surveyPointDao().getByProjectId("工程B") }.size == 2 }
        val copied = db { surveyPointDao().getByProjectId("工程B") }.associateBy { it.name }
        // Exact equality: the three decimals of north and east must pass through text and back
        // unchanged.
        assertEquals(listOf(3000000.123, 500000.456, 10.5), copied.getValue("K1").let { listOf(it.north, it.east, it.elevation) })
        assertEquals(listOf(3000010.0, 500020.0, -1.25), copied.getValue("K2").let { listOf(it.north, it.east, it.elevation) })
    }

    @Test
    fun csvImportSkipsNonNumericAndShortRows() {
        val csv = tmp.newFile("in.csv").apply {
            // Q2 has a non-numeric north and Q3 stops after north, so only Q1 and Q4 are kept,
            // which gives the count of 2 in the toast.
            writeText("点名,编码,N,E,H\nQ1,c,3000000,500000,1\nQ2,c,abc,500000,1\nQ3,c,3000001\nQ4,c,3000002,500002,2\n")
        }
        val a = open()
        a.findViewById<android.view.View>(R.id.btn_import).performClick()
        dialog().pick(0)                                             // CSV
        answerPicker(a, csv)
        runUntil { a.shown().size == 2 }
        assertEquals(listOf("Q1", "Q4"), a.shown().sorted())
        assertEquals("成功导入2个点", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cassImportChosenInTheDialogReadsAFileWithoutDatSuffix() {
        // a document provider's name need not end in .dat
        val dat = tmp.newFile("pts").apply { writeText("C1,1,,3000000,500000,10\nC2,2,,3000001,500001,11\n") }
        // The file name has no suffix, so the format has to come from the dialog choice.
        val a = open()
        a.findViewById<android.view.View>(R.id.btn_import).performClick()
        dialog().pick(1)                                             // CASS
        answerPicker(a, dat)
        runUntil { a.shown().size == 2 }
        // The fourth field of C2's row, 3000001, must be read as north, and a delta of 0.0
        // requires an exact match.
        assertEquals(3000001.0, point("C2")!!.north, 0.0)
    }

    @Test
    fun deletedPointGoesToRecycleBinAndIsRestored() {
        // R2 and R3 start in the bin, so D1 is the only listed point and sits in row 0.
        points(SurveyPoint(name = "D1"), SurveyPoint(name = "R2", isDeleted = true, timestamp = 2), SurveyPoint(name = "R3", isDeleted = true, timestamp = 1))
        val a = open()
        val rv = a.findViewById<RecyclerView>(R.id.rv_points)
        rv.row(0).performLongClick(); idle()
        dialog().pick(4)                                             // 删除
        dialog().press()
        runUntil { a.shown().isEmpty() }
        // Deleting moves D1 into the bin rather than erasing it.
        assertEquals(listOf("D1", "R2", "R3"), db { surveyPointDao().getDeletedPoints() }.map { it.name })

        shadowOf(a).clickMenuItem(R.id.action_recycle)
        val r = Robolectric.buildActivity(RecyclePointManagerActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        r.findViewById<RecyclerView>(R.id.rv_recycle).row(0).performClick(); idle()
        dialog().pick(0)                                             // 恢复
        // Restoring the first bin row (D1, in the order above) leaves two rows.
        runUntil { r.findViewById<RecyclerView>(R.id.rv_recycle).adapter!!.itemCount == 2 }
        r.findViewById<RecyclerView>(R.id.rv_recycle).row(0).performClick(); idle()
        dialog().pick(1)                                             // 重命名后恢复
        dialog().views<EditText>().single().setText("R2b"); dialog().press()
        runUntil { db { surveyPointDao().getDeletedPoints() }.size == 1 }
        // D1 and R2b are live again, while R3 stays in the bin.
        assertEquals(listOf("D1", "R2b"), db { surveyPointDao().getAllList() }.map { it.name }.sorted())
        val menu = r.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        assertEquals("清空回收站", menu.getItem(0).title)
        menu.performIdentifierAction(menu.getItem(0).itemId, 0); idle()
        dialog().press()
        runUntil { db { surveyPointDao().getDeletedPoints() }.isEmpty() }
        // Clearing the bin removes only R3, and the two live points remain.
        assertEquals(2, db { surveyPointDao().getAllList() }.size)
    }

    @Test
    fun stakeoutListFromNameRangeIsReordered() {
        // B2 lies outside the A1-A3 range used below.
        points(*listOf("A1", "A2", "A3", "A4", "B2").map { SurveyPoint(name = it) }.toTypedArray())
        val a = open()
        runUntil { a.shown().size == 5 }
        a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
        a.findViewById<android.view.View>(R.id.btn_stakeout_add).performClick()
        popupPick("点名范围")
        dialog().views<EditText>()[0].setText("A1-A3")
        dialog().press()
        val order = { db { stakeoutTargetDao().getSortedAll() }.map { it.name } }
        runUntil { order() == listOf("A1", "A2", "A3") }

        a.findViewById<android.view.View>(R.id.btn_stakeout_sort).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.rv_stakeout)
        runUntil { rv.adapter!!.itemCount == 3 }
        // Row 2 is A3, the last point in the saved order.
        rv.row(2).performClick(); idle()
        a.findViewById<android.view.View>(R.id.btn_move_up).performClick()
        @Suppress("UNCHECKED_CAST")
        val rows = { (rv.adapter as ListAdapter<com.fenritor.bluetooth.survey.model.StakeoutTarget, *>).currentList.map { it.name to it.sortIndex } }
        // Moving A3 up swaps it with A2, and the sort indexes are rewritten as 0, 1, 2 before the
        // list reloads.
        runUntil { rows() == listOf("A1" to 0, "A3" to 1, "A2" to 2) }                // saved and reloaded
        assertEquals(listOf("A1", "A3", "A2"), order())
        a.findViewById<android.view.View>(R.id.btn_move_up).performClick()
        // A3 stays selected, so a second move up puts it first.
        runUntil { order() == listOf("A3", "A1", "A2") }
    }
}
