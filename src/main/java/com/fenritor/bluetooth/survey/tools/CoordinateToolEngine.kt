/*
 * Survey geometry on north/east/elevation values, done in one stateless object whose functions
 * take plain doubles or small data classes and return a result class, or null when the geometry
 * gives no answer. Resection turns three distance circles into a 2x2 linear system solved by
 * Cramer's rule. Grid-to-ground conversion and the scale-factor helper both work by dividing by a
 * combined scale. The area split walks the polygon edges, inserts the cut-line crossings into a
 * ring, cuts the ring at two crossings and measures each half with polygonArea. Nothing is shared
 * between calls, so they can run in any order.
 */
package com.fenritor.bluetooth.survey.tools

/**
 * 坐标转换工具引擎
 *
 * 提供工程测量中常用的坐标计算功能：
 * - 后方交会（已知点反算仪器点坐标）
 * - 网格坐标换算地面坐标
 * - 计算组合比例因子
 * - 空间距离计算
 * - 面积切割
 * - 定心点计算
 *
 * 纯数学计算，无Android依赖
 */
object CoordinateToolEngine {

    /**
     * 后方交会结果
     */
    data class ResectionResult(
        val north: Double,    // 计算结果北坐标 (N)
        val east: Double,     // 计算结果东坐标 (E)
        val elevation: Double, // 计算结果高程 (Z)
        val rms: Double,      // 均方根误差
        val residuals: List<Double> // 各已知点残差
    )

    /**
     * 网格转地面结果
     */
    data class GridGroundResult(
        val groundNorth: Double,  // 地面北坐标
        val groundEast: Double,   // 地面东坐标
        val scaleFactor: Double,  // 组合比例因子
        val gridDistance: Double, // 网格距离
        val groundDistance: Double // 地面距离
    )

    /**
     * 空间距离计算结果
     */
    data class SpatialDistanceResult(
        val horizontalDistance: Double, // 平距
        val verticalDistance: Double,   // 高差
        val spatialDistance: Double,    // 倾斜距离
        val slope: Double,              // 坡度（度）
        val azimuth: Double             // 方位角（度）
    )

    /**
     * Plain 2D point used by polygonArea, areaSplit and centerPoint; inside areaSplit, points are
     * matched with the samePoint tolerance rather than data-class equality.
     */
    data class PolygonPoint(
        val north: Double,
        val east: Double
    )

    /**
     * 已知点信息
     */
    data class KnownPoint(
        val name: String,
        val north: Double,
        val east: Double,
        val elevation: Double = 0.0
    )

    // ==================== 后方交会 ====================

    /**
     * 后方交会计算（2维）
     *
     * 通过已知点的坐标和观测距离，反算仪器点坐标
     *
     * @param p1 已知点1
     * @param d1 到已知点1的观测距离
     * @param p2 已知点2
     * @param d2 到已知点2的观测距离
     * @param p3 已知点3
     * @param d3 到已知点3的观测距离
     * @return 计算结果，如果解不唯一返回null
     */
    fun resection(
        p1: KnownPoint, d1: Double,
        p2: KnownPoint, d2: Double,
        p3: KnownPoint, d3: Double
    ): ResectionResult? {
        // 将距离方程两两相减，得到线性方程组
        // (X-Xi)^2 + (Y-Yi)^2 = di^2

        // 构造系数矩阵 [A] X = B
        val A = mutableListOf<DoubleArray>()
        /**
         * Subtracting circle 1 from circle i cancels the squared unknowns and leaves one linear
         * row; the columns are ordered east, north, so the solution comes out east first.
         */
        val B = mutableListOf<Double>()

        // 点2 - 点1
        A.add(doubleArrayOf(
            2 * (p2.east - p1.east),
            2 * (p2.north - p1.north)
        ))
        /**
         * Worked case: p1 at the origin, p2 at east 10, d1 = d2 = 5 gives the row 20·E = 25 − 25 +
         * 100, so E = 5.
         */
        B.add(d1 * d1 - d2 * d2 +
              p2.east * p2.east - p1.east * p1.east +
              p2.north * p2.north - p1.north * p1.north)

        // 点3 - 点1
        A.add(doubleArrayOf(
            2 * (p3.east - p1.east),
            2 * (p3.north - p1.north)
        ))
        B.add(d1 * d1 - d3 * d3 +
              p3.east * p3.east - p1.east * p1.east +
              p3.north * p3.north - p1.north * p1.north)

        // 求解 2x2 方程组
        val det = A[0][0] * A[1][1] - A[0][1] * A[1][0]
        /**
         * The determinant depends only on the point coordinates, not the distances, and is near
         * zero when the rows are proportional, i.e. the three known points are collinear; the
         * 1e-10 bound is absolute, in squared coordinate units.
         */
        if (kotlin.math.abs(det) < 1e-10) {
            return null // 三点共线，无法计算
        }

        /**
         * Cramer's rule on the 2x2 system; both lines share the same det.
         */
        val east = (B[0] * A[1][1] - B[1] * A[0][1]) / det
        val north = (A[0][0] * B[1] - A[1][0] * B[0]) / det

        // 计算高程（使用距离倒数加权平均）
        val w1 = 1.0 / d1
        /**
         * Closer points weigh more: d1 = 10 and d2 = d3 = 20 give weights 0.1, 0.05 and 0.05, so
         * p1 supplies half of the elevation.
         */
        val w2 = 1.0 / d2
        val w3 = 1.0 / d3
        val elevation = (p1.elevation * w1 + p2.elevation * w2 + p3.elevation * w3) /
                        (w1 + w2 + w3)

        // 计算残差与均方根误差
        val calcD1 = kotlin.math.sqrt(
            (east - p1.east) * (east - p1.east) +
            (north - p1.north) * (north - p1.north)
        )
        val calcD2 = kotlin.math.sqrt(
            (east - p2.east) * (east - p2.east) +
            (north - p2.north) * (north - p2.north)
        )
        val calcD3 = kotlin.math.sqrt(
            (east - p3.east) * (east - p3.east) +
            (north - p3.north) * (north - p3.north)
        )

        /**
         * The solution fits the two differenced equations exactly but not each circle, so these
         * computed-minus-observed values show how inconsistent the three distances are; consistent
         * distances give residuals near zero.
         */
        val residuals = listOf(
            calcD1 - d1,
            calcD2 - d2,
            calcD3 - d3
        )

        /**
         * The mean square is divided by 3, the number of known points.
         */
        val rms = kotlin.math.sqrt(
            residuals.map { it * it }.sum() / 3.0
        )

        return ResectionResult(north, east, elevation, rms, residuals)
    }

    // ==================== 网格转地面坐标 ====================

    /**
     * 网格坐标转地面坐标
     *
     * 公式：
     * groundDistance = gridDistance / combinedScaleFactor
     * groundCoord = origin + (gridCoord - origin) / combinedScaleFactor
     *
     * @param gridN 网格北坐标
     * @param gridE 网格东坐标
     * @param originN 参考点北坐标
     * @param originE 参考点东坐标
     * @param combinedScale 组合比例因子
     * @return 地面坐标结果
     */
    fun gridToGround(
        gridN: Double,
        gridE: Double,
        originN: Double,
        originE: Double,
        combinedScale: Double
    ): GridGroundResult {
        // 计算网格相对于参考点的距离
        val gridDeltaN = gridN - originN
        // Offsets are taken from the reference point, so the origin maps to itself and only
        // distances from it are rescaled.
        val gridDeltaE = gridE - originE

        // 转换为地面坐标
        val groundNorth = originN + gridDeltaN / combinedScale
        // A scale below 1 lengthens offsets: a grid offset of 1000 with combinedScale 0.9996
        // becomes about 1000.40 on the ground.
        val groundEast = originE + gridDeltaE / combinedScale

        val gridDistance = kotlin.math.sqrt(gridDeltaN * gridDeltaN + gridDeltaE * gridDeltaE)
        // This equals the horizontal distance from the origin to the returned ground point.
        val groundDistance = gridDistance / combinedScale

        return GridGroundResult(
            groundNorth = groundNorth,
            groundEast = groundEast,
            scaleFactor = combinedScale,
            gridDistance = gridDistance,
            groundDistance = groundDistance
        )
    }

    /**
     * 计算组合比例因子
     *
     * combinedScale = gridDistance / groundDistance
     */
    fun calcScaleFactor(gridDistance: Double, groundDistance: Double): Double {
        // A ground distance near zero returns a neutral factor of 1.0 instead of dividing; a
        // negative one passes its sign through.
        if (kotlin.math.abs(groundDistance) < 1e-10) return 1.0
        return gridDistance / groundDistance
    }

    // ==================== 空间距离计算 ====================

    /**
     * 空间距离计算
     *
     * @param n1, e1, h1 第一点的北、东、高程
     * @param n2, e2, h2 第二点的北、东、高程
     * @return 空间距离结果
     */
    fun spatialDistance(
        n1: Double, e1: Double, h1: Double,
        n2: Double, e2: Double, h2: Double
    ): SpatialDistanceResult {
        // All deltas run from point 1 to point 2, so swapping the points flips the signs and turns
        // the azimuth by 180.
        val dN = n2 - n1
        val dE = e2 - e1
        val dH = h2 - h1

        // 平距
        val horizontalDistance = kotlin.math.sqrt(dN * dN + dE * dE)

        // 空间距离
        val spatialDistance = kotlin.math.sqrt(horizontalDistance * horizontalDistance + dH * dH)

        // 坡度（度）
        val slope = if (horizontalDistance > 1e-10) {
            // Vertical angle above the horizontal, within ±90; dH = 1 over a horizontal distance
            // of 1 gives 45. A purely vertical pair reports 0 here.
            Math.toDegrees(kotlin.math.atan2(dH, horizontalDistance))
        } else 0.0

        // 方位角（正北顺时针，度）
        var azimuth = Math.toDegrees(kotlin.math.atan2(dE, dN))
        // atan2(dE, dN) measures clockwise from north; westward results are negative and are moved
        // into [0, 360), e.g. dN = 0, dE = −1 gives −90, then 270.
        if (azimuth < 0) azimuth += 360.0

        return SpatialDistanceResult(
            horizontalDistance = horizontalDistance,
            verticalDistance = dH,
            spatialDistance = spatialDistance,
            slope = slope,
            azimuth = azimuth
        )
    }

    // ==================== 面积切割 ====================

    /**
     * 计算多边形面积（鞋带法）
     */
    fun polygonArea(points: List<PolygonPoint>): Double {
        // Fewer than three corners enclose no area.
        if (points.size < 3) return 0.0

        var area = 0.0
        for (i in points.indices) {
            val j = (i + 1) % points.size
            // Shoelace cross term for edge i→j; the modulo closes the ring from the last corner
            // back to the first.
            area += points[i].east * points[j].north - points[j].east * points[i].north
        }
        // abs makes the result independent of corner order: the unit square gives a signed sum of
        // ±2, so the area is 1.
        return kotlin.math.abs(area / 2.0)
    }

    /**
     * 面积切割
     *
     * @param polygon 原始多边形（按顺序排列的角点）
     * @param lineStart 切割线起点
     * @param lineEnd 切割线终点
     * @return Pair（切割后面积1, 切割后面积2），交点少于2个时返回null
     */
    fun areaSplit(
        polygon: List<PolygonPoint>,
        lineStart: PolygonPoint,
        lineEnd: PolygonPoint
    ): Pair<Double, Double>? {
        // 找到切割线与多边形的交点
        val intersections = mutableListOf<PolygonPoint>()
        // 按顺序插入交点后的角点环
        val ring = mutableListOf<PolygonPoint>()

        // For each edge the ring gets the start corner, then any crossing strictly inside the
        // edge, so the ring stays in boundary order.
        for (i in polygon.indices) {
            val j = (i + 1) % polygon.size
            val intersection = lineSegmentIntersection(
                polygon[i], polygon[j], lineStart, lineEnd
            )
            ring.add(polygon[i])
            // A crossing exactly at a vertex is found on both adjacent edges (t=1 and t=0), so it
            // is kept only once.
            if (intersection != null && intersections.none { samePoint(it, intersection) }) {
                intersections.add(intersection)
            }
            // A crossing that lands on a corner is already in the ring as that corner, so it is
            // not added again.
            if (intersection != null && !samePoint(intersection, polygon[i]) && !samePoint(intersection, polygon[j])) {
                ring.add(intersection)
            }
        }

        // The cut is a segment, not an infinite line, so it has to reach across the boundary
        // twice; when there are more than two crossings, only the first two found are used.
        if (intersections.size < 2) {
            return null // 无法切割
        }

        val poly1 = mutableListOf<PolygonPoint>()
        val poly2 = mutableListOf<PolygonPoint>()

        // 以两个交点为界沿角点环分成两组，共用交点
        val a = ring.indexOfFirst { samePoint(it, intersections[0]) }
        // Worked case: ring [A, X, B, C, Y, D] with crossings X and Y gives a = 1 and b = 4; poly1
        // = X, B, C, Y and poly2 = Y, D, A, X, with both halves sharing the two crossings.
        val b = ring.indexOfFirst { samePoint(it, intersections[1]) }
        val lo = minOf(a, b)
        val hi = maxOf(a, b)
        poly1.addAll(ring.subList(lo, hi + 1))
        poly2.addAll(ring.subList(hi, ring.size))
        poly2.addAll(ring.subList(0, lo + 1))
        val area1 = polygonArea(poly1)
        val area2 = polygonArea(poly2)

        return area1 to area2
    }

    /**
     * Relative tolerance scaled by a's coordinates, with a floor of 1 so that values near zero
     * still get an absolute 1e-10 bound.
     */
    private fun samePoint(a: PolygonPoint, b: PolygonPoint): Boolean =
        kotlin.math.abs(a.north - b.north) <= 1e-10 * maxOf(1.0, kotlin.math.abs(a.north)) &&
        kotlin.math.abs(a.east - b.east) <= 1e-10 * maxOf(1.0, kotlin.math.abs(a.east))

    /**
     * The edge is p1 + t·(p2 − p1) and the cut is p3 + u·(p4 − p3); the closed 0..1 ranges count
     * endpoint touches, which is why a corner crossing shows up on both of its edges. Parallel or
     * collinear pairs return null.
     */
    private fun lineSegmentIntersection(
        p1: PolygonPoint, p2: PolygonPoint,
        p3: PolygonPoint, p4: PolygonPoint
    ): PolygonPoint? {
        val d1n = p2.north - p1.north
        val d1e = p2.east - p1.east
        val d2n = p4.north - p3.north
        val d2e = p4.east - p3.east

        val denom = d1e * d2n - d1n * d2e
        if (kotlin.math.abs(denom) < 1e-10) return null // 平行

        // t and u come from Cramer's rule on the 2x2 system where the two parametric lines are
        // equal.
        val t = ((p3.east - p1.east) * d2n - (p3.north - p1.north) * d2e) / denom
        val u = ((p3.east - p1.east) * d1n - (p3.north - p1.north) * d1e) / denom

        if (t in 0.0..1.0 && u in 0.0..1.0) {
            return PolygonPoint(
                north = p1.north + t * d1n,
                east = p1.east + t * d1e
            )
        }
        return null
    }

    // ==================== 定心点计算 ====================

    /**
     * 点组定心计算
     *
     * 计算点组的质心与边界框中心
     *
     * @param points 点组坐标列表
     * @return 定心结果，点组为空时返回null
     */
    fun centerPoint(points: List<PolygonPoint>): CenterPointResult? {
        // This early return keeps average from producing NaN and keeps minOf/maxOf from throwing
        // on an empty list.
        if (points.isEmpty()) return null

        // Plain arithmetic mean of the points rather than an area centroid, so repeated points
        // pull it toward themselves.
        val centroidNorth = points.map { it.north }.average()
        val centroidEast = points.map { it.east }.average()

        // 计算边界框中心
        val minN = points.minOf { it.north }
        val maxN = points.maxOf { it.north }
        val minE = points.minOf { it.east }
        val maxE = points.maxOf { it.east }

        // Midpoint of the extremes: norths 0, 2 and 10 give 5, while the mean is 4.
        val centerNorth = (minN + maxN) / 2.0
        val centerEast = (minE + maxE) / 2.0

        return CenterPointResult(
            centroidNorth = centroidNorth,
            centroidEast = centroidEast,
            bboxCenterNorth = centerNorth,
            bboxCenterEast = centerEast
        )
    }

    /**
     * Returned by centerPoint and holds both kinds of center side by side.
     */
    data class CenterPointResult(
        val centroidNorth: Double,     // 质心北坐标
        val centroidEast: Double,      // 质心东坐标
        val bboxCenterNorth: Double,   // 边界框中心北坐标
        val bboxCenterEast: Double     // 边界框中心东坐标
    )
}
