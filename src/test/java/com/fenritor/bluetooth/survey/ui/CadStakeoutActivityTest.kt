/*
 * Drives CadStakeoutActivity under Robolectric from start to finish. It opens a DXF through the
 * file picker result, feeds one NMEA sentence as GNSS input, taps the CadView, and checks the
 * navigation text, the saved points and the generated offset targets, as well as the rejection of
 * a non-DXF file. Room work runs off the main thread, so runUntil alternates between idling the
 * main looper and sleeping until a condition holds. tearDown clears the SurveyDatabase and
 * RtkViewModel singletons so each test starts fresh. Private view state is read through
 * reflection.
 */
package com.fenritor.bluetooth.survey.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.survey.cad.CadView
import com.fenritor.bluetooth.survey.cad.DxfCircle
import com.fenritor.bluetooth.survey.cad.DxfDocument
import com.fenritor.bluetooth.survey.cad.DxfLine
import com.fenritor.bluetooth.survey.cad.DxfLwPolyline
import com.fenritor.bluetooth.survey.cad.DxfText
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CadStakeoutActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = SurveyDatabase.getInstance(app)

    @After fun tearDown() {
        db.close()
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The view model singleton holds the Bluetooth manager used by receive, so it is reset
        // together with the database.
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper while Room's IO threads work. */
    private fun runUntil(done: () -> Boolean) {
        // The loop runs at most 300 rounds of 50 ms of looper time plus 10 ms of real sleep, about
        // 3 s of wall time, before it fails.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** An NMEA line arriving on the SPP link, as in RtkViewModelTest. */
    private fun receive(body: String) = runBlocking {
        val vm = RtkViewModel.getInstance(app)
        vm.lastUiUpdateTime = 0L
        // Builds "$body*HH" with CRLF, where HH is the XOR of every body character in two hex
        // digits. For example, "AB" gives 0x41 xor 0x42 = 0x03, which is written "*03".
        val bytes = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code }).toByteArray()
        vm.bluetoothManager.emitRawData(bytes)
        vm.bluetoothManager.processRawData(bytes, StringBuilder(), ByteArrayOutputStream())
        // Runs the main-thread work the sentence posted before the test reads the activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the screen as the Survey tab's "CAD放样" does. */
    private fun start(): CadStakeoutActivity =
        Robolectric.buildActivity(CadStakeoutActivity::class.java, Intent(app, CadStakeoutActivity::class.java)).setup().get()

    /** Taps the open button and answers the system file picker with [content]. */
    private fun open(activity: CadStakeoutActivity, content: String) {
        activity.binding.btnOpenDxf.performClick()
        // The click must have started an ACTION_OPEN_DOCUMENT request. Its intent is answered
        // below with RESULT_OK and a file Uri that points at the written content.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val file = File(app.cacheDir, "plan.dxf").apply { writeText(content) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * CadView keeps its document private, so the test reads the field by reflection.
     */
    private fun document(view: CadView) =
        CadView::class.java.getDeclaredField("document").apply { isAccessible = true }.get(view) as DxfDocument

    private fun tap(view: CadView, x: Double, y: Double) {
        // Converting world to screen first makes the tap hit a drawing coordinate at whatever
        // scale the view has fitted.
        val p = view.worldToScreen(x, y)
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
    }

    @Test fun dxfOpensAndAPickedVertexIsStakedOutAndSaved() {
        val configId = runBlocking { db.transformConfigDao().insert(TransformConfig(name = "CGCS2000 3°")) }
        // The active config id is stored before start, so the activity can load that config when
        // it opens.
        app.getSharedPreferences("transform_config", Context.MODE_PRIVATE).edit().putLong("active_config_id", configId).commit()
        val activity = start()
        runUntil { activity.transformConfig != null }
        // A GGA sentence at about 31° N, 121° E. Its plane coordinates become the origin of the
        // drawing built below.
        receive("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
        runUntil { activity.currentPlaneCoords != null }
        val (n0, e0) = activity.currentPlaneCoords!!.let { Pair(it[0], it[1]) }
        // This only checks that the projected northing and easting have plausible sizes.
        assertTrue(n0 > 3_000_000 && e0 > 400_000)

        // Drawing units are survey metres: X east, Y north
        val dxf = listOf("0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "ROAD", "10", "${e0 - 10}", "20", "${n0 - 10}", "11", "${e0 + 10}", "21", "${n0 - 10}",
            "0", "LWPOLYLINE", "8", "AXIS", "90", "3", "70", "0",
            "10", "$e0", "20", "$n0", "10", "${e0 + 3}", "20", "${n0 + 4}", "10", "${e0 + 10}", "20", "${n0 + 10}",
            "0", "CIRCLE", "8", "WELL", "10", "${e0 - 6}", "20", "${n0 + 6}", "40", "2",
            "0", "TEXT", "8", "NOTE", "10", "${e0 - 10}", "20", "${n0 + 10}", "40", "1", "1", "K0+000",
            "0", "ENDSEC", "0", "EOF").joinToString("\n")
        open(activity, dxf)
        val cadView = activity.binding.cadView
        runUntil { document(cadView).entities.isNotEmpty() }
        assertEquals(listOf(DxfLine::class, DxfLwPolyline::class, DxfCircle::class, DxfText::class),
            document(cadView).entities.map { it::class })
        assertEquals("plan.dxf", activity.binding.tvFileName.text.toString())

        // The tap snaps to the polyline's second vertex, which becomes the target
        tap(cadView, e0 + 3.2, n0 + 3.9)
        assertEquals("N: %.3f".format(n0 + 4), activity.binding.tvTargetN.text.toString())
        assertEquals("向北", activity.binding.tvNavLabel1.text.toString())
        assertEquals("4.000 m", activity.binding.tvNavValue1.text.toString())
        assertEquals("向东", activity.binding.tvNavLabel2.text.toString())
        assertEquals("3.000 m", activity.binding.tvNavValue2.text.toString())
        assertEquals("5.000 m", activity.binding.tvDistNav.text.toString())
        assertReadable(activity)

        // Menu item 2 saves the picked polyline's vertices. All three are stored in the project,
        // named with an index.
        menu(activity, 2)
        runUntil { runBlocking { db.surveyPointDao().getByProjectId("默认工程") }.size == 3 }
        // Sorting by name puts the second vertex at index 1.
        val saved = runBlocking { db.surveyPointDao().getByProjectId("默认工程") }.sortedBy { it.name }
        assertEquals(listOf("CAD节点1", "CAD节点2", "CAD节点3"), saved.map { it.name })
        assertEquals(n0 + 4, saved[1].north, 1e-6)
        assertEquals(e0 + 3, saved[1].east, 1e-6)
    }

    /**
     * Collects EditTexts depth-first in child order. The zips below fill fields by this order.
     */
    private fun editTexts(v: View): List<EditText> =
        if (v is EditText) listOf(v) else (v as? ViewGroup)?.children?.flatMap { editTexts(it) }?.toList() ?: emptyList()

    private fun menu(activity: CadStakeoutActivity, item: Int) {
        activity.binding.btnMenu.performClick()
        // Fires the popup item by its id, as if it had been chosen.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
    }

    @Test fun correctedDrawingGivesOffsetTargetsAlongThePickedPolyline() {
        val activity = start()
        // The polyline runs (0, 0) to (10, 0) to (10, 5), 15 units long. The tap at (4, 0.1) lies
        // near the first segment.
        open(activity, listOf("0", "SECTION", "2", "ENTITIES", "0", "LWPOLYLINE", "8", "AXIS", "90", "3", "70", "0",
            "10", "0", "20", "0", "10", "10", "20", "0", "10", "10", "20", "5", "0", "ENDSEC", "0", "EOF").joinToString("\n"))
        runUntil { document(activity.binding.cadView).entities.isNotEmpty() }
        tap(activity.binding.cadView, 4.0, 0.1)

        // Base-map correction: shift E 1000, N 2000, rotation 90° (drawing X turns north)
        menu(activity, 4)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The four fields get 1000, 2000, 90 and 1 in their layout order.
        editTexts(dialog.window!!.decorView).zip(listOf("1000", "2000", "90", "1")).forEach { (et, v) -> et.setText(v) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        menu(activity, 1)
        val panel = activity.binding.indicatesPanelContainer
        // The three panel fields get 0, 10 and 1. The expected targets show stations every 10 from
        // 0 with a 1 m offset.
        editTexts(panel).zip(listOf("0", "10", "1")).forEach { (et, v) -> et.setText(v) }
        (panel.getChildAt(0) as ViewGroup).children.filterIsInstance<Button>().first().performClick()
        runUntil { runBlocking { db.stakeoutTargetDao().getAllList() }.size == 3 }
        // Stations 0, 10 and the end (15), one metre right of the line (north, then west)
        val targets = runBlocking { db.stakeoutTargetDao().getAllList() }
        assertEquals(listOf("K0+000.000", "K0+010.000", "K0+015.000"), targets.map { it.name })
        // With the 90° turn, N = 2000 + x and E = 1000 − y. The right-offset points (0, −1) and
        // (10, −1) on the first leg give E 1001. (11, 5) on the second leg, which heads +y, gives
        // N 2011 and E 995.
        listOf(2000.0 to 1001.0, 2010.0 to 1001.0, 2011.0 to 995.0).zip(targets).forEach { (ne, t) ->
            assertEquals(ne.first, t.north, 1e-9)
            assertEquals(ne.second, t.east, 1e-9)
        }
    }

    @Test fun aFileThatIsNotDxfIsReported() {
        val activity = start()
        // Comma-separated point text, not DXF, is fed through the same picker path.
        open(activity, "name,north,east\nP1,3450000.0,500000.0\n")
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("不是有效的DXF文件", ShadowToast.getTextOfLatestToast())
        // The rejected file leaves the view's document empty.
        assertEquals(0, document(activity.binding.cadView).entities.size)
    }
}
