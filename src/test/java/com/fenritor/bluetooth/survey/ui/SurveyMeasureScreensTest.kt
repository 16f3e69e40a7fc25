/*
 * Robolectric tests for the measuring screens that FunctionHostActivity hosts: control-point
 * averaging, the result page, tilt survey with a pole, and cross- and long-section checks against
 * a baseline. Fixes reach the screens only through SurveyTestSupport.feedPosition, which drives
 * the shared RtkViewModel. Where a plane position is needed, a TransformConfig row is inserted and
 * its id is stored as active_config_id in the "transform_config" prefs before the screen opens.
 * Database writes happen off the main thread, so results are polled with runUntil, and tearDown
 * resets both singletons after every test.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.app
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.feedPosition
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.prefs
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.vm
import com.fenritor.bluetooth.survey.ui.fragment.ControlPointSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.CrossSectionSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.LongSectionSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.TiltSurveyFragment
import java.time.Duration
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SurveyMeasureScreensTest {
    /**
     * Closes the database and clears the RtkViewModel and SurveyDatabase singletons, so the next
     * test starts with empty tables and no fix.
     */
    @After fun tearDown() = SurveyTestSupport.reset()

    /** FunctionHostActivity as the survey tab's dialogs start it: fragment class, title, the rest as arguments. */
    private fun host(fragment: Class<*>, vararg extras: Pair<String, Any>): FunctionHostActivity {
        // The host reads the fragment to build from "fragment_class"; the title is a fixed
        // placeholder because these tests never check it.
        val intent = Intent(app, FunctionHostActivity::class.java).putExtra("fragment_class", fragment.name).putExtra("title", "t")
        // Only Int and String extras are expected; any other value type fails the cast to String.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        return Robolectric.buildActivity(FunctionHostActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the view model's latest fix; the !! throws if no GGA has been fed yet.
     */
    private fun lat() = vm.rtkState.value.position!!.latitude

    @Test fun controlPointAveragesFixedEpochs() {
        // a coordinate system whose plane height is the ellipsoidal one: 15.230 m above sea level + 9.870 m
        val id = runBlocking { db.transformConfigDao().insert(TransformConfig.fromParams(name = "控制", centralMeridian = 120.0)) }
        // commit writes synchronously, so the fragment finds the active id when it is created.
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        val h = host(ControlPointSurveyFragment::class.java, "control_mode" to "快速静态", "point_name" to "CP07", "epoch_count" to 3, "interval_sec" to 1)
        // The fragment loads its coordinate system asynchronously; fixes fed before that load
        // finishes would not be turned into plane positions.
        h.awaitCoordinateSystem()
        val lats = mutableListOf<Double>()
        // The fix that is current at the tap counts as an epoch, so it goes into lats together
        // with the two fed afterwards.
        feedPosition("3110.4861", "12123.0456", geoidSep = 9.87); lats += lat()
        h.findViewById<View>(R.id.btn_start).performClick()
        for (l in listOf("3110.4863", "3110.4868")) {
            feedPosition(l, "12123.0456", geoidSep = 9.87); lats += lat()
            // Advancing the looper clock by one interval_sec lets the screen take the fix just fed
            // as its next epoch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // The record is written by a background coroutine.
        runUntil { runBlocking { db.controlPointDao().getAllList() }.isNotEmpty() }

        val r = runBlocking { db.controlPointDao().getAllList() }.single()
        assertEquals("CP07" to 3, r.pointName to r.epochCount)
        // The three latitudes are 3110.4861, 3110.4863 and 3110.4868 ddmm; the stored mean must
        // equal their plain average to 1e-12.
        assertEquals(lats.average(), r.meanLatitude, 1e-12)
        assertEquals(25.1, r.meanElevation, 1e-6)
        assertEquals(listOf("已采历元", "均值 N", "均值 H"), listOf(R.id.tv_epoch_count, R.id.tv_mean_n, R.id.tv_mean_h).map { h.findViewById<View>(it).label() })
        assertReadable(h)
        // 查看详情 opens the result page, whose averages read with their words
        runUntil { ShadowDialog.getLatestDialog() != null }
        // The dialog shown after completion starts ControlPointResultActivity; its intent is taken
        // from the host's started-activity queue.
        dialog().press()
        val result = Robolectric.buildActivity(ControlPointResultActivity::class.java, shadowOf(h).nextStartedActivity).setup().get()
        runUntil { result.findViewById<TextView>(R.id.tv_mean_n).text.isNotEmpty() }
        assertEquals(listOf("均值 N", "均值 E", "均值 H"), listOf(R.id.tv_mean_n, R.id.tv_mean_e, R.id.tv_mean_h).map { result.findViewById<View>(it).label() })
        // The result page shows the mean height with three decimals.
        assertEquals("25.100", result.findViewById<TextView>(R.id.tv_mean_h).text.toString())
        assertReadable(result)
        // 保存为测量点 keeps both heights as a point survey on the spot would
        result.findViewById<View>(R.id.btn_save_to_survey).performClick()
        runUntil { runBlocking { db.surveyPointDao().getAllList() }.isNotEmpty() }
        val p = runBlocking { db.surveyPointDao().getAllList() }.single()
        assertEquals(25.1, p.elevation, 1e-6)
        // The survey point keeps 25.1 as elevation and the receiver's own 15.23 as altitude.
        assertEquals(15.23, p.altitude, 1e-6)
    }

    /**
     * A name containing % must show up literally in the toast and in the saved point's name.
     */
    @Test fun controlPointNamedWithPercentSignIsSavedAsSurveyPoint() {
        // The record is built by hand with a single raw epoch whose altitude is 15.23, so the
        // result page needs no live fixes.
        val id = runBlocking { db.controlPointDao().insert(ControlPointRecord(pointName = "CP%1", epochCount = 1, meanElevation = 25.1, rawEpochsJson = """[{"altitude":15.23}]""")) }
        val result = Robolectric.buildActivity(ControlPointResultActivity::class.java,
            Intent(app, ControlPointResultActivity::class.java).putExtra("record_id", id)).setup().get()
        runUntil { result.findViewById<TextView>(R.id.tv_mean_h).text.isNotEmpty() }
        result.findViewById<View>(R.id.btn_save_to_survey).performClick()
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已保存为控制点: CP%1\n") == true }
        assertEquals("CP%1", runBlocking { db.surveyPointDao().getAllList() }.single().name)
    }

    @Test fun tiltSurveyMovesTheAntennaPositionDownThePole() {
        // Accelerometer and gyroscope are registered on the shadow SensorManager before the
        // fragment opens, so that it can find and register for them.
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accel)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        // A fix is fed before the host starts, so the screen already has an antenna position.
        feedPosition("3110.4861", "12123.0456")
        val h = host(TiltSurveyFragment::class.java)
        h.findViewById<EditText>(R.id.etPoleHeight).setText("2.000")
        // the pole leans 3° (pitch), the phone's gravity reading says so
        val g = 9.81f
        // Gravity (g·sin3°, 0, g·cos3°) is a 3° tilt from vertical; the event goes straight to the
        // listeners the fragment registered.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setTimestamp(1L)
            .setValues(floatArrayOf(g * sin(Math.toRadians(3.0)).toFloat(), 0f, g * cos(Math.toRadians(3.0)).toFloat())).build())
        shadowOf(Looper.getMainLooper()).idle()
        h.findViewById<View>(R.id.btnCollect).performClick()
        runUntil { runBlocking { db.surveyPointDao().getAllList() }.isNotEmpty() }

        val p = runBlocking { db.surveyPointDao().getAllList() }.single()
        // Each line of the antenna readout is "label: value"; the three numbers are read as N, E
        // and H in that order.
        val antenna = h.findViewById<TextView>(R.id.tvAntennaCoord).text.lines().map { it.substringAfter(": ").toDouble() }
        // The ground point lies 2·sin3° ≈ 0.1047 m from the antenna horizontally, checked to
        // within 2 mm.
        assertEquals(2.0 * sin(Math.toRadians(3.0)), hypot(p.north - antenna[0], p.east - antenna[1]), 2e-3)
        // The ground point is 2·cos3° ≈ 1.9973 m below the antenna.
        assertEquals(antenna[2] - 2.0 * cos(Math.toRadians(3.0)), p.altitude, 2e-3)
        assertEquals("杆高(m)", h.findViewById<View>(R.id.etPoleHeight).label())
        assertEquals(listOf("倾斜角", "天线位置（杆顶）", "地面点（杆底）"), listOf(R.id.tvTiltAngle, R.id.tvAntennaCoord, R.id.tvSurveyedCoord).map { h.findViewById<View>(it).label() })
        assertReadable(h)
        h.findViewById<View>(R.id.btnImuCalib).performClick()
        // The calibration button starts ImuCalibrationActivity, which is built from that intent
        // and checked for readability too.
        assertReadable(Robolectric.buildActivity(ImuCalibrationActivity::class.java, shadowOf(h).nextStartedActivity).setup().get())
    }

    /** An active coordinate system and a baseline running east from 5.3 m south and [back] m west of the fix. */
    private fun fixOnBaseline(back: Double) {
        val config = TransformConfig.fromParams(name = "路线", centralMeridian = 120.0)
        val id = runBlocking { db.transformConfigDao().insert(config) }
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        // Longitude 120°23.0456' is near the 120° central meridian; alt 21.5 with no geoid
        // separation becomes the fix's height.
        feedPosition("3110.4861", "12023.0456", alt = 21.5)
        val pos = vm.rtkState.value.position!!
        // config.copy(id = id) gives the stored row's id, so the plane position matches what the
        // screens compute for the active config.
        val plane = vm.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, config.copy(id = id))
        // With azimuth 90° the line runs east and the fix lies 5.3 m north of it, which the
        // section screens read as offset −5.3 and chainage [back].
        prefs("slope_stakeout").edit().putString("baseline_north", (plane[0] - 5.3).toString())
            .putString("baseline_east", (plane[1] - back).toString()).putFloat("baseline_azimuth", 90f).commit()
    }

    private fun FunctionHostActivity.awaitCoordinateSystem() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        // The field is private, so it is polled by reflection until the fragment's async load has
        // set it.
        runUntil { ReflectionHelpers.getField<Any?>(fragment, "transformConfig") != null }
    }

    /**
     * Pairs each readout with its label, e.g. "偏距 -5.485m", so both the word and the value are
     * checked at once.
     */
    private fun FunctionHostActivity.readouts(vararg ids: Int) = ids.map { "${findViewById<View>(it).label()} ${findViewById<TextView>(it).text}" }

    @Test fun crossSectionRecordsOffsetAndElevationBySection() {
        fixOnBaseline(back = 0.0)
        // From 0+000 to 0+040 every 20 m gives three sections (0, 20 and 40), hence "2/3" after
        // one step.
        val h = host(CrossSectionSurveyFragment::class.java, "start_mileage" to "0+000", "end_mileage" to "0+040",
            "interval" to "20", "width" to "10", "point_interval" to "5")
        h.awaitCoordinateSystem()
        h.findViewById<View>(R.id.btn_collect).performClick()
        h.findViewById<View>(R.id.btn_next_section).performClick()
        assertEquals("进度: 2/3", h.findViewById<TextView>(R.id.tv_section_progress).text.toString())
        h.findViewById<View>(R.id.btn_collect).performClick()
        // Both collects write in the background; the test waits until both rows exist.
        runUntil { runBlocking { db.sectionSurveyDao().getAllList() }.size == 2 }

        val records = runBlocking { db.sectionSurveyDao().getAllList() }.sortedBy { it.chainage }
        assertEquals(listOf(0.0, 20.0), records.map { it.chainage })
        // Both sections use the same fix, so the first record shows the baseline's −5.3 m offset
        // exactly.
        assertEquals(-5.3, records[0].offset, 1e-3)
        assertEquals(21.5, records[0].surveyedElevation, 1e-6)
        // the next fix, 0.185 m further north: each live readout beside its word
        feedPosition("3110.4862", "12023.0456", alt = 21.5)
        // The offset grows from −5.3 to −5.3 − 0.185 = −5.485 m; design height 0 against 21.5 m
        // gives a cut of 21.500.
        assertEquals(listOf("当前断面 K0+20.000", "偏距 -5.485m", "设计高程 0.000m", "填挖 挖21.500"),
            h.readouts(R.id.tv_current_section, R.id.tv_offset, R.id.tv_design_elevation, R.id.tv_fill_cut))
        assertReadable(h)
        // without a coordinate system the fix in degrees is not saved against the design
        ReflectionHelpers.setField(h.supportFragmentManager.findFragmentById(R.id.fragment_container)!!, "transformConfig", null)
        h.findViewById<View>(R.id.btn_collect).performClick()
        assertEquals("请先在参数计算中设置坐标转换参数", ShadowToast.getTextOfLatestToast())
    }

    @Test fun longSectionComparesTheFixWithTheDesignPoint() {
        // The fix lies 50 m along the baseline from 0+000.
        fixOnBaseline(back = 50.0)
        // as the survey tab's long-section dialog starts it
        val h = host(LongSectionSurveyFragment::class.java, "start_mileage" to "0+000", "end_mileage" to "0+100", "interval" to "10", "offset" to "0")
        h.awaitCoordinateSystem()
        feedPosition("3110.4862", "12023.0456", alt = 21.5)
        // The nearest design stake is still K0+0.000, so the chainage difference reads +50.00 m;
        // the cut is 21.5 − 0 = 21.500.
        assertEquals(listOf("桩号 设计: K0+0.000", "桩号差 +50.00m", "设计高程 0.000m", "填挖 挖21.500"),
            h.readouts(R.id.tv_design_chainage, R.id.tv_chainage_diff, R.id.tv_design_elevation, R.id.tv_fill_cut))
        assertReadable(h)
    }
}
