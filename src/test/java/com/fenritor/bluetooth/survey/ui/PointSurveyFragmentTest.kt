/*
 * Robolectric tests open the point survey fragment inside FunctionHostActivity with the same
 * extras its tile passes, feed in a position and check what a collect stores. Before the screen
 * opens, preferences set the active transform config and the current project. The shared view
 * model's live position then gives the reference for the expected coordinates. The tests cover
 * single, duplicate-named, timed continuous and offset collection, plus a settings switch that
 * point stakeout reads.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.feedPosition
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.prefs
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.fragment.PointSurveyFragment
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PointSurveyFragmentTest {
    /**
     * Runs SurveyTestSupport.reset after every test, whether the test passed or failed.
     */
    @After fun tearDown() = SurveyTestSupport.reset()

    /** The survey tab's "点测量" tile: launchFunction(PointSurveyFragment::class.java, "点测量"). */
    private fun open(): FunctionHostActivity {
        // The fragment is named by its class name and the title is given, as the tile passes them.
        val intent = Intent(SurveyTestSupport.app, FunctionHostActivity::class.java)
            .putExtra("fragment_class", PointSurveyFragment::class.java.name).putExtra("title", "点测量")
        return Robolectric.buildActivity(FunctionHostActivity::class.java, intent).setup().get()
    }

    /**
     * Sorting by timestamp makes list order follow collection order: P1, then P2, then P3.
     */
    private fun points() = runBlocking { db.surveyPointDao().getAllList() }.sortedBy { it.timestamp }

    @Test fun collectedPointCarriesProjectAndActiveTransformAndIsListed() {
        // A 3-degree Gauss projection with central meridian 120 is stored and made active, so the
        // collect uses it.
        val config = TransformConfig.fromParams(name = "工程坐标", projectionType = ProjectionType.GAUSS_3DEG, centralMeridian = 120.0)
        val configId = runBlocking { db.transformConfigDao().insert(config) }
        prefs("transform_config").edit().putLong("active_config_id", configId).commit()
        // The saved point must carry this current_project value as its projectId.
        prefs("rtk_settings").edit().putString("current_project", "隧道").commit()
        feedPosition("3110.4861", "12023.0456")

        val host = open()
        host.findViewById<EditText>(R.id.et_ant_height).setText("1.800")
        host.findViewById<android.view.View>(R.id.btn_collect).performClick()
        runUntil { points().isNotEmpty() }

        val p = points().single()
        val pos = SurveyTestSupport.vm.rtkState.value.position!!
        // The expected plane point is computed from the same position through the view model,
        // using the config with its stored id.
        val plane = SurveyTestSupport.vm.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, config.copy(id = configId))
        assertEquals("隧道" to "P1", p.projectId to p.name)
        assertEquals(plane[0], p.north, 1e-6)
        assertEquals(plane[1], p.east, 1e-6)
        runUntil { host.findViewById<RecyclerView>(R.id.rv_survey_points).adapter!!.itemCount == 1 }
        // After a save the name field moves on from P1 to P2.
        assertEquals("P2", host.findViewById<EditText>(R.id.et_point_name).text.toString())
        // the live readout and the field the user filled each read with their word
        val values = listOf(R.id.tv_fix_type, R.id.tv_satellite_count, R.id.tv_hdop, R.id.tv_north, R.id.tv_east, R.id.tv_height, R.id.tv_wgs84_lat, R.id.tv_wgs84_lon, R.id.tv_wgs84_alt)
        assertEquals(listOf("解状态", "卫星数", "HDOP", "北坐标 N", "东坐标 E", "高程 H", "纬度", "经度", "海拔"), values.map { host.findViewById<android.view.View>(it).label() })
        assertEquals("天线高(m)", host.findViewById<EditText>(R.id.et_ant_height).label())
        assertReadable(host)
    }

    @Test fun duplicateNameOffersTheNextFreeName() {
        // P1 and P2 are taken, so collecting proposes a clashing P1 and a dialog opens.
        runBlocking { db.surveyPointDao().insertAll(listOf(SurveyPoint(name = "P1"), SurveyPoint(name = "P2"))) }
        feedPosition("3110.4861", "12023.0456")
        val host = open()
        host.findViewById<android.view.View>(R.id.btn_collect).performClick()
        runUntil { ShadowDialog.getLatestDialog() != null }

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { points().size == 3 }
        // Accepting the offer gives P3, the first name after the taken ones.
        assertEquals(listOf("P1", "P2", "P3"), points().map { it.name })
    }

    @Test fun continuousCollectionTakesOnePointPerSampleInterval() {
        // Frames would move the main looper's clock by themselves; here only this test's idling moves it,
        // so the app's interval (a delay on that clock) is counted on the same clock as the waits below.
        ShadowChoreographer.setPaused(true)
        // An interval of 2 means 2000 ms between rounds on the main looper clock.
        prefs("rtk_settings").edit().putInt("sample_interval", 2).commit()
        feedPosition("3110.4861", "12023.0456")
        val host = open()
        host.findViewById<android.view.View>(R.id.btn_continuous).performClick()
        // The first round is saved and has moved the name on: the app's interval starts at that step.
        runUntil { points().size == 1 && host.findViewById<EditText>(R.id.et_point_name).text.toString() == "P2" }

        // 1900 ms after the first round is still short of 2000 ms, so there is no second point
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(1, points().size)
        // The extra 100 ms brings the total to 2000 ms, so the second round runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        runUntil { points().size == 2 }
        host.findViewById<android.view.View>(R.id.btn_continuous).performClick()
        // After stopping, four more seconds, two full intervals, add no point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("P1", "P2"), points().map { it.name })
    }

    @Test fun offsetPointLiesAtDistanceAndAzimuthFromTheReference() {
        val config = TransformConfig.fromParams(name = "工程坐标", projectionType = ProjectionType.GAUSS_3DEG, centralMeridian = 120.0)
        prefs("transform_config").edit().putLong("active_config_id", runBlocking { db.transformConfigDao().insert(config) }).commit()
        // K1 is stored with plane coordinates from the same transform, so its two coordinate forms
        // match.
        val k1 = CoordinateTransformer.fullTransform(31.0, 120.5, 50.0, config)
        runBlocking { db.surveyPointDao().insert(SurveyPoint(name = "K1", latitude = 31.0, longitude = 120.5, north = k1[0], east = k1[1], elevation = 50.0)) }
        val host = open()
        host.findViewById<android.view.View>(R.id.btn_offset).performClick()
        runUntil { ShadowDialog.getLatestDialog() != null }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // The last ListView in the dialog holds the reference choices, and item 0 is K1, the only
        // stored point.
        shadowOf(d.window!!.decorView.allOfType(android.widget.ListView::class.java).last()).performItemClick(0)
        val fields = d.window!!.decorView.allOfType(EditText::class.java)
        // Distance 10 at azimuth 90 degrees points due east, with a height difference of -1.5.
        fields[0].setText("K1-偏"); fields[1].setText("10"); fields[2].setText("90"); fields[3].setText("-1.5")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil { points().size == 2 }

        val p = points().single { it.name == "K1-偏" }
        assertEquals(k1[0], p.north, 1e-9)
        // Worked: azimuth 90 adds 10 to east and leaves north unchanged; the height is 50 - 1.5 =
        // 48.5.
        assertEquals(k1[1] + 10, p.east, 1e-9)
        assertEquals(48.5, p.elevation, 1e-9)
        // its latitude and longitude project onto its plane point
        val plane = CoordinateTransformer.fullTransform(p.latitude, p.longitude, 50.0, config)
        assertEquals(p.north, plane[0], 1e-4)
        assertEquals(p.east, plane[1], 1e-4)
    }

    @Test fun settingsTurnShortcutsOnSoVolumeUpSavesInPointStakeout() {
        feedPosition("3110.4861", "12023.0456")
        open().findViewById<android.view.View>(R.id.btn_settings).performClick()
        // The shortcut switch is found by its text among the dialog's check boxes.
        dialog().views<CheckBox>().single { it.text == "快捷键" }.isChecked = true
        dialog().press()
        // the survey tab's "点放样" tile; volume-up collects by default
        val stakeout = Robolectric.buildActivity(PointStakeoutActivity::class.java, Intent(SurveyTestSupport.app, PointStakeoutActivity::class.java)).setup().get()
        // This press can save only if the setting saved above carries over to the stakeout screen.
        stakeout.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        dialog().press() // the save dialog its collect button opens
        runUntil { points().isNotEmpty() }
        // The saved point carries the fed latitude.
        assertEquals(SurveyTestSupport.vm.rtkState.value.position!!.latitude, points().single().latitude, 1e-9)
    }

    /**
     * Depth-first search: a matching view is returned without looking inside it, a group is
     * searched child by child in order, and any other view yields nothing.
     */
    private fun <T : android.view.View> android.view.View.allOfType(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)) else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allOfType(type) } } ?: emptyList()
}
