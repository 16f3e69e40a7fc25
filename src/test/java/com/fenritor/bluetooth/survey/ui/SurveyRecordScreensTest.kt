/*
 * Robolectric tests for screens that keep records: area measurement from walked points, work modes
 * that are created, edited and then applied to settings, and a code library whose default code is
 * offered in point survey. They take fixes, the database, prefs and polling from
 * SurveyTestSupport. rowMenu drives a list row's overflow popup through ShadowPopupMenu, because
 * the popup is never shown.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.app
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.feedPosition
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.prefs
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.fragment.PointSurveyFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class SurveyRecordScreensTest {
    @After fun tearDown() = SurveyTestSupport.reset()

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the row's "more" button and picks [itemId] in its popup menu. */
    private fun rowMenu(list: RecyclerView, row: Int, itemId: Int) {
        // The RecyclerView binds rows asynchronously, so the test waits for the row's holder
        // before reading it.
        runUntil { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.btn_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The shadow exposes the popup's click listener, which is called directly with the chosen
        // item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    @Test fun walkedSquareGivesAreaAndPerimeter() {
        val activity = Robolectric.buildActivity(AreaMeasureActivity::class.java).setup().get()
        // 0.001° sides at 30°N: 111.32 m north-south, 111.32·cos30° = 96.406 m east-west
        for ((lat, lon) in listOf("3000.0000" to "12000.0000", "3000.0600" to "12000.0000", "3000.0600" to "12000.0600", "3000.0000" to "12000.0600")) {
            feedPosition(lat, lon)
            activity.findViewById<View>(R.id.btn_add_current_point).performClick()
        }
        // 111.32 × 96.406 ≈ 10731.91 m² for the area.
        assertEquals("10731.91 m²", activity.findViewById<TextView>(R.id.tv_area_sqm).text.toString())
        // 2 × (111.32 + 96.406) ≈ 415.45 m for the perimeter.
        assertEquals("周长: 415.45 m", activity.findViewById<TextView>(R.id.tv_perimeter).text.toString())
        assertReadable(activity)

        activity.findViewById<View>(R.id.btn_save_area).performClick()
        runUntil { ShadowDialog.getLatestDialog() != null }
        // The positive button saves the area; the row is written in the background.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { runBlocking { db.areaMeasurementDao().getAllList() }.isNotEmpty() }
        // All four walked corners are stored with the measurement.
        assertEquals(4, runBlocking { db.areaMeasurementDao().getAllList() }.single().points.size)
    }

    @Test fun workModeCreatedEditedAndApplied() {
        // Without mode_id the screen creates a new mode.
        val edit = Robolectric.buildActivity(WorkModeEditActivity::class.java).setup().get()
        edit.findViewById<EditText>(R.id.et_name).setText("图根")
        edit.findViewById<EditText>(R.id.et_interval).setText("3")
        edit.findViewById<View>(R.id.btn_save).performClick()
        // The screen finishes only after its save has run, so finishing marks the row as written.
        runUntil { edit.isFinishing }
        val id = runBlocking { db.workModeDao().getAllList() }.single { it.name == "图根" }.id

        val again = Robolectric.buildActivity(WorkModeEditActivity::class.java,
            Intent(app, WorkModeEditActivity::class.java).putExtra("mode_id", id)).setup().get()
        runUntil { again.findViewById<EditText>(R.id.et_name).text.toString() == "图根" }
        assertReadable(again)
        again.findViewById<EditText>(R.id.et_interval).setText("2")
        again.findViewById<View>(R.id.btn_save).performClick()
        runUntil { again.isFinishing }
        // Saving an existing mode updates that row; the interval changes from 3 to 2 and no second
        // row is added.
        assertEquals(2, runBlocking { db.workModeDao().getById(id) }!!.sampleIntervalSec)

        val list = Robolectric.buildActivity(WorkModeActivity::class.java).setup().get()
        // Row 0 is the mode edited above, and menu item id 1 is the action that asks for
        // confirmation before applying it.
        rowMenu(list.findViewById(R.id.rv_modes), 0, 1)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Applying a mode writes its interval into two prefs files: sample_interval in
        // "rtk_settings" and interval_sec in "control_survey".
        assertEquals(2, prefs("rtk_settings").getInt("sample_interval", 0))
        assertEquals(2, prefs("control_survey").getInt("interval_sec", 0))
    }

    @Test fun codeAddedSetDefaultAndPickedInPointSurvey() {
        val activity = Robolectric.buildActivity(CodeLibraryActivity::class.java).setup().get()
        for ((code, name) in listOf("DL" to "道路", "SX" to "水系")) {
            activity.findViewById<View>(R.id.btn_add).performClick()
            val d = dialog()
            d.findViewById<EditText>(R.id.et_code)!!.setText(code)
            d.findViewById<EditText>(R.id.et_name)!!.setText(name)
            // The line chip sets the category that is stored as "线".
            d.findViewById<View>(R.id.chip_line)!!.performClick()
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            runUntil { runBlocking { db.codeLibraryDao().getAllList() }.any { it.code == code } }
        }
        assertEquals("线", runBlocking { db.codeLibraryDao().getAllList() }.first().category)
        val list = activity.findViewById<RecyclerView>(R.id.rv_codes)
        runUntil { list.adapter!!.itemCount == 2 }
        // Menu item 1 on row 1 makes "SX" the default code.
        rowMenu(list, 1, 1)
        // The default is kept both in the "rtk_settings" prefs and in the table, as the next check
        // shows.
        runUntil { prefs("rtk_settings").getString("default_code_value", null) == "SX" }
        assertEquals("SX", runBlocking { db.codeLibraryDao().getDefault() }?.code)

        val host = Robolectric.buildActivity(FunctionHostActivity::class.java, Intent(app, FunctionHostActivity::class.java)
            .putExtra("fragment_class", PointSurveyFragment::class.java.name).putExtra("title", "点测量")).setup().get()
        host.findViewById<View>(R.id.btn_code_pick).performClick()
        runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        // In point survey's picker, position 0 holds SX, the default, and not DL, the code added
        // first.
        shadowOf(dialog().listView).performItemClick(0)
        assertEquals("SX", host.findViewById<EditText>(R.id.et_code).text.toString())
    }
}
