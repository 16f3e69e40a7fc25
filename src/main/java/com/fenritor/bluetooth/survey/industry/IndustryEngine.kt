/*
 * Performs plane survey geometry in a north/east grid, with azimuths in degrees measured clockwise
 * from north. It spaces transmission towers along a straight line, measures the acute angle
 * between two lines, lays out photovoltaic pile grids, and computes and designs channel cross
 * sections. It also converts between railway chainage and coordinates. The functions keep no
 * state: calcRailwayPoint walks the element list from the start point using cubicParabola for
 * spirals, and inverseRailwayPoint calls calcRailwayPoint repeatedly to search for and refine a
 * chainage.
 */
package com.fenritor.bluetooth.survey.industry

import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicPileEntity
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 工矿测量引擎（纯计算）
 *
 * 功能：
 *  1) 输电线路塔位批量生成（含坐标）
 *  2) 交叉跨越角度计算
 *  3) 光伏方阵逐桩坐标计算
 *  4) 渠道断面面积、流量计算
 *  5) 铁路曲线坐标正反算（直线/缓和曲线/圆曲线）
 */
object IndustryEngine {

    // ─── 输电线路铁塔 ───────────────────────────────────────────────

    /**
     * 沿线路等间距生成塔位坐标
     * @param line ElectricLineEntity（含起终点坐标）
     * @return 塔位列表
     */
    fun generateTowers(line: ElectricLineEntity): List<ElectricTowerEntity> {
        val dN = line.endNorth - line.startNorth
        val dE = line.endEast - line.startEast
        val totalLength = sqrt(dN * dN + dE * dE)
        // A zero-length line has no direction, so no towers are produced.
        if (totalLength < 1e-6) return emptyList()

        // The span count is the design span count rounded and kept at least one, then the span is
        // stretched to fit exactly: a 1000 m line with a 300 m design span gives round(3.33) = 3
        // spans of 333.33 m and towers N1 to N4.
        val spanCount = max(1, round(totalLength / line.spanLength).toInt())
        val actualSpan = totalLength / spanCount
        val azimuth = Math.toDegrees(atan2(dE, dN))
        val azRad = Math.toRadians(azimuth)

        // Iterating 0..spanCount inclusive yields spanCount + 1 towers; the first and last are
        // tension towers and the rest are suspension towers.
        return (0..spanCount).map { i ->
            val chainage = i * actualSpan
            val north = line.startNorth + cos(azRad) * chainage
            val east = line.startEast + sin(azRad) * chainage
            val towerType = if (i == 0 || i == spanCount) "耐张塔" else "直线塔"
            ElectricTowerEntity(
                seq = i + 1,
                name = "N${i + 1}",
                towerType = towerType,
                north = north,
                east = east,
                chainage = chainage,
            )
        }
    }

    /**
     * 交叉跨越角度计算
     * @return 两条线路在交点的夹角（°，锐角）
     */
    fun calcCrossAngle(
        line1StartN: Double, line1StartE: Double,
        line1EndN: Double, line1EndE: Double,
        line2StartN: Double, line2StartE: Double,
        line2EndN: Double, line2EndE: Double
    ): Double {
        val az1 = Math.toDegrees(atan2(line1EndE - line1StartE, line1EndN - line1StartN))
        val az2 = Math.toDegrees(atan2(line2EndE - line2StartE, line2EndN - line2StartN))
        // Folding the azimuth difference into 0–90° makes the result independent of line
        // direction: azimuths 10° and 170° differ by 160°, which folds to 20°; opposite directions
        // give 0°.
        var diff = abs(az1 - az2) % 180.0
        if (diff > 90) diff = 180 - diff
        if (diff > 90) diff = 180 - diff
        return diff
    }

    // ─── 光伏方阵 ───────────────────────────────────────────────────

    /**
     * 批量生成光伏桩基坐标
     */
    fun generatePiles(array: PhotovoltaicArrayEntity): List<PhotovoltaicPileEntity> {
        val piles = mutableListOf<PhotovoltaicPileEntity>()
        val azRad = Math.toRadians(array.azimuth)
        val normalAz = azRad + PI / 2  // 行方向 = 方阵朝向 + 90°

        // Columns run along the array azimuth and rows step out along azimuth + 90°, so with
        // azimuth 0 columns go north and successive rows move east of the origin.
        for (row in 0 until array.rowCount) {
            // In diamond layout every odd zero-based row (the second, fourth and so on) is shifted
            // by half a column spacing, staggering the piles.
            val colOffset = if (array.layoutMode == "diamond" && row % 2 == 1) 0.5 else 0.0
            for (col in 0 until array.colCount) {
                val alongDist = (col + colOffset) * array.colSpacing
                val acrossDist = row * array.rowSpacing

                // 北=origin + 沿方向*cos + 法向*cos
                val dN = alongDist * cos(azRad) + acrossDist * cos(normalAz)
                val dE = alongDist * sin(azRad) + acrossDist * sin(normalAz)

                // Row, column and name are one-based; piles are appended row by row.
                piles.add(
                    PhotovoltaicPileEntity(
                        row = row + 1,
                        col = col + 1,
                        north = array.originNorth + dN,
                        east = array.originEast + dE,
                        name = "P${row + 1}-${col + 1}"
                    )
                )
            }
        }
        return piles
    }

    // ─── 水利断面计算 ────────────────────────────────────────────────

    /**
     * 根据实测断面点计算过水断面面积（梯形法）
     * @param points      断面点（内部按偏移距排序）
     * @param designLevel 水位（同高程基准）
     * @return 断面面积 (m²)，水位以下点才计入
     */
    fun calcSectionArea(points: List<HydroPoint>, designLevel: Double): Double {
        // Fewer than two points enclose no area.
        if (points.size < 2) return 0.0
        val sorted = points.sortedBy { it.offset }
        var area = 0.0
        for (i in 0 until sorted.size - 1) {
            val p1 = sorted[i]; val p2 = sorted[i + 1]
            val width = p2.offset - p1.offset
            val depth1 = designLevel - p1.elevation
            val depth2 = designLevel - p2.elevation
            // A point exactly at the water level counts as dry, so a segment with both ends at or
            // above the level adds nothing.
            if (depth1 > 0 && depth2 > 0) {
                // 两点均在水下，梯形面积
                area += (depth1 + depth2) * width / 2.0
            } else if (depth1 > 0) {
                // 左点在水下，水位线与右边线交点
                val ratio = depth1 / (depth1 - depth2)
                // Linear interpolation puts the waterline crossing at width·depth1/(depth1−depth2)
                // from the left point, leaving a wet triangle: offsets 0 and 4 at elevations 8 and
                // 12 with level 10 give depths 2 and −2, a crossing at offset 2 and an area of
                // 2·2/2 = 2 m².
                val boundaryOffset = p1.offset + width * ratio
                area += (boundaryOffset - p1.offset) * depth1 / 2.0
            } else if (depth2 > 0) {
                // 右点在水下，水位线与左边线交点
                val ratio = depth2 / (depth2 - depth1)
                // Mirror case measured back from the right point; when depth1 is exactly zero the
                // ratio is 1 and the triangle spans the whole width.
                val boundaryOffset = p2.offset - width * ratio
                area += (p2.offset - boundaryOffset) * depth2 / 2.0
            }
        }
        return area
    }

    /**
     * One cross-section point: horizontal offset across the channel and ground elevation.
     */
    data class HydroPoint(val offset: Double, val elevation: Double)

    /**
     * 根据断面面积和平均流速计算流量
     * @return 流量 (m³/s)
     */
    fun calcDischarge(area: Double, velocity: Double): Double = area * velocity

    /**
     * 生成渠道设计断面点（梯形标准断面）
     * @return 设计断面点列表（从左坡口到右坡口）
     */
    fun generateDesignSection(section: HydroSectionEntity): List<HydroPoint> {
        val dN = section.endNorth - section.startNorth
        val dE = section.endEast - section.startEast
        val length = sqrt(dN * dN + dE * dE)
        // The start and end coordinates only decide whether the section has a length; coincident
        // ends give an empty list.
        if (length < 1e-6) return emptyList()

        val halfBed = section.bedWidth / 2.0
        val slopeHeight = section.designWaterLevel - section.designBedElevation
        // Each bank rises from the bed to the design water level over bankSlopeRatio times that
        // height: a 2 m bed, water 3 m above the bed and a ratio of 1.5 give points at offsets
        // −5.5, −1, 1 and 5.5.
        val slopeWidth = section.bankSlopeRatio * slopeHeight

        // Offsets are centred on the channel axis and the outer points sit at water level, so
        // passing the result to calcSectionArea at the design level yields the design wet area.
        return listOf(
            HydroPoint(-halfBed - slopeWidth, section.designWaterLevel),
            HydroPoint(-halfBed, section.designBedElevation),
            HydroPoint(halfBed, section.designBedElevation),
            HydroPoint(halfBed + slopeWidth, section.designWaterLevel),
        )
    }

    // ─── 铁路曲线计算 ────────────────────────────────────────────────

    /**
     * 计算铁路线指定里程处的中线坐标
     *
     * @param elements  曲线要素列表（含直线/缓和曲线/圆曲线）
     */
    fun calcRailwayPoint(
        chainage: Double,    // 里程 (m)
        startN: Double,
        startE: Double,
        startAz: Double,  // 初始方向（°）
        elements: List<RailwayElement>
    ): RailwayPoint? {
        if (elements.isEmpty()) return null

        var curN = startN
        var curE = startE
        var curAz = startAz
        // Chainage is measured from zero at the start point; each loop pass advances the running
        // point, azimuth and chainage to the end of one element.
        var curCh = 0.0

        for (el in elements) {
            val endCh = curCh + el.length
            // The 1e-6 tolerance lets an end chainage match; a chainage on the boundary between
            // two elements is resolved in the earlier one.
            if (chainage >= curCh - 1e-6 && chainage <= endCh + 1e-6) {
                // 目标点在本段内
                val l = chainage - curCh
                val azRad = Math.toRadians(curAz)
                // A non-negative radius turns the azimuth clockwise (right), a negative one
                // anticlockwise.
                val sign = if (el.radius >= 0) 1.0 else -1.0  // 左转/右转

                when (el.elementType) {
                    "straight" -> {
                        val n = curN + l * cos(azRad)
                        val e = curE + l * sin(azRad)
                        return RailwayPoint(chainage, n, e, curAz, "直线")
                    }
                    "circle" -> {
                        val r = abs(el.radius)
                        val theta = l / r  // 弧度
                        // The chord to the point leaves the tangent at half the turned angle:
                        // radius 100 and an arc of 78.54 m give theta π/2 and a chord of 141.42 at
                        // +45°, so from azimuth 0 the point lies 100 m north and 100 m east with
                        // azimuth 90°.
                        val chord = 2.0 * r * sin(theta / 2.0)
                        val halfAngle = theta / 2.0
                        val n = curN + chord * cos(azRad + sign * halfAngle)
                        val e = curE + chord * sin(azRad + sign * halfAngle)
                        val az = curAz + sign * Math.toDegrees(theta)
                        return RailwayPoint(chainage, n, e, az, "圆曲线")
                    }
                    "spiral" -> {
                        // 三次抛物线近似
                        val (x, y) = cubicParabola(l, el.radius, el.spiralLength)
                        // The local tangent offset x and normal offset y are rotated into the
                        // grid, with y applied on the turning side.
                        val n = curN + x * cos(azRad) - sign * y * sin(azRad)
                        val e = curE + x * sin(azRad) + sign * y * cos(azRad)
                        // The tangent turns by l²/(2RL): for R = 300 and L = 60 at l = 60 this is
                        // 0.1 rad, about 5.73°, and y = 2 m.
                        val az = curAz + sign * Math.toDegrees(l * l / (abs(el.radius) * 2.0 * el.spiralLength))
                        return RailwayPoint(chainage, n, e, az, "缓和曲线")
                    }
                }
            }
            // 更新到下一段起点
            when (el.elementType) {
                "straight" -> {
                    // These steps repeat the in-segment formulas with the full element length, so
                    // the next element starts from this element's end point and exit azimuth.
                    val azRad = Math.toRadians(curAz)
                    curN += el.length * cos(azRad)
                    curE += el.length * sin(azRad)
                }
                "circle" -> {
                    val r = abs(el.radius)
                    val sign = if (el.radius >= 0) 1.0 else -1.0
                    val theta = el.length / r
                    val chord = 2.0 * r * sin(theta / 2.0)
                    val azRad = Math.toRadians(curAz)
                    curN += chord * cos(azRad + sign * theta / 2.0)
                    curE += chord * sin(azRad + sign * theta / 2.0)
                    curAz += sign * Math.toDegrees(theta)
                }
                "spiral" -> {
                    // 三次抛物线支距
                    val azRad = Math.toRadians(curAz)
                    val sign = if (el.radius >= 0) 1.0 else -1.0
                    val l = el.length
                    val (x, y) = cubicParabola(l, el.radius, el.spiralLength)
                    curN += x * cos(azRad) - sign * y * sin(azRad)
                    curE += x * sin(azRad) + sign * y * cos(azRad)
                    // 缓和曲线转角
                    val totalAngle = l * l / (abs(el.radius) * 2.0 * el.spiralLength)
                    curAz += sign * Math.toDegrees(totalAngle)
                }
            }
            curCh = endCh
        }
        // A chainage below zero or beyond the total length of all elements gives null.
        return null
    }

    /**
     * 数据类：已知坐标反算铁路线里程和偏移距的结果
     */
    data class RailwayInverseResult(
        val chainage: Double,
        val offset: Double,       // 垂距（分量上正值=右侧，负值=左侧）
        val north: Double,
        val east: Double,
        val azimuth: Double,
        val segmentType: String
    )

    /**
     * 已知坐标反算铁路线里程和偏移距
     * 算法：从起点步长逐步搜索最近中线点，再 Newton 精细化
     */
    fun inverseRailwayPoint(
        curN: Double, curE: Double,
        startN: Double, startE: Double, startAz: Double,
        elements: List<RailwayElement>
    ): RailwayInverseResult? {
        if (elements.isEmpty()) return null
        val totalLen = elements.sumOf { it.length }
        /**
         * A zero total length leaves nothing to search.
         */
        if (totalLen < 1e-6) return null

        var bestCh = 0.0
        var bestDist2 = Double.MAX_VALUE
        val step = 0.5  // 粗搜步长
        var ch = 0.0
        /**
         * The coarse pass samples the centreline every 0.5 m from start to end and keeps the
         * sample closest to the target, so refinement starts from the nearest stretch overall.
         */
        while (ch <= totalLen + 1e-6) {
            calcRailwayPoint(ch, startN, startE, startAz, elements)?.let { pt ->
                val dn = pt.north - curN; val de = pt.east - curE
                val d2 = dn * dn + de * de
                if (d2 < bestDist2) { bestDist2 = d2; bestCh = ch }
            }
            ch += step
        }

        // 精细化：沿切线方向投影迭代修正里程
        var chainage = bestCh.coerceIn(0.0, totalLen)
        for (iter in 0 until 20) {
            val pt = calcRailwayPoint(chainage, startN, startE, startAz, elements) ?: break
            val az = Math.toRadians(pt.azimuth)
            val dn = pt.north - curN; val de = pt.east - curE
            // proj is how far the centreline point lies ahead of the target along the tangent;
            // subtracting it moves the chainage towards the foot of the perpendicular.
            val proj = dn * cos(az) + de * sin(az)
            if (abs(proj) < 1e-4) break
            // Clamping keeps the chainage on the line; refinement stops after 20 passes, or once
            // the projection is below 0.1 mm or the step below 0.01 mm.
            val newCh = (chainage - proj).coerceIn(0.0, totalLen)
            if (abs(newCh - chainage) < 1e-5) {
                chainage = newCh
                break
            }
            chainage = newCh
        }

        val ptAtCh = calcRailwayPoint(chainage, startN, startE, startAz, elements) ?: return null
        val azRad = Math.toRadians(ptAtCh.azimuth)
        val dn = curN - ptAtCh.north; val de = curE - ptAtCh.east
        /**
         * Cross product of the tangent and the offset vector: heading north (azimuth 0), a point 3
         * m east gives +3, meaning right of the line.
         */
        val offset = cos(azRad) * de - sin(azRad) * dn  // 右侧正值

        return RailwayInverseResult(
            chainage = chainage,
            offset = offset,
            north = ptAtCh.north,
            east = ptAtCh.east,
            azimuth = ptAtCh.azimuth,
            segmentType = ptAtCh.segmentType
        )
    }

    /**
     * One alignment element in chainage order; radius is used by circle and spiral, spiralLength
     * only by spiral.
     */
    data class RailwayElement(
        val seq: Int,
        val elementType: String,  // straight / circle / spiral
        val length: Double,
        val radius: Double,       // 圆曲线半径，正值右转，负值左转
        val spiralLength: Double  // 缓和曲线长度
    )

    /**
     * Centreline point at a chainage, with its tangent azimuth in degrees and a segment label.
     */
    data class RailwayPoint(
        val chainage: Double,
        val north: Double,
        val east: Double,
        val azimuth: Double,
        val segmentType: String
    )

    /**
     * 三次抛物线缓和曲线支距计算（x 取沿线长度，半径或缓和曲线长为零时 y 取 0）
     */
    fun cubicParabola(x: Double, radius: Double, spiralLength: Double): Pair<Double, Double> {
        /**
         * The along-tangent coordinate is returned unchanged, as the cubic parabola approximation
         * assumes; a near-zero radius or spiral length leaves the curve straight.
         */
        if (abs(radius) < 1e-6 || spiralLength < 1e-6) return Pair(x, 0.0)
        val y = x * x * x / (6.0 * abs(radius) * spiralLength)
        return Pair(x, y)
    }
}
