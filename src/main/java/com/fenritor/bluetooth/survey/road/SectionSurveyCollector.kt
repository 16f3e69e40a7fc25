/*
 * Produces design sample points for cross sections, which are offsets perpendicular to the
 * centerline azimuth, and for long sections, which step along chainage and use
 * RoadAlignment.calcRoadPoint when alignments are given. It then turns each GNSS observation into
 * a SectionSurveyRecord by interpolating design elevation and offset from the nearest design
 * points, with fill/cut equal to design minus surveyed elevation. Records of one cross section are
 * integrated by the trapezoid rule into fill and cut areas, and two sections are combined into
 * volumes by the average end area method. Design points passed to calcSurveyedPoint must be
 * ordered along the section, because neighbours are picked by list index.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.SectionSurveyRecord
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 断面测量采集引擎
 *
 * 纵断面：在设计里程处，按指定间距沿路线中线采集中桩高程
 * 横断面：在设计桩号处，沿横断面方向采集左侧+中桩+右侧高程
 *
 * 核心计算：
 * - 设计高程通过设计采集点插值获取
 * - 填挖方 = 设计高程 - 实测高程（正值=填方，负值=挖方）
 */
object SectionSurveyCollector {

    /**
     * 设计断面采集点
     * @param offset 偏距（纵断面为纵向偏距，横断面为距中桩的左右偏距，单位：米）
     * @param designElevation 该位置的设计高程（米）
     * @param chainage 所属桩号（米）
     * @param north 设计点北坐标（米，用于 GNSS 实测匹配）
     * @param east 设计点东坐标（米）
     */
    data class DesignPoint(
        val offset: Double,
        val designElevation: Double,
        val chainage: Double,
        val north: Double = 0.0,
        val east: Double = 0.0
    )

    /**
     * 每桩测量结果
     * @param record 完整的测量记录
     * @param fillCut 该点填挖高差（正=填，负=挖）
     * @param offsetDiff 偏距差值
     */
    data class SurveyedPoint(
        val record: SectionSurveyRecord,
        val fillCut: Double,
        val offsetDiff: Double
    )

    /**
     * 断面采集参数
     */
    data class SectionParams(
        val type: String = "cross",  // "cross" | "long"
        val startChainage: Double = 0.0,
        val endChainage: Double = 1000.0,
        val sectionInterval: Double = 20.0,   // 桩号间距（米）
        val sectionWidth: Double = 25.0,      // 横断面半宽（米），仅横断面
        val pointInterval: Double = 5.0,      // 点间距（米）
        val longitudinalOffset: Double = 0.0, // 纵断面偏距（米）
        val roadId: Long = 0L
    )

    // ─── 设计断面采集点生成 ────────────────────────────────────────────────

    /**
     * 生成横断面设计采集点
     * 沿垂直于线路方向的左右对称点
     *
     * @param centerAzimuth 线路中线方位角（度）
     * @param designElevation 无边坡参数时使用的设计高程（米）
     */
    fun generateCrossSectionDesignPoints(
        sectionChainage: Double,
        params: SectionParams,
        centerN: Double = 0.0,
        centerE: Double = 0.0,
        centerAzimuth: Double = 0.0,
        designElevation: Double = 0.0,
        slopeParams: SlopeCalculator.SlopeParams? = null
    ): List<DesignPoint> {
        val points = mutableListOf<DesignPoint>()
        /**
         * The loop runs from -sectionWidth to +sectionWidth, so the covered width is twice
         * sectionWidth. Width 25 with interval 5 gives offsets -25, -20, …, 25, which is 11
         * points.
         */
        val halfWidth = params.sectionWidth

        val interval = params.pointInterval
        var offset = -halfWidth
        /**
         * The 1e-6 tolerance keeps the point at +halfWidth when repeated addition of the interval
         * lands just above it.
         */
        while (offset <= halfWidth + 1e-6) {
            val designH = if (slopeParams != null) {
                // Using abs(offset) gives the left and right points at equal distance the same
                // design elevation.
                SlopeCalculator.calcElevationByOffset(abs(offset), slopeParams).designElevation
            } else {
                designElevation
            }
            // 垂直线路方向
            val perpAngle = Math.toRadians(centerAzimuth + 90.0)
            // The azimuth is taken clockwise from north, so north uses cos and east uses sin.
            // Adding 90° places positive offsets to the right of the direction of travel.
            val n = centerN + Math.cos(perpAngle) * offset
            val e = centerE + Math.sin(perpAngle) * offset

            points.add(DesignPoint(offset, designH, sectionChainage, n, e))
            offset += interval
        }

        return points
    }

    /**
     * 生成纵断面设计采集点
     */
    fun generateLongSectionDesignPoints(
        params: SectionParams,
        alignments: List<RoadAlignment.HorizontalAlignment> = emptyList(),
        verticalAlignments: List<RoadAlignment.VerticalAlignment> = emptyList(),
        offset: Double = params.longitudinalOffset
    ): List<DesignPoint> {
        val points = mutableListOf<DesignPoint>()
        var chainage = params.startChainage

        // Stations advance by pointInterval, not sectionInterval. The tolerance keeps endChainage
        // itself.
        while (chainage <= params.endChainage + 1e-6) {
            val n: Double
            val e: Double
            val designH: Double
            if (alignments.isNotEmpty()) {
                val roadPoint = RoadAlignment.calcRoadPoint(
                    chainage,
                    offset,
                    alignments,
                    verticalAlignments
                )
                // A chainage for which the alignment gives no point is skipped without emitting
                // anything, so the result can have gaps.
                if (roadPoint == null) {
                    chainage += params.pointInterval
                    continue
                }
                n = roadPoint.north
                e = roadPoint.east
                designH = roadPoint.elevation
            } else {
                // Without alignments, chainage is used as north and offset as east, with design
                // elevation 0.0. This lays the points on a straight north-running line.
                n = chainage
                e = offset
                designH = 0.0
            }

            points.add(DesignPoint(
                offset = offset,
                designElevation = designH,
                chainage = chainage,
                north = n,
                east = e
            ))
            chainage += params.pointInterval
        }

        return points
    }

    // ─── 实测采集计算 ──────────────────────────────────────────────────────

    /**
     * 根据 GNSS 实测坐标计算填挖方
     *
     * @param surveyedN 实测北坐标
     * @param surveyedE 实测东坐标
     * @param surveyedH 实测高程
     * @param designPoints 本横断面的设计采集点列表
     * @param sectionChainage 所属桩号
     * @param roadId 路线 ID
     * @param params 采集参数
     * @return SectionSurveyRecord
     */
    fun calcSurveyedPoint(
        surveyedN: Double,
        surveyedE: Double,
        surveyedH: Double,
        designPoints: List<DesignPoint>,
        sectionChainage: Double,
        roadId: Long,
        params: SectionParams,
        pointName: String = ""
    ): SectionSurveyRecord {
        // 通过坐标在设计点集中插值获取设计高程
        val (designH, designOffset) = interpolateDesignAtPoint(surveyedN, surveyedE, designPoints)

        // For example, design 102.3 and surveyed 101.8 give +0.5, which is 0.5 m of fill.
        val fillCut = designH - surveyedH  // 正=填方，负=挖方
        // The stored offset is the interpolated design offset at the projected position, not a
        // distance measured from the surveyed coordinates.
        val offsetDiff = designOffset

        return SectionSurveyRecord(
            roadId = roadId,
            type = params.type,
            chainage = sectionChainage,
            offset = offsetDiff,
            designElevation = designH,
            surveyedElevation = surveyedH,
            fillCut = fillCut,
            north = surveyedN,
            east = surveyedE,
            pointName = pointName,
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * 在设计点集中插值获取设计高程和偏距
     * 取最近点及其较近的相邻点，沿两点连线做线性插值
     */
    private fun interpolateDesignAtPoint(
        surveyedN: Double,
        surveyedE: Double,
        designPoints: List<DesignPoint>
    ): Pair<Double, Double> {
        // With no design points both values are 0.0, so fillCut becomes -surveyedH.
        if (designPoints.isEmpty()) return Pair(0.0, 0.0)
        if (designPoints.size == 1) return Pair(designPoints[0].designElevation, designPoints[0].offset)

        // 找到最近的两个点做线性插值
        var minDist1 = Double.MAX_VALUE
        var best1Idx = 0

        designPoints.forEachIndexed { i, pt ->
            val dist = sqrt((pt.north - surveyedN).pow(2) + (pt.east - surveyedE).pow(2))
            if (dist < minDist1) {
                minDist1 = dist
                best1Idx = i
            }
        }

        val pt1 = designPoints[best1Idx]
        // The second point is a list neighbour of the nearest one, taking whichever neighbour is
        // closer. An end point has only one neighbour.
        val pt2 = when (best1Idx) {
            0 -> designPoints[1]
            designPoints.lastIndex -> designPoints[best1Idx - 1]
            else -> {
                val prev = designPoints[best1Idx - 1]
                val next = designPoints[best1Idx + 1]
                val distPrev = sqrt((prev.north - surveyedN).pow(2) + (prev.east - surveyedE).pow(2))
                val distNext = sqrt((next.north - surveyedN).pow(2) + (next.east - surveyedE).pow(2))
                if (distPrev < distNext) prev else next
            }
        }

        // 线性插值
        val segLen = sqrt((pt2.north - pt1.north).pow(2) + (pt2.east - pt1.east).pow(2))
        // Coincident design points would make the projection divide by zero, so the nearest
        // point's values are returned instead.
        if (segLen < 1e-6) return Pair(pt1.designElevation, pt1.offset)

        // t is the projection of the survey point onto pt1→pt2 as a fraction of the segment
        // length. For example, pt1 has offset 0 and elevation 100, pt2 has offset 5 and elevation
        // 101, and the point projects 2 m along. Then t = 0.4, giving design elevation 100.4 and
        // offset 2.0.
        val t = ((surveyedN - pt1.north) * (pt2.north - pt1.north) +
                 (surveyedE - pt1.east) * (pt2.east - pt1.east)) / (segLen * segLen)

        // Clamping means positions beyond the segment take endpoint values and are not
        // extrapolated.
        val clampedT = t.coerceIn(0.0, 1.0)
        val designH = pt1.designElevation + (pt2.designElevation - pt1.designElevation) * clampedT
        val designOffset = pt1.offset + (pt2.offset - pt1.offset) * clampedT

        return Pair(designH, designOffset)
    }

    /**
     * 计算横断面填挖面积（梯形法）
     *
     * @param records 该桩号的所有断面点（内部按偏距排序）
     * @return Pair(填方面积m2, 挖方面积m2)
     */
    fun calcSectionArea(records: List<SectionSurveyRecord>): Pair<Double, Double> {
        // With fewer than two points there is no segment, so both areas are zero.
        if (records.size < 2) return Pair(0.0, 0.0)

        // Sorting by offset makes each trapezoid join points that are next to each other across
        // the section.
        val sorted = records.sortedBy { it.offset }
        var fillArea = 0.0
        var cutArea = 0.0

        for (i in 0 until sorted.size - 1) {
            val p1 = sorted[i]
            val p2 = sorted[i + 1]
            val width = abs(p2.offset - p1.offset)
            // Each segment is classified as a whole by its mean fill/cut and is not split where
            // the sign changes. For example, 0.4 and -0.2 over 5 m average to 0.1, which adds 0.5
            // m² to fill only.
            val avgFillCut = (p1.fillCut + p2.fillCut) / 2.0
            val area = avgFillCut * width

            // A zero area falls to the cut branch and adds nothing.
            if (area > 0) fillArea += area
            else cutArea += -area
        }

        return Pair(fillArea, cutArea)
    }

    /**
     * 计算相邻两个横断面间的填挖方量（平均断面法）
     * V = (A1 + A2) / 2 * distance
     *
     * @param section1 第一个断面数据
     * @param section2 第二个断面数据
     * @param distance 两断面间距（米）
     * @return Pair(填方量m3, 挖方量m3)
     */
    fun calcEarthworkVolume(
        section1: List<SectionSurveyRecord>,
        section2: List<SectionSurveyRecord>,
        distance: Double
    ): Pair<Double, Double> {
        val (fill1, cut1) = calcSectionArea(section1)
        val (fill2, cut2) = calcSectionArea(section2)

        // For example, fill areas of 12 and 8 m² spaced 20 m apart give (12 + 8) / 2 × 20 = 200
        // m³.
        val fillVolume = (fill1 + fill2) / 2.0 * distance
        val cutVolume = (cut1 + cut2) / 2.0 * distance

        return Pair(fillVolume, cutVolume)
    }

    /**
     * 生成整个路线的桩号列表
     */
    fun generateSectionChainages(params: SectionParams): List<Double> {
        val chainages = mutableListOf<Double>()
        var ch = params.startChainage
        // For example, 0 to 1000 with a 20 m interval yields 51 stations. The tolerance keeps the
        // end station despite floating-point drift.
        while (ch <= params.endChainage + 1e-6) {
            chainages.add(ch)
            ch += params.sectionInterval
        }
        return chainages
    }
}
