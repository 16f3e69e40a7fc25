/*
 * Builds a roadside slope profile outward from the road edge. The fill or cut height picks a
 * template, and that template's elements for the given side are taken in sequence order. Each
 * element adds one sloped level, plus an optional bench, until the height is used up. The outer
 * end of the last level becomes the toe offset.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.SlopeTemplateElementEntity
import com.fenritor.bluetooth.survey.model.road.SlopeTemplateEntity
import kotlin.math.min

object SlopeSectionEngine {

    data class SlopeLevel(
        val startOffset: Double,
        val endOffset: Double,
        val startHeight: Double,
        val endHeight: Double,
        val slopeRatio: Double,
        val stepWidth: Double
    )

    data class SlopeResult(
        val toeOffset: Double,
        val isFill: Boolean,
        val levels: List<SlopeLevel>,
        val templateId: Long,
        val templateName: String
    )

    fun calcSlope(
        fillCutHeight: Double,
        halfWidth: Double,
        side: String,
        templates: List<SlopeTemplateEntity>,
        elements: Map<Long, List<SlopeTemplateElementEntity>>
    ): SlopeResult? {
        val isFill = fillCutHeight >= 0.0
        val absHeight = kotlin.math.abs(fillCutHeight)
        val category = if (isFill) "fill" else "cut"
        /**
         * Only the first template of the matching category is used. If there is no such template,
         * or it has no element list, the result is null.
         */
        val template = templates.find { it.category == category } ?: return null
        val elems = elements[template.id] ?: return null
        val filtered = elems.filter { it.side == side || it.side == "both" }
            .sortedBy { it.seq }
        /**
         * A zero height, or no elements for this side, gives a toe at the road edge and no levels.
         */
        if (filtered.isEmpty() || absHeight < 1e-6) {
            return SlopeResult(halfWidth, isFill, emptyList(), template.id, template.name)
        }
        val levels = mutableListOf<SlopeLevel>()
        var currentOffset = halfWidth
        var currentHeight = 0.0
        var remainingHeight = absHeight
        for (e in filtered.withIndex()) {
            if (remainingHeight < 1e-6) break
            val i = e.index
            val elem = e.value
            // A step height of zero or less takes all the remaining height in one level. Example:
            // height 5, half-width 10, elements (step 2, ratio 1.5, bench 1) then (step 0, ratio
            // 2) give levels 10 to 13 and 14 to 20, with toe 20.
            val segHeight = if (elem.stepHeight > 0.0) {
                min(elem.stepHeight, remainingHeight)
            } else remainingHeight
            val nextOffset = currentOffset + elem.slopeRatio * segHeight
            val nextHeight = currentHeight + segHeight
            levels.add(SlopeLevel(currentOffset, nextOffset, currentHeight, nextHeight,
                elem.slopeRatio, if (i < filtered.size - 1) elem.stepWidth else 0.0))
            currentOffset = nextOffset
            currentHeight = nextHeight
            remainingHeight -= segHeight
            // Benches go only between levels. If the elements run out first, the unbuilt height is
            // dropped.
            if (remainingHeight > 1e-6 && elem.stepWidth > 0.0) {
                currentOffset += elem.stepWidth
            }
        }
        return SlopeResult(currentOffset, isFill, levels, template.id, template.name)
    }
}
