package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.HorizontalElementEntity
import com.fenritor.bluetooth.survey.model.road.IntersectionPointEntity
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 交点法 → 元素法 转换与计算引擎
 *
 * 核心公式（缓和曲线 + 圆曲线 + 缓和曲线）：
 * 输入：JD半径R、入缓长、出缓长、交点角α
 * 输出：入切线长Ta、出切线长Tb、曲线全长Lh
 *
 * 螺旋角：β0 = ls / (2R) （弧度）
 * 切线增值：p = ls² / (24R) （简单近似）
 * 切线偏值：q = ls/2 - ls³ / (240 R²)
 * 切线长：T = (R + p) * tan(α/2) + q
 * 圆曲线长：Lc = (α - β0_in - β0_out) * R
 * 曲线全长：Lh = ls_in + Lc + ls_out
 */
object IntersectionMethodConverter {

    /**
     * 计算各交点曲线参数
     * @param intersections 按桩号排序的交点列表
     * @param startNorth 起始点北坐标
     * @param startEast 起始点东坐标
     * @param startAzimuth 起始方位角
     * @return 每个交点的计算参数
     */
    fun calcIntersectionParams(
        intersections: List<IntersectionPointEntity>,
        startNorth: Double,
        startEast: Double,
        startAzimuth: Double
    ): List<CurveParams> {
        if (intersections.isEmpty()) return emptyList()
        
        val result = mutableListOf<CurveParams>()
        
        // JD[i] 处的交点角由进入 JD[i] 的边与离开 JD[i] 的边的方位角决定
        
        // 先将起点作为第0个"交点"处理
        val points = mutableListOf<DoubleArray>() // [north, east]
        points.add(doubleArrayOf(startNorth, startEast))
        intersections.forEach { ip ->
            points.add(doubleArrayOf(ip.north, ip.east))
        }
        
        // 计算各边方位角
        val edgeAzimuths = mutableListOf<Double>()
        edgeAzimuths.add(startAzimuth)
        for (i in 1 until points.size) {
            val dn = points[i][0] - points[i-1][0]
            val de = points[i][1] - points[i-1][1]
            // The result is in degrees, in (−180, 180], measured from north toward east.
            val az = Math.toDegrees(atan2(de, dn))
            edgeAzimuths.add(az)
        }
        
        intersections.forEachIndexed { index, ip ->
            val radius = abs(ip.radius)
            val lsIn = ip.spiralLengthIn
            val lsOut = ip.spiralLengthOut
            
            // 交点角 α = 前一条边方位角与后一条边方位角之差
            val inAzimuth = edgeAzimuths[index + 1]
            // Entry 0 is startAzimuth, and entry k is the leg from points[k-1] to points[k]; JD i is
            // points[i+1]. No leg leaves the last JD, so it gets α = 0 and no curve.
            val outAzimuth = edgeAzimuths.getOrElse(index + 2) { inAzimuth }
            val alpha = HorizontalAlignmentEngine.angleDiff(inAzimuth, outAzimuth)
            
            if (radius < 1e-6 || abs(alpha) < 1e-6) {
                // A zero radius and zero tangents mark this JD as having no curve.
                // convertToElements skips it using the same 1e-6 test.
                result.add(CurveParams(alpha, 0.0, lsIn, lsOut, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0))
                return@forEachIndexed
            }
            
            // The trig uses only the size of alpha. Its sign survives only as the sign of
            // signedRadius, which convertToElements reads as right (positive) or left.
            val alphaRad = Math.toRadians(abs(alpha))
            val isRightHand = alpha > 0
            
            // 螺旋角（弧度）
            val beta0In = if (lsIn > 0) lsIn / (2 * radius) else 0.0
            val beta0Out = if (lsOut > 0) lsOut / (2 * radius) else 0.0
            
            // 切线增值 p = ls² / (24R)
            val pIn = if (lsIn > 0) lsIn * lsIn / (24 * radius) else 0.0
            val pOut = if (lsOut > 0) lsOut * lsOut / (24 * radius) else 0.0
            
            // 切线偏值 q = ls/2 - ls³/(240R²)
            val qIn = if (lsIn > 0) lsIn / 2 - (lsIn * lsIn * lsIn) / (240 * radius * radius) else 0.0
            val qOut = if (lsOut > 0) lsOut / 2 - (lsOut * lsOut * lsOut) / (240 * radius * radius) else 0.0
            
            // 入切线长 Ta = (R + pIn) * tan(α/2) + qIn - (pIn - pOut) / sin(α)
            val ta = (radius + pIn) * tan(alphaRad / 2) + qIn - (pIn - pOut) / sin(alphaRad)
            // 出切线长 Tb = (R + pOut) * tan(α/2) + qOut + (pIn - pOut) / sin(α)
            val tb = (radius + pOut) * tan(alphaRad / 2) + qOut + (pIn - pOut) / sin(alphaRad)
            
            // 圆曲线长度
            val lc = (alphaRad - beta0In - beta0Out) * radius
            
            // 曲线全长
            val lh = lsIn + lc + lsOut
            
            // 半径符号
            val signedRadius = if (isRightHand) radius else -radius
            
            result.add(CurveParams(
                intersectionAngle = alpha,
                radius = signedRadius,
                spiralLengthIn = lsIn,
                spiralLengthOut = lsOut,
                tangentIn = ta,
                tangentOut = tb,
                circleLength = lc,
                pIn = pIn,
                pOut = pOut,
                qIn = qIn,
                qOut = qOut,
                beta0In = beta0In,
                beta0Out = beta0Out,
                totalCurveLength = lh
            ))
        }
        
        return result
    }

    /**
     * 从交点列表生成标准元素列表（复用引擎）
     * @param intersections 交点列表
     * @param startChainage 起始桩号
     * @param startNorth 起始北坐标
     * @param startEast 起始东坐标
     * @param startAzimuth 起始方位角
     */
    fun convertToElements(
        intersections: List<IntersectionPointEntity>,
        startChainage: Double,
        startNorth: Double,
        startEast: Double,
        startAzimuth: Double
    ): List<HorizontalElementEntity> {
        if (intersections.isEmpty()) return emptyList()
        
        // params is index-aligned with intersections.
        val params = calcIntersectionParams(intersections, startNorth, startEast, startAzimuth)
        val elements = mutableListOf<HorizontalElementEntity>()
        
        // 预计算各 JD 累计桩号
        val jdChainages = mutableListOf<Double>()
        var cumChainage = startChainage
        var prevNorth = startNorth
        var prevEast = startEast
        // JD chainages run along the built road: each curve is shorter than its two tangents by
        // Ta + Tb − Lh, which comes off the chainage of every later JD.
        intersections.forEachIndexed { i, ip ->
            val dx = ip.north - prevNorth
            val dy = ip.east - prevEast
            val dist = sqrt(dx * dx + dy * dy)
            cumChainage += dist
            jdChainages.add(cumChainage)
            cumChainage -= params[i].tangentIn + params[i].tangentOut - params[i].totalCurveLength
            prevNorth = ip.north
            prevEast = ip.east
        }
        
        // 逐交点构建元素
        var curN = startNorth
        var curE = startEast
        var curAz = startAzimuth
        var curCh = startChainage
        // seq advances only when an element is added, so sequence numbers run without gaps from 1.
        var seq = 1
        
        intersections.forEachIndexed { index, _ ->
            val p = params[index]
            val jdCh = jdChainages[index]
            val radius = abs(p.radius)
            
            // This is the same test as in calcIntersectionParams. A skipped JD emits nothing and
            // leaves curAz unchanged, so the next straight runs through it.
            if (radius < 1e-6 || abs(p.intersectionAngle) < 1e-6) return@forEachIndexed
            
            // ZH 点桩号 = JD 桩号 - 入切线长 Ta
            val zhChainage = jdCh - p.tangentIn
            
            // 生成前一直线段（从当前位置到 ZH）
            if (zhChainage > curCh + 1e-6) {
                val straightLen = zhChainage - curCh
                elements.add(HorizontalElementEntity(
                    seq = seq++,
                    elementType = "straight",
                    startChainage = curCh,
                    length = straightLen,
                    startNorth = curN,
                    startEast = curE,
                    startAzimuth = curAz,
                    endChainage = zhChainage
                ))
                // 推进当前点到 ZH 位置
                val rad = Math.toRadians(curAz)
                // North uses cos and east uses sin, matching atan2(de, dn) for azimuths measured
                // from north.
                curN += straightLen * cos(rad)
                curE += straightLen * sin(rad)
                curCh = zhChainage
            }
            
            // 入缓和曲线 ZH→HY
            if (p.spiralLengthIn > 0) {
                val elemType = if (p.radius > 0) "spiral_right" else "spiral_left"
                // spiralParamA = sqrt(R·ls); for example, sqrt(500 × 100) ≈ 223.6.
                elements.add(HorizontalElementEntity(
                    seq = seq++,
                    elementType = elemType,
                    startChainage = curCh,
                    length = p.spiralLengthIn,
                    startNorth = curN,
                    startEast = curE,
                    startAzimuth = curAz,
                    radius = p.radius,
                    spiralLength = p.spiralLengthIn,
                    spiralParamA = sqrt(abs(p.radius) * p.spiralLengthIn),
                    endChainage = curCh + p.spiralLengthIn
                ))
                // The element must be added before this lookup. Its end pose from the engine
                // becomes the start of the next element, so the elements chain without gaps.
                val lastEl = elements.last()
                val endPt = HorizontalAlignmentEngine.calcPointInElement(lastEl, p.spiralLengthIn)
                curN = endPt.north
                curE = endPt.east
                curAz = endPt.azimuth
                curCh += p.spiralLengthIn
            }
            
            // 圆曲线 HY→YH
            if (p.circleLength > 0) {
                val elemType = if (p.radius > 0) "circle_right" else "circle_left"
                elements.add(HorizontalElementEntity(
                    seq = seq++,
                    elementType = elemType,
                    startChainage = curCh,
                    length = p.circleLength,
                    startNorth = curN,
                    startEast = curE,
                    startAzimuth = curAz,
                    radius = p.radius,
                    endChainage = curCh + p.circleLength
                ))
                val lastEl = elements.last()
                val endPt = HorizontalAlignmentEngine.calcPointInElement(lastEl, p.circleLength)
                curN = endPt.north
                curE = endPt.east
                curAz = endPt.azimuth
                curCh += p.circleLength
            }
            
            // 出缓和曲线 YH→HZ
            if (p.spiralLengthOut > 0) {
                val elemType = if (p.radius > 0) "spiral_right" else "spiral_left"
                elements.add(HorizontalElementEntity(
                    seq = seq++,
                    elementType = elemType,
                    startChainage = curCh,
                    length = p.spiralLengthOut,
                    startNorth = curN,
                    startEast = curE,
                    startAzimuth = curAz,
                    radius = p.radius,
                    spiralLength = p.spiralLengthOut,
                    spiralParamA = sqrt(abs(p.radius) * p.spiralLengthOut),
                    endChainage = curCh + p.spiralLengthOut
                ))
                val lastEl = elements.last()
                val endPt = HorizontalAlignmentEngine.calcPointInElement(lastEl, p.spiralLengthOut)
                // The exit spiral's curvature falls from 1/R to zero, so it ends at HZ, Tb from the
                // JD along the outgoing leg; the engine's end point is an entry spiral's.
                curN = intersections[index].north + p.tangentOut * cos(Math.toRadians(endPt.azimuth))
                curE = intersections[index].east + p.tangentOut * sin(Math.toRadians(endPt.azimuth))
                curAz = endPt.azimuth
                curCh += p.spiralLengthOut
            }
        }
        
        // 末段直线：最后曲线终点（或起点）到最后一个 JD
        val last = intersections.last()
        val tailN = last.north - curN
        val tailE = last.east - curE
        val tailLen = sqrt(tailN * tailN + tailE * tailE)
        if (tailLen > 1e-6) {
            elements.add(HorizontalElementEntity(
                seq = seq,
                elementType = "straight",
                startChainage = curCh,
                length = tailLen,
                startNorth = curN,
                startEast = curE,
                startAzimuth = Math.toDegrees(atan2(tailE, tailN)),
                endChainage = curCh + tailLen
            ))
        }
        
        return elements
    }

    /**
     * Angles are in degrees except beta0In and beta0Out, which are in radians. The sign of radius
     * carries the turn direction.
     */
    data class CurveParams(
        val intersectionAngle: Double,   // 交点角（度，有正负）
        val radius: Double,              // 圆曲线半径（带符号）
        val spiralLengthIn: Double,
        val spiralLengthOut: Double,
        val beta0In: Double,             // 入螺旋角（弧度）
        val beta0Out: Double,            // 出螺旋角（弧度）
        val pIn: Double,                 // 入切线增值
        val pOut: Double,                // 出切线增值
        val qIn: Double,                 // 入切线偏值
        val qOut: Double,                // 出切线偏值
        val tangentIn: Double,           // 入切线长
        val tangentOut: Double,          // 出切线长
        val circleLength: Double,        // 圆曲线长度
        val totalCurveLength: Double     // 曲线全长
    )
}
