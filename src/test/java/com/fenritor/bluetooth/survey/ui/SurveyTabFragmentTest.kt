/*
 * Hosts SurveyTabFragment in FunctionHostActivity and drives its tile grid by adapter position: 0
 * point survey, 1 control point, 13 point correction, 15 base shift, 16 CORS shift, 17 cross
 * section, 18 inverse. These indices are fixed, so reordering the grid breaks the tests. Tiles
 * either start FunctionHostActivity again with a fragment class and arguments, or open dialogs
 * whose results go into the active TransformConfig. The CORS and base shifts then move every point
 * collected afterwards by their N and E amounts.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.app
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.feedPosition
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.prefs
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.fragment.ControlPointSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.CrossSectionSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.PointSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.SurveyTabFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SurveyTabFragmentTest {
    @After fun tearDown() = SurveyTestSupport.reset()

    /**
     * Only fragment_class is passed; the tab needs no title.
     */
    private fun open() = Robolectric.buildActivity(FunctionHostActivity::class.java, Intent(app, FunctionHostActivity::class.java)
        .putExtra("fragment_class", SurveyTabFragment::class.java.name)).setup().get()

    private fun tap(host: FunctionHostActivity, index: Int) {
        val grid = host.findViewById<RecyclerView>(R.id.recyclerView)
        // Only visible items get view holders, so the grid is scrolled to the index first.
        grid.scrollToPosition(index)
        runUntil { grid.findViewHolderForAdapterPosition(index) != null }
        grid.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Idling after the click lets the handler's posted work, such as starting an activity or the
     * next dialog, take place.
     */
    private fun positive() { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    @Test fun tilesOpenTheirScreensThroughTheHost() {
        val host = open()
        tap(host, 0)
        var started = shadowOf(host).nextStartedActivity
        // Tile 0 starts the host for PointSurveyFragment titled "点测量".
        assertEquals(PointSurveyFragment::class.java.name to "点测量", started.getStringExtra("fragment_class") to started.getStringExtra("title"))

        tap(host, 1)
        // Tile 1 first shows a mode list; item 1 is chosen and then its settings dialog is
        // confirmed.
        shadowOf(dialog().listView).performItemClick(1)
        shadowOf(Looper.getMainLooper()).idle()
        positive()
        started = shadowOf(host).nextStartedActivity
        assertEquals(ControlPointSurveyFragment::class.java.name, started.getStringExtra("fragment_class"))
        // The stored duration and the interval passed to the screen must imply 20·60/5 = 240
        // epochs, e.g. 20 min at 5 s.
        assertEquals(20 * 60 / 5, prefs("control_survey").getInt("duration_min", 0) * 60 / started.getIntExtra("interval_sec", 0))

        tap(host, 17)
        shadowOf(dialog().listView).performItemClick(0)
        shadowOf(Looper.getMainLooper()).idle()
        positive()
        started = shadowOf(host).nextStartedActivity
        // Tile 17 with list item 0 starts the cross-section screen at "0+000".
        assertEquals(CrossSectionSurveyFragment::class.java.name to "0+000", started.getStringExtra("fragment_class") to started.getStringExtra("start_mileage"))
    }

    @Test fun baseShiftIsSavedAndWrittenIntoTheActiveConfig() {
        val id = runBlocking { db.transformConfigDao().insert(TransformConfig.fromParams(name = "a", centralMeridian = 120.0)) }
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        val host = open()
        tap(host, 15)
        // etShiftX holds the north shift and etShiftY the east shift, as baseShiftN and baseShiftE
        // show.
        dialog().findViewById<EditText>(R.id.etShiftX)!!.setText("1.5")
        dialog().findViewById<EditText>(R.id.etShiftY)!!.setText("-0.4")
        positive()
        runUntil { runBlocking { db.transformConfigDao().getById(id) }!!.baseShiftN == 1.5 }
        assertEquals(-0.4, runBlocking { db.transformConfigDao().getById(id) }!!.baseShiftE, 1e-6)
    }

    @Test fun corsAndBaseShiftsMoveTheNextCollectedPoints() {
        val id = runBlocking { db.transformConfigDao().insert(TransformConfig.fromParams(name = "a", projectionType = ProjectionType.GAUSS_3DEG, centralMeridian = 120.0)) }
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        feedPosition("3110.4861", "12023.0456")
        val survey = Robolectric.buildActivity(FunctionHostActivity::class.java, Intent(app, FunctionHostActivity::class.java)
            .putExtra("fragment_class", PointSurveyFragment::class.java.name).putExtra("title", "点测量")).setup().get()
        // Counts the rows, taps collect, waits for one more row and returns the newest by id.
        fun collect() = runBlocking { db.surveyPointDao().getAllList() }.size.let { n ->
            survey.findViewById<android.view.View>(R.id.btn_collect).performClick()
            runUntil { runBlocking { db.surveyPointDao().getAllList() }.size == n + 1 }
            runBlocking { db.surveyPointDao().getAllList() }.maxBy { it.id }
        }
        fun shift(n: String, e: String) {
            dialog().findViewById<EditText>(R.id.etShiftX)!!.setText(n)
            dialog().findViewById<EditText>(R.id.etShiftY)!!.setText(e)
            positive()
        }
        val p1 = collect()
        val tab = open()
        // Tile 16 with list item 1 opens the same shift dialog for the CORS shift.
        tap(tab, 16)
        shadowOf(dialog().listView).performItemClick(1)
        shadowOf(Looper.getMainLooper()).idle()
        shift("0.25", "-0.75")
        val p2 = collect()
        tap(tab, 15)
        shift("1.5", "-0.4")
        val p3 = collect()
        // Differences are rounded to 0.1 mm, so float noise from the projection does not fail the
        // equality.
        val delta = { a: SurveyPoint, b: SurveyPoint -> listOf(b.north - a.north, b.east - a.east, b.elevation - a.elevation).map { Math.round(it * 1e4) / 1e4 } }
        assertEquals(listOf(0.25, -0.75, 0.0), delta(p1, p2))
        // p3 − p2 equals just the base shift, so the CORS shift still applies to p3 and the two
        // add up.
        assertEquals(listOf(1.5, -0.4, 0.0), delta(p2, p3))
    }

    @Test fun inverseAndBaseShiftTakeTheCurrentFixAsPlaneAndFullPrecision() {
        val config = TransformConfig.fromParams(name = "a", projectionType = ProjectionType.GAUSS_3DEG, centralMeridian = 120.0)
        val id = runBlocking { db.transformConfigDao().insert(config) }
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        feedPosition("3110.4861", "12023.0456")
        val pos = SurveyTestSupport.vm.rtkState.value.position!!
        val tab = open()
        tap(tab, 18)
        // The dialog's EditTexts in view order; the first two are point 1's N and E.
        val edits = dialog().views<EditText>()
        dialog().views<android.widget.TextView>().first { it.text == "使用当前RTK位置作为点1" }.performClick()
        runUntil { edits[0].text.isNotEmpty() }
        val plane = SurveyTestSupport.vm.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, config.copy(id = id))
        // Point 1 gets the shifted plane position of the fix, with four decimals.
        assertEquals("%.4f".format(plane[0]) to "%.4f".format(plane[1]), edits[0].text.toString() to edits[1].text.toString())
        // 基站平移 "使用当前位置": the first tap keeps the reference, the next gives the move from it.
        tap(tab, 15)
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        feedPosition("3110.4871", "12023.0456")
        // The second fix is 0.001' of latitude further north, and the move is Δlat·111320:
        // (0.001/60)·111320 ≈ 1.8553 m, written as etShiftX.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals("%.4f".format((SurveyTestSupport.vm.rtkState.value.position!!.latitude - pos.latitude) * 111320.0), dialog().findViewById<EditText>(R.id.etShiftX)!!.text.toString())
    }

    @Test fun pointCorrectionSavesFourParametersAsTheActiveConfig() {
        val host = open()
        tap(host, 13)
        // The measured points differ by 10 m north and the known points by 10 m east, so the fit
        // gives rotation π/2, scale 1 and shift (100, 200), the known point that matches the
        // measured origin.
        val values = mapOf(R.id.etKnownN1 to "100", R.id.etKnownE1 to "200", R.id.etKnownN2 to "100", R.id.etKnownE2 to "210",
            R.id.etMeasuredN1 to "0", R.id.etMeasuredE1 to "0", R.id.etMeasuredN2 to "10", R.id.etMeasuredE2 to "0")
        for ((id, v) in values) dialog().findViewById<EditText>(id)!!.setText(v)
        // Every input field of the dialog must have a label.
        assertEquals(emptyList<EditText>(), dialog().views<EditText>().filter { it.label() == null })
        positive()
        positive()
        // The new config is saved in the background; a positive active_config_id means it has been
        // stored and made active.
        runUntil { prefs("transform_config").getLong("active_config_id", -1) > 0 }
        val c = runBlocking { db.transformConfigDao().getById(prefs("transform_config").getLong("active_config_id", -1)) }!!
        // Values are compared after rounding to 1e-9, since rotation and scale come from
        // floating-point arithmetic.
        assertEquals(listOf(100.0, 200.0, Math.PI / 2, 1.0).map { Math.round(it * 1e9) / 1e9 }, listOf(c.params4Dx, c.params4Dy, c.params4Rotation, c.params4Scale).map { Math.round(it * 1e9) / 1e9 })
    }
}
