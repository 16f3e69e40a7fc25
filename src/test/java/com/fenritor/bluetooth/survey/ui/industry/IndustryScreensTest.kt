/*
 * Runs the industry screens (power lines and towers, PV piles, hydro sections, railway stakeout)
 * under Robolectric through SurveyTestSupport. feedPosition sets the receiver fix, db exposes the
 * DAOs, and runUntil polls until a condition holds. Screens are chained by starting each activity
 * from the Intent that the previous one fired, so navigation follows the app's own extras. plane()
 * converts the fed fix to local north/east metres (111 320 m per degree, east scaled by cos
 * latitude); the tests place design points relative to these metres. Database writes and screen
 * updates are asynchronous, so each check waits with runUntil.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.db
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.feedPosition
import com.fenritor.bluetooth.survey.ui.SurveyTestSupport.runUntil
import com.fenritor.bluetooth.survey.ui.assertReadable
import com.fenritor.bluetooth.survey.ui.fragment.HydroSectionSurveyFragment
import com.fenritor.bluetooth.survey.ui.fragment.RailwayStakeoutFragment
import kotlin.math.atan2
import kotlin.math.cos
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
class IndustryScreensTest {
    @After fun tearDown() = SurveyTestSupport.reset()

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent.setClass(SurveyTestSupport.app, cls)).setup().get()

    /** Taps row [pos] of the list and returns the Intent that the tap started. */
    private fun tapRow(a: Activity, pos: Int): Intent {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the adapter has more than pos rows and that row is laid out; clicking
        // earlier would dereference a null holder.
        runUntil { (rv.adapter?.itemCount ?: 0) > pos && rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // peek leaves the intent queued; nextStartedActivity then consumes it, so a later tap
        // returns its own intent.
        runUntil { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** Row [pos] of the list, once it is laid out. */
    private fun rowOf(a: Activity, pos: Int): View {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        runUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * Clicks menu row which with id which.
     */
    private fun pickMenuItem(which: Int) = dialog().listView.let { it.performItemClick(it, which, which.toLong()) }
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun plane(): Pair<Double, Double> {
        // Fails with a NullPointerException unless feedPosition has supplied a position.
        val p = SurveyTestSupport.vm.rtkState.value.position!!
        return p.latitude * 111_320.0 to p.longitude * 111_320.0 * cos(Math.toRadians(p.latitude))
    }

    @Test fun hubPowerLineTowersAndTowerStakeout() {
        // The fix must be fed before plane() and before the screens start.
        feedPosition("3110.4861", "12123.0456")
        val (n, e) = plane()
        val hub = start(IndustryActivity::class.java, Intent())
        val lines = start(ElectricLineActivity::class.java, tapRow(hub, 0))

        // A blank name is saved under the default name; the line runs 300 m east from here.
        lines.findViewById<View>(R.id.fabAdd).performClick()
        val f = edits(dialog().window!!.decorView)
        listOf("", "$n", "$e", "$n", "${e + 300}", "100").forEachIndexed { i, s -> f[i].setText(s) }
        confirm()
        // runBlocking calls the suspending DAO, and runUntil waits for the asynchronous insert.
        runUntil { runBlocking { db.electricLineDao().getAllList() }.isNotEmpty() }
        // single also asserts that exactly one line was saved.
        val line = runBlocking { db.electricLineDao().getAllList() }.single()
        assertEquals("新建电力线", line.name)

        val towersScreen = start(ElectricTowerActivity::class.java, tapRow(lines, 0))
        towersScreen.findViewById<View>(R.id.fabAdd).performClick()
        pickMenuItem(0)
        confirm()
        // Waits until the generated towers fill four rows.
        runUntil { towersScreen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 4 }
        // A long press marks tower N2 staked, and its row shows it.
        rowOf(towersScreen, 1).performLongClick()
        // Row 1 is tower N2.
        runUntil { rowOf(towersScreen, 1).findViewById<TextView>(R.id.tv_subtitle).text.endsWith("✓ 已放样") }

        // The first tower stands where the receiver is: stakeout reports arrival and collects it.
        val host = start(FunctionHostActivity::class.java, tapRow(towersScreen, 0))
        // Waits until the target tower is bound before the position changes.
        runUntil { host.findViewById<TextView>(R.id.tvTargetTowerName).text.isNotEmpty() }
        // Another height makes a new state for the screen to follow; the distance is horizontal.
        feedPosition("3110.4861", "12123.0456", alt = 16.0)
        runUntil { host.findViewById<TextView>(R.id.tvDirection).text.startsWith("✓") }
        // Latitude and longitude are unchanged, so 16 m of height alone yields 0.000 m.
        assertEquals("0.000 m", host.findViewById<TextView>(R.id.tvDistance).text.toString())
        assertReadable(host)
        host.findViewById<View>(R.id.btnCollect).performClick()
        // first throws if no tower named N1 exists; the loop waits until N1 is staked.
        runUntil { runBlocking { db.electricTowerDao().getByLineId(line.id) }.first { it.name == "N1" }.isStaked }
    }

    @Test fun pvArrayPilesAreGeneratedOnItsGrid() {
        val id = runBlocking { db.photovoltaicArrayDao().insert(PhotovoltaicArrayEntity(name = "A区", rowCount = 2, colCount = 3,
            rowSpacing = 4.0, colSpacing = 2.0, originNorth = 100.0, originEast = 200.0, azimuth = 90.0)) }
        val piles = start(PvPileListActivity::class.java, Intent().putExtra("extra_array_id", id).putExtra("extra_array_name", "A区"))
        piles.findViewById<View>(R.id.fabAdd).performClick()
        pickMenuItem(0)
        confirm()
        // 2 rows × 3 columns gives 6 piles.
        runUntil { piles.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 6 }
        // A tap marks the first pile staked, and its row shows it.
        rowOf(piles, 0).performClick()
        runUntil { rowOf(piles, 0).findViewById<TextView>(R.id.tv_subtitle).text.endsWith("✓ 已放样") }
        // Columns run along the azimuth (east), rows across it (south).
        val p23 = runBlocking { db.photovoltaicPileDao().getByArrayId(id) }.single { it.name == "P2-3" }
        // Row 2 is one 4 m spacing south of origin: 100 − 4 = 96.
        assertEquals(96.0, p23.north, 1e-9)
        // Column 3 is two 2 m spacings east: 200 + 2 × 2 = 204.
        assertEquals(204.0, p23.east, 1e-9)
    }

    @Test fun measuredHydroSectionGivesItsWettedArea() {
        feedPosition("3110.4861", "12123.0456", alt = 8.0)
        val (n, e) = plane()
        // Axis A→B runs east; the receiver stands 2 m from A at 8 m, under the 10 m design level.
        val id = runBlocking { db.hydroSectionDao().insert(HydroSectionEntity(name = "S1", startNorth = n, startEast = e - 2,
            endNorth = n, endEast = e + 8, designWaterLevel = 10.0, designBedElevation = 8.0, bedWidth = 4.0,
            surveyedPointsJson = "[[0.0,10.0]]")) }
        val host = start(FunctionHostActivity::class.java, Intent().putExtra("fragment_class", HydroSectionSurveyFragment::class.java.name)
            .putExtra("arg_section_id", id))
        runUntil { host.findViewById<TextView>(R.id.tvSectionName).text.toString() == "S1" }
        host.findViewById<View>(R.id.btnCollect).performClick()
        // The stored point (0, 10) and the new (2, 8): a triangle of 2 m × 2 m below the water level.
        runUntil { host.findViewById<TextView>(R.id.tvArea).text.toString() == "过水面积: 2.0000 m²" }
        assertReadable(host)
        // Waits until the collected point is stored in the section's JSON.
        runUntil { runBlocking { db.hydroSectionDao().getById(id) }!!.surveyedPointsJson.contains("2.0") }
    }

    @Test fun hydroListShowsARiverNameWithAPercentSign() {
        runBlocking { db.hydroSectionDao().insert(HydroSectionEntity(name = "S1", riverName = "5%河", chainage = 120.0)) }
        val list = start(HydroSectionActivity::class.java, Intent())
        // The % must appear literally in the subtitle.
        assertTrue(rowOf(list, 0).findViewById<TextView>(R.id.tv_subtitle).text.startsWith("河道: 5%河  桩号: 120m\n"))
    }

    @Test fun railwayChainageGivesItsPointAndThePositionItsOffset() {
        feedPosition("3110.4861", "12123.0456")
        val (n, e) = plane()
        // 100 m north from 3 m west of the receiver: the receiver is 3 m right of chainage ~0.
        val id = runBlocking { db.railwayLineDao().insert(RailwayLineEntity(name = "R1", startNorth = n, startEast = e - 3,
            remark = "straight,100,0,0\ncircle,100,500,0")) }
        val host = start(FunctionHostActivity::class.java, Intent().putExtra("fragment_class", RailwayStakeoutFragment::class.java.name)
            .putExtra("arg_railway_id", id))
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("设计点已计算") == true }
        host.findViewById<View>(R.id.chip_step_20).performClick()
        // Three 20 m steps move the chainage to 60.
        repeat(3) { host.findViewById<View>(R.id.btnChainageInc).performClick() }
        // Chainage 60 lies on the straight, 60 m north of the start.
        assertTrue(ShadowToast.getTextOfLatestToast()!!.contains("N=%.3f E=%.3f".format(n + 60, e - 3)))
        // A new altitude at the same fix produces a fresh state for the screen.
        feedPosition("3110.4861", "12123.0456", alt = 16.0)
        runUntil { host.findViewById<TextView>(R.id.tvOffsetDistance).text.isNotEmpty() }
        assertEquals("+3.000 m", host.findViewById<TextView>(R.id.tvOffsetDistance).text.toString())
        // The receiver is near chainage 0 while the target is 60, giving -60.
        assertEquals("桩号偏差: -60.000 m", host.findViewById<TextView>(R.id.tvChainageError).text.toString())
        // The way to go: 60 m on and 3 m left, which the arrow points along (north, a little west).
        assertEquals("前进 60.00m  向左 3.000m", host.findViewById<TextView>(R.id.tvDirection).text.toString())
        // atan2(-3, 60) ≈ -2.86°, a rotation slightly left of straight ahead.
        assertEquals(Math.toDegrees(atan2(-3.0, 60.0)), host.findViewById<View>(R.id.ivDirectionArrow).rotation.toDouble(), 1e-3)
        assertReadable(host)
    }
}
