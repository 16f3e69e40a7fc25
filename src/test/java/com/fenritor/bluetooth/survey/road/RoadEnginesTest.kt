package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.model.road.StationEquationEntity
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import com.fenritor.bluetooth.survey.model.road.WideningEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.PI
import kotlin.math.sqrt

class RoadEnginesTest {
    // 100 m north, a right arc R 100 through 90°, 100 m east: the arc's centre is (100, 100).
    private val arcLen = 50 * PI
    private val horizontal = HorizontalAlignmentEngine.propagateStartPoints(listOf(
        HorizontalElementEntity(length = 100.0),
        HorizontalElementEntity(elementType = "circle_right", length = arcLen, radius = 100.0),
        HorizontalElementEntity(length = 100.0)), 0.0, 0.0, 0.0)
    // 2 % up to the point at 200, then -1 %; R 10000 gives a 300 m crest curve from 50 to 350.
    private val vertical = listOf(
        VerticalElementEntity(chainage = 0.0, elevation = 100.0, grade1 = 2.0),
        VerticalElementEntity(chainage = 200.0, elevation = 104.0, radius = 10000.0),
        VerticalElementEntity(chainage = 400.0, elevation = 102.0, grade2 = -1.0))
    private val equations = listOf(StationEquationEntity(chainageBefore = 300.0, chainageAfter = 350.0))

    // One parabola from the curve's start (101 m at 50): H = 101 + 0.02x − x²/2R.
    private fun crest(ch: Double) = (ch - 50).let { x -> 101 + 0.02 * x - x * x / 20000 }

    @Test
    fun lineArcLineAndCrestCurve() {
        val mid = HorizontalAlignmentEngine.calcPoint(100 + arcLen / 2, horizontal)!!
        assertEquals(100 + 100 / sqrt(2.0), mid.north, 1e-6)
        assertEquals(100 - 100 / sqrt(2.0), mid.east, 1e-6)
        assertEquals(45.0, mid.azimuth, 1e-9)
        // The same line and arc as intersection points: JD (200, 0) with R 100, then the end (200, 200).
        val fromJd = IntersectionMethodConverter.convertToElements(listOf(IntersectionPointEntity(north = 200.0, radius = 100.0),
            IntersectionPointEntity(north = 200.0, east = 200.0)), 0.0, 0.0, 0.0, 0.0)
        val jdMid = HorizontalAlignmentEngine.calcPoint(100 + arcLen / 2, fromJd)!!
        assertEquals(mid.north, jdMid.north, 1e-6)
        assertEquals(mid.east, jdMid.east, 1e-6)
        // Both run on past the arc to the end point: the JDs' last straight ends at the last JD.
        for (elements in listOf(horizontal, fromJd)) {
            val onLast = HorizontalAlignmentEngine.calcPoint(100 + arcLen + 50, elements)!!
            assertEquals(200.0, onLast.north, 1e-6)
            assertEquals(150.0, onLast.east, 1e-6)
        }
        assertEquals(100 + arcLen + 100, fromJd.last().endChainage, 1e-6)
        // With 20 m spirals the last straight still starts on the outgoing leg, Tb past the JD.
        val spiral = IntersectionMethodConverter.convertToElements(listOf(IntersectionPointEntity(north = 200.0, radius = 100.0,
            spiralLengthIn = 20.0, spiralLengthOut = 20.0), IntersectionPointEntity(north = 200.0, east = 200.0)), 0.0, 0.0, 0.0, 0.0)
        assertEquals(200.0, spiral.last().startNorth, 1e-6)
        for (ch in listOf(100.0, 200.0, 320.0)) assertEquals(crest(ch), VerticalAlignmentEngine.calcElevation(ch, vertical), 1e-9)
        assertEquals(102.2, VerticalAlignmentEngine.calcElevation(380.0, vertical), 1e-9)
    }

    @Test
    fun spiralCurveBothWaysAndItsProfile() {
        // R 500 with 100 m spirals and a 200 m arc, heading north: the left turn mirrors the right,
        // and the curve is symmetric, so a point 50 m from either end lies as far from that end.
        val right = RoadAlignment.HorizontalAlignment(0.0, 0.0, 0.0, 0.0, 500.0, 100.0, 200.0)
        val left = right.copy(radius = -500.0)
        fun at(s: Double, a: RoadAlignment.HorizontalAlignment = right) = RoadAlignment.calcHorizontalPoint(s, a)!!
        fun dist(p: RoadAlignment.AlignmentResult, q: RoadAlignment.AlignmentResult) = sqrt((p.north - q.north).let { it * it } + (p.east - q.east).let { it * it })
        for (s in listOf(50.0, 200.0, 350.0)) assertEquals(-at(s).east, at(s, left).east, 1e-9)
        assertEquals(dist(at(0.0), at(50.0)), dist(at(400.0), at(350.0)), 1e-6)
        assertEquals(at(400.0).azimuth, at(50.0).azimuth + at(350.0).azimuth, 1e-9)
        // A plain arc (no spirals): R 100 through 90°, halfway at 45°.
        val arc = RoadAlignment.calcHorizontalPoint(arcLen / 2, right.copy(radius = 100.0, spiralLength = 0.0, curveLength = arcLen))!!
        assertEquals(100 / sqrt(2.0), arc.north, 1e-6)
        assertEquals(100 - 100 / sqrt(2.0), arc.east, 1e-6)
        // The crest of the vertical test profile as one PVI.
        val pvi = listOf(RoadAlignment.VerticalAlignment(200.0, 104.0, 10000.0, 2.0, -1.0))
        for (ch in listOf(100.0, 320.0)) assertEquals(crest(ch), RoadAlignment.calcVerticalElevation(ch, pvi), 1e-9)
        assertEquals("K1+0.000", RoadAlignment.formatChainage(999.9996))
    }

    @Test
    fun leftSideFallsWithTheCrossSlope() {
        // -2 %: 5 m left of the centre is 0.1 m lower, with no elements and beyond a 3.5 m lane.
        val plain = CrossSectionEngine.CrossSectionResult(0.0, 0.0, emptyList(), emptyList(), -2.0, 0.0)
        assertEquals(-0.1, CrossSectionEngine.calcElevationAtOffset(-5.0, plain), 1e-9)
        val lane = plain.copy(leftElements = listOf(CrossSectionEngine.ElementPoint(-3.5, -0.07, "lane", 3.5)))
        assertEquals(-0.1, CrossSectionEngine.calcElevationAtOffset(-5.0, lane), 1e-9)
        // A right-side widening of 0.5 m widens the right lane only.
        val lanes = listOf("left", "right").map { CrossSectionElementEntity(side = it, width = 3.5) }
        val widened = CrossSectionEngine.calcCrossSection(50.0, listOf(StandardCrossSectionEntity()), mapOf(0L to lanes), emptyList(),
            listOf(WideningEntity(endChainage = 100.0, startWidth = 0.5, endWidth = 0.5, side = "right")))!!
        assertEquals(-3.5, widened.leftElements.single().offset, 1e-9)
        assertEquals(4.0, widened.rightElements.single().offset, 1e-9)
    }

    @Test
    fun stationEquationShiftsChainageFromItsPoint() {
        assertEquals(299.0, StationEquationProcessor.toDisplayChainage(299.0, equations), 0.0)
        assertEquals(370.0, StationEquationProcessor.toDisplayChainage(320.0, equations), 0.0)
        assertEquals(320.0, StationEquationProcessor.toContinuousChainage(370.0, equations), 0.0)
    }

    @Test
    fun stakeoutFindsChainageOffsetAndFillCut() {
        val ctx = RoadStakeoutEngine.RoadContext.empty(RoadEntity())
            .copy(horizontalElements = horizontal, verticalElements = vertical, stationEquations = equations)
        // 2 m right of the centre line at continuous 320, i.e. south of the eastward last line.
        val r = RoadStakeoutEngine.calcStakeout(198.0, 100 + (320 - 100 - arcLen), crest(320.0) + 1.0, ctx)!!
        assertEquals(370.0, r.inverse.displayChainage, 1e-3)
        assertEquals(2.0, r.inverse.offset, 1e-6)
        assertEquals("right", r.inverse.side)
        // Design − current: the rover stands 1 m above the road, so -1 is a 1 m cut.
        assertEquals(-1.0, r.fillCutHeight, 1e-5)
    }
}
