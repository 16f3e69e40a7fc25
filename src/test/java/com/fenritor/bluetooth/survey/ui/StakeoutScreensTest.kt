package com.fenritor.bluetooth.survey.ui

import android.app.Activity
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.TextureView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.fragment.SlopeStakeoutFragment
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Point, line, excavation, area, slope and AR stakeout, each opened with the extras or
 * preferences its caller writes, fed an RTK fixed position through RtkViewModel, with an active
 * Gauss 3° transform so targets are plane coordinates.
 */
@RunWith(RobolectricTestRunner::class)
class StakeoutScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = SurveyDatabase.getInstance(app)
    private val vm get() = RtkViewModel.getInstance(app)
    private var second = 0
    /** The fed fix in the active plane system: N, E, H. */
    private lateinit var here: DoubleArray
    private lateinit var config: TransformConfig

    @Before fun setUp() = runBlocking {
        config = TransformConfig(name = "site", targetSystem = CoordSystem.CGCS2000, centralMeridian = 120.0, autoCentralMeridian = false)
        config = config.copy(id = db.transformConfigDao().insert(config))
        app.getSharedPreferences("transform_config", Context.MODE_PRIVATE).edit().putLong("active_config_id", config.id).commit()
        here = fix("3110.4861")
    }

    @After fun tearDown() {
        db.close()
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** An RTK fixed GGA at [lat] (ddmm.mmmm) arriving on the SPP link, as in RtkViewModelTest; returns its plane N/E/H. */
    private fun fix(lat: String): DoubleArray = runBlocking {
        val body = "GNGGA,0231%02d.00,%s,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001".format(second++ % 60, lat)
        val bytes = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code }).toByteArray()
        vm.lastUiUpdateTime = 0L
        vm.bluetoothManager.emitRawData(bytes)
        vm.bluetoothManager.processRawData(bytes, StringBuilder(), ByteArrayOutputStream())
        shadowOf(Looper.getMainLooper()).idle()
        val p = vm.rtkState.value.position!!
        vm.getShiftedPlanePosition(p.latitude, p.longitude, p.altitude, config)
    }

    /** Feeds the same fix again until the screen shows what [done] expects (its config and rows load on Room's IO threads). */
    private fun feedUntil(lat: String = "3110.4861", done: () -> Boolean) {
        repeat(150) {
            fix(lat)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private inline fun <reified A : Activity> start(intent: Intent.() -> Unit = {}): A =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).apply(intent)).setup().get()

    @Test fun pointStakeoutShowsOffsetAndSavesOnArrival() {
        val (far, near) = runBlocking {
            val dao = db.stakeoutTargetDao()
            listOf(dao.insert(StakeoutTarget(name = "T1", north = here[0] + 3, east = here[1] + 4, elevation = here[2] + 0.5, sortIndex = 0)),
                dao.insert(StakeoutTarget(name = "T2", north = here[0], east = here[1], elevation = here[2], sortIndex = 1)))
        }
        // as PointLibraryActivity.startStakeout opens it
        val a = start<PointStakeoutActivity> {
            putExtra("target_id", far); putExtra("target_name", "T1")
            putExtra("target_north", here[0] + 3); putExtra("target_east", here[1] + 4); putExtra("target_elevation", here[2] + 0.5)
            putExtra("target_list_ids", longArrayOf(far, near))
        }
        feedUntil { a.text(R.id.tv_dist) == "距离: 5.000 m" }
        assertEquals(listOf("向北", "3.000 m", "向东", "4.000 m", "填", "0.500 m"),
            listOf(R.id.tv_nav_label1, R.id.tv_nav_value1, R.id.tv_nav_label2, R.id.tv_nav_value2, R.id.tv_fill_cut_label, R.id.tv_fill_cut).map { a.text(it) })
        assertReadable(a)

        a.findViewById<View>(R.id.btn_next_target).performClick()
        // within 2 cm on all three axes with a fixed solution: the arrival dialog
        feedUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == a.getString(R.string.stakeout_arrived_title) }
        // "保存并继续" opens the save dialog with a generated name; "保存" writes the point
        repeat(2) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        var saved = emptyList<SurveyPoint>()
        feedUntil { saved = runBlocking { db.surveyPointDao().getAllList() }; saved.isNotEmpty() }
        assertEquals(here[0], saved.single().north, 1e-6)
        assertEquals(here[1], saved.single().east, 1e-6)
    }

    @Test fun voiceSettingsFromTheMenuMakeStakeoutSpeak() {
        TtsManager.release() // the engine object outlives earlier tests' applications
        val a = start<PointStakeoutActivity> {
            putExtra("target_name", "T1"); putExtra("target_north", here[0] + 3); putExtra("target_east", here[1] + 4); putExtra("target_elevation", here[2] + 0.5)
        }
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) // the device's engine comes up
        a.findViewById<View>(R.id.btn_setting).performClick()
        popupPick("语音与快捷键")
        assertEquals("播报间隔 (s)", dialog().views<android.widget.EditText>().single().label())
        // voice on, speaking offset, fill/cut and distance, each to two decimals
        dialog().views<CheckBox>().forEach { it.isChecked = it.text in setOf("语音播报", "偏距", "填挖", "间隔距离") }
        dialog().press()
        feedUntil { shadowOf(tts).lastSpokenText != null }
        assertEquals("偏距 右 5.00米，填 0.50米，距离 5.00米", shadowOf(tts).lastSpokenText)
    }

    private fun line() = runBlocking {
        // due north, 2 m east of the fix, starting 10 m behind it, 1 m above it
        db.stakeoutLineDao().insert(StakeoutLine(name = "L1", startNorth = here[0] - 10, startEast = here[1] + 2, startElevation = here[2] + 1,
            endNorth = here[0] + 20, endEast = here[1] + 2, endElevation = here[2] + 1))
    }

    @Test fun lineStakeoutGivesChainageAndOffset() {
        val id = line()
        val a = start<LineStakeoutActivity> { putExtra("line_id", id) }
        feedUntil { a.text(R.id.tv_dist) == "偏距: 2.000 m" }
        assertEquals("10.0 m", a.text(R.id.tv_chainage))
        assertEquals("左", a.text(R.id.tv_lr_label))
        // design above the fix: fill; the map's nearest point lies on the line, 2 m east
        assertEquals("填" to "1.000 m", a.text(R.id.tv_fill_cut_label) to a.text(R.id.tv_fill_cut))
        val nav = a.findViewById<View>(R.id.nav_view)
        val target = listOf("targetN", "targetE").map { f -> nav.javaClass.getDeclaredField(f).apply { isAccessible = true }.getDouble(nav) }
        assertEquals(0.0, target[0], 1e-6)
        assertEquals(2.0, target[1], 1e-6)
        assertReadable(a)
    }

    @Test fun excavationUsesDesignBottomElevation() {
        val id = line()
        // as the Survey tab's excavation dialog opens it
        val a = start<LineStakeoutActivity> {
            putExtra("line_id", id); putExtra("excavation_mode", true); putExtra("excavation_depth", 2.0)
            putExtra("design_bottom_elev", here[2] - 1.25)
        }
        feedUntil { a.text(R.id.tv_design_elev) == "剩余开挖: 1.250 m" }
    }

    @Test fun areaStakeoutReportsInsideOutsideAndNearestEdge() {
        // boundary points as the Survey tab's area dialog stores them: 10 m wide, south edge 1 m south of the fix
        val corners = listOf(-1.0 to -5.0, -1.0 to 5.0, 3.0 to 5.0, 3.0 to -5.0)
        app.getSharedPreferences("area_stakeout", Context.MODE_PRIVATE).edit().apply {
            corners.forEachIndexed { i, (dn, de) ->
                putString("point_${i}_n", (here[0] + dn).toString()); putString("point_${i}_e", (here[1] + de).toString())
            }
            putInt("point_count", 4)
        }.commit()
        val a = start<AreaStakeoutActivity>()
        feedUntil { a.text(R.id.tv_in_out_status) == "● 在面内" }
        assertEquals(listOf("距边界: 1.000 m", "向南", "1.000 m"), listOf(R.id.tv_dist, R.id.tv_ns_label, R.id.tv_ns_value).map { a.text(it) })
        assertReadable(a)

        // about 2 m further south: outside, the edge now lies north
        val south = fix("3110.4850")
        feedUntil("3110.4850") { a.text(R.id.tv_in_out_status) == "○ 在面外" }
        assertEquals("距边界: %.3f m".format(here[0] - 1 - south[0]), a.text(R.id.tv_dist))
        assertEquals("向北", a.text(R.id.tv_ns_label))
    }

    @Test fun slopeStakeoutReportsCut() {
        // the Survey tab's slope dialog: 1:1.5, 10 m road 0.5 m above the fix, 5 m slope
        app.getSharedPreferences("slope_stakeout", Context.MODE_PRIVATE).edit().putFloat("slope_ratio", 1.5f).putFloat("road_width", 10f)
            .putFloat("road_height", (here[2] + 0.5).toFloat()).putFloat("slope_height", 5f).commit()
        // centre line due north, 8 m west of the fix: 3 m down the slope, whose design is 2 m below the road
        val a = start<FunctionHostActivity> {
            putExtra("fragment_class", SlopeStakeoutFragment::class.java.name); putExtra("title", "边坡放样")
            putExtra("baseline_north", here[0]); putExtra("baseline_east", here[1] - 8); putExtra("baseline_azimuth", 0.0)
        }
        feedUntil { a.text(R.id.tv_fill_cut) == "挖 1.500 m" }
        assertEquals("当前偏距: +8.000m", a.text(R.id.tv_current_offset))
        assertReadable(a)
    }

    @Test fun slopeStakeoutWithPlatformsPutsTheToeBeyondThem() {
        // 1:1.5, 10 m road 6 m above the fix, 5 m slope in 2 m levels with 2 m platforms: the fix lies
        // below the toe, which is 5 + 1.5 × 5 + 2 × 2 = 16.5 m out, 8.5 m beyond the fix.
        app.getSharedPreferences("slope_stakeout", Context.MODE_PRIVATE).edit().putFloat("slope_ratio", 1.5f).putFloat("road_width", 10f)
            .putFloat("road_height", (here[2] + 6).toFloat()).putFloat("slope_height", 5f).putFloat("step_height", 2f).putFloat("step_width", 2f).commit()
        val a = start<FunctionHostActivity> {
            putExtra("fragment_class", SlopeStakeoutFragment::class.java.name); putExtra("title", "边坡放样")
            putExtra("baseline_north", here[0]); putExtra("baseline_east", here[1] - 8); putExtra("baseline_azimuth", 0.0)
        }
        feedUntil { a.text(R.id.tv_current_offset) == "当前偏距: +8.000m" }
        assertEquals("16.500 m", a.text(R.id.tv_design_offset))
        assertEquals("-8.500m", a.text(R.id.tv_dist_to_toe))
    }

    @Test fun arStakeoutFromPointLibraryShowsBearing() {
        // as PointLibraryActivity.startStakeoutSurveyPoint opens it
        val a = start<ArStakeoutActivity> {
            putExtra("target_name", "P7"); putExtra("target_north", here[0] - 3); putExtra("target_east", here[1] + 3); putExtra("target_elevation", here[2])
        }
        feedUntil { a.text(R.id.tv_horizontal_distance) == "4.243 m  方位 135.0°" }
        assertEquals(135f, a.findViewById<View>(R.id.iv_direction_arrow).rotation, 0.01f)
        assertEquals("目标: P7", a.text(R.id.tv_target_name))
        assertReadable(a)
    }

    @Test fun arPreviewOpensTheBackCamera() {
        val cameras = app.getSystemService(CameraManager::class.java)
        listOf("0" to CameraCharacteristics.LENS_FACING_FRONT, "1" to CameraCharacteristics.LENS_FACING_BACK).forEach { (id, facing) ->
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(cameras).addCamera(id, c)
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // the Survey tab's "AR放样" opens it without a target
        val a = start<ArStakeoutActivity>()
        a.findViewById<TextureView>(R.id.texture_camera).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 480)
        val device = ArStakeoutActivity::class.java.getDeclaredField("cameraDevice").apply { isAccessible = true }
        feedUntil { (device.get(a) as CameraDevice?)?.id == "1" }
    }
}
