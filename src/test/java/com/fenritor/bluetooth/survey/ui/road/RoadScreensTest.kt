package com.fenritor.bluetooth.survey.ui.road

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.feedPosition
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.assertReadable
import com.fenritor.bluetooth.survey.ui.filled
import com.fenritor.bluetooth.survey.ui.label
import com.fenritor.bluetooth.survey.ui.fragment.RoadStakeoutFragment
import com.fenritor.bluetooth.survey.util.TtsManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt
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
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class RoadScreensTest {
    @After fun tearDown() {
        SurveyTestSupport.reset()
        RoadDesignViewModel::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent.setClass(SurveyTestSupport.app, cls)).setup().get()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }
    /** Fills the open dialog's fields in order, picks list item [pick] if given, and saves. */
    private fun fillAndSave(vararg values: String, pick: Int? = null) {
        val d = dialog()
        edits(d.window!!.decorView).zip(values).forEach { (et, v) -> et.setText(v) }
        pick?.let { d.listView.performItemClick(d.listView, it, it.toLong()) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /** The texts that view [id] draws. */
    private fun drawn(a: Activity, id: Int) = a.findViewById<View>(id).let { v -> StringBuilder().also { out ->
        v.draw(object : Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(t: String, x: Float, y: Float, p: Paint) { out.append(t).append('\n') }
        })
    }.toString() }

    private val arcLen = 50 * PI

    /** The road manager's "+" saves a road from the dialog's [fields] and opens its design screen. */
    private fun newRoad(vararg fields: String): Pair<RoadManagerActivity, RoadDesignActivity> {
        // The road stakeout's "前往道路设计" starts the manager by name.
        val manager = start(RoadManagerActivity::class.java,
            Intent(SurveyTestSupport.app, Class.forName("com.fenritor.bluetooth.survey.ui.road.RoadManagerActivity")))
        manager.findViewById<View>(R.id.fab_add).performClick()
        fillAndSave(*fields)
        val rv = manager.findViewById<RecyclerView>(R.id.rv_roads)
        runUntil { rv.adapter!!.itemCount == 1 && rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return manager to start(RoadDesignActivity::class.java, shadowOf(manager).nextStartedActivity)
    }

    /** The manager's coordinate calculator, once it has picked road [name]. */
    private fun calculator(manager: RoadManagerActivity, name: String): RoadCoordinateActivity {
        shadowOf(manager).clickMenuItem(1)
        val calc = start(RoadCoordinateActivity::class.java, shadowOf(manager).nextStartedActivity)
        runUntil { calc.findViewById<TextView>(R.id.actv_road).text.toString() == name }
        return calc
    }

    /** Chainage [ch] and offset [off] into the calculator; its result text. */
    private fun forward(calc: RoadCoordinateActivity, ch: String, off: String): String {
        calc.findViewById<EditText>(R.id.et_chainage).setText(ch)
        calc.findViewById<EditText>(R.id.et_offset).setText(off)
        calc.findViewById<View>(R.id.btn_calc).performClick()
        runUntil { text(calc, R.id.tv_result).isNotEmpty() }
        return text(calc, R.id.tv_result).also { calc.findViewById<TextView>(R.id.tv_result).text = "" }
    }

    @Test fun roadBuiltInTheScreensGivesCoordinatesBothWaysWithItsStationEquation() {
        val (manager, design) = newRoad("G1", "0", "K0+400", "0", "0", "0", "100")

        // Horizontal: 100 m north, a right arc R 100 through 90°, 100 m east.
        fun add(vararg v: String, pick: Int? = null, count: Int) {
            design.findViewById<View>(R.id.fab_add).performClick()
            fillAndSave(*v, pick = pick)
            runUntil { design.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount == count }
        }
        add("100", "0", "0", pick = 0, count = 1)
        add("$arcLen", "100", "0", pick = 4, count = 2)
        add("100", "0", "0", pick = 0, count = 3)
        // Vertical: 2 % up to 200, then -1 %, with a R 10000 crest curve from 50 to 350.
        val tabs = design.findViewById<TabLayout>(R.id.tab_layout)
        tabs.getTabAt(2)!!.select(); shadowOf(Looper.getMainLooper()).idle()
        add("0", "100", "0", count = 1); add("200", "104", "10000", count = 2); add("400", "102", "0", count = 3)
        // Station equation: continuous 300 is displayed as 350.
        tabs.getTabAt(3)!!.select(); shadowOf(Looper.getMainLooper()).idle()
        add("300", "350", count = 1)
        // A cross-section template from "+".
        tabs.getTabAt(4)!!.select(); shadowOf(Looper.getMainLooper()).idle()
        add("路基", "0", "", count = 1)
        assertReadable(design)

        val calc = calculator(manager, "G1")
        fun forward(ch: String, off: String) = forward(calc, ch, off)
        // Mid-arc, 2 m right: the arc's centre is (100, 100); crest elevation 101 + 0.02x - x²/20000.
        val mid = 100 + arcLen / 2
        val r = forward("%.6f".format(mid), "2")
        val h = 0.02 * (mid - 50) + 101 - (mid - 50) * (mid - 50) / 20000
        assertTrue(r, r.contains("N: %.4f\nE: %.4f\n设计高程: %.3f".format(100 + 98 / sqrt(2.0), 100 - 98 / sqrt(2.0), h)))
        // Display K0+370 is continuous 320, on the eastward line.
        assertTrue(forward("K0+370", "0").contains("N: 200.0000\nE: %.4f".format(320 - arcLen)))
        // Past the end the point stays at the alignment's end, as the engine clamps it.
        assertTrue(forward("K0+900", "0").contains("N: 200.0000\nE: 200.0000"))
        assertReadable(calc)
        assertEquals(listOf("桩号 (如 K1+200.000)", "偏距 (m，左负右正)"), listOf(R.id.et_chainage, R.id.et_offset).map { calc.findViewById<EditText>(it).label() })

        calc.findViewById<View>(R.id.btn_inverse).performClick()
        calc.findViewById<EditText>(R.id.et_north).setText("%.6f".format(100 + 98 / sqrt(2.0)))
        calc.findViewById<EditText>(R.id.et_east).setText("%.6f".format(100 - 98 / sqrt(2.0)))
        calc.findViewById<View>(R.id.btn_calc).performClick()
        runUntil { text(calc, R.id.tv_result).isNotEmpty() }
        assertTrue(text(calc, R.id.tv_result), text(calc, R.id.tv_result).startsWith("桩号: K0+178.540\n偏距: 2.0000"))
    }

    @Test fun roadDesignKeepsItsTabWhenRecreated() {
        val design = Robolectric.buildActivity(RoadDesignActivity::class.java, Intent(SurveyTestSupport.app, RoadDesignActivity::class.java)
            .putExtra(RoadDesignActivity.EXTRA_ROAD_ID, 1L)).setup()
        design.get().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        design.recreate()
        assertEquals(2, design.get().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
    }

    @Test fun roadByIntersectionPointsStoresItsElementsAndRunsToTheLastJd() {
        val (manager, design) = newRoad("G3", "0", "K0+400", "1000", "2000", "0", "0")
        design.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select(); shadowOf(Looper.getMainLooper()).idle()
        // JD1 north of the start with R 100 turns right to JD2, which turns left to JD3; each save converts the JDs to
        // elements and reloads the list.
        listOf(listOf("JD1", "1200", "2000", "100"), listOf("JD2", "1200", "2400", "100"),
            listOf("JD3", "1400", "2400", "0")).forEachIndexed { i, jd ->
            design.findViewById<View>(R.id.fab_add).performClick()
            fillAndSave(*jd.toTypedArray())
            runUntil { design.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount == i + 1 }
        }
        // Tangents 100: arcs from K0+100 and K0+457.080 with the 200 m straight (1200, 2100)–(1200, 2300) between them;
        // the last straight runs from (1300, 2400) to JD3.
        val calc = calculator(manager, "G3")
        for ((ch, ne) in listOf("500" to "1209.0703\nE: 2341.6147", "700" to "1385.8407\nE: 2400.0000", "900" to "1400.0000\nE: 2400.0000"))
            forward(calc, ch, "0").let { assertTrue(it, it.contains("N: $ne")) }
    }

    @Test fun roadStakeoutReportsChainageOffsetAndCutFillAtTheFedPosition() {
        feedPosition("3110.4861", "12123.0456", alt = 101.44)
        val p = SurveyTestSupport.vm.rtkState.value.position!!
        val n = p.latitude * 111_320.0
        val e = p.longitude * 111_320.0 * cos(Math.toRadians(p.latitude))
        // A 200 m road north from 50 m south and 3 m west of the receiver, 2 % up from 100 m;
        // a 3.5 m lane at -2 % on the right.
        runBlocking {
            val id = db.roadDao().insert(RoadEntity(name = "G2", startNorth = n - 50, startEast = e - 3, endChainage = 200.0))
            db.horizontalElementDao().insert(HorizontalElementEntity(roadId = id, length = 200.0, endChainage = 200.0))
            db.verticalElementDao().insert(VerticalElementEntity(roadId = id, seq = 1, chainage = 0.0, elevation = 100.0))
            db.verticalElementDao().insert(VerticalElementEntity(roadId = id, seq = 2, chainage = 200.0, elevation = 104.0))
            val cs = db.standardCrossSectionDao().insert(StandardCrossSectionEntity(roadId = id))
            db.crossSectionElementDao().insert(CrossSectionElementEntity(templateId = cs, side = "right", width = 3.5, slopePercent = -2.0))
        }
        // Voice on, speaking fill/cut alone; the device's engine comes up once the screen starts it.
        TtsManager.release()
        SurveyTestSupport.prefs("rtk_settings").edit().putBoolean(TtsManager.KEY_TTS_ENABLED, true)
            .putInt(TtsManager.KEY_TTS_FREQUENCY, 0).putInt(TtsManager.KEY_TTS_CONTENT, TtsManager.CONTENT_FILLCUT).commit()
        // The survey tab's "道路放样" tile: launchFunction(RoadStakeoutFragment::class.java, "道路放样").
        val host = start(FunctionHostActivity::class.java, Intent()
            .putExtra("fragment_class", RoadStakeoutFragment::class.java.name).putExtra("title", "道路放样"))
        host.findViewById<View>(R.id.btn_select_road).performClick()
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().listView.performItemClick(dialog().listView, 0, 0)
        runUntil { text(host, R.id.tv_road_name) == "当前道路: G2" }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Target: the centre stake at K0+050, 3 m west of the receiver.
        host.findViewById<EditText>(R.id.et_chainage).setText("K0+050")
        host.findViewById<View>(R.id.btn_calculate).performClick()

        feedPosition("3110.4861", "12123.0456", alt = 101.441)
        runUntil { text(host, R.id.tv_offset_distance).isNotEmpty() }
        assertEquals("K0+050.000", text(host, R.id.tv_chainage_display))
        assertEquals("+3.000 m  · 远距", text(host, R.id.tv_offset_distance))
        // Design 101 + 3 × -2 % = 100.940; the receiver stands 0.501 above it: a cut, on the
        // screen, the cross-section, the compass (0.441 below the centre stake) and the voice.
        assertEquals("100.940" to "-0.501", text(host, R.id.tv_design_height) to text(host, R.id.tv_fill_cut))
        assertTrue(drawn(host, R.id.cross_section_view).contains("挖 0.501"))
        // Compass and ΔE lead from the receiver 3 m west to the stake.
        assertTrue(drawn(host, R.id.compass_view).let { it.contains("挖 0.441 m") && it.contains("3.000 m  270.0°") })
        assertEquals("ΔE: -3.000", text(host, R.id.tv_delta_east))
        assertEquals("挖 0.50米", tts.lastSpokenText)
        assertReadable(host)
        // 0.16 m west and 0.5 m lower the receiver stands below the road: fill on all four.
        feedPosition("3110.4861", "12123.0455", alt = 100.44)
        runUntil { text(host, R.id.tv_fill_cut).startsWith("+") }
        assertEquals("+0.503", text(host, R.id.tv_fill_cut))
        assertTrue(drawn(host, R.id.cross_section_view).contains("填 0.503"))
        assertTrue(drawn(host, R.id.compass_view).contains("填 0.560 m"))
        assertEquals("填 0.50米", tts.lastSpokenText)
        // 中桩, the mode it starts in, shows checked
        assertEquals(listOf(true, false), listOf(R.id.btn_mode_center, R.id.btn_mode_edge).map { host.findViewById<MaterialButton>(it).filled() })
        // 采集 names the record by its chainage.
        host.findViewById<View>(R.id.btn_collect).performClick()
        runUntil { runBlocking { db.roadStakeoutRecordDao().getAllList() }.isNotEmpty() }
        assertEquals("K0+050.000", runBlocking { db.roadStakeoutRecordDao().getAllList() }.single().pointName)

        // A chainage past the road's end gives the end of the alignment.
        host.findViewById<EditText>(R.id.et_chainage).setText("K1+000")
        host.findViewById<View>(R.id.btn_calculate).performClick()
        assertEquals("N: %.4f".format(n + 150), text(host, R.id.tv_design_north))
    }
}
