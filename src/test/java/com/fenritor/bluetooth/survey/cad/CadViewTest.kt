/*
 * Loads a one-line DXF into a CadView, lays the view out and checks the drawing-to-screen mapping,
 * tap picking with and without snapping, and that hidden layers stop picks.
 */
package com.fenritor.bluetooth.survey.cad

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CadViewTest {
    /**
     * A DOWN and an UP at the same spot 50 ms apart, with no move between them, is the short press
     * these tests treat as a pick.
     */
    private fun tap(view: CadView, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun fitsTheDrawingThenSnapsOrPicksTapsOnVisibleLayers() {
        val doc = DxfParser.parse(listOf("0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "A", "10", "0", "20", "0", "11", "100", "21", "50",
            "0", "ENDSEC", "0", "EOF").joinToString("\n"))
        val view = CadView(RuntimeEnvironment.getApplication())
        view.setDocument(doc)
        // The fit waits for the first layout: 200×100 px for 100×50 units gives 1.8 px per unit.
        view.layout(0, 0, 200, 100)
        // The drawing fills 180 by 90 px, centred with margins of 10 and 5 px, and screen y grows
        // downward, so (100, 50) lands at x 10 + 100·1.8 = 190 and y 5.
        val end = view.worldToScreen(100.0, 50.0)
        assertEquals(190f, end.x, 1e-3f)
        assertEquals(5f, end.y, 1e-3f)

        var picked: Pair<Double, Double>? = null
        view.onPickListener = { x, y, _ -> picked = Pair(x, y) }
        // This tap is about 5 px from the line's end, so snapping reports the exact end point
        // (100, 50).
        tap(view, 185f, 10f)
        assertEquals(Pair(100.0, 50.0), picked)

        // Without snapping the tap lands on the line's nearest point: (60, 35) projects to (62, 31).
        view.snapEnabled = false
        val p = view.worldToScreen(60.0, 35.0)
        tap(view, p.x, p.y)
        assertEquals(62.0, picked!!.first, 1e-6)
        assertEquals(31.0, picked!!.second, 1e-6)

        // The reset lets the null check below tell a missing pick from the earlier one.
        picked = null
        // Showing only layer "B" hides the line on layer "A", so the same tap picks nothing.
        view.setVisibleLayers(setOf("B"))
        tap(view, p.x, p.y)
        assertNull(picked)
    }
}
