/*
 * Robolectric tests open the project-level screens with no extras, as their tiles do, and check
 * storage, the rtk_settings preferences, exported files and toasts. Exports and imports go through
 * the file picker, which is answered with temporary files, so a test can read what was written and
 * feed it back in. Several names contain commas, ampersands or angle brackets, to check that CSV
 * and KML output stays well formed. One test follows a stored line into the line stakeout screen
 * once a position is fed in.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.AntennaParameter
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ProjectScreensTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The screens below mirror the active project and the default antenna into these preferences.
     */
    private val settings get() = app.getSharedPreferences("rtk_settings", 0)

    @After fun tearDown() = SurveyTestSupport.reset()

    /** Each screen is started as its ProjectFragment tile starts it: no extras. */
    private fun <T : android.app.Activity> open(c: Class<T>): T = Robolectric.buildActivity(c, Intent(app, c)).setup().get()

    @Test
    fun newProjectBecomesTheActiveOne() {
        val a = open(ProjectManagerActivity::class.java)
        a.findViewById<android.view.View>(R.id.btn_new_project).performClick()
        dialog().findViewById<EditText>(R.id.et_name)!!.setText("工程B")
        assertEquals("工程名称", dialog().findViewById<EditText>(R.id.et_name)!!.label())
        dialog().press()
        // Creating a project must both mark it active in storage and copy its name into
        // current_project, and the wait checks both.
        runUntil { db { projectDao().getActive() }?.name == "工程B" && settings.getString("current_project", null) == "工程B" }
        runUntil { a.findViewById<TextView>(R.id.tv_active_project_name).text == "工程B" }
        assertReadable(a)
    }

    @Test
    fun lineFromTwoLibraryPointsShowsLengthAndAzimuthAndStakesOut() {
        db {
            // Timestamps 1 and 2 make T the newest point, so T is listed first in the picker.
            surveyPointDao().insert(SurveyPoint(name = "S", north = 100.0, east = 100.0, timestamp = 1))
            surveyPointDao().insert(SurveyPoint(name = "T", north = 103.0, east = 104.0, timestamp = 2))
        }
        val a = open(LineManageActivity::class.java)
        a.findViewById<android.view.View>(R.id.btn_add_line).performClick()
        dialog().press(DialogInterface.BUTTON_NEUTRAL)               // 从点库选两点
        runUntil { dialog().listView?.adapter?.count == 2 }
        dialog().pick(1)                                             // start S (list is newest first)
        dialog().pick(0)                                             // end T
        // The line is named from its start and end points joined by a hyphen.
        runUntil { db { stakeoutLineDao().getAllList() }.map { it.name } == listOf("S-T") }
        assertReadable(a)
        a.findViewById<RecyclerView>(R.id.rv_lines).row(0).performClick(); idle()
        val info = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Worked: from S (100, 100) to T (103, 104), ΔN = 3 and ΔE = 4, so the length is √(9 + 16)
        // = 5 and the azimuth from north is atan(4/3) = 53.13°.
        assertTrue(info, "长度：5.000 m" in info && "方位角：53.13°" in info)
        dialog().press(DialogInterface.BUTTON_NEUTRAL)               // 放样
        // The stakeout host is built from the intent that the line screen started.
        val host = Robolectric.buildActivity(FunctionHostActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        runUntil { host.findViewById<TextView>(R.id.tv_start_point).text.isNotEmpty() }
        SurveyTestSupport.feedPosition("3110.4861", "12123.0456")
        // The chainage fills in only after a position arrives.
        runUntil { host.findViewById<TextView>(R.id.tv_chainage).text.isNotEmpty() }
        assertReadable(host)
    }

    @Test
    fun areaExportsAsCsvAndKml() {
        // Each pair is latitude then longitude, and every corner has height 20.
        val corners = listOf(30.0 to 114.0, 30.0 to 114.001, 30.001 to 114.001).map { (b, l) -> SurveyPoint(latitude = b, longitude = l, altitude = 20.0) }
        db { areaMeasurementDao().insert(AreaMeasurement(name = "F1", points = corners, area = 10.0)) }
        // F2 has only two corners and an earlier timestamp, which places it in row 1.
        db { areaMeasurementDao().insert(AreaMeasurement(name = "F2", points = corners.take(2), timestamp = 1)) }
        val a = open(AreaManageActivity::class.java)
        a.findViewById<RecyclerView>(R.id.rv_areas).row(0).performLongClick(); idle()
        assertReadable(a)
        assertEquals("搜索面名称", a.findViewById<EditText>(R.id.et_search).label())
        dialog().pick(3)                                             // 导出KML
        val kml = tmp.newFile("f1.kml")
        answerPicker(a, kml)
        runUntil { ShadowToast.getTextOfLatestToast() == "KML导出成功" }
        // The KML lists longitude, latitude and height, and closes the ring by repeating the first
        // corner, so three corners give four tuples.
        assertTrue(kml.readText(), "114.0,30.0,20.0\n114.001,30.0,20.0\n114.001,30.001,20.0\n114.0,30.0,20.0" in kml.readText())
        a.findViewById<RecyclerView>(R.id.rv_areas).row(0).performLongClick(); idle()
        dialog().pick(2)                                             // 导出CSV
        val csv = tmp.newFile("f1.csv")
        answerPicker(a, csv)
        runUntil { ShadowToast.getTextOfLatestToast() == "导出成功" }
        // the tapped area alone, though two are listed and none is selected
        assertEquals(List(3) { "F1" }, csv.readLines().drop(1).map { it.substringBefore(',') })
        // the batch export writes the selected area
        a.findViewById<android.view.View>(R.id.btn_multi_select).performClick()
        // Row 1 is F2, selected for the batch export.
        a.findViewById<RecyclerView>(R.id.rv_areas).row(1).performClick(); idle()
        a.findViewById<android.view.View>(R.id.btn_batch_export).performClick()
        val batch = tmp.newFile("batch.csv")
        // The toast is reset so the earlier success message cannot satisfy the wait below.
        ShadowToast.reset()
        answerPicker(a, batch)
        runUntil { ShadowToast.getTextOfLatestToast() == "导出成功" }
        // Two rows, one for each corner of F2.
        assertEquals(List(2) { "F2" }, batch.readLines().drop(1).map { it.substringBefore(',') })
    }

    @Test
    fun areaNamedWithCommaAndAmpersandExportsWellFormedKmlAndCsv() {
        val corners = listOf(30.0 to 114.0, 30.0 to 114.001, 30.001 to 114.001).map { (b, l) -> SurveyPoint(latitude = b, longitude = l) }
        db { areaMeasurementDao().insert(AreaMeasurement(name = "A&B, <1>", points = corners, area = 10.0)) }
        val a = open(AreaManageActivity::class.java)
        a.findViewById<RecyclerView>(R.id.rv_areas).row(0).performLongClick(); idle()
        dialog().pick(3)                                             // 导出KML
        val kml = tmp.newFile("a.kml")
        answerPicker(a, kml)
        runUntil { ShadowToast.getTextOfLatestToast() == "KML导出成功" }
        // Parsing as XML fails if the ampersand or angle brackets are written raw, and both name
        // elements must hold the name unchanged.
        val names = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml).getElementsByTagName("name")
        assertEquals(List(2) { "A&B, <1>" }, (0 until names.length).map { names.item(it).textContent })
        a.findViewById<RecyclerView>(R.id.rv_areas).row(0).performLongClick(); idle()
        dialog().pick(2)                                             // 导出CSV
        val csv = tmp.newFile("a.csv")
        answerPicker(a, csv)
        runUntil { ShadowToast.getTextOfLatestToast() == "导出成功" }
        // The comma forces the name into quotes, while the ampersand and brackets stay as they
        // are.
        assertEquals("\"A&B, <1>\",,0.0,0.0,0.0,10.0,0.0", csv.readLines()[1])
    }

    @Test
    fun antennaSetAsDefault() {
        db {
            antennaParameterDao().insert(AntennaParameter(name = "A", isDefault = true))
            antennaParameterDao().insert(AntennaParameter(name = "B", model = "M2", phaseCenterU = 62.5))
        }
        val a = open(AntennaParameterActivity::class.java)
        // Row 1 is antenna B, and its btn_more button opens the popup menu.
        a.findViewById<RecyclerView>(R.id.rv_antennas).row(1).findViewById<android.view.View>(R.id.btn_more).performClick()
        popupPick("设为默认")
        runUntil { db { antennaParameterDao().getDefault() }?.name == "B" }
        runUntil { settings.getString("antenna_name", null) == "B" }
        // Setting B as the default also copies its phaseCenterU into preferences as a float.
        assertEquals(62.5f, settings.getFloat("antenna_pcu", 0f))
    }

    @Test
    fun importTakesAFileChosenInTheAppExplorer() {
        // The file goes into the app's external files directory, which the in-app explorer lists.
        java.io.File(app.getExternalFilesDir(null), "pts.csv").writeText("点名,编码,N,E,H\nE1,c,3000000,500000,1\n")
        val t = open(DataTransferActivity::class.java)
        // The screen opens in import mode, with the export layout hidden.
        assertEquals(android.view.View.GONE, t.findViewById<android.view.View>(R.id.layout_export).visibility)
        // the checked 导入 looks different from 导出
        val (imp, exp) = listOf(R.id.btn_import, R.id.btn_export).map { t.findViewById<MaterialButton>(it) }
        // Each tint is resolved against its button's own drawable state, and the two must give
        // different colors.
        assertNotEquals(imp.backgroundTintList!!.getColorForState(imp.drawableState, 0), exp.backgroundTintList!!.getColorForState(exp.drawableState, 0))
        t.findViewById<android.view.View>(R.id.btn_pick_explorer).performClick()
        // The explorer is started for a result; the test builds it from that intent and hands its
        // result back.
        val request = shadowOf(t).nextStartedActivityForResult
        val x = Robolectric.buildActivity(FileExplorerActivity::class.java, request.intent).setup().get()
        x.findViewById<RecyclerView>(R.id.rv_files).row(0).performClick()
        shadowOf(t).receiveResult(request.intent, shadowOf(x).resultCode, shadowOf(x).resultIntent)
        runUntil { "识别到 1 个点" in t.findViewById<TextView>(R.id.tv_import_preview).text }
        // the format is a labelled dropdown
        assertEquals("格式 CSV 文件 (*.csv)", t.findViewById<TextView>(R.id.actv_format).let { "${it.label()} ${it.text}" })
        assertEquals(TextInputLayout.END_ICON_DROPDOWN_MENU, t.findViewById<TextInputLayout>(R.id.til_format).endIconMode)
        assertReadable(t)
        t.findViewById<android.view.View>(R.id.btn_do_import).performClick()
        runUntil { db { surveyPointDao().getByName("E1") }.isNotEmpty() }
    }

    @Test
    fun projectDialogStaysOpenWhenTheNameIsMissing() {
        open(ProjectManagerActivity::class.java).findViewById<android.view.View>(R.id.btn_new_project).performClick()
        val d = dialog()
        // Pressing with an empty name shows a toast and leaves the dialog open.
        d.press()
        assertEquals("工程名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        d.findViewById<EditText>(R.id.et_name)!!.setText("工程C")
        d.press()
        // Once a name is entered, the same press closes it.
        assertTrue(!d.isShowing)
    }

    @Test
    fun lineNamedWithACommaSurvivesCsvExportAndImport() {
        // The comma must be quoted on export so the field count stays right on import.
        db { stakeoutLineDao().insert(StakeoutLine(name = "L1,东", startNorth = 1.5, startEast = 2.5, startElevation = 3.0, endNorth = 4.5, endEast = 5.5, endElevation = 6.0)) }
        val a = open(LineManageActivity::class.java)
        runUntil { a.findViewById<RecyclerView>(R.id.rv_lines).adapter!!.itemCount == 1 }
        a.findViewById<android.view.View>(R.id.btn_export).performClick()
        val csv = tmp.newFile("lines.csv")
        answerPicker(a, csv)
        runUntil { ShadowToast.getTextOfLatestToast() == "成功导出1条线段" }
        a.findViewById<android.view.View>(R.id.btn_import).performClick()
        answerPicker(a, csv)
        // The import adds a second line beside the original.
        runUntil { db { stakeoutLineDao().getAllList() }.size == 2 }
        // The highest id picks the line that was just imported.
        val back = db { stakeoutLineDao().getAllList() }.maxBy { it.id }
        assertEquals(listOf<Any>("L1,东", 1.5, 2.5, 3.0, 4.5, 5.5, 6.0),
            with(back) { listOf(name, startNorth, startEast, startElevation, endNorth, endEast, endElevation) })
    }
}
