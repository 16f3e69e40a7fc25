/*
 * Computes plane coordinates and azimuth at any chainage along a road centreline built from
 * straight, circular-arc and clothoid elements. calcPoint picks the element that covers the
 * chainage. calcPointInElement then dispatches on the element's type string to a formula that
 * starts from that element's stored start north, east, azimuth and chainage. propagateStartPoints
 * fills in those start values by walking the elements in order, so each element's computed end
 * becomes the next one's start. Azimuths are in degrees, clockwise from north, because north uses
 * cos and east uses sin.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object HorizontalAlignmentEngine {

    const val TYPE_STRAIGHT = "straight"
    const val TYPE_SPIRAL_RIGHT = "spiral_right"
    const val TYPE_SPIRAL_LEFT = "spiral_left"
    const val TYPE_CIRCLE_RIGHT = "circle_right"
    const val TYPE_CIRCLE_LEFT = "circle_left"

    fun calcPoint(
        chainage: Double,
        elements: List<HorizontalElementEntity>
    ): PointResult? {
        if (elements.isEmpty()) return null
        val element = findElement(chainage, elements) ?: return null
        // l is the distance into the element. It can be negative or exceed the length when
        // findElement falls back to the first or last element, and calcPointInElement clamps it.
        val l = chainage - element.startChainage
        return calcPointInElement(element, l)
    }

    private fun findElement(
        chainage: Double,
        elements: List<HorizontalElementEntity>
    ): HorizontalElementEntity? {
        for (e in elements) {
            // An endChainage of zero or less counts as unset. For example, start 100 with length
            // 50 gives an end of 150.
            val endCh = if (e.endChainage > 0) e.endChainage else e.startChainage + e.length
            val tolerance = 1e-6
            // The first match wins, so a shared boundary chainage such as 150 resolves to the
            // earlier element.
            if (chainage >= e.startChainage - tolerance && chainage <= endCh + tolerance) {
                return e
            }
        }
        // A chainage before the road start maps to the first element. Anything else with no match,
        // whether past the end or in a gap between elements, maps to the last element.
        if (chainage < elements.first().startChainage) return elements.first()
        return elements.last()
    }

    fun calcPointInElement(
        element: HorizontalElementEntity,
        l: Double
    ): PointResult {
        // Points are pinned to the element ends rather than extrapolated: l = -5 becomes 0.
        val clampedL = l.coerceIn(0.0, element.length)

        return when (element.elementType) {
            TYPE_STRAIGHT -> calcStraight(element, clampedL)
            TYPE_CIRCLE_RIGHT -> calcCircle(element, clampedL)
            TYPE_CIRCLE_LEFT -> calcCircle(element, clampedL)
            TYPE_SPIRAL_RIGHT -> calcSpiral(element, clampedL)
            TYPE_SPIRAL_LEFT -> calcSpiral(element, clampedL)
            else -> calcStraight(element, clampedL)
        }
    }

    private fun calcStraight(
        e: HorizontalElementEntity,
        l: Double
    ): PointResult {
        val azRad = Math.toRadians(e.startAzimuth)
        val north = e.startNorth + l * cos(azRad)
        val east = e.startEast + l * sin(azRad)
        return PointResult(
            north = north,
            east = east,
            azimuth = e.startAzimuth,
            segmentType = TYPE_STRAIGHT,
            chainage = e.startChainage + l,
            offsetInElement = l
        )
    }

    private fun calcCircle(
        e: HorizontalElementEntity,
        l: Double
    ): PointResult {
        // The radius sign is ignored and the turn direction comes only from the type. A near-zero
        // radius degrades to a straight.
        val radius = abs(e.radius)
        if (radius < 1e-6) return calcStraight(e, l)

        val isRight = (e.elementType == TYPE_CIRCLE_RIGHT)
        val sign = if (isRight) 1.0 else -1.0

        // theta is the central angle in radians. With radius 100 and l 50, theta is 0.5 and the
        // chord is 200·sin(0.25) ≈ 49.48, laid off 0.25 rad (about 14.3°) toward the turn. The
        // azimuth changes by about 28.6°.
        val theta = l / radius

        val chordAngle = theta / 2.0
        val chord = 2.0 * radius * sin(chordAngle)

        val azRad = Math.toRadians(e.startAzimuth)
        val chordDir = azRad + sign * chordAngle
        val north = e.startNorth + chord * cos(chordDir)
        val east = e.startEast + chord * sin(chordDir)

        val newAz = normalizeAngle(e.startAzimuth + sign * Math.toDegrees(theta))

        return PointResult(
            north = north,
            east = east,
            azimuth = newAz,
            segmentType = e.elementType,
            chainage = e.startChainage + l,
            offsetInElement = l
        )
    }

    private fun calcSpiral(
        e: HorizontalElementEntity,
        l: Double
    ): PointResult {
        // When A is missing it is derived as sqrt(R·Ls), the clothoid relation A² = R·L.
        val a = if (e.spiralParamA > 0) e.spiralParamA
        else sqrt(abs(e.radius) * e.spiralLength)

        if (a < 1e-6) return calcStraight(e, l)

        val isRight = (e.elementType == TYPE_SPIRAL_RIGHT)
        val sign = if (isRight) 1.0 else -1.0

        val a2 = a * a
        val a4 = a2 * a2
        val a6 = a4 * a2
        val a8 = a4 * a4
        val a10 = a8 * a2
        val a12 = a8 * a4
        val a14 = a12 * a2

        val l2 = l * l
        val l3 = l2 * l
        val l5 = l3 * l2
        val l7 = l5 * l2
        val l9 = l7 * l2
        val l11 = l9 * l2
        val l13 = l11 * l2
        val l15 = l13 * l2

        // Clothoid local coordinates by series expansion
        val x = l -
                l5 / (40.0 * a4) +
                l9 / (3456.0 * a8) -
                l13 / (599040.0 * a12)

        // y is the lateral offset toward the turn side. With A = 100 and l = 50, x ≈ 49.922 and y
        // ≈ 2.081.
        val y = l3 / (6.0 * a2) -
                l7 / (336.0 * a6) +
                l11 / (42240.0 * a10) -
                l15 / (9676800.0 * a14)

        // The tangent deflection l²/(2A²) is zero at l = 0, so curvature starts at zero at the
        // element start. In the example above it is 0.125 rad, about 7.16°.
        val tau = l2 / (2.0 * a2)

        val azRad = Math.toRadians(e.startAzimuth)
        // This rotates local x (along the start tangent) and y (sideways) into north/east. sign
        // puts y on the right for right-hand spirals and on the left otherwise.
        val north = e.startNorth + x * cos(azRad) - sign * y * sin(azRad)
        val east = e.startEast + x * sin(azRad) + sign * y * cos(azRad)

        val newAz = normalizeAngle(e.startAzimuth + sign * Math.toDegrees(tau))

        return PointResult(
            north = north,
            east = east,
            azimuth = newAz,
            segmentType = e.elementType,
            chainage = e.startChainage + l,
            offsetInElement = l
        )
    }

    fun calcOffsetPoint(
        chainage: Double,
        offset: Double,
        elements: List<HorizontalElementEntity>
    ): PointResult? {
        val center = calcPoint(chainage, elements) ?: return null
        // The normal is the azimuth plus 90°, so a positive offset lies right of the travel
        // direction and a negative one lies left. Chainage, azimuth and type are kept from the
        // centre point.
        val normalAz = Math.toRadians(center.azimuth + 90.0)
        val north = center.north + offset * cos(normalAz)
        val east = center.east + offset * sin(normalAz)
        return center.copy(north = north, east = east)
    }

    fun propagateStartPoints(
        elements: List<HorizontalElementEntity>,
        roadStartN: Double,
        roadStartE: Double,
        roadStartAz: Double
    ): List<HorizontalElementEntity> {
        if (elements.isEmpty()) return elements
        val result = mutableListOf<HorizontalElementEntity>()
        var curN = roadStartN
        var curE = roadStartE
        var curAz = roadStartAz
        // Only the first element's stored startChainage is used. Later elements are renumbered
        // contiguously from it.
        var curChainage = elements.first().startChainage

        for (e in elements) {
            // A missing spiral parameter is filled from radius and spiral length when both are
            // positive, and endChainage is always recomputed.
            val updated = e.copy(
                startNorth = curN,
                startEast = curE,
                startAzimuth = curAz,
                startChainage = curChainage,
                spiralParamA = if (e.spiralParamA > 0) e.spiralParamA
                else if (e.spiralLength > 0 && abs(e.radius) > 0) sqrt(abs(e.radius) * e.spiralLength)
                else e.spiralParamA,
                endChainage = curChainage + e.length
            )

            result.add(updated)

            // The end point is evaluated on the updated copy so it uses the newly assigned start
            // values.
            val endPoint = calcPointInElement(updated, e.length)
            curN = endPoint.north
            curE = endPoint.east
            curAz = endPoint.azimuth
            curChainage = updated.endChainage
        }

        return result
    }

    fun normalizeAngle(angle: Double): Double {
        // Kotlin % keeps the dividend's sign, so -30 stays -30 before the correction gives 330.
        var a = angle % 360.0
        if (a < 0) a += 360.0
        return a
    }

    fun angleDiff(a: Double, b: Double): Double {
        // This gives a signed turn from a to b. a = 350, b = 10 gives -340, corrected to +20. a =
        // 10, b = 350 gives -20.
        var d = (b - a) % 360.0
        if (d > 180.0) d -= 360.0
        if (d < -180.0) d += 360.0
        return d
    }

    /**
     * chainage and offsetInElement come from the clamped distance. A request outside the road
     * therefore reports the element end's chainage, not the requested one.
     */
    data class PointResult(
        val north: Double,
        val east: Double,
        val azimuth: Double,
        val segmentType: String,
        val chainage: Double,
        val offsetInElement: Double
    )

    data class KeyPoint(
        val chainage: Double,
        val north: Double,
        val east: Double,
        val azimuth: Double,
        val name: String
    )

    /**
     * Both ends are evaluated, and labels are chosen by type: spirals run ZH→HY and arcs run
     * HY→YH. The end chainage uses the same unset fallback as findElement.
     */
    fun calcKeyPoints(element: HorizontalElementEntity): List<KeyPoint> {
        val start = calcPointInElement(element, 0.0)
        val end = calcPointInElement(element, element.length)

        val startName = when (element.elementType) {
            TYPE_CIRCLE_RIGHT -> "缓圆点(HY)"
            TYPE_SPIRAL_LEFT -> "直缓点(ZH)"
            TYPE_CIRCLE_LEFT -> "缓圆点(HY)"
            TYPE_SPIRAL_RIGHT -> "直缓点(ZH)"
            TYPE_STRAIGHT -> "直线起点"
            else -> "起点"
        }
        val endName = when (element.elementType) {
            TYPE_CIRCLE_RIGHT -> "圆缓点(YH)"
            TYPE_SPIRAL_LEFT -> "缓圆点(HY)"
            TYPE_CIRCLE_LEFT -> "圆缓点(YH)"
            TYPE_SPIRAL_RIGHT -> "缓圆点(HY)"
            TYPE_STRAIGHT -> "直线终点"
            else -> "终点"
        }

        return listOf(
            KeyPoint(element.startChainage, start.north, start.east, start.azimuth, startName),
            KeyPoint(
                if (element.endChainage > 0) element.endChainage else element.startChainage + element.length,
                end.north, end.east, end.azimuth, endName
            )
        )
    }
}
