/*
 * Computes road stake positions from one spiral–circle–spiral horizontal alignment and a list of
 * vertical grade-change points. calcHorizontalPoint builds local coordinates along the start
 * tangent, with x forward and y lateral, then rotates them by the start azimuth into north/east.
 * calcOffsetPoint and calcRoadPoint add a perpendicular offset to that result and an elevation
 * from calcVerticalElevation. calcChainageFromPoint inverts the mapping by sampling
 * calcHorizontalPoint at a coarse step and then at a tenth of it. The object holds no state, and
 * the remaining functions convert model objects and chainage strings.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.HorizontalCurve
import com.fenritor.bluetooth.survey.model.VerticalCurve
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 道路里程桩计算模块
 * 计算道路中桩、边桩坐标及标高
 *
 * 算法说明：
 * 1. 缓和曲线：回旋曲线参数方程级数展开，支持左转/右转
 * 2. 圆曲线：弦长弦切角法
 * 3. 边桩坐标：中桩 + 法线偏移
 * 4. 支持任意里程、任意平面偏距的坐标计算
 */
object RoadAlignment {

    /**
     * 水平曲线路线对象（缓和曲线 + 圆曲线 + 缓和曲线）
     */
    data class HorizontalAlignment(
        val startChainage: Double,       // 起始里程
        val startNorth: Double,          // 起点北坐标
        val startEast: Double,           // 起点东坐标
        val startAzimuth: Double,        // 起始方位角（度）
        val radius: Double,              // 圆曲线半径（左转负值，右转正值）
        val spiralLength: Double,        // 缓和曲线长 Ls
        val curveLength: Double          // 圆曲线长
    ) {
        /**
         * Clothoid parameter A = sqrt(|R|·Ls), independent of turn direction; R = -300, Ls = 60
         * gives A ≈ 134.16.
         */
        val spiralParamA: Double get() = sqrt(abs(radius) * spiralLength)
        val isLeft: Boolean get() = radius < 0
        /**
         * Both spirals share spiralLength, so Ls = 60 and a circle of 100 give 220 m in total.
         */
        val totalLength: Double get() = spiralLength + curveLength + spiralLength
        /**
         * Key chainages follow in sequence: start 1000, Ls 60, Lc 100 gives 1060, 1160 and end
         * 1220.
         */
        val spiralToCircleChainage: Double get() = startChainage + spiralLength
        val circleToSpiralChainage: Double get() = spiralToCircleChainage + curveLength
        val endChainage: Double get() = circleToSpiralChainage + spiralLength
    }

    /**
     * 竖曲线路线对象（变坡点）
     */
    data class VerticalAlignment(
        val chainage: Double,            // 变坡点里程
        val elevation: Double,           // 变坡点标高
        val radius: Double,              // 竖曲线半径 R
        val grade1: Double,              // 前坡度 i1（百分比）
        val grade2: Double               // 后坡度 i2（百分比）
    ) {
        /**
         * In percent; positive means the grade increases through the point, which
         * calcVerticalElevation treats as a sag.
         */
        val gradeDiff: Double get() = grade2 - grade1
        /**
         * L = |i2 − i1|/100 · |R|; i1 = −2, i2 = 3, R = 4000 gives 200 m, spanning 100 m either
         * side of the point.
         */
        val curveLength: Double get() = abs(gradeDiff) / 100.0 * abs(radius)
        val startChainage: Double get() = chainage - curveLength / 2.0
        val endChainage: Double get() = chainage + curveLength / 2.0
    }

    /**
     * 里程桩计算结果
     */
    data class AlignmentResult(
        val chainage: Double,           // 里程（米）
        val north: Double,              // 北坐标
        val east: Double,               // 东坐标
        val azimuth: Double,            // 方位角（度，0-360）
        val elevation: Double = 0.0,    // 标高
        val slope: Double = 0.0,        // 坡度（百分比）
        val segmentType: String = "",   // 线路段类型：圆曲线/缓和曲线
        val offset: Double = 0.0        // 偏距（米，正=右侧，负=左侧）
    )

    /**
     * 计算中桩坐标（按里程）
     * 根据里程匹配线路段，计算局部坐标后转换至大地坐标
     *
     * @param chainage 里程（米）
     * @param alignment 水平曲线路线对象
     * @return 中桩坐标结果，null表示里程超出范围
     */
    fun calcHorizontalPoint(chainage: Double, alignment: HorizontalAlignment): AlignmentResult? {
        /**
         * s is the distance from the alignment start; chainages up to 1e-6 past either end are
         * still accepted, so rounding at the ends does not return null.
         */
        val s = chainage - alignment.startChainage
        val totalLen = alignment.totalLength

        if (s < -1e-6 || s > totalLen + 1e-6) return null

        val r = abs(alignment.radius)
        val ls = alignment.spiralLength
        val lc = alignment.curveLength
        val isLeft = alignment.isLeft
        /**
         * +1 for right turns and −1 for left; it multiplies every lateral offset and azimuth
         * change, and positive y lies right of the start tangent.
         */
        val sign = if (isLeft) -1.0 else 1.0
        val azRad = Math.toRadians(alignment.startAzimuth)

        val localX: Double
        val localY: Double
        val localAz: Double
        val segType: String

        when {
            // 第一缓和曲线段
            s <= ls -> {
                // Clamping removes the tiny negative s that the tolerance allows.
                val l = s.coerceIn(0.0, ls)
                // a2 = A² = |R|·Ls; with no spiral it becomes infinite, so every series term and
                // spiral angle below is zero and the path is a pure circle from the start point.
                val a2 = if (ls > 0.0) alignment.spiralParamA * alignment.spiralParamA else Double.POSITIVE_INFINITY
                // Series expansion of the clothoid. For Ls = 60, R = 300 and l = 60, a2 = 18000
                // gives x ≈ 60 − 0.06 = 59.94 and y ≈ 2.0 − 0.0014 ≈ 1.999.
                localX = l - l.pow(5) / (40 * a2 * a2) + l.pow(9) / (3456 * a2 * a2 * a2 * a2)
                localY = sign * (l.pow(3) / (6 * a2) - l.pow(7) / (336 * a2 * a2 * a2) + l.pow(11) / (42240 * a2 * a2 * a2 * a2 * a2))
                // Tangent deflection l²/(2A²); at l = Ls it equals Ls/(2R), 0.1 rad in the example
                // above.
                localAz = azRad + sign * l * l / (2 * a2)
                segType = "缓和曲线"
            }
            // 圆曲线段
            s <= ls + lc -> {
                // l is the arc length already run on the circle; x0, y0 and az0 are the
                // spiral-to-circle point and tangent.
                val l = s - ls
                val a2 = if (ls > 0.0) alignment.spiralParamA * alignment.spiralParamA else Double.POSITIVE_INFINITY
                val x0 = ls - ls.pow(5) / (40 * a2 * a2) + ls.pow(9) / (3456 * a2 * a2 * a2 * a2)
                val y0 = sign * (ls.pow(3) / (6 * a2) - ls.pow(7) / (336 * a2 * a2 * a2) + ls.pow(11) / (42240 * a2 * a2 * a2 * a2 * a2))
                val az0 = sign * ls * ls / (2 * a2)
                val dAz = sign * l / r
                val chordAngle = dAz / 2.0
                // Chord over the arc is 2R·sin(θ/2) with θ = l/R, laid off at the circle-start
                // tangent plus half the deflection. R = 300 and l = 100 give θ ≈ 0.333 and a chord
                // ≈ 99.54 m.
                val chord = 2.0 * r * sin(abs(l / r) / 2.0)
                // dx and dy stay in the start-tangent frame and are rotated to north/east only
                // after the branch.
                val dx = chord * cos(az0 + chordAngle)
                val dy = chord * sin(az0 + chordAngle)
                localX = x0 + dx
                localY = y0 + dy
                localAz = azRad + az0 + dAz
                segType = "圆曲线"
            }
            // 第二缓和曲线段
            else -> {
                // Rebuilds the circle-to-spiral point x1, y1 with the same chord step over the
                // full circle length before moving into the second spiral.
                val a2 = if (ls > 0.0) alignment.spiralParamA * alignment.spiralParamA else Double.POSITIVE_INFINITY
                val x0 = ls - ls.pow(5) / (40 * a2 * a2) + ls.pow(9) / (3456 * a2 * a2 * a2 * a2)
                val y0 = sign * (ls.pow(3) / (6 * a2) - ls.pow(7) / (336 * a2 * a2 * a2) + ls.pow(11) / (42240 * a2 * a2 * a2 * a2 * a2))
                val az0 = sign * ls * ls / (2 * a2)
                val dAzCircle = sign * lc / r
                val chordAngleC = dAzCircle / 2.0
                val chordC = 2.0 * r * sin(abs(lc / r) / 2.0)
                val dxCircle = chordC * cos(az0 + chordAngleC)
                val dyCircle = chordC * sin(az0 + chordAngleC)
                val x1 = x0 + dxCircle
                val y1 = y0 + dyCircle
                val az1Local = az0 + dAzCircle
                // l2 is the distance into the second spiral and m the distance left to its end, so
                // m falls from Ls to 0.
                val l2 = s - ls - lc
                val m = ls - l2
                val x2local = x0 - (m - m.pow(5) / (40 * a2 * a2) + m.pow(9) / (3456 * a2 * a2 * a2 * a2))
                val y2local = sign * y0 - (m.pow(3) / (6 * a2) - m.pow(7) / (336 * a2 * a2 * a2) + m.pow(11) / (42240 * a2 * a2 * a2 * a2 * a2))
                val cosAz1 = cos(az1Local + az0)
                val sinAz1 = sin(az1Local + az0)
                // Measures the second spiral back from its end, where curvature is zero, rotates
                // those offsets by the tangent at the spiral end and maps them into the
                // start-tangent frame. The sign flips the lateral part for left turns.
                localX = x1 + x2local * cosAz1 + sign * y2local * sinAz1
                localY = y1 + x2local * sinAz1 - sign * y2local * cosAz1
                // At l2 = 0, m = Ls gives zero and the azimuth continues from the circle end; at m
                // = 0 it adds az0. For Ls = 60, R = 300 and Lc = 100 the total turn is 0.1 + 0.333
                // + 0.1 ≈ 0.533 rad.
                val dAzSpiral2 = az0 - sign * m * m / (2 * a2)
                localAz = azRad + az1Local + dAzSpiral2
                segType = "缓和曲线"
            }
        }

        // 局部坐标转大地坐标
        val cosStartAz = cos(azRad)
        val sinStartAz = sin(azRad)
        /**
         * north = x·cosα − y·sinα and east = x·sinα + y·cosα, with azimuth clockwise from north.
         * At α = 90° forward maps to east and positive y to south, which is the right-hand side.
         */
        val north = alignment.startNorth + localX * cosStartAz - localY * sinStartAz
        val east = alignment.startEast + localX * sinStartAz + localY * cosStartAz

        /**
         * One correction each way, enough for values within one turn outside 0–360.
         */
        var azDeg = Math.toDegrees(localAz)
        if (azDeg < 0) azDeg += 360.0
        if (azDeg >= 360.0) azDeg -= 360.0

        return AlignmentResult(
            chainage = chainage,
            north = north,
            east = east,
            azimuth = azDeg,
            segmentType = segType
        )
    }

    /**
     * 计算边桩坐标（按里程+侧向偏距）
     *
     * @param chainage 里程（米）
     * @param offset 偏距（米，正=右侧，负=左侧）
     * @param alignment 水平曲线路线对象
     * @return 边桩坐标结果
     */
    fun calcOffsetPoint(chainage: Double, offset: Double, alignment: HorizontalAlignment): AlignmentResult? {
        val center = calcHorizontalPoint(chainage, alignment) ?: return null

        // Azimuth + 90° is the right-hand normal, so at azimuth 0 an offset of 3.5 moves the point
        // 3.5 m east and a negative offset moves it west.
        val perpAz = Math.toRadians(center.azimuth + 90.0)
        val north = center.north + offset * cos(perpAz)
        val east = center.east + offset * sin(perpAz)

        // Chainage, azimuth and segment type stay those of the centre stake.
        return center.copy(
            north = north,
            east = east,
            offset = offset
        )
    }

    /**
     * 计算中桩标高（基于纵断面变坡点链表）
     *
     * @param chainage 里程（米）
     * @param verticalAlignments 竖曲线路线对象链表
     * @return 标高（米）
     */
    fun calcVerticalElevation(chainage: Double, verticalAlignments: List<VerticalAlignment>): Double {
        // With no grade points every elevation is 0.0.
        if (verticalAlignments.isEmpty()) return 0.0

        // 查找包含当前里程的竖曲线段
        for (i in verticalAlignments.indices) {
            // Checked in list order, so where curve ranges overlap the first listed curve wins.
            val va = verticalAlignments[i]
            if (chainage >= va.startChainage && chainage <= va.endChainage) {
                val h0 = va.elevation
                val g1 = va.grade1 / 100.0
                // Elevation on the incoming grade line is h0 − g1·L/2 at the curve start plus g1
                // per metre. With the point at 1500, elevation 100, i1 = −2, i2 = 3 and R = 4000,
                // chainage 1450 gives 101 + 2500/8000 = 101.3125.
                val halfL = va.curveLength / 2.0

                // 竖曲线标高 = 前坡线标高 + 竖曲线矢高修正
                val linearElev = h0 - g1 * halfL + (chainage - va.startChainage) * g1
                // The correction is zero at the curve start, because it is measured from there.
                val curveCorrection = (chainage - va.startChainage).pow(2) / (abs(va.radius) * 2.0)

                // 后坡度大于前坡度时矢高取正
                val sign = if (va.gradeDiff > 0.0) 1.0 else -1.0
                // A crest subtracts the correction; with equal grades the curve length is zero and
                // so is the correction.
                return sign * curveCorrection + linearElev
            }
        }

        // 不在竖曲线范围内，按变坡点里程排序后线性推算
        val sorted = verticalAlignments.sortedBy { it.chainage }
        // 在第一个变坡点之前
        if (chainage <= sorted.first().chainage) {
            // Before the first point the line is extended backwards on grade1: elevation 100,
            // grade −2 and a distance of 200 m give 104.
            val first = sorted.first()
            return first.elevation - first.grade1 / 100.0 * (first.chainage - chainage)
        }
        // 在最后一个变坡点之后
        if (chainage >= sorted.last().chainage) {
            // After the last point the line is extended forwards on grade2.
            val last = sorted.last()
            return last.elevation + last.grade2 / 100.0 * (chainage - last.chainage)
        }
        // 在变坡点之间（直线段）
        for (i in 0 until sorted.size - 1) {
            // Between neighbouring points the elevation runs from the earlier point on its grade2;
            // the later point's data is used only to bound the interval.
            val curr = sorted[i]
            val next = sorted[i + 1]
            if (chainage >= curr.chainage && chainage <= next.chainage) {
                val dist = chainage - curr.chainage
                return curr.elevation + curr.grade2 / 100.0 * dist
            }
        }
        // Reached only when no comparison above holds, such as for a NaN chainage.
        return 0.0
    }

    /**
     * 计算平纵联合中桩坐标（含标高）
     */
    fun calcRoadPoint(
        chainage: Double,
        offset: Double,
        horizontalAlignments: List<HorizontalAlignment>,
        verticalAlignments: List<VerticalAlignment>
    ): AlignmentResult? {
        // 找到对应里程的水平线路段
        val hAlignment = horizontalAlignments.find {
            // Uses the first alignment in list order whose range, widened by 1e-6, holds the
            // chainage; with none the call returns null.
            chainage >= it.startChainage - 1e-6 && chainage <= it.endChainage + 1e-6
        } ?: return null

        // 计算平面坐标
        val horizontalResult = if (abs(offset) > 1e-6) {
            calcOffsetPoint(chainage, offset, hAlignment)
        } else {
            calcHorizontalPoint(chainage, hAlignment)
        } ?: return null

        // 计算标高
        val elevation = calcVerticalElevation(chainage, verticalAlignments)

        // Elevation depends on chainage only, so side stakes take the centreline elevation.
        return horizontalResult.copy(elevation = elevation)
    }

    /**
     * 从坐标反算里程（求点到线路的最近距离里程）
     *
     * @param north 北坐标
     * @param east 东坐标
     * @param horizontalAlignments 水平线路列表
     * @param searchStep 搜索步长（米）
     * @return 最近点结果（含里程与偏距）
     */
    fun calcChainageFromPoint(
        north: Double,
        east: Double,
        horizontalAlignments: List<HorizontalAlignment>,
        searchStep: Double = 1.0
    ): AlignmentResult? {
        if (horizontalAlignments.isEmpty()) return null

        // minDist is shared by the coarse and fine passes, so refinement replaces the result only
        // with a strictly closer sample.
        var minDist = Double.MAX_VALUE
        var bestResult: AlignmentResult? = null

        for (alignment in horizontalAlignments) {
            var s = alignment.startChainage
            // Samples from the start in fixed steps; the last sample can fall short of endChainage
            // when the length is not a multiple of the step.
            while (s <= alignment.endChainage) {
                val point = calcHorizontalPoint(s, alignment)
                if (point != null) {
                    val dist = sqrt((point.north - north).pow(2) + (point.east - east).pow(2))
                    // Strict comparison keeps the earliest sample on ties, across alignments as
                    // well.
                    if (dist < minDist) {
                        minDist = dist
                        // 计算偏距
                        val perpAz = Math.toRadians(point.azimuth + 90.0)
                        val dN = north - point.north
                        val dE = east - point.east
                        // Projects the stake-to-point vector on the right-hand normal: at azimuth
                        // 0 a point 2 m east gives offset +2.
                        val offset = dN * cos(perpAz) + dE * sin(perpAz)
                        bestResult = point.copy(offset = offset)
                    }
                }
                s += searchStep
            }
        }

        // 精细搜索：在最佳结果附近减小步长
        val bestChainage = bestResult?.chainage
        // Refinement rescans ±searchStep around the best chainage at a tenth of the step, clamped
        // to the alignment; step 1 and best 1234 scan 1233 to 1235 every 0.1.
        if (bestChainage != null && searchStep > 0.01) {
            val refinedStep = searchStep / 10.0
            // Takes the first alignment in list order that holds the best chainage.
            val hAlignment = horizontalAlignments.find {
                bestChainage >= it.startChainage - 1e-6 && bestChainage <= it.endChainage + 1e-6
            } ?: return bestResult

            val searchStart = (bestChainage - searchStep).coerceAtLeast(hAlignment.startChainage)
            val searchEnd = (bestChainage + searchStep).coerceAtMost(hAlignment.endChainage)

            var s = searchStart
            while (s <= searchEnd) {
                val point = calcHorizontalPoint(s, hAlignment)
                if (point != null) {
                    val dist = sqrt((point.north - north).pow(2) + (point.east - east).pow(2))
                    if (dist < minDist) {
                        minDist = dist
                        val perpAz = Math.toRadians(point.azimuth + 90.0)
                        val dN = north - point.north
                        val dE = east - point.east
                        val offset = dN * cos(perpAz) + dE * sin(perpAz)
                        bestResult = point.copy(offset = offset)
                    }
                }
                s += refinedStep
            }
        }

        // Chainage accuracy is limited by the finest step used; the offset is the perpendicular
        // component only.
        return bestResult
    }

    /**
     * 从平曲线模型构建线路对象
     */
    fun buildAlignmentsFromCurves(curves: List<HorizontalCurve>): List<HorizontalAlignment> {
        // Left turns get a negative radius, which the alignment reads as its turn direction; the
        // curve's length becomes the circular length.
        return curves.map { c ->
            HorizontalAlignment(
                startChainage = c.startChainage,
                startNorth = c.startNorth,
                startEast = c.startEast,
                startAzimuth = c.startAzimuth,
                radius = if (c.isLeft) -c.radius else c.radius,  // 左转为负半径
                spiralLength = c.spiralLength,
                curveLength = c.length
            )
        }
    }

    /**
     * 从纵断面模型构建竖曲线路线对象链表
     */
    fun buildAlignmentsFromVerticalCurves(curves: List<VerticalCurve>): List<VerticalAlignment> {
        // Copies each vertical curve one-to-one.
        return curves.map { v ->
            VerticalAlignment(
                chainage = v.chainage,
                elevation = v.elevation,
                radius = v.radius,
                grade1 = v.grade1,
                grade2 = v.grade2
            )
        }
    }

    /**
     * 格式化里程为字符串
     * 例如：K1+500.000
     */
    fun formatChainage(chainage: Double): String {
        // km comes from the truncated integer part of the chainage rounded to the millimetre, so
        // 1500.25 formats as K1+500.250.
        val km = (Math.round(chainage * 1000.0) / 1000).toInt() / 1000
        // Metres are the millimetre-rounded chainage less whole kilometres, giving 500.25 for
        // 1500.25.
        val m = Math.round(chainage * 1000.0) / 1000.0 - km * 1000
        return "K%d+%.3f".format(km, m)
    }

    /**
     * 解析里程字符串（格式K1+500、1+500或1500.000）
     */
    fun parseChainage(chainageStr: String): Double? {
        // 尝试 KX+YYY 格式（K 可省略）
        val pattern = Regex("""[Kk]?(\d+)\+(\d+\.?\d*)""")
        // find matches anywhere in the string, so surrounding text is ignored; "K1+500" gives
        // 1500.0 and "1+500.25" gives 1500.25.
        val match = pattern.find(chainageStr)
        // Without a km+m match the whole string must parse as a number, so "1500.000" gives
        // 1500.0; anything else gives null.
        if (match != null) {
            // A kilometre figure too long for Int returns null rather than falling back to the
            // number format.
            val km = match.groupValues[1].toIntOrNull() ?: return null
            val m = match.groupValues[2].toDoubleOrNull() ?: return null
            return km * 1000.0 + m
        }
        // 尝试纯数字格式
        return chainageStr.toDoubleOrNull()
    }
}
