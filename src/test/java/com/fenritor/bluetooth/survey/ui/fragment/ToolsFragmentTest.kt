/*
 * Runs ToolsFragment's calculator grid under Robolectric. The fragment is hosted in a bare
 * AppCompatActivity and its grid is laid out at a fixed size, so tiles exist as child views. Each
 * test clicks a tile by its label, fills the AlertDialog that opens, presses its positive button
 * and reads the message of the result dialog. Every helper works on ShadowDialog's latest dialog,
 * so tile, pick and ok must follow the order in which the screens open their dialogs. Results are
 * checked by substring, so other lines in the message do not affect them.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.ui.CadStakeoutActivity
import com.fenritor.bluetooth.survey.ui.label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolsFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var grid: RecyclerView

    @Before
    fun setUp() {
        // Hosted the way SurveyActivity swaps it into its container.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ToolsFragment()
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        grid = fragment.requireView().findViewById(R.id.recyclerView)
        // A RecyclerView creates children only after measure and layout; the tall exact height
        // lets tiles further down be bound, since tile() only searches attached children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
    }

    private fun tile(name: String) {
        // Only attached children are searched, and first throws if no tvName text equals the name
        // exactly.
        val cell = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == name }
        cell.performClick()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Walks the tree depth-first in child order, which is the order in which ok() fills the
     * fields.
     */
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Fills the latest dialog's fields in screen order and presses its positive button. */
    private fun ok(vararg values: String) {
        val d = dialog()
        // Each field must report a label through label() before it is filled.
        assertTrue(edits(d.window!!.decorView).all { it.label() != null })   // each field keeps its word once filled
        // zip stops at the shorter list: surplus values are dropped and surplus fields keep their
        // text.
        edits(d.window!!.decorView).zip(values).forEach { (e, s) -> e.setText(s) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work the click posted, so the next dialog is already the latest one.
        ShadowLooper.idleMainLooper()
    }

    private fun pick(index: Int) {
        // Clicks list row index with no view and id 0, which selects a submenu entry.
        dialog().listView.performItemClick(null, index, 0)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Fails with a NullPointerException if the latest dialog has no message view.
     */
    private fun result(): String = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun assertResult(vararg lines: String) {
        val text = result()
        // The failure message shows the expected line together with the whole result text.
        lines.forEach { assertTrue("$it in\n$text", it in text) }
    }

    @Test
    fun earthworkAndItsSpacingCheck() {
        tile("土方计算"); ok("10", "20", "5")
        // (10 + 20) / 2 = 15 m², and 15 × 5 m spacing = 75 m³.
        assertResult("平均面积: 15.00 m²", "土方量:   75.00 m³")
        // A blank spacing reads as 0 and is refused before any result.
        tile("土方计算"); ok("10", "20", "")
        assertEquals("间距必须大于0", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun slopeInverseAndAngle() {
        tile("坡面计算"); ok("20", "-5")
        // 5 / 20 = 0.25 gives 25 %, 1:4 and atan(0.25) = 14.04°.
        assertResult("坡度(i%): 25.00 %", "坡率(1:m): 1:4.00", "坡角(α):  14.04°")
        tile("反算计算"); ok("0", "0", "3", "4")
        // ΔN 3 and ΔE 4 give D = 5 and azimuth atan2(4, 3) = 53.1301°.
        assertResult("水平距离(D): 5.0000 m", "方位角(α):  53.1301° (53°07'48.37\")", "ΔN: +3.0000 m")
        tile("角度转换"); ok("90")
        // 90° is π/2 rad and 100 gon.
        assertResult("弧度(RAD):     1.5707963268", "梯度(GON):     100.000000 gon", "度分秒(DMS):   90°00'0.00\"")
    }

    @Test
    fun pointLineEccentricDeflectionRotation() {
        // P(5,3) lies 3 m right of A(0,0)→B(10,0), its foot at 5 m.
        tile("点线距离"); ok("0", "0", "10", "0", "5", "3")
        assertResult("垂距(d):     3.0000 m (右侧)", "沿线里程(L): 5.0000 m", "投影点:      N=5.0000  E=0.0000")
        tile("偏心点"); ok("100", "200", "90", "10")
        // 10 m along azimuth 90° from (100, 200) adds 10 to E only.
        assertResult("偏心点(P): N=100.0000  E=210.0000")
        tile("偏转角"); ok("30", "350")
        // 350 − 30 = 320°, which is expected both as the right deflection and, less 360, as β =
        // -40°.
        assertResult("夹角(β):       -40.0000°", "左偏转角:      40.0000°", "右偏转角:      320.0000°")
        // 90° clockwise about the origin takes N=10 to E=10.
        tile("计算旋转"); ok("0", "0", "10", "0", "90")
        assertResult("旋转后(P'): N=0.0000  E=10.0000")
    }

    @Test
    fun intersectionEqualAngleDivideAverage() {
        // A(0,0) at 45° and B(0,10) at 315° meet at (5,5), 5√2 from each.
        tile("算交汇点"); ok("0", "0", "45", "0", "10", "315")
        assertResult("交点(P): N=5.0000  E=5.0000", "A→P距离: 7.0711 m", "B→P距离: 7.0711 m")
        // The rays to (10, 0) and (0, 10) are 90° apart, so 3 parts give 30° each.
        tile("算等分角"); ok("0", "0", "10", "0", "0", "10", "3")
        assertResult("每份: 30.0000°", "第1等分线: α=30.0000°", "第2等分线: α=60.0000°")
        tile("划分线"); ok("0", "0", "100", "0", "4")
        assertResult("总长度: 100.0000 m  分4段  每段: 25.0000 m", "P3: N=75.0000  E=0.0000  里程: 75.000m")
        tile("测点平均值"); ok("10", "20", "1", "12", "22", "3")
        assertResult("参与计算的点数: 2", "平均值: N=11.0000  E=21.0000  H=2.000", "中误差: Mx=1.0000  My=1.0000")
    }

    @Test
    fun perimeterAndAreaOfASquare() {
        tile("周长面积"); ok("4")
        // The first dialog takes the point count; this one takes the four N/E pairs of a 10 m
        // square, and 100 m² is 0.01 ha.
        ok("0", "0", "0", "10", "10", "10", "10", "0")
        assertResult("P4→P1: 10.0000 m", "周长: 40.0000 m", "面积: 100.0000 m²", "面积: 0.010000 公顷")
    }

    @Test
    fun moreMenuForwardCurveLevelling() {
        tile("更多"); pick(0); ok("0", "0", "10", "90")
        assertResult("终点:  N=0.0000  E=10.0000")
        // α 90°, R 100: T = R, L = πR/2, E = (√2−1)R.
        tile("更多"); pick(2); ok("90", "100", "0")
        // D = 2T − L = 200 − 157.0796 = 42.9204 m.
        assertResult("切线长T: 100.0000 m", "曲线长L: 157.0796 m", "外矢距E: 41.4214 m", "切曲差D: 42.9204 m")
        // Two segments, 6 mm over 3 km against a tolerance of 12√3 = 20.78 mm, shared 1:2.
        tile("更多"); pick(3); ok("2")
        ok("1.002", "1", "2.004", "2", "3")
        // The closure of 6 mm is within 20.78 mm; -0.0040 m is two thirds of the -6 mm correction.
        assertResult("闭合差: 6.0000 mm", "±20.78 mm", "合格(≤12√L)", "改正=-0.0040m")
    }

    @Test
    fun gaussProjectionBothWays() {
        // On the central meridian X is the meridian arc to 30°: Simpson's rule over M(φ) of Krassovsky's ellipsoid.
        val a = 6378245.0; val e2 = (2 - 1 / 298.3) / 298.3; val h = Math.PI / 6 / 1000
        // Simpson weights are 1 at both ends; 2 + 2·(k % 2) gives 4 for odd k and 2 for even k.
        val arc = (0..1000).sumOf { k ->
            (if (k == 0 || k == 1000) 1 else 2 + 2 * (k % 2)) * a * (1 - e2) / Math.pow(1 - e2 * Math.pow(Math.sin(k * h), 2.0), 1.5)
        } * h / 3
        // Longitude 114 is a 3° central meridian, 114 / 3 = 38, so Y is the zone number followed
        // by 500000.
        tile("更多"); pick(1); pick(0); ok("30", "114", "3")
        assertResult("3度带带号: 38", "X(自然值): %.4f m".format(arc), "Y(通用值): 38500000.0000 m")
        // 114.3° lies in the 6° zone 20 (114°–120°), and its X/Y lead back to the same B/L; d m s is read too.
        tile("更多"); pick(1); pick(0); ok("30 30 00", "114 18 00", "6")
        assertResult("中央子午线(L0): 117.0°", "6度带带号: 20")
        // [\s\S]* spans line breaks, so X and Y are captured from separate lines of the message.
        val xy = Regex("X\\(自然值\\): (\\S+) m[\\s\\S]*Y\\(通用值\\): (\\S+) m").find(result())!!.groupValues
        tile("更多"); pick(1); pick(1); ok(xy[1], xy[2], "6")
        assertResult("纬度(B): 30.50000000°", "经度(L): 114.30000000°", "纬度(DMS): 30°30'0.00\"", "经度(DMS): 114°18'0.00\"")
    }

    @Test
    fun mapCorrectionOpensCadStakeout() {
        tile("底图校正")
        // nextStartedActivity consumes the intent that the tile started instead of opening a
        // dialog.
        assertEquals(CadStakeoutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
