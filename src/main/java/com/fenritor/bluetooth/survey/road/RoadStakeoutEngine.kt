/*
 * Turns a road design into stakeout positions, in both directions. Going forward, a displayed
 * chainage is converted through the station equations into continuous chainage. The horizontal,
 * vertical, cross-section and slope engines then give coordinates, elevation, section and slope at
 * that chainage. Going backward, a surveyed north/east is matched to the alignment by a coarse
 * scan, a fine scan and Newton refinement, then converted back to a displayed chainage.
 * calcStakeout runs the backward step first and feeds its chainage and offset into the forward
 * step. All road data arrives in a RoadContext and the object keeps no mutable state.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateElementEntity
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.model.road.StationEquationEntity
import com.fenritor.bluetooth.survey.model.road.SuperElevationEntity
import com.fenritor.bluetooth.survey.model.road.VerticalElementEntity
import com.fenritor.bluetooth.survey.model.road.WideningEntity

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 道路放样引擎 — 统一编排水平+纵断+站号+横断面的放线计算。
 *
 * 放线模式：
 * - center_line: 中桩
 * - edge_line: 边桩
 * - slope_toe: 坡脚
 * - slope_top: 坡顶
 *
 * 里程体系：
 * - 连续里程：从路线起点(0)连续累计，不因断链跳变，供内部所有计算
 * - 显示桩号：经断链转换后的展示桩号，用于定位/输入/日志
 */
object RoadStakeoutEngine {

    /**
     * 放线计算结果
     */
    data class DesignPoint(
        val displayChainage: Double,
        val continuousChainage: Double,
        val offset: Double,
        val north: Double,
        val east: Double,
        val elevation: Double,
        val azimuth: Double,
        val segmentType: String,
        val crossSection: CrossSectionEngine.CrossSectionResult? = null,
        val slope: SlopeSectionEngine.SlopeResult? = null
    )

    /**
     * 反算结果
     */
    data class InverseResult(
        val displayChainage: Double,
        val continuousChainage: Double,
        val offset: Double,
        val north: Double,
        val east: Double,
        val azimuth: Double,
        val segmentType: String,
        val distanceToCenter: Double,
        val side: String,           // "left" / "right" / "on"
        val horizontalError: Double
    )

    /**
     * 放线模式常量
     */
    const val MODE_CENTER_LINE = "center_line"       // 中桩
    const val MODE_EDGE_LINE = "edge_line"           // 边桩
    const val MODE_SLOPE_TOE = "slope_toe"           // 坡脚
    const val MODE_SLOPE_TOP = "slope_top"           // 坡顶

    /**
     * 道路放样上下文 — 已加载的道路数据
     */
    data class RoadContext(
        val road: RoadEntity,
        val horizontalElements: List<HorizontalElementEntity>,
        val verticalElements: List<VerticalElementEntity>,
        val stationEquations: List<StationEquationEntity>,
        val crossSectionTemplates: List<StandardCrossSectionEntity>,
        val crossSectionElements: Map<Long, List<CrossSectionElementEntity>>,
        val superElevations: List<SuperElevationEntity>,
        val widenings: List<WideningEntity>,
        val slopeTemplates: List<SlopeTemplateEntity>,
        val slopeTemplateElements: Map<Long, List<SlopeTemplateElementEntity>>
    ) {
        companion object {
            /**
             * With no horizontal elements, both calcDesignPoint and calcChainageFromPoint return
             * null right away.
             */
            fun empty(road: RoadEntity) = RoadContext(
                road = road,
                horizontalElements = emptyList(),
                verticalElements = emptyList(),
                stationEquations = emptyList(),
                crossSectionTemplates = emptyList(),
                crossSectionElements = emptyMap(),
                superElevations = emptyList(),
                widenings = emptyList(),
                slopeTemplates = emptyList(),
                slopeTemplateElements = emptyMap()
            )
        }
    }

    /**
     * 完整重构的放线点 — 从显示桩号出发计算所有关联量
     *
     * @param displayChainage 显示桩号（经断链转换后的展示桩号）
     * @param offset 左负右正的偏移量
     * @param ctx 道路上下文
     * @param surveyedElevation 实测地面高程（用于边坡填挖计算，可选）
     * @return 放线设计点（含横断面/边坡信息）
     */
    fun calcDesignPoint(
        displayChainage: Double,
        offset: Double,
        ctx: RoadContext,
        surveyedElevation: Double = Double.NaN
    ): DesignPoint? {
        val hElements = ctx.horizontalElements
        // Without horizontal elements no coordinates can be formed, so there is no partial result.
        if (hElements.isEmpty()) return null

        // 1. 显示桩号 → 连续里程（断链逆变换）
        val continuousCh = StationEquationProcessor.toContinuousChainage(displayChainage, ctx.stationEquations)

        // 2. 中桩/偏移桩坐标（用连续里程）
        val ptResult = if (kotlin.math.abs(offset) < 1e-9) {
            // An offset with magnitude below 1e-9 counts as zero and takes the centre-line
            // calculation.
            HorizontalAlignmentEngine.calcPoint(continuousCh, hElements)
        } else {
            HorizontalAlignmentEngine.calcOffsetPoint(continuousCh, offset, hElements)
        } ?: return null

        // 3. 纵断面高程
        val elevation = VerticalAlignmentEngine.calcElevation(continuousCh, ctx.verticalElements)

        // 4. 横断面信息（可选）
        val crossSection = CrossSectionEngine.calcCrossSection(
            chainage = continuousCh,
            templates = ctx.crossSectionTemplates,
            elements = ctx.crossSectionElements,
            superElevations = ctx.superElevations,
            widenings = ctx.widenings
        )

        // 5. 边坡计算（如果有实测地面高程）
        val slope = if (!surveyedElevation.isNaN() && crossSection != null) {
            val designElev = elevation
            // Positive fillCut means the design lies above the surveyed ground (fill). The
            // elevation used is the centre-line elevation, not one adjusted for the offset.
            val fillCut = designElev - surveyedElevation
            // An offset of exactly zero counts as the right side.
            val side = if (offset >= 0) "right" else "left"
            SlopeSectionEngine.calcSlope(fillCut, kotlin.math.abs(offset), side, ctx.slopeTemplates, ctx.slopeTemplateElements)
        } else null

        return DesignPoint(
            displayChainage = displayChainage,
            continuousChainage = continuousCh,
            offset = offset,
            north = ptResult.north,
            east = ptResult.east,
            elevation = elevation,
            azimuth = ptResult.azimuth,
            segmentType = ptResult.segmentType,
            crossSection = crossSection,
            slope = slope
        )
    }

    /**
     * 点反算桩号（粗扫描 + 精搜索 + 牛顿迭代）
     */
    fun calcChainageFromPoint(
        north: Double,
        east: Double,
        ctx: RoadContext
    ): InverseResult? {
        val hElements = ctx.horizontalElements
        if (hElements.isEmpty()) return null

        val startCh = hElements.first().startChainage
        // The search range starts at the first element's start chainage. It ends at the largest
        // endChainage or startChainage+length over all elements, whichever is greater.
        val endCh = hElements.maxOf { maxOf(it.endChainage, it.startChainage + it.length) }

        // 1. 粗扫描
        val coarseStep = 5.0
        var bestCh = startCh
        var bestDist = Double.MAX_VALUE
        var ch = startCh
        // Samples fall every 5 m and skip chainages where calcPoint gives null. For a range of 0
        // to 23 they are 0, 5, 10, 15 and 20, so the tail past 20 is left to the fine search.
        while (ch <= endCh) {
            val result = HorizontalAlignmentEngine.calcPoint(ch, hElements)
            if (result != null) {
                val d = distance(north, east, result.north, result.east)
                if (d < bestDist) { bestDist = d; bestCh = ch }
            }
            ch += coarseStep
        }

        // 2. 精搜索
        val fineStep = 0.1
        // The fine window spans ±5 m around the best coarse sample, clipped to the range, which
        // gives about 101 samples at 0.1 m. bestDist carries over, so only a strictly closer
        // sample replaces the coarse choice.
        val fineStart = (bestCh - coarseStep).coerceAtLeast(startCh)
        val fineEnd = (bestCh + coarseStep).coerceAtMost(endCh)
        ch = fineStart
        while (ch <= fineEnd) {
            val result = HorizontalAlignmentEngine.calcPoint(ch, hElements)
            if (result != null) {
                val d = distance(north, east, result.north, result.east)
                if (d < bestDist) { bestDist = d; bestCh = ch }
            }
            ch += fineStep
        }

        // 3. 牛顿法精化
        var L = bestCh
        val maxIter = 30
        // Newton's method on f(L) = (P − C(L))·C'(L), which is zero where the offset vector from
        // curve point C to target P is perpendicular to the tangent. The derivatives come from
        // central differences with eps = 0.001.
        for (iter in 0 until maxIter) {
            val pt = HorizontalAlignmentEngine.calcPoint(L, hElements) ?: break
            val eps = 0.001
            val ptE = HorizontalAlignmentEngine.calcPoint(L + eps, hElements) ?: break
            val ptM = HorizontalAlignmentEngine.calcPoint(L - eps, hElements) ?: break
            val dN1 = (ptE.north - ptM.north) / (2 * eps)
            val dE1 = (ptE.east - ptM.east) / (2 * eps)
            val dN2 = (ptE.north - 2 * pt.north + ptM.north) / (eps * eps)
            val dE2 = (ptE.east - 2 * pt.east + ptM.east) / (eps * eps)
            val f = (north - pt.north) * dN1 + (east - pt.east) * dE1
            // df = (P − C)·C'' − |C'|² is the derivative of f. When it is nearly zero the step is
            // skipped, to avoid dividing by a vanishing slope.
            val df = (north - pt.north) * dN2 + (east - pt.east) * dE2 -
                     (dN1 * dN1 + dE1 * dE1)
            if (abs(df) < 1e-12) break
            val delta = f / df
            // Clamping keeps L inside the alignment. Iteration stops after a step under 1 mm,
            // after 30 rounds, or when any of the three calcPoint calls returns null.
            L = (L - delta).coerceIn(startCh, endCh)
            if (abs(delta) < 0.001) break
        }

        // 4. 精确计算
        val finalPt = HorizontalAlignmentEngine.calcPoint(L, hElements) ?: return null
        val deltaN = north - finalPt.north
        val deltaE = east - finalPt.east
        val distToCenter = sqrt(deltaN * deltaN + deltaE * deltaE)
        // The azimuth is in degrees, with north taken as cos and east as sin. Adding 90° gives the
        // right-hand normal, so a positive projection means right, the same sign rule
        // calcDesignPoint uses.
        val pointAzimuth = Math.toRadians(finalPt.azimuth + 90.0)
        // Example: azimuth 0 (heading north) and a point 2 m due east. pointAzimuth is 90°, so
        // offset = ΔN·0 + 2·1 = 2, which is right.
        val offset = deltaN * cos(pointAzimuth) + deltaE * sin(pointAzimuth)
        val side = when {
            // Points within 5 mm of the centre line are reported as "on".
            abs(offset) < 0.005 -> "on"
            offset > 0 -> "right"
            else -> "left"
        }

        // 5. 连续里程 → 显示桩号
        val displayCh = StationEquationProcessor.toDisplayChainage(L, ctx.stationEquations)

        // horizontalError holds the same value as offset.
        return InverseResult(
            displayChainage = displayCh,
            continuousChainage = L,
            offset = offset,
            north = finalPt.north,
            east = finalPt.east,
            azimuth = finalPt.azimuth,
            segmentType = finalPt.segmentType,
            distanceToCenter = distToCenter,
            side = side,
            horizontalError = offset
        )
    }

    /**
     * 放样计算 — 比较当前实测位置与设计位置，输出填挖值
     */
    fun calcStakeout(
        currentNorth: Double,
        currentEast: Double,
        currentHeight: Double,
        ctx: RoadContext
    ): StakeoutResult? {
        val inverse = calcChainageFromPoint(currentNorth, currentEast, ctx) ?: return null

        // The display chainage is converted back to continuous chainage inside calcDesignPoint.
        // Passing currentHeight makes that call also compute its own slope from the centre-line
        // elevation.
        val designPoint = calcDesignPoint(inverse.displayChainage, inverse.offset, ctx, currentHeight)

        // When a cross-section exists, the design height is the centre-line elevation plus the
        // section's elevation term at this offset. Otherwise it is the centre-line elevation
        // alone.
        val designElevation = if (designPoint?.crossSection != null) {
            val center = VerticalAlignmentEngine.calcElevation(inverse.continuousChainage, ctx.verticalElements)
            val offsetElev = CrossSectionEngine.calcElevationAtOffset(inverse.offset, designPoint.crossSection!!)
            center + offsetElev
        } else {
            VerticalAlignmentEngine.calcElevation(inverse.continuousChainage, ctx.verticalElements)
        }

        // Design − current: positive means fill (the surveyed point is below design), the same sign
        // as fillCut in calcDesignPoint.
        val fillCutHeight = designElevation - currentHeight

        // The slope is recomputed with the offset-adjusted fillCutHeight, so it can differ from
        // designPoint.slope, which used the centre-line elevation.
        val slopeResult = if (designPoint != null && designPoint.crossSection != null) {
            SlopeSectionEngine.calcSlope(
                fillCutHeight, kotlin.math.abs(inverse.offset),
                if (inverse.offset >= 0) "right" else "left",
                ctx.slopeTemplates, ctx.slopeTemplateElements
            )
        } else null

        return StakeoutResult(
            inverse = inverse,
            designElevation = designElevation,
            surveyedElevation = currentHeight,
            fillCutHeight = fillCutHeight,
            designPoint = designPoint,
            slopeResult = slopeResult,
            slopeToeOffset = slopeResult?.toeOffset ?: 0.0,
            crossSection = designPoint?.crossSection
        )
    }

    /**
     * Bundles the inverse match, the forward design point and the fill/cut comparison for one
     * surveyed position.
     */
    data class StakeoutResult(
        val inverse: InverseResult,
        val designElevation: Double,
        val surveyedElevation: Double,
        val fillCutHeight: Double,
        val designPoint: DesignPoint?,
        val slopeResult: SlopeSectionEngine.SlopeResult?,
        val slopeToeOffset: Double,
        val crossSection: CrossSectionEngine.CrossSectionResult?
    )

    /**
     * 步进 — 在连续里程上步进后换算回显示桩号（断链自动跳转）
     */
    fun stepDisplayChainage(currentDisplayChainage: Double, delta: Double, ctx: RoadContext): Double {
        val continuous = StationEquationProcessor.toContinuousChainage(currentDisplayChainage, ctx.stationEquations)
        /**
         * Stepping happens in continuous chainage, clamped at 0, before converting back. Crossing
         * a station equation therefore makes the displayed chainage jump rather than pass through
         * the gap.
         */
        val newContinuous = (continuous + delta).coerceAtLeast(0.0)
        return StationEquationProcessor.toDisplayChainage(newContinuous, ctx.stationEquations)
    }

    fun calcDesignPointSeries(
        startChainage: Double, endChainage: Double, step: Double,
        offset: Double, ctx: RoadContext
    ): List<DesignPoint> {
        val result = mutableListOf<DesignPoint>()
        var ch = startChainage
        // The 1e-6 tolerance keeps the end chainage despite floating-point build-up; for example,
        // 0 to 1 in steps of 0.1 still yields the point at 1. step must be positive for the loop
        // to end.
        while (ch <= endChainage + 1e-6) {
            // No surveyed elevation is passed, so every point has a null slope. Chainages where
            // calcDesignPoint returns null are dropped, which can leave gaps in the series.
            val pt = calcDesignPoint(ch, offset, ctx)
            if (pt != null) result.add(pt)
            ch += step
        }
        return result
    }

    /**
     * Plane distance between two north/east points.
     */
    private fun distance(n1: Double, e1: Double, n2: Double, e2: Double): Double {
        val dn = n1 - n2; val de = e1 - e2
        return sqrt(dn * dn + de * de)
    }

    /** 格式化桩号显示 */
    fun formatChainage(chainage: Double) = StationEquationProcessor.formatChainage(chainage)

    /** 解析桩号输入（支持纯数字和 K5+100 格式） */
    fun parseChainage(text: String): Double? {
        // Uppercasing accepts a lowercase "k". The "K" prefix is stripped only in the "+" form, so
        // "K5100" without a plus returns null.
        val t = text.trim().uppercase()
        if (t.isEmpty()) return null
        if (t.contains("+")) {
            val parts = t.removePrefix("K").split("+")
            if (parts.size == 2) {
                val km = parts[0].toDoubleOrNull() ?: return null
                val m = parts[1].toDoubleOrNull() ?: return null
                return km * 1000.0 + m
            }
        }
        // Plain numbers such as "5100.5" are read directly as metres.
        return t.toDoubleOrNull()
    }
}
