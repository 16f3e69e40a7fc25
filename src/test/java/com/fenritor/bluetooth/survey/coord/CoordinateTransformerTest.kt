package com.fenritor.bluetooth.survey.coord

import android.content.ContextWrapper
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

class CoordinateTransformerTest {
    private val a = 6378137.0
    private val e2 = 2 / 298.257223563 - 1 / 298.257223563.pow(2)

    private fun roundTrip(cfg: TransformConfig, expected: DoubleArray) {
        val neh = CoordinateTransformer.fullTransform(0.0, 117.0, 50.0, cfg)
        for (i in 0..2) assertEquals(expected[i], neh[i], 1e-3)
        val blh = CoordinateTransformer.fullInverseTransform(neh[0], neh[1], neh[2], cfg)
        assertEquals(0.0, blh[0], 1e-8)
        assertEquals(117.0, blh[1], 1e-8)
        assertEquals(50.0, blh[2], 1e-3)
    }

    @Test
    fun sevenParameterRoundTrip() {
        // At the equator on the zone-39 meridian: dz moves the point 10 m north (less the
        // height's share), rz turns it a·rz east, the scale lifts it (a + h)·1e-6.
        val cfg = TransformConfig(zoneNumber = 39, useParams4 = false,
            params7Dz = 10.0, params7Rz = 1e-6, params7Scale = 1 + 1e-6)
        val m0 = a * (1 - e2)
        roundTrip(cfg, doubleArrayOf(10 * m0 / (m0 + 56.378), 500000 + a * 1e-6, 50 + (a + 50) * 1e-6))
    }

    @Test
    fun fourParameterAndOffsetRoundTripIgnoreSevenParameters() {
        // (N, E) = (0, 500000) turned 90° and doubled: N' = dx − 2E, E' = dy + 2N; H − offset.
        val cfg = TransformConfig(zoneNumber = 39, params7Dz = 10.0, params4Dx = 1000.0,
            params4Dy = -2000.0, params4Rotation = PI / 2, params4Scale = 2.0, elevationOffset = 5.0)
        roundTrip(cfg, doubleArrayOf(-999000.0, -2000.0, 45.0))
    }

    @Test
    fun gaussProjectionOnTheMeridianAndGeoidHeight() {
        // On the central meridian the northing is the meridian arc, integrated here (Simpson).
        val steps = 1000
        val h = (PI / 6) / steps
        val m = { phi: Double -> a * (1 - e2) / (1 - e2 * sin(phi).pow(2)).pow(1.5) }
        val arc = h / 3 * (0..steps).sumOf { i -> m(i * h) * if (i == 0 || i == steps) 1 else if (i % 2 == 1) 4 else 2 }
        val file = File.createTempFile("geoid", ".txt").apply { writeText("12.5\n"); deleteOnExit() }
        val cfg = TransformConfig(elevationMethod = ElevationMethod.GEOID_MODEL, geoidModel = file.path)
        val neh = CoordinateTransformer.fullTransform(30.0, 117.0, 100.0, cfg, ContextWrapper(null))
        assertEquals(arc, neh[0], 1e-3)
        assertEquals(500000.0, neh[1], 1e-6)
        assertEquals(87.5, neh[2], 1e-6)
        // Without a context no model is loaded.
        assertEquals(100.0, CoordinateTransformer.fullTransform(30.0, 117.0, 100.0, cfg)[2], 1e-6)
    }

    @Test
    fun zonesTargetEllipsoidParametricHeightAndFourParameterFit() {
        // 118° lies in the 6° zone 114°–120°, whose meridian is 117°.
        assertEquals(117.0, CoordinateTransformer.calcCentralMeridian6(118.0), 0.0)
        // Plain GAUSS with zone 39 inverts on the 117° meridian it projects on.
        roundTrip(TransformConfig(projectionType = ProjectionType.GAUSS, zoneNumber = 39), doubleArrayOf(0.0, 500000.0, 50.0))
        // A southern UTM zone inverts with its 10,000,000 m false northing.
        val south = TransformConfig(projectionType = ProjectionType.UTM, zoneNumber = 50, falseNorthing = 10_000_000.0, scaleFactor = 0.9996)
        val s = CoordinateTransformer.fullTransform(-30.0, 117.0, 50.0, south)
        assertEquals(-30.0, CoordinateTransformer.fullInverseTransform(s[0], s[1], s[2], south)[0], 1e-8)
        // WGS84 to Beijing54 with no datum shift: the Beijing54 latitude is projected on its own
        // ellipsoid, and the height is h − (A0 + A1·N).
        val xyz = CoordinateTransformer.blhToXyz(30.0, 117.0, 100.0)
        val blh = CoordinateTransformer.xyzToBlh(xyz[0], xyz[1], xyz[2], CoordSystem.BEIJING54)
        val ne = CoordinateTransformer.gaussForward(blh[0], blh[1], 117.0, CoordSystem.BEIJING54)
        val cfg = TransformConfig(targetSystem = CoordSystem.BEIJING54, elevationMethod = ElevationMethod.PARAMETRIC,
            elevationFitA0 = 2.0, elevationFitA1 = 1e-6)
        val neh = CoordinateTransformer.fullTransform(30.0, 117.0, 100.0, cfg)
        assertEquals(ne[0], neh[0], 1e-3)
        assertEquals(ne[1], neh[1], 1e-3)
        assertEquals(blh[2] - 2.0 - 1e-6 * neh[0], neh[2], 1e-6)
        // Identical point sets give the identity.
        val pts = listOf(doubleArrayOf(10.0, 20.0), doubleArrayOf(-30.0, 50.0), doubleArrayOf(70.0, -5.0))
        val p4 = CoordinateTransformer.calculateParams4(pts, pts)!!
        assertEquals(listOf(1.0, 0.0, 0.0, 0.0), listOf(p4.scale, p4.rotation, p4.dx, p4.dy).map { Math.round(it * 1e6) / 1e6 })
    }
}
