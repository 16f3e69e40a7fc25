/*
 * Builds a cross-section at one chainage relative to the centreline, then reads an elevation back
 * from it at any offset. calcCrossSection picks a template, gets the cross slope from the
 * super-elevation tables and the widening from the widening tables, then hands each side's
 * elements to calcElementPoints. That produces cumulative offset and elevation points.
 * calcElevationAtOffset takes such a result and interpolates between its points, so it must be
 * given the output of calcCrossSection.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.CrossSectionElementEntity
import com.fenritor.bluetooth.survey.model.road.StandardCrossSectionEntity
import com.fenritor.bluetooth.survey.model.road.SuperElevationEntity
import com.fenritor.bluetooth.survey.model.road.WideningEntity

/**
 * 横断计算引擎
 *
 * 逻辑：
 * 1. 根据桩号确定适用的标准横断面
 * 2. 根据超高缓和曲线表插值得当前横坡
 * 3. 从中线逐元素累计偏距和高程
 * 4. 左右分别从0开始累计
 * 5. 给定偏距反算目标高程
 */
object CrossSectionEngine {
    /**
     * 横断计算结果
     */
    data class CrossSectionResult(
        val chainage: Double,
        val centerElevation: Double,
        val leftElements: List<ElementPoint>,   // 从中线向左展开的元素点
        val rightElements: List<ElementPoint>,  // 从中线向右展开的元素点
        val crossSlope: Double,                  // 当前横坡 %
        val widening: Double                     // 当前加宽量
    )

    /**
     * 元素点（偏距+高程偏差）
     */
    data class ElementPoint(
        val offset: Double,         // 从中线的偏距（左侧负，右侧正）
        val elevationDelta: Double, // 从中线的高程偏差（考虑横坡）
        val elementType: String,
        val width: Double
    )

    /**
     * 计算指定桩号的横断面
     *
     * @param chainage 桩号
     * @param templates 横断面模板列表
     * @param elements 各模板的元素列表 (templateId -> elements)
     * @param superElevations 超高缓和曲线表
     * @param widenings 加宽表
     * @return 横断计算结果
     */
    fun calcCrossSection(
        chainage: Double,
        templates: List<StandardCrossSectionEntity>,
        elements: Map<Long, List<CrossSectionElementEntity>>,
        superElevations: List<SuperElevationEntity>,
        widenings: List<WideningEntity>
    ): CrossSectionResult? {
        // 1. 找适用模板
        val template = templates.firstOrNull { chainage in it.applyStartChainage..it.applyEndChainage }
            ?: templates.firstOrNull()
            ?: return null

        // 2. 获取元素
        val templateElements = elements[template.id] ?: emptyList()
        /**
         * Elements are split by the exact side strings "left" and "right" and ordered by seq, so
         * their order runs outward from the centreline; elements with any other side value are
         * dropped.
         */
        val leftEls = templateElements.filter { it.side == "left" }.sortedBy { it.seq }
        val rightEls = templateElements.filter { it.side == "right" }.sortedBy { it.seq }

        // 3. 插值横坡
        val crossSlope = interpolateSuperElevation(chainage, superElevations)

        // 4. 插值加宽
        val widening = interpolateWidening(chainage, widenings)

        // 5. 计算左右侧元素点（elevation_delta = 累计宽度 * (slope/100)）
        // Each side widens only by the tables written for that side.
        val leftPoints = calcElementPoints(leftEls, crossSlope, interpolateWidening(chainage, widenings.filter { it.side == "left" }), isLeft = true)
        val rightPoints = calcElementPoints(rightEls, crossSlope, interpolateWidening(chainage, widenings.filter { it.side == "right" }), isLeft = false)

        return CrossSectionResult(
            chainage = chainage,
            centerElevation = 0.0,  // 相对高程
            leftElements = leftPoints,
            rightElements = rightPoints,
            crossSlope = crossSlope,
            widening = widening
        )
    }

    /**
     * Walks one side outward, adding widths and slope-based rises, so each point holds the outer
     * edge of its element. Example: lane 3.5 m with slope 0, then shoulder 1.0 m at -4%,
     * crossSlope -2, widening 0.5. The lane becomes 4.0 wide, giving delta 4.0 × -0.02 = -0.08.
     * The shoulder reaches 5.0, giving -0.08 + 1.0 × -0.04 = -0.12.
     */
    private fun calcElementPoints(
        elements: List<CrossSectionElementEntity>,
        crossSlope: Double,
        widening: Double,
        isLeft: Boolean
    ): List<ElementPoint> {
        val points = mutableListOf<ElementPoint>()
        var cumWidth = 0.0
        var cumDelta = 0.0

        for (el in elements) {
            // 仅行车道元素应用加宽
            val effectiveWidth = if (el.elementType == "lane" && widening > 0) {
                // Widening is added to every "lane" element on that side, not shared among them,
                // and only when it is positive.
                el.width + widening
            } else {
                el.width
            }
            cumWidth += effectiveWidth

            // 该位置横坡（元素坡度 或 模板超高横坡，只取其一）
            val slope = if (el.slopePercent != 0.0) el.slopePercent else crossSlope

            // 从中线开始，每段元素按自己的坡累计高程（elevation_delta += width * (slope/100)）
            cumDelta += effectiveWidth * (slope / 100.0)
            // The element's own elevationDelta is added to this point only, while cumDelta carries
            // on to the next elements without it.
            points.add(ElementPoint(
                offset = if (isLeft) -cumWidth else cumWidth,
                elevationDelta = el.elevationDelta + cumDelta,
                elementType = el.elementType,
                width = effectiveWidth
            ))
        }
        return points
    }

    /**
     * 根据超高缓和曲线表插值当前横坡
     */
    private fun interpolateSuperElevation(
        chainage: Double,
        tables: List<SuperElevationEntity>
    ): Double {
        // With no tables at all, the slope falls back to -2%.
        if (tables.isEmpty()) return -2.0  // 默认-2%

        for (table in tables) {
            // The first table whose inclusive range holds the chainage wins. Example: 0..100 going
            // from -2 to 4, at chainage 25 the ratio is 0.25, giving -2 + 6 × 0.25 = -0.5.
            if (chainage in table.startChainage..table.endChainage) {
                val range = table.endChainage - table.startChainage
                // Only a table whose start equals its end can get here, because a reversed range
                // never matches.
                if (range <= 0) return table.startCrossSlope
                val ratio = (chainage - table.startChainage) / range
                return table.startCrossSlope + (table.endCrossSlope - table.startCrossSlope) * ratio
            }
        }
        // 不在任何缓和曲线区间，用最后一条的终点横坡
        return tables.lastOrNull()?.let {
            // The last table in list order is used, not the one with the highest chainage.
            // Chainages before it or in gaps fall back to -2%.
            if (chainage > it.endChainage) it.endCrossSlope else -2.0
        } ?: -2.0
    }

    /**
     * 根据加宽表插值当前加宽量
     */
    private fun interpolateWidening(
        chainage: Double,
        widenings: List<WideningEntity>
    ): Double {
        for (w in widenings) {
            // Same first-match inclusive linear interpolation as the super-elevation lookup, but
            // the default outside every range is 0.
            if (chainage in w.startChainage..w.endChainage) {
                val range = w.endChainage - w.startChainage
                if (range <= 0) return w.startWidth
                val ratio = (chainage - w.startChainage) / range
                return w.startWidth + (w.endWidth - w.startWidth) * ratio
            }
        }
        return 0.0
    }

    /**
     * 给定偏距，反算该点高程
     *
     * 策略：沿元素累计偏距插值，找到偏距所在的段，插值该段距中线的高程
     *
     * @param offset 偏距（左侧负，右侧正）
     * @param result 横断计算结果
     * @return 目标点高程（相对高程，需加上桩号中线高程得到绝对高程）
     */
    fun calcElevationAtOffset(
        offset: Double,
        result: CrossSectionResult
    ): Double {
        // An offset of exactly 0 reads from the right side.
        val points = if (offset >= 0) result.rightElements else result.leftElements
        if (points.isEmpty()) {
            // 没有元素，用横坡算
            return result.crossSlope * kotlin.math.abs(offset) / 100.0
        }

        // 沿元素累计插值
        for (i in points.indices) {
            val pt = points[i]
            // The first segment starts at the centreline, at offset 0 and delta 0.
            val prevOffset = if (i == 0) 0.0 else points[i - 1].offset
            val prevEle = if (i == 0) 0.0 else points[i - 1].elevationDelta

            // offset包含在[prevOffset, pt.offset]区间内（左侧区间方向相反）
            val inRange = if (offset >= 0) {
                // Bounds are inclusive, so an offset on a shared boundary resolves to the earlier
                // segment.
                offset in prevOffset..pt.offset
            } else {
                offset in pt.offset..prevOffset
            }

            if (inRange) {
                // 在该段内线性插值
                val segLen = kotlin.math.abs(pt.offset - prevOffset)
                if (segLen < 1e-6) return pt.elevationDelta
                // Example: points (4.0, -0.08) and (5.0, -0.12) at offset 4.5 give ratio 0.5,
                // which yields -0.10.
                val ratio = kotlin.math.abs(offset - prevOffset) / segLen
                return prevEle + (pt.elevationDelta - prevEle) * ratio
            }
        }

        // 偏距超出模板范围，用最后一个元素的坡度外延
        val lastEl = points.last()
        return if (points.size >= 2) {
            val prevEl = points[points.size - 2]
            val segLen = lastEl.offset - prevEl.offset
            if (kotlin.math.abs(segLen) > 1e-6) {
                // The signed slope keeps left-side extrapolation consistent. Example: using the
                // points above at offset 6.0, the slope is -0.04 per m, giving -0.12 + 1.0 × -0.04
                // = -0.16.
                val slope = (lastEl.elevationDelta - prevEl.elevationDelta) / segLen
                lastEl.elevationDelta + (offset - lastEl.offset) * slope
            } else {
                lastEl.elevationDelta + kotlin.math.abs(offset - lastEl.offset) * (result.crossSlope / 100.0)
            }
        } else {
            // A single point gives no segment slope, so the distance beyond it uses the section's
            // cross slope.
            lastEl.elevationDelta + kotlin.math.abs(offset - lastEl.offset) * (result.crossSlope / 100.0)
        }
    }
}
