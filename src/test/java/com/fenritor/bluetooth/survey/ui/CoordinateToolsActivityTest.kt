/*
 * Runs the coordinate tools screen under Robolectric and checks each tool's result text. setUp
 * lays the tool list out at exactly 1080×4000 so its rows exist. run finds a row by its displayed
 * name, fills the opened dialog's EditTexts in view-tree order, presses OK and reads the message
 * of the newest dialog.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CoordinateToolsActivityTest {
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(CoordinateToolsActivity::class.java).setup().get()
        assertReadable(activity)
        list = activity.findViewById(R.id.recyclerView)
        // Exact specs make the list lay out its rows; run fails with NoSuchElementException if a
        // tool's row is not among them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the tool, fills its fields in screen order, presses 计算 and returns the result text. */
    private fun run(tool: String, vararg values: String): String {
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == tool }.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        edits(d.window!!.decorView).zip(values).forEach { (e, s) -> e.setText(s) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // After OK, the newest dialog is the result dialog, so its message is the text returned.
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    private fun assertIn(text: String, vararg parts: String) = parts.forEach { assertTrue("$it in\n$text", it in text) }

    @Test
    fun resectionFromThreeEqualDistances() {
        // (30,40) is 50 m from (0,0), (60,0) and (0,80).
        assertIn(run("后方交会", "0", "0", "50", "60", "0", "50", "0", "80", "50"),
            "N: 30.0000\nE: 40.0000", "残差RMS: 0.0000 m")
    }

    @Test
    fun gridToGroundWithMeasuredDistances() {
        // 100.01 m on the grid for 100 m on the ground: factor 1.0001, so a 10 m offset shrinks to 9.9990.
        assertIn(run("网格→地面转换", "1010", "2000", "1000", "2000", "1.0", "100.01", "100"),
            "N: 1009.9990\nE: 2000.0000", "缩放因子: 1.000100")
    }

    @Test
    fun spatialDistanceAreaAndCentre() {
        // From (30,40,0) to (0,0,50): ΔN −30 and ΔE −40 give 50 m on the flat and 50√2 ≈ 70.7107 m
        // in space, a 45° slope and an azimuth of 180° + atan(40/30) ≈ 233.13°.
        assertIn(run("空间距离计算", "30", "40", "0", "0", "0", "50"),
            "水平距离: 50.0000 m", "垂直距离: +50.0000 m", "空间距离: 70.7107 m", "坡度: +45.00°", "方位角: 233.13°")
        // A 30×40 m rectangle: 1200 m² is 0.12 ha.
        assertIn(run("面积计算", "0,0\n0,40\n30,40\n30,0"), "点数: 4", "面积: 1200.0000 m²", "0.120000 公顷")
        // The centroid is the mean of the three corners, (10,10); the bounding box spans 0–30 on
        // both axes, so its centre is (15,15).
        assertIn(run("中心点计算", "0,0\n0,30\n30,0"), "质心:\nN: 10.0000\nE: 10.0000", "包围盒中心:\nN: 15.0000\nE: 15.0000")
    }
}
