/*
 * Turns a road cross-section's slope design into stakeout values, working in two directions: from
 * a horizontal offset from the centreline to a design elevation, and from a surveyed elevation
 * back to the offset where that elevation lies on the slope. SlopeParams holds the geometry, and
 * its getters derive the edge and toe positions. Each public lookup first checks whether the slope
 * is stepped, meaning stepHeight is positive and smaller than slopeHeight. If so, it hands off to
 * a private stepped version. The stepped versions and multiStepToeOffset walk the same path from
 * the road edge down to the toe, so they must stay in step. The object holds no state;
 * calcSlopeStakeout runs both lookups and merges their results, and the remaining helpers convert
 * slope ratios and format fill or cut values.
 */
package com.fenritor.bluetooth.survey.road

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.tan

/**
 * 边坡放样计算引擎
 *
 * 核心功能：
 * 1. 根据偏移距（距中心线距离）计算该处的设计高程
 * 2. 根据当前测量高程反算应该放在什么偏距
 * 3. 自动计算填/挖方量
 * 4. 支持多级边坡平台
 *
 * 路基横断面约定：
 *   - 路面高程 = 当前桩号的路面设计高程
 *   - 路基宽度 halfWidth：中心到路缘石的距离
 *   - 边坡坡率 slopeRatio：1:n 中的 n 值
 *   - 边坡高度 slopeHeight：坡脚到坡顶的高度
 */
object SlopeCalculator {

    // ==================== 数据类 ====================

    /**
     * 边坡参数
     */
    data class SlopeParams(
        /** 坡率 1:slopeRatio（如 1.5 表示 1:1.5） */
        val slopeRatio: Double = 1.5,
        /** 路基半宽（中心线到边坡坡顶/路缘石距离） */
        val halfWidth: Double = 5.0,
        /** 当前桩号路面设计高程 (m) */
        val roadElevation: Double = 0.0,
        /** 边坡总高度 (m)，从坡脚到坡顶 */
        val slopeHeight: Double = 5.0,
        /** 台阶高度 (m)，0表示无台阶 */
        val stepHeight: Double = 0.0,
        /** 台阶宽度 (m) */
        val stepWidth: Double = 2.0,
        /** 是否左侧边坡 */
        val isLeftSide: Boolean = false
    ) {
        /** 路缘石偏距 */
        val edgeOffset: Double get() = halfWidth
        /** 坡脚偏距 = halfWidth + slopeRatio * slopeHeight */
        val toeOffset: Double get() = halfWidth + slopeRatio * slopeHeight
        /** 坡顶高程 = roadElevation */
        val topElevation: Double get() = roadElevation
        /** 坡脚高程 = roadElevation - slopeHeight */
        val toeElevation: Double get() = roadElevation - slopeHeight
    }

    /**
     * 边坡计算结果
     */
    data class SlopeResult(
        /** 偏移距 (m) */
        val offset: Double,
        /** 设计高程 (m) */
        val designElevation: Double,
        /** 实测高程 (m) */
        val surveyedElevation: Double,
        /** 高差 = designElevation - surveyedElevation (正=填方, 负=挖方) */
        val fillCut: Double,
        /** 位置类型 */
        val positionType: PositionType,
        /** 坡脚偏距 */
        val toeOffset: Double,
        /** 路缘石偏距 */
        val edgeOffset: Double,
        /** 距坡脚距离 (m)，负值=坡内，正值=坡外 */
        val distToToe: Double,
        /** 距路缘石距离 (m) */
        val distToEdge: Double,
        /** 台阶信息 */
        val stepInfo: String = ""
    )

    /**
     * 位置类型
     */
    enum class PositionType(val displayName: String) {
        /**
         * ABOVE_ROAD and BELOW_TOE come only from the elevation-driven lookups, and BEYOND_TOE
         * only from the offset-driven ones. In stepped slopes, ON_SLOPE covers both slope faces
         * and platforms, and stepInfo tells them apart.
         */
        ON_ROAD("路面范围内"),
        ON_SLOPE_TOP("坡顶（路缘）"),
        ON_SLOPE("边坡坡面"),
        ON_SLOPE_TOE("坡脚"),
        BEYOND_TOE("坡脚以外"),
        ABOVE_ROAD("路面以上（高填）"),
        BELOW_TOE("坡脚以下（深挖）")
    }

    // ==================== 核心计算 ====================

    /**
     * 根据偏移距计算该位置的设计高程
     *
     * @param offset 偏移距
     * @param params 边坡参数
     * @return 设计高程和相关信息
     */
    fun calcElevationByOffset(offset: Double, params: SlopeParams): SlopeResult {
        // n is the horizontal run per metre of drop, so on a slope face the elevation falls by 1/n
        // for each metre of offset.
        val n = params.slopeRatio    // 坡率
        val bw = params.halfWidth    // 半幅宽度（也是路缘石偏距）
        val roadElev = params.roadElevation
        val toeElev = params.toeElevation
        // This is the single-plane toe, which has no platforms; the stepped path computes its own
        // wider toe offset.
        val toeOffset = params.toeOffset

        // 多级边坡处理
        if (params.stepHeight > 0 && params.slopeHeight > params.stepHeight) {
            // The stepped geometry applies only when stepHeight is positive and strictly less than
            // slopeHeight. For example, with slopeHeight 5 and stepHeight 5, the single plane is
            // used.
            return calcMultiStepElevation(offset, params)
        }

        val designElev: Double
        val posType: PositionType

        // Worked example with the defaults (n 1.5, bw 5, road 0, height 5, toe at 12.5): offset 3
        // gives road elevation 0; offset 8 gives 0 − 3/1.5 = −2.0 on the slope; offset 13 gives −5
        // as BEYOND_TOE.
        when {
            // Any offset up to the edge falls in this branch, including zero and negative offsets.
            offset <= bw -> {
                // 路面范围内
                designElev = roadElev
                posType = PositionType.ON_ROAD
            }
            offset >= toeOffset -> {
                // 坡脚及以外
                designElev = toeElev
                // An offset within 1 mm past the toe still counts as ON_SLOPE_TOE rather than
                // BEYOND_TOE.
                posType = if (offset > toeOffset + 0.001)
                    PositionType.BEYOND_TOE else PositionType.ON_SLOPE_TOE
            }
            else -> {
                // 边坡坡面范围内，从路缘石向外高程按坡率线性下降
                designElev = roadElev - (offset - bw) / n
                posType = PositionType.ON_SLOPE
            }
        }

        // No measurement is involved here, so the surveyed elevation mirrors the design elevation
        // and fillCut is zero. distToToe is negative inside the toe.
        return SlopeResult(
            offset = offset,
            designElevation = designElev,
            surveyedElevation = designElev,
            fillCut = 0.0,
            positionType = posType,
            toeOffset = toeOffset,
            edgeOffset = bw,
            distToToe = offset - toeOffset,
            distToEdge = offset - bw
        )
    }

    /**
     * 根据当前测量高程反算应该放在什么偏距
     *
     * @param currentElevation 当前测量高程
     * @param params 边坡参数
     * @return 目标偏距、设计高程、高差
     */
    fun calcOffsetByElevation(currentElevation: Double, params: SlopeParams): SlopeResult {
        val h = params.slopeHeight
        val n = params.slopeRatio
        val bw = params.halfWidth
        val roadElev = params.roadElevation
        val toeElev = params.toeElevation

        // 多级边坡处理
        if (params.stepHeight > 0 && h > params.stepHeight) {
            return calcMultiStepOffset(currentElevation, params)
        }

        val designElev: Double
        val targetOffset: Double
        val posType: PositionType

        when {
            // At or above the road, the target is the road edge. ABOVE_ROAD is reported only when
            // the point is more than 1 mm higher, and fillCut then comes out negative, meaning
            // cut.
            currentElevation >= roadElev -> {
                // 高于路面 → 放在路缘石
                designElev = roadElev
                targetOffset = bw
                posType = if (currentElevation > roadElev + 0.001)
                    PositionType.ABOVE_ROAD else PositionType.ON_ROAD
            }
            // At or below the toe, the target is the toe offset bw + n·h, and fillCut is positive,
            // meaning fill. Within 1 mm of the toe the point is reported as ON_SLOPE_TOE.
            currentElevation <= toeElev -> {
                // 低于坡脚 → 放在坡脚
                designElev = toeElev
                targetOffset = bw + n * h
                posType = if (currentElevation < toeElev - 0.001)
                    PositionType.BELOW_TOE else PositionType.ON_SLOPE_TOE
            }
            else -> {
                // 在坡面上，按坡率由高程差反算偏距
                targetOffset = bw + n * (roadElev - currentElevation)
                // A point lying between road and toe is already on the design plane, so it only
                // needs moving horizontally and fillCut becomes 0.
                designElev = currentElevation  // 在坡面上，设计高程 = 当前高程
                posType = PositionType.ON_SLOPE
            }
        }

        // Positive means fill and negative means cut. For example, surveyed 1.2 against road 0
        // gives −1.2, which formatFillCut shows as cut 1.200 m.
        val fillCut = designElev - currentElevation
        return SlopeResult(
            offset = targetOffset,
            designElevation = designElev,
            surveyedElevation = currentElevation,
            fillCut = fillCut,
            positionType = posType,
            toeOffset = params.toeOffset,
            edgeOffset = params.edgeOffset,
            distToToe = targetOffset - params.toeOffset,
            distToEdge = targetOffset - params.edgeOffset
        )
    }

    /**
     * 综合放样：结合当前偏距和当前高程计算目标偏距与高差
     *
     * @param currentOffset 当前偏距
     * @param currentElevation 当前测量高程
     * @param params 边坡参数
     * @return SlopeResult 包含目标偏距、高差及距坡脚/路缘石的距离
     */
    fun calcSlopeStakeout(
        currentOffset: Double,
        currentElevation: Double,
        params: SlopeParams
    ): SlopeResult {
        // 从当前偏距查设计高程
        val withDesign = calcElevationByOffset(currentOffset, params)
        // 从当前高程查目标偏距
        val withElev = calcOffsetByElevation(currentElevation, params)
        // 综合结果
        return SlopeResult(
            offset = withElev.offset,
            designElevation = withDesign.designElevation,
            surveyedElevation = currentElevation,
            fillCut = withDesign.designElevation - currentElevation,
            positionType = withElev.positionType,
            toeOffset = withElev.toeOffset,
            edgeOffset = params.edgeOffset,
            distToToe = currentOffset - withElev.toeOffset,
            distToEdge = currentOffset - params.edgeOffset
        )
    }

    // ==================== 多级边坡 ====================

    /**
     * 多级边坡：根据偏移距反算高程
     */
    private fun calcMultiStepElevation(offset: Double, params: SlopeParams): SlopeResult {
        val n = params.slopeRatio
        val bw = params.halfWidth
        val roadElev = params.roadElevation
        val toeElev = params.toeElevation
        // This toe offset includes every platform width, so it exceeds params.toeOffset whenever
        // platforms exist.
        val toeOffset = multiStepToeOffset(params)
        val stepH = params.stepHeight
        val stepW = params.stepWidth

        // On the road, distToEdge is reported as 0.0, not as offset − bw.
        if (offset <= bw) {
            return SlopeResult(
                offset = offset,
                designElevation = roadElev,
                surveyedElevation = roadElev,
                fillCut = 0.0,
                positionType = PositionType.ON_ROAD,
                toeOffset = toeOffset,
                edgeOffset = bw,
                distToToe = offset - toeOffset,
                distToEdge = 0.0,
                stepInfo = "路面范围"
            )
        }

        if (offset >= toeOffset) {
            return SlopeResult(
                offset = offset,
                designElevation = toeElev,
                surveyedElevation = toeElev,
                fillCut = 0.0,
                positionType = if (offset > toeOffset + 0.001)
                    PositionType.BEYOND_TOE else PositionType.ON_SLOPE_TOE,
                toeOffset = toeOffset,
                edgeOffset = bw,
                distToToe = offset - toeOffset,
                distToEdge = offset - bw,
                stepInfo = "坡脚以外"
            )
        }

        // 分级计算：找到 offset 在哪一段级
        var currentElev = roadElev
        // currentElev and currentHorizDist mark the top of the level being examined; the walk
        // starts at the road edge.
        var currentHorizDist = bw
        var level = 1

        // The 1e-6 margin stops rounding error from producing an extra level of zero height.
        while (currentElev > toeElev + 0.000001) {
            // The last level is clamped at the toe, so it can be shorter than a full step. With
            // slopeHeight 5 and stepHeight 2, the drops are 2, 2 and 1.
            val nextElev = (currentElev - stepH).coerceAtLeast(toeElev)
            val slopeDist = n * (currentElev - nextElev)  // 水平投影
            val slopeEnd = currentHorizDist + slopeDist

            // Both ends are inclusive, so an offset exactly at a face's lower end is reported on
            // the face rather than on the platform.
            if (offset in currentHorizDist..slopeEnd) {
                // 在边坡坡面上
                val designElev = currentElev - (offset - currentHorizDist) / n
                return SlopeResult(
                    offset = offset,
                    designElevation = designElev,
                    surveyedElevation = designElev,
                    fillCut = 0.0,
                    positionType = PositionType.ON_SLOPE,
                    toeOffset = toeOffset,
                    edgeOffset = bw,
                    distToToe = offset - toeOffset,
                    distToEdge = offset - bw,
                    stepInfo = "第${level}级边坡坡面"
                )
            }

            // Trace with the defaults plus stepHeight 2 and stepWidth 2: face 1 runs from 5 to 8
            // (elevation 0 to −2), platform 1 from 8 to 10 at −2, face 2 from 10 to 13, platform 2
            // from 13 to 15 at −4, and face 3 from 15 to 16.5. So offset 11 gives −2 − 1/1.5 ≈
            // −2.667, and offset 9 gives platform 1 at −2.
            currentHorizDist = slopeEnd
            currentElev = nextElev
            // level is advanced before the platform check, so level − 1 labels the platform below
            // the face just passed.
            level++

            if (currentElev > toeElev + 0.000001) {
                // 平台段
                val platformEnd = currentHorizDist + stepW
                // A platform is inserted only between levels; none follows the level that reaches
                // the toe, which matches multiStepToeOffset.
                if (offset in currentHorizDist..platformEnd) {
                    return SlopeResult(
                        offset = offset,
                        designElevation = currentElev,
                        surveyedElevation = currentElev,
                        fillCut = 0.0,
                        positionType = PositionType.ON_SLOPE,
                        toeOffset = toeOffset,
                        edgeOffset = bw,
                        distToToe = offset - toeOffset,
                        distToEdge = offset - bw,
                        stepInfo = "第${level - 1}级平台"
                    )
                }
                // The walk continues from the platform's outer edge at the same elevation.
                currentHorizDist = platformEnd
            }
        }

        // 到了坡脚
        return SlopeResult(
            offset = offset,
            designElevation = toeElev,
            surveyedElevation = toeElev,
            fillCut = 0.0,
            positionType = PositionType.ON_SLOPE_TOE,
            toeOffset = toeOffset,
            edgeOffset = bw,
            stepInfo = "坡脚",
            distToToe = offset - toeOffset,
            distToEdge = offset - bw
        )
    }

    /**
     * 多级边坡：根据当前高程反算偏距
     */
    private fun calcMultiStepOffset(currentElevation: Double, params: SlopeParams): SlopeResult {
        val n = params.slopeRatio
        val bw = params.halfWidth
        val roadElev = params.roadElevation
        val toeElev = params.toeElevation
        val toeOffset = multiStepToeOffset(params)
        val stepH = params.stepHeight
        val stepW = params.stepWidth

        // Unlike the single-plane version, equality with the road also yields ABOVE_ROAD, since
        // there is no 1 mm band here.
        if (currentElevation >= roadElev) {
            return SlopeResult(
                offset = bw,
                designElevation = roadElev,
                surveyedElevation = currentElevation,
                fillCut = roadElev - currentElevation,
                positionType = PositionType.ABOVE_ROAD,
                toeOffset = toeOffset,
                edgeOffset = bw,
                distToToe = bw - toeOffset,
                distToEdge = 0.0,
                stepInfo = "地面高于路面"
            )
        }

        // Equality with the toe elevation is also reported as BELOW_TOE, with the target at the
        // stepped toe.
        if (currentElevation <= toeElev) {
            return SlopeResult(
                offset = toeOffset,
                designElevation = toeElev,
                surveyedElevation = currentElevation,
                fillCut = toeElev - currentElevation,
                positionType = PositionType.BELOW_TOE,
                toeOffset = toeOffset,
                edgeOffset = bw,
                distToToe = 0.0,
                distToEdge = toeOffset - bw,
                stepInfo = "地面低于坡脚"
            )
        }

        // 分级反算
        var currentElev = roadElev
        // This walk must match calcMultiStepElevation and multiStepToeOffset so that offsets agree
        // in both directions.
        var currentHorizDist = bw
        var level = 1

        while (currentElev > toeElev + 0.000001) {
            val nextElev = (currentElev - stepH).coerceAtLeast(toeElev)
            val slopeDist = n * (currentElev - nextElev)

            // 检查当前高程是否在这一级边坡坡面上
            if (currentElevation in nextElev..currentElev) {
                // Example with stepHeight 2 and the defaults, surveyed −3: face 1 covers −2 to 0,
                // so it misses; the horizontal position moves to 8, then past the platform to 10;
                // face 2 covers −4 to −2, so the target is 10 + 1·1.5 = 11.5.
                val targetOffset = currentHorizDist + (currentElev - currentElevation) * n
                return SlopeResult(
                    offset = targetOffset,
                    designElevation = currentElevation,
                    surveyedElevation = currentElevation,
                    fillCut = 0.0,
                    positionType = PositionType.ON_SLOPE,
                    toeOffset = toeOffset,
                    edgeOffset = bw,
                    distToToe = targetOffset - toeOffset,
                    distToEdge = targetOffset - bw,
                    stepInfo = "第${level}级边坡坡面"
                )
            }

            // The horizontal position advances by this face's run before the platform test.
            currentHorizDist += slopeDist
            currentElev = nextElev
            level++

            if (currentElev > toeElev + 0.000001) {
                // 检查是否在平台上
                if (currentElevation <= currentElev + 0.001 && currentElevation >= currentElev - 0.001) {
                    // The face check includes its lower end and runs first, so this branch only
                    // catches elevations up to 1 mm below the platform. It returns the platform's
                    // inner edge with fillCut 0.
                    return SlopeResult(
                        offset = currentHorizDist,
                        designElevation = currentElev,
                        surveyedElevation = currentElevation,
                        fillCut = 0.0,
                        positionType = PositionType.ON_SLOPE,
                        toeOffset = toeOffset,
                        edgeOffset = bw,
                        distToToe = currentHorizDist - toeOffset,
                        distToEdge = currentHorizDist - bw,
                        stepInfo = "第${level - 1}级平台"
                    )
                }
                // The platform width is skipped so the next face starts at its outer edge.
                currentHorizDist += stepW
            }
        }

        // The walk ends at the toe elevation; the point is placed at the stepped toe, and any
        // difference from the toe elevation is reported as fill.
        return SlopeResult(
            offset = toeOffset,
            designElevation = toeElev,
            surveyedElevation = currentElevation,
            fillCut = toeElev - currentElevation,
            positionType = PositionType.ON_SLOPE_TOE,
            toeOffset = toeOffset,
            edgeOffset = bw,
            stepInfo = "坡脚",
            distToToe = 0.0,
            distToEdge = toeOffset - bw
        )
    }

    /**
     * 多级边坡坡脚偏距（含平台宽度）
     */
    private fun multiStepToeOffset(params: SlopeParams): Double {
        // This repeats the level walk to find the toe offset. With the defaults plus stepHeight 2
        // and stepWidth 2, it gives 5 + 3 + 2 + 3 + 2 + 1.5 = 16.5.
        var elev = params.roadElevation
        var dist = params.halfWidth
        while (elev > params.toeElevation + 0.000001) {
            val next = (elev - params.stepHeight).coerceAtLeast(params.toeElevation)
            dist += params.slopeRatio * (elev - next)
            elev = next
            // No platform width is added after the level that reaches the toe.
            if (elev > params.toeElevation + 0.000001) dist += params.stepWidth
        }
        return dist
    }

    // ==================== 辅助方法 ====================

    /**
     * 根据坡率计算坡度角（度）
     * @param slopeRatio  坡率 1:n
     * @return 坡度角（度）
     */
    fun slopeRatioToAngle(slopeRatio: Double): Double {
        // The angle is atan(1/n), so n 1.5 gives about 33.69°. A non-positive ratio returns 0.
        if (slopeRatio <= 0) return 0.0
        return Math.toDegrees(atan(1.0 / slopeRatio))
    }

    /**
     * 根据坡度角计算坡率
     * @param angleDeg 坡度角（度）
     * @return 坡率 1:n
     */
    fun slopeAngleToRatio(angleDeg: Double): Double {
        // A non-positive angle returns Double.MAX_VALUE, meaning an infinitely flat slope; 45°
        // gives 1.0.
        if (angleDeg <= 0) return Double.MAX_VALUE
        return 1.0 / tan(Math.toRadians(angleDeg))
    }

    /**
     * 坡度百分比
     */
    fun slopeRatioToPercent(slopeRatio: Double): Double {
        // Grade is rise over run × 100, so n 1.5 gives about 66.67%. A non-positive ratio returns
        // 0.
        if (slopeRatio <= 0) return 0.0
        return 100.0 / slopeRatio
    }

    /**
     * 格式化高差显示
     * 正值表示填方（需要填土），负值表示挖方（需要挖土）
     */
    fun formatFillCut(fillCut: Double): String {
        val absVal = abs(fillCut)
        return when {
            // Values within 1 mm show as level. For example, 0.0004 shows as level, and −0.25
            // shows as cut 0.250 m.
            absVal < 0.001 -> "平"
            fillCut > 0 -> "填 %.3f m".format(absVal)
            else -> "挖 %.3f m".format(absVal)
        }
    }
}
