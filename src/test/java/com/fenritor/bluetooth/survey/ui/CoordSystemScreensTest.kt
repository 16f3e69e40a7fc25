/*
 * Drives the coordinate-system screens under Robolectric and checks what they store and compute
 * against CoordinateTransformer and PresetCoordinateSystems called directly. Most tests type into
 * views and press buttons. They then read the result from the screen or from the active config,
 * which activeConfig finds by polling the "active_config_id" preference and loading that row
 * through the DAO. Dialog screens are worked through the newest shown dialog: dialogEdits collects
 * its fields in view-tree order, and positive presses OK and drains the main looper.
 * SurveyTestSupport.reset runs after every test.
 */
package com.fenritor.bluetooth.survey.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.coord.PresetCoordinateSystems
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.app
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.prefs
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.fragment.DatumFragment
import com.fenritor.bluetooth.survey.ui.fragment.ElevationFragment
import com.fenritor.bluetooth.survey.ui.fragment.ProjectionFragment
import java.io.File
import kotlin.math.PI
import kotlin.math.pow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoordSystemScreensTest {
    @After fun tearDown() = SurveyTestSupport.reset()

    private fun activeConfig(): TransformConfig {
        // The id is only written once the screen has saved and activated a config, so poll until
        // it is positive; −1 is the default for none yet. getById's result is forced non-null, so
        // a missing row fails the test here.
        runUntil { prefs("transform_config").getLong("active_config_id", -1L) > 0 }
        val id = prefs("transform_config").getLong("active_config_id", -1L)
        return runBlocking { db.transformConfigDao().getById(id) }!!
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI work and callbacks finish
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** ProjectFragment's "坐标系参数" tile: a plain Intent. */
    private fun openParams() = Robolectric.buildActivity(CoordSystemParamsActivity::class.java,
        Intent(app, CoordSystemParamsActivity::class.java)).setup().get().also { idle(); assertReadable(it) }

    /**
     * single() fails if the activity holds no fragment or several fragments of type T, and
     * requireView fails if that fragment's view has not been created yet.
     */
    private inline fun <reified T : Fragment> tab(a: CoordSystemParamsActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /**
     * The second test reads the shared config straight after typing, so the fragment is expected
     * to pick the text up within setText.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Calls the field's item-click listener directly with an adapter position, counted from 0,
     * instead of opening the dropdown, so the fragment reacts as if that row were chosen.
     */
    private fun View.pick(id: Int, pos: Int) = findViewById<AutoCompleteTextView>(id).let {
        it.onItemClickListener.onItemClick(null, it, pos, 0L)
    }

    private fun dialogEdits(): List<EditText> {
        // Depth-first over the dialog's view tree, returning EditTexts in layout order; addPair
        // depends on this order to put each value in the right field.
        fun walk(v: View): List<EditText> = when (v) {
            is EditText -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    /**
     * Presses OK on the newest dialog, then drains the looper so work posted by the click, such as
     * saving or recomputing, has run.
     */
    private fun positive() {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test fun utmProjectionWithSevenParametersIsSavedAndApplied() {
        val a = openParams()
        tab<ProjectionFragment>(a).apply {
            pick(R.id.actvProjectionType, 3) // UTM: K0 0.9996
            type(R.id.etCentralMeridian, "117")
        }
        tab<DatumFragment>(a).apply {
            pick(R.id.actvDatumMethod, 2) // 7参数
            type(R.id.et7Dz, "10")
            // Rz is entered in arcseconds: 1e-6 rad × 180/π × 3600 ≈ 0.2063″.
            type(R.id.et7Rz, (1e-6 * 180 / PI * 3600).toString())
            type(R.id.et7Scale, "1.000001")
        }
        a.findViewById<View>(R.id.btnSetActive).performClick()
        val cfg = activeConfig()
        // As CoordinateTransformerTest's seven-parameter case, scaled by K0 on the UTM plane.
        val neh = CoordinateTransformer.fullTransform(0.0, 117.0, 50.0, cfg)
        // m0 = a(1 − e²) with e² = 2f − f², the meridian radius of curvature at the equator, where
        // the test point 0°N 117°E lies on the central meridian.
        val semi = 6378137.0
        val m0 = semi * (1 - (2 / 298.257223563 - 1 / 298.257223563.pow(2)))
        // Dz = 10 m moves the point north by an arc of 10/(m0 + h) rad, with h = 50 + (a +
        // 50)·1e-6 ≈ 56.378 after the 1 ppm scale; multiplied by m0 and K0, this gives about 9.996
        // m of northing.
        assertEquals(0.9996 * 10 * m0 / (m0 + 56.378), neh[0], 1e-3)
        // The 1e-6 rad Z rotation moves the point east by a·1e-6 ≈ 6.378 m along the equator,
        // scaled by K0 and added to the 500000 m false easting.
        assertEquals(500000 + 0.9996 * semi * 1e-6, neh[1], 1e-3)
        // The 1 ppm scale adds 1e-6 of the geocentric distance a + 50, about 6.378 m, to the
        // height.
        assertEquals(50 + (semi + 50) * 1e-6, neh[2], 1e-3)
        // The menu's "加载" lists the saved configs.
        shadowOf(a).clickMenuItem(R.id.action_load)
        // The load menu opens its list dialog asynchronously; its first entry must be the name of
        // the config just saved.
        runUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals(cfg.name, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.getItem(0))
    }

    @Test fun meridianTypedAsShownInDdMmSsIsReadAsDdMmSs() {
        val a = openParams()
        // 114°30' is shown as "114.3000" (AngleUtils.decimalToDmsString); typed back it stays 114.5°.
        tab<ProjectionFragment>(a).type(R.id.etCentralMeridian, "114.3000")
        assertEquals(114.5, (a as ConfigHolder).config!!.centralMeridian, 1e-12)
        // Read as DD.MMSS, this value's seconds field would be 83.33; the assert expects it kept
        // as decimal degrees instead.
        tab<ProjectionFragment>(a).type(R.id.etCentralMeridian, "114.448333")
        assertEquals(114.448333, (a as ConfigHolder).config!!.centralMeridian, 1e-12)
    }

    @Test fun presetFromLibraryBecomesTheActiveConfig() {
        val a = Robolectric.buildActivity(CoordinateSystemLibraryActivity::class.java,
            Intent(app, CoordinateSystemLibraryActivity::class.java)).setup().get()
        a.findViewById<EditText>(R.id.et_search).setText("3度带39带")
        assertReadable(a)
        assertEquals("搜索名称、说明或带号", a.findViewById<EditText>(R.id.et_search).label())
        val list = a.findViewById<RecyclerView>(R.id.rv_systems)
        // measure(0, 0) passes UNSPECIFIED specs; the explicit 1000×2000 layout then makes the
        // adapter bind rows, so getChildAt(0) exists.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000); idle()
        list.getChildAt(0).findViewById<View>(R.id.btn_apply).performClick()
        // Apply first asks for confirmation; OK makes the preset the active config.
        positive()
        val preset = PresetCoordinateSystems.all.first { it.name == "CGCS2000 / 3度带39带" }
        val cfg = activeConfig()
        // The stored config differs from the preset's config only by the database-assigned id, so
        // the id is copied across before comparing.
        assertEquals(preset.toConfig().copy(id = cfg.id), cfg)
        assertTrue(a.isFinishing)
    }

    private fun openParamCalc() = Robolectric.buildActivity(ParamCalcActivity::class.java,
        Intent(app, ParamCalcActivity::class.java)).setup().get().also { idle() }

    private fun ParamCalcActivity.addPair(vararg v: Double) {
        findViewById<View>(R.id.btn_add_point_pair).performClick()
        dialogEdits().zip(listOf(v[0], v[1], 0.0, v[2], v[3], 0.0)).forEach { (et, x) -> et.setText(x.toString()) }
        positive()
    }

    @Test fun twoPointCalibrationSavedAsActiveConfigMapsBothPoints() {
        val a = openParamCalc()
        // Target = 1000/500 + 1.00002·R(30°)·source, R turning N toward E as transform4 does.
        val s = listOf(doubleArrayOf(3400000.0, 500000.0), doubleArrayOf(3401000.0, 501500.0))
        // k and t (30° = π/6) are the scale and rotation that the fit must recover.
        val k = 1.00002; val t = PI / 6
        val target = s.map { (n, e) -> doubleArrayOf(1000 + k * (n * Math.cos(t) - e * Math.sin(t)), 500 + k * (n * Math.sin(t) + e * Math.cos(t))) }
        a.addPair(s[0][0], s[0][1], target[0][0], target[0][1])
        a.findViewById<View>(R.id.btn_calc_4param).performClick()
        // With only one pair, the calculation is refused with a toast and the result text stays
        // empty.
        assertEquals("至少需要2个公共点对", ShadowToast.getTextOfLatestToast())
        assertEquals("", a.findViewById<TextView>(R.id.tv_param_result).text.toString())
        // Two pairs give four equations for the four unknowns (two shifts, scale, rotation), so
        // the fit is exact and both points map back within 0.1 mm.
        a.addPair(s[1][0], s[1][1], target[1][0], target[1][1])
        a.findViewById<View>(R.id.btn_calc_4param).performClick()
        assertReadable(a)
        a.findViewById<View>(R.id.btn_save_config).performClick()
        positive()
        val p4 = activeConfig().getParams4()
        assertEquals(k, p4.scale, 1e-8)
        assertEquals(t, p4.rotation, 1e-8)
        for (i in 0..1) {
            val mapped = CoordinateTransformer.transform4(s[i][0], s[i][1], p4)
            assertEquals(target[i][0], mapped[0], 1e-4)
            assertEquals(target[i][1], mapped[1], 1e-4)
        }
    }

    @Test fun leastSquaresFromFourPointsShowsResiduals() {
        val a = openParamCalc()
        // A pure shift of (+10, -20) except the fourth point, which is 0.04 m too far north.
        listOf(3400000.0 to 500000.0, 3400000.0 to 501000.0, 3401000.0 to 501000.0, 3401000.0 to 500000.0)
            .forEachIndexed { i, (n, e) -> a.addPair(n, e, n + 10 + if (i == 3) 0.04 else 0.0, e - 20) }
        // The points run round a 1000 m square; only index 3, the fourth point, gets the extra
        // 0.04 m of northing.
        a.findViewById<View>(R.id.btn_calc_4param).performClick()
        // Only the per-point lines starting with 点 are compared. ΔN −0.01, 0, −0.01, +0.02 and ΔE
        // +0.01, 0, −0.01, 0 each sum to zero, point 4 keeps half of its 0.04 m, and −0.0000 is a
        // tiny negative rounded to four places.
        val lines = a.findViewById<TextView>(R.id.tv_residual_result).text.lines().filter { it.startsWith("点") }
        // Scale and rotation take up half of the misfit; the rest is shared (as numpy's lstsq gives).
        assertEquals(listOf("点1: ΔN=-0.0100 m  ΔE=0.0100 m", "点2: ΔN=0.0000 m  ΔE=-0.0000 m",
            "点3: ΔN=-0.0100 m  ΔE=-0.0100 m", "点4: ΔN=0.0200 m  ΔE=0.0000 m"), lines)
    }

    @Test fun planarPairsWithDecimalsAreTakenAsMetres() {
        val a = openParamCalc()
        // A local grid shifted by (+1000, +500); 100.5 is metres, not 100°50'.
        listOf(100.5 to 200.25, 150.25 to 260.5, 120.1 to 300.45).forEach { (n, e) -> a.addPair(n, e, n + 1000, e + 500) }
        a.findViewById<View>(R.id.btn_calc_4param).performClick()
        val lines = a.findViewById<TextView>(R.id.tv_residual_result).text.lines().filter { it.startsWith("点") }
        assertEquals(3, lines.size)
        // The optional minus accepts −0.0000, which tiny negative residuals round to.
        lines.forEach { assertTrue(it, Regex("ΔN=-?0\\.0000 m  ΔE=-?0\\.0000 m").containsMatchIn(it)) }
    }

    @Test fun blhToNehAndBackWithTheActiveConfigAndBaseShift() {
        // The preset is made active through the same preference that the screens write; the next
        // line switches on a base shift of +1.5 m N and −2 m E.
        val id = runBlocking { db.transformConfigDao().insert(PresetCoordinateSystems.all.first { it.name == "CGCS2000 / 3度带39带" }.toConfig()) }
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        prefs("base_shift").edit().putBoolean("active", true).putFloat("delta_n", 1.5f).putFloat("delta_e", -2f).commit()
        val a = Robolectric.buildActivity(CoordTransformActivity::class.java, Intent(app, CoordTransformActivity::class.java)).setup().get()
        // The activity loads the active config asynchronously; the zone field showing 39 means
        // loading has finished.
        runUntil { a.findViewById<EditText>(R.id.et_zone_number).text.toString() == "39" }
        a.findViewById<EditText>(R.id.et_input1).setText("30.3000") // 30°30'
        a.findViewById<EditText>(R.id.et_input2).setText("117.1530") // 117°15'30"
        a.findViewById<EditText>(R.id.et_input3).setText("80")
        a.findViewById<View>(R.id.btn_transform).performClick()
        // The screen is expected to derive the central meridian from the longitude, so the
        // reference result is computed with autoCentralMeridian on.
        val cfg = runBlocking { db.transformConfigDao().getById(id) }!!.copy(autoCentralMeridian = true)
        // The inputs are DD.MMSS: 30.3000 is 30.5°, and 117.1530 is 117° 15′ 30″ = 117 + 15.5/60 ≈
        // 117.258333°.
        val expected = CoordinateTransformer.fullTransform(30.5, 117 + 15.5 / 60, 80.0, cfg)
        val n = a.findViewById<TextView>(R.id.tv_result_north).text.toString().removePrefix("N: ").removeSuffix(" m")
        val e = a.findViewById<TextView>(R.id.tv_result_east).text.toString().removePrefix("E: ").removeSuffix(" m")
        // The base shift is added to the projected result: +1.5 on N and −2.0 on E.
        assertEquals(expected[0] + 1.5, n.toDouble(), 1e-4)
        assertEquals(expected[1] - 2.0, e.toDouble(), 1e-4)

        // Swap reverses the direction to plane → geodetic. Feeding back the shifted N and E must
        // give the original point to 1e-8°, so the inverse takes the base shift off again.
        a.findViewById<View>(R.id.btn_swap).performClick()
        a.findViewById<EditText>(R.id.et_input1).setText(n)
        a.findViewById<EditText>(R.id.et_input2).setText(e)
        a.findViewById<EditText>(R.id.et_input3).setText("80")
        a.findViewById<View>(R.id.btn_transform).performClick()
        // Each result shows decimal degrees to eight places, followed by the DD.MMSS form in
        // brackets.
        assertEquals("B: 30.50000000° (30.3000000)", a.findViewById<TextView>(R.id.tv_result_north).text.toString())
        assertEquals("L: 117.25833333° (117.1530000)", a.findViewById<TextView>(R.id.tv_result_east).text.toString())
    }

    @Test fun utmPlaneCoordinatesWithDecimalsGoBackToLatitudeAndLongitude() {
        val id = runBlocking { db.transformConfigDao().insert(PresetCoordinateSystems.all.first { it.name == "WGS84 / UTM 44N" }.toConfig()) }
        prefs("transform_config").edit().putLong("active_config_id", id).commit()
        val a = Robolectric.buildActivity(CoordTransformActivity::class.java, Intent(app, CoordTransformActivity::class.java)).setup().get()
        runUntil { a.findViewById<EditText>(R.id.et_zone_number).text.toString() == "44" }
        // Swap comes first, so 300.5 and 500100 are read as plane N and E.
        a.findViewById<View>(R.id.btn_swap).performClick()
        a.findViewById<EditText>(R.id.et_input1).setText("300.5") // metres, not 300°30'
        a.findViewById<EditText>(R.id.et_input2).setText("500100")
        a.findViewById<View>(R.id.btn_transform).performClick()
        val cfg = runBlocking { db.transformConfigDao().getById(id) }!!.copy(autoCentralMeridian = true)
        val expected = CoordinateTransformer.fullInverseTransform(300.5, 500100.0, 0.0, cfg)
        // Only the text before " (" is compared, against the reference formatted to eight
        // decimals.
        assertEquals("B: %.8f°".format(expected[0]), a.findViewById<TextView>(R.id.tv_result_north).text.toString().substringBefore(" ("))
        assertEquals("L: %.8f°".format(expected[1]), a.findViewById<TextView>(R.id.tv_result_east).text.toString().substringBefore(" ("))
    }

    @Test fun importedGeoidModelLowersTheHeight() {
        val a = openParams()
        // A geoid model file holding a single value, −3.25.
        val file = File(app.cacheDir, "cn_geoid.txt").apply { writeText("-3.25\n") }
        val elevation = tab<ElevationFragment>(a)
        elevation.findViewById<View>(R.id.btnImportGeoid).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        // Import starts an activity for result; the test answers it with RESULT_OK and the file's
        // URI in place of a user's choice.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The model is loaded asynchronously; wait until its name has reached the shared config.
        runUntil { a.findViewById<View>(R.id.btnSetActive) != null && (a as ConfigHolder).config!!.geoidModel.isNotEmpty() }
        assertEquals(View.VISIBLE, elevation.findViewById<View>(R.id.layoutGeoidModel).visibility)
        assertEquals("cn_geoid.txt", elevation.findViewById<AutoCompleteTextView>(R.id.actvGeoidModel).text.toString())
        val cfg = (a as ConfigHolder).config!!
        // 83.25 is 80 − (−3.25): the input height less the model's undulation, with the activity
        // passed as the Context.
        assertEquals(83.25, CoordinateTransformer.fullTransform(30.0, 117.0, 80.0, cfg, a)[2], 1e-6)
    }
}
