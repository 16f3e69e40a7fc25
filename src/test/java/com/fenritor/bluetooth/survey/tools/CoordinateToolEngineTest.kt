package com.fenritor.bluetooth.survey.tools

import com.fenritor.bluetooth.survey.tools.CoordinateToolEngine.KnownPoint
import com.fenritor.bluetooth.survey.tools.CoordinateToolEngine.PolygonPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.math.sqrt

class CoordinateToolEngineTest {
    @Test
    fun resectionFromThreeDistances() {
        // Station at N 30, E 40; heights weighted by 1/distance.
        val p1 = KnownPoint("A", 0.0, 0.0, 10.0)
        val p2 = KnownPoint("B", 100.0, 0.0, 20.0)
        val p3 = KnownPoint("C", 0.0, 100.0, 20.0)
        val d2 = sqrt(70.0 * 70 + 40.0 * 40)
        val d3 = sqrt(30.0 * 30 + 60.0 * 60)
        val r = CoordinateToolEngine.resection(p1, 50.0, p2, d2, p3, d3)!!
        assertEquals(30.0, r.north, 1e-9)
        assertEquals(40.0, r.east, 1e-9)
        assertEquals((10 / 50.0 + 20 / d2 + 20 / d3) / (1 / 50.0 + 1 / d2 + 1 / d3), r.elevation, 1e-9)
        assertEquals(0.0, r.rms, 1e-9)
        // Collinear known points have no unique solution.
        assertNull(CoordinateToolEngine.resection(p1, 50.0, p2, d2, KnownPoint("D", 200.0, 0.0), 170.0))
    }

    @Test
    fun areaDistanceAndCentre() {
        val pts = listOf(PolygonPoint(0.0, 0.0), PolygonPoint(0.0, 40.0), PolygonPoint(30.0, 40.0), PolygonPoint(30.0, 0.0))
        assertEquals(1200.0, CoordinateToolEngine.polygonArea(pts), 1e-9)
        assertEquals(1200.0, CoordinateToolEngine.polygonArea(pts.reversed()), 1e-9)
        // 30 m south, 40 m west, 50 m up: 50 m level, 45° slope, azimuth 180° + atan(40/30).
        val d = CoordinateToolEngine.spatialDistance(30.0, 40.0, 0.0, 0.0, 0.0, 50.0)
        assertEquals(50.0, d.horizontalDistance, 1e-9)
        assertEquals(50 * sqrt(2.0), d.spatialDistance, 1e-9)
        assertEquals(45.0, d.slope, 1e-9)
        assertEquals(180 + Math.toDegrees(kotlin.math.atan(40.0 / 30)), d.azimuth, 1e-9)
        // Mean of the points vs. middle of their bounding box.
        val c = CoordinateToolEngine.centerPoint(pts + PolygonPoint(0.0, 0.0))!!
        assertEquals(12.0, c.centroidNorth, 1e-9)
        assertEquals(16.0, c.centroidEast, 1e-9)
        assertEquals(15.0, c.bboxCenterNorth, 1e-9)
        assertNull(CoordinateToolEngine.centerPoint(emptyList()))
    }

    @Test
    fun areaSplitAlongTheRing() {
        val square = listOf(PolygonPoint(0.0, 0.0), PolygonPoint(0.0, 40.0), PolygonPoint(30.0, 40.0), PolygonPoint(30.0, 0.0))
        // A cut along N = 10 leaves 10 × 40 south of it and 20 × 40 north.
        val (a1, a2) = CoordinateToolEngine.areaSplit(square, PolygonPoint(10.0, -5.0), PolygonPoint(10.0, 45.0))!!
        assertEquals(400.0, minOf(a1, a2), 1e-9)
        assertEquals(800.0, maxOf(a1, a2), 1e-9)
        // A line that only touches a corner cannot cut.
        assertNull(CoordinateToolEngine.areaSplit(square, PolygonPoint(-10.0, 10.0), PolygonPoint(10.0, -10.0)))
    }
}
