/*
 * Converts survey coordinates between geodetic latitude/longitude/height, earth-centred XYZ and
 * projected northing/easting. It also fits datum parameters and does the plane geometry for
 * stakeout, area and polygon tests. fullTransform chains the stages in a fixed order: geodetic to
 * XYZ on the source ellipsoid, an optional three- or seven-parameter datum shift, and XYZ back to
 * geodetic on the target ellipsoid. It then runs a transverse Mercator projection with optional
 * height-plane scaling, an optional four-parameter plane fit and finally height fitting.
 * fullInverseTransform runs the same stages backwards and infers the same effective methods from
 * the TransformConfig. The object holds no mutable state of its own, and the ellipsoid table is
 * fixed.
 */
package com.fenritor.bluetooth.survey.coord

import android.content.Context
import com.fenritor.bluetooth.survey.model.AxisOrientation
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.DatumMethod
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.EllipsoidType
import com.fenritor.bluetooth.survey.model.LineStakeoutOffset
import com.fenritor.bluetooth.survey.model.PlaneMethod
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutOffset
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.TransformParams4
import com.fenritor.bluetooth.survey.model.TransformParams7
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 坐标转换工具类
 * 支持 WGS84/CGCS2000/北京54/西安80 之间的转换
 * 以及投影坐标 (UTM/高斯-克吕格) 转换
 */
object CoordinateTransformer {

    // ===== 基本数学工具 =====

    fun degToRad(deg: Double): Double = deg * PI / 180.0
    fun radToDeg(rad: Double): Double = rad * 180.0 / PI

    // ===== 椭球参数 =====

    data class Ellipsoid(val a: Double, val f: Double) {
        /** 反扁率 (1/f) */
        val inverseFlattening: Double get() = if (f > 0) 1.0 / f else 0.0
        /**
         * Semi-minor axis; with f = 0 it equals a.
         */
        val b: Double get() = a * (1 - f)
        /**
         * First eccentricity squared, e² = 2f − f², about 0.00669 for WGS84.
         */
        val e2: Double get() = 2 * f - f * f
        /**
         * Second eccentricity squared, e'² = e²/(1 − e²), which the projection series use through
         * η² = e'²·cos²B.
         */
        val ePrime2: Double get() = e2 / (1 - e2)

        /** 子午圈曲率半径 M */
        fun meridionalRadius(latRad: Double): Double {
            val sinB = sin(latRad)
            // M = a(1 − e²)/(1 − e² sin²B)^1.5; at the equator this reduces to a(1 − e²), its
            // smallest value, and it grows toward the poles.
            return a * (1 - e2) / (1 - e2 * sinB * sinB).pow(1.5)
        }

        /** 卯酉圈曲率半径 N */
        fun primeVerticalRadius(latRad: Double): Double {
            val sinB = sin(latRad)
            // N = a/√(1 − e² sin²B); at the equator N equals a.
            return a / sqrt(1 - e2 * sinB * sinB)
        }

        /** 平均曲率半径 R = sqrt(M*N) */
        fun meanRadius(latRad: Double): Double {
            // Geometric mean of M and N, used by the projection-height scaling as the radius of
            // the reference sphere.
            return sqrt(meridionalRadius(latRad) * primeVerticalRadius(latRad))
        }

        /** 子午线弧长 */
        fun meridianArc(latRad: Double): Double {
            val e2 = this.e2
            // Series in e² up to the third power: M0 multiplies the latitude in radians, and M2,
            // M4 and M6 weight the sin 2B, sin 4B and sin 6B corrections.
            // transverseMercatorInverse rebuilds the same four coefficients, so both places must
            // change together.
            val M0 = a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256)
            val M2 = a * (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024)
            val M4 = a * (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024)
            val M6 = a * (35 * e2 * e2 * e2 / 3072)
            // The result is in metres from the equator and carries the sign of the latitude, so
            // the arc is zero at B = 0.
            return M0 * latRad - M2 * sin(2 * latRad) + M4 * sin(4 * latRad) - M6 * sin(6 * latRad)
        }
    }

    /**
     * Fixed semi-major axes and flattenings keyed by datum; LOCAL has no entry, so lookups for it
     * fall through to the callers' fallbacks.
     */
    private val ellipsoids = mapOf(
        CoordSystem.WGS84 to Ellipsoid(6378137.0, 1.0 / 298.257223563),
        CoordSystem.CGCS2000 to Ellipsoid(6378137.0, 1.0 / 298.257222101),
        CoordSystem.BEIJING54 to Ellipsoid(6378245.0, 1.0 / 298.3),
        CoordSystem.XIAN80 to Ellipsoid(6378140.0, 1.0 / 298.257)
    )

    /**
     * Any system missing from the table, LOCAL included, gets the WGS84 ellipsoid.
     */
    fun getEllipsoid(system: CoordSystem): Ellipsoid =
        ellipsoids[system] ?: ellipsoids[CoordSystem.WGS84]!!

    fun getEllipsoid(config: TransformConfig): Ellipsoid =
        when {
            // CUSTOM takes the axis and the inverse flattening entered in the config directly.
            config.ellipsoidType == EllipsoidType.CUSTOM ->
                Ellipsoid(config.semiMajorAxis, 1.0 / config.inverseFlattening)
            // Only when the type is CGCS2000 with its stock axis and flattening unchanged, and the
            // source is not LOCAL, does the target system's own ellipsoid win, or the source's when
            // the target is LOCAL. A default config therefore follows the target datum. Any edited
            // value, or another type, uses the config's ellipsoid as given.
            config.sourceSystem != CoordSystem.LOCAL &&
                config.ellipsoidType == EllipsoidType.CGCS2000 &&
                config.semiMajorAxis == EllipsoidType.CGCS2000.semiMajorAxis &&
                config.inverseFlattening == EllipsoidType.CGCS2000.inverseFlattening ->
                ellipsoids[config.targetSystem] ?: ellipsoids[config.sourceSystem] ?: Ellipsoid(
                    config.ellipsoidType.semiMajorAxis,
                    1.0 / config.ellipsoidType.inverseFlattening
                )
            else ->
                Ellipsoid(config.ellipsoidType.semiMajorAxis, 1.0 / config.ellipsoidType.inverseFlattening)
        }

    // ===== BLH → XYZ (大地坐标 → 空间直角坐标) =====

    fun blhToXyz(B: Double, L: Double, H: Double, ellipsoid: Ellipsoid): DoubleArray {
        // NaN and infinite input are rejected with IllegalArgumentException before any
        // trigonometry, so bad values fail here instead of spreading through the datum chain.
        require(B.isFinite() && L.isFinite() && H.isFinite()) {
            "blhToXyz 输入包含 NaN/Inf: B=$B L=$L H=$H"
        }
        val bRad = degToRad(B)
        val lRad = degToRad(L)
        val e2 = ellipsoid.e2
        val a = ellipsoid.a

        val sinB = sin(bRad)
        val cosB = cos(bRad)
        // Prime vertical radius computed inline, using the same formula as primeVerticalRadius.
        val N = a / sqrt(1 - e2 * sinB * sinB)

        // Standard geodetic-to-Cartesian formulas. For B = 0, L = 0, H = 0 the result is (a, 0,
        // 0); at the north pole X and Y are 0 and Z is b + H.
        val x = (N + H) * cosB * cos(lRad)
        val y = (N + H) * cosB * sin(lRad)
        val z = (N * (1 - e2) + H) * sinB

        return doubleArrayOf(x, y, z)
    }

    fun blhToXyz(B: Double, L: Double, H: Double, system: CoordSystem = CoordSystem.WGS84): DoubleArray {
        // Convenience overload that first resolves the ellipsoid from the datum table.
        return blhToXyz(B, L, H, getEllipsoid(system))
    }

    // ===== XYZ → BLH (空间直角坐标 → 大地坐标) =====

    fun xyzToBlh(X: Double, Y: Double, Z: Double, ellipsoid: Ellipsoid): DoubleArray {
        val a = ellipsoid.a
        val e2 = ellipsoid.e2
        val b = ellipsoid.b

        // Longitude comes straight from atan2, so after conversion it lies within ±180°.
        val L = atan2(Y, X)
        val p = sqrt(X * X + Y * Y)
        // The starting latitude uses the approximation tan B ≈ Z / (p(1 − e²)), which is already
        // close to the answer.
        var B = atan2(Z, p * (1 - e2))

        // 迭代求解 B
        for (i in 0 until 20) {
            val sinB = sin(B)
            val N = a / sqrt(1 - e2 * sinB * sinB)
            // Fixed-point update B = atan2(Z + e²N sinB, p). It stops once two steps differ by
            // less than 1e-12 rad (a few micrometres on the ground) or after 20 passes, and keeps
            // the last estimate.
            val Bnew = atan2(Z + e2 * N * sinB, p)
            if (abs(Bnew - B) < 1e-12) { B = Bnew; break }
            B = Bnew
        }

        val sinB = sin(B)
        val cosB = cos(B)
        val N = a / sqrt(1 - e2 * sinB * sinB)
        // Away from the poles the height is p/cosB − N. Within 1e-10 of cos B = 0 that division
        // blows up, so the Z-based form |Z|/|sinB| − N(1 − e²) is used instead.
        val H = if (cosB.absoluteValue > 1e-10) p / cosB - N
            else Z.absoluteValue / sinB.absoluteValue - N * (1 - e2)

        // Output order is latitude and longitude in degrees, then height in metres.
        return doubleArrayOf(radToDeg(B), radToDeg(L), H)
    }

    fun xyzToBlh(X: Double, Y: Double, Z: Double, system: CoordSystem = CoordSystem.WGS84): DoubleArray {
        return xyzToBlh(X, Y, Z, getEllipsoid(system))
    }

    // ===== 横轴墨卡托投影 =====

    /**
     * 横轴墨卡托正算 (BL → Northing/Easting)
     * @param B 纬度(度)
     * @param L 经度(度)
     * @param centralMeridian 中央子午线(度)
     * @param ellipsoid 椭球参数
     * @return [Northing, Easting] (米)
     */
    fun transverseMercatorForward(
        B: Double, L: Double,
        centralMeridian: Double,
        latitudeOrigin: Double = 0.0,
        scaleFactor: Double = 1.0, // 中央子午线比例因子
        falseEasting: Double = 500000.0, // 东偏移
        falseNorthing: Double = 0.0, // 北偏移
        ellipsoid: Ellipsoid
    ): DoubleArray {
        val bRad = degToRad(B)
        val lRad = degToRad(L)
        val lc = degToRad(centralMeridian)
        // The arc length to latitudeOrigin is subtracted below, so a point on the central meridian
        // at the origin latitude gets x = 0.
        val b0 = degToRad(latitudeOrigin)

        val e2 = ellipsoid.e2
        val eP2 = ellipsoid.ePrime2

        val sinB = sin(bRad)
        val cosB = cos(bRad)
        val tanB = tan(bRad)
        val M = ellipsoid.meridianArc(bRad)
        val M0 = ellipsoid.meridianArc(b0)
        val N = ellipsoid.primeVerticalRadius(bRad)
        val t = tanB
        // η² = e'² cos²B appears in the higher-order terms of both series.
        val eta2 = eP2 * cosB * cosB
        // Longitude difference from the central meridian, wrapped into ±π so that points across
        // the antimeridian still give a small offset.
        val l = lRad(lRad, lc)

        // Northing series: the meridian arc from the origin latitude, plus terms in l², l⁴ and l⁶.
        val x = M - M0 +
            N * sinB * cosB * l * l / 2 +
            N * sinB * cosB.pow(3) * l.pow(4) / 24 * (5 - t * t + 9 * eta2 + 4 * eta2 * eta2) +
            N * sinB * cosB.pow(5) * l.pow(6) / 720 * (61 - 58 * t * t + t.pow(4) + 270 * eta2 - 330 * eta2 * t * t)

        // Easting series in the odd powers l, l³ and l⁵; it is zero on the central meridian and
        // its sign follows the side of the meridian.
        val y = N * cosB * l +
            N * cosB.pow(3) * l.pow(3) / 6 * (1 - t * t + eta2) +
            N * cosB.pow(5) * l.pow(5) / 120 * (5 - 18 * t * t + t.pow(4) + 14 * eta2 - 58 * eta2 * t * t)

        // The scale factor applies to both axes before the false offsets are added. With default
        // arguments, a point on the central meridian at the equator returns [0, 500000].
        return doubleArrayOf(falseNorthing + scaleFactor * x, falseEasting + scaleFactor * y)
    }

    /**
     * 横轴墨卡托反算 (Northing/Easting → BL)
     */
    fun transverseMercatorInverse(
        N: Double, E: Double,
        centralMeridian: Double,
        latitudeOrigin: Double = 0.0,
        scaleFactor: Double = 1.0,
        falseEasting: Double = 500000.0,
        falseNorthing: Double = 0.0,
        ellipsoid: Ellipsoid
    ): DoubleArray {
        val e2 = ellipsoid.e2
        val eP2 = ellipsoid.ePrime2
        val a = ellipsoid.a
        val b0 = degToRad(latitudeOrigin)

        // Here M0 is only the leading coefficient of the arc series, not the arc at an origin
        // latitude as in the forward method; dividing an arc length by it gives a first latitude
        // guess.
        val M0 = a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256)
        // Removes the false offsets and the scale, then adds back the arc to latitudeOrigin, so x
        // becomes an arc measured from the equator, as meridianArc returns.
        val x = (N - falseNorthing) / scaleFactor + ellipsoid.meridianArc(b0)
        val y = (E - falseEasting) / scaleFactor

        // 迭代求底点纬度
        var Bf = x / M0
        // Footpoint latitude: each pass corrects Bf by the remaining arc divided by M0, stopping
        // below 1e-12 rad or after 20 passes. The coefficients repeat those in meridianArc, so Mf
        // equals meridianArc(Bf).
        for (i in 0 until 20) {
            val M2 = a * (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024)
            val M4 = a * (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024)
            val M6 = a * (35 * e2 * e2 * e2 / 3072)
            val Mf = M0 * Bf - M2 * sin(2 * Bf) + M4 * sin(4 * Bf) - M6 * sin(6 * Bf)
            val dB = (x - Mf) / M0
            Bf += dB
            if (dB.absoluteValue < 1e-12) break
        }

        val sinBf = sin(Bf)
        val cosBf = cos(Bf)
        val tanBf = tan(Bf)
        val Nf = ellipsoid.primeVerticalRadius(Bf)
        // η² is taken at the footpoint latitude, which the inverse series are written for.
        val eta2 = eP2 * cosBf * cosBf

        // Latitude correction series in even powers of y/Nf; at y = 0 the footpoint latitude is
        // returned unchanged.
        val B = Bf -
            tanBf * y * y / (2 * Nf * Nf) * (1 + eta2 -
                y * y / (12 * Nf * Nf) * (5 + 3 * tanBf * tanBf + eta2 - 9 * eta2 * tanBf * tanBf) +
                y.pow(4) / (360 * Nf.pow(4)) * (61 + 90 * tanBf * tanBf + 45 * tanBf.pow(4)))

        // Longitude offset from the central meridian in radians; the central meridian is added
        // back in degrees on return.
        val L = y / (Nf * cosBf) *
            (1 - y * y / (6 * Nf * Nf) * (1 + 2 * tanBf * tanBf + eta2) +
            y.pow(4) / (120 * Nf.pow(4)) * (5 + 28 * tanBf * tanBf + 24 * tanBf.pow(4) + 6 * eta2 + 8 * eta2 * tanBf * tanBf))

        return doubleArrayOf(radToDeg(B), centralMeridian + radToDeg(L))
    }

    /** 经差归化到 [-π, π] */
    private fun lRad(lRad: Double, lcRad: Double): Double {
        // Example: L = 179° with a central meridian of −177° gives a raw 356°, which the loops
        // bring to −4°.
        var dL = lRad - lcRad
        while (dL > PI) dL -= 2 * PI
        while (dL < -PI) dL += 2 * PI
        return dL
    }

    // ===== 高斯-克吕格投影 (简化接口) =====

    /**
     * 高斯-克吕格正算
     * @param B 纬度(度)
     * @param L 经度(度)
     * @param centralMeridian 投影带中央子午线
     * @param system 源坐标系(用于确定椭球)
     * @param yOffset 自然东向偏移 (默认500000)
     */
    fun gaussForward(
        B: Double, L: Double,
        centralMeridian: Double,
        system: CoordSystem = CoordSystem.WGS84,
        yOffset: Double = 500000.0
    ): DoubleArray {
        // Fixes latitude origin 0, scale factor 1 and false northing 0; only the false easting and
        // the ellipsoid vary.
        return transverseMercatorForward(B, L, centralMeridian, 0.0, 1.0, yOffset, 0.0, getEllipsoid(system))
    }

    /**
     * 高斯-克吕格反算
     */
    fun gaussInverse(
        N: Double, E: Double,
        centralMeridian: Double,
        system: CoordSystem = CoordSystem.WGS84,
        yOffset: Double = 500000.0
    ): DoubleArray {
        // Uses the same fixed constants as gaussForward, so the two calls pair up for the same
        // arguments.
        return transverseMercatorInverse(N, E, centralMeridian, 0.0, 1.0, yOffset, 0.0, getEllipsoid(system))
    }

    // ===== 投影正算/逆算统一入口 =====

    /**
     * 投影正算: BL → NE
     * 自动根据投影类型计算中央子午线和参数
     * 当 projectionHeight 非零时，将计算结果投影到指定高度面
     */
    fun projectForward(
        B: Double, L: Double,
        config: TransformConfig
    ): DoubleArray {
        // Ellipsoid and central meridian come from the config; with autoCentralMeridian on, the
        // zone follows the point's own longitude.
        val ellipsoid = getEllipsoid(config)
        val centralMeridian = resolveCentralMeridian(L, config)

        // Passing the latitude lets UTM pick the southern false northing when B < 0.
        val (k0, e0, n0, latOrigin) = projectionConstants(config, B)

        val ne = transverseMercatorForward(B, L, centralMeridian, latOrigin, k0, e0, n0, ellipsoid)
        // Height scaling is applied last, about the false origin.
        return applyProjectionHeight(ne[0], ne[1], config, ellipsoid)
    }

    /**
     * 投影逆算: NE → BL
     * 当 projectionHeight 非零时，先从投影面反推到地球面再反算经纬度
     */
    fun projectInverse(
        N: Double, E: Double,
        config: TransformConfig
    ): DoubleArray {
        val ellipsoid = getEllipsoid(config)
        // No longitude is known yet, so the zone comes from the config's zone number instead of
        // from the point.
        val centralMeridian = resolveCentralMeridianForInverse(E, config)

        // With no latitude, UTM takes the configured false northing (10,000,000 m for a southern
        // zone), as the forward path adds it for southern latitudes.
        val (k0, e0, n0, latOrigin) = projectionConstants(config, null)

        // 反算投影高：从投影面坐标移除高度缩放效应
        val (rawNorthing, rawEasting) = removeProjectionHeight(
            N, E, config, ellipsoid
        )

        // This mirrors projectForward in reverse order: height scaling is removed before the
        // series are inverted.
        return transverseMercatorInverse(rawNorthing, rawEasting, centralMeridian, latOrigin, k0, e0, n0, ellipsoid)
    }

    private fun projectionConstants(
        config: TransformConfig,
        lat: Double?
    ): Quadruple {
        // Returns the scale factor, false easting, false northing and origin latitude for each
        // projection type; every branch floors the scale factor at 0.1.
        return when (config.projectionType) {
            ProjectionType.GAUSS,
            ProjectionType.GAUSS_3DEG,
            ProjectionType.GAUSS_6DEG ->
                Quadruple(
                    k0 = config.scaleFactor.coerceAtLeast(0.1),
                    e0 = config.falseEasting,
                    n0 = config.falseNorthing,
                    b0 = config.latitudeOrigin
                )
            ProjectionType.UTM -> {
                // A scale factor of exactly 1.0 is read as unset and replaced by the UTM value
                // 0.9996; any other value is kept.
                val k0 = if (config.scaleFactor == 1.0) 0.9996
                else config.scaleFactor.coerceAtLeast(0.1)
                // UTM ignores the configured false easting and origin latitude. False northing is
                // 10,000,000 m for southern latitudes, 0 for northern ones, and the configured
                // value when no latitude is given.
                val n0 = if (lat == null) config.falseNorthing else if (lat < 0) 10_000_000.0 else 0.0
                Quadruple(k0 = k0, e0 = 500_000.0, n0 = n0, b0 = 0.0)
            }
            // MERCATOR differs from TRANSVERSE_MERCATOR here only in forcing origin latitude 0.
            ProjectionType.MERCATOR ->
                Quadruple(
                    k0 = config.scaleFactor.coerceAtLeast(0.1),
                    e0 = config.falseEasting,
                    n0 = config.falseNorthing,
                    b0 = 0.0
                )
            ProjectionType.TRANSVERSE_MERCATOR ->
                Quadruple(
                    k0 = config.scaleFactor.coerceAtLeast(0.1),
                    e0 = config.falseEasting,
                    n0 = config.falseNorthing,
                    b0 = config.latitudeOrigin
                )
        }
    }

    /**
     * Field order matters, because callers destructure it as (k0, e0, n0, b0).
     */
    private data class Quadruple(
        val k0: Double,
        val e0: Double,
        val n0: Double,
        val b0: Double
    )

    fun resolveCentralMeridian(lon: Double, config: TransformConfig): Double {
        /**
         * A fixed central meridian wins whenever automatic zoning is off.
         */
        if (!config.autoCentralMeridian) return config.centralMeridian
        return when (config.projectionType) {
            // GAUSS and GAUSS_3DEG both use 3° zones.
            ProjectionType.GAUSS -> calcCentralMeridian3(lon)
            ProjectionType.GAUSS_3DEG -> calcCentralMeridian3(lon)
            ProjectionType.GAUSS_6DEG -> calcCentralMeridian6(lon)
            ProjectionType.UTM -> calcUtmCentralMeridian(lon)
            else -> config.centralMeridian
        }
    }

    /** 反算时根据带号确定中央子午线，无带号时使用配置的中央子午线 */
    private fun resolveCentralMeridianForInverse(easting: Double, config: TransformConfig): Double {
        if (!config.autoCentralMeridian) return config.centralMeridian
        // Examples: 3° zone 39 gives 117°, 6° zone 20 gives 117°, and UTM zone 50 gives 117°. A
        // zone number of 0 or less falls back to the configured meridian.
        return when (config.projectionType) {
            ProjectionType.GAUSS, ProjectionType.GAUSS_3DEG -> {
                if (config.zoneNumber > 0) 3.0 * config.zoneNumber else config.centralMeridian
            }
            ProjectionType.GAUSS_6DEG -> {
                if (config.zoneNumber > 0) config.zoneNumber * 6.0 - 3.0 else config.centralMeridian
            }
            ProjectionType.UTM -> {
                if (config.zoneNumber > 0) config.zoneNumber * 6.0 - 183.0 else config.centralMeridian
            }
            else -> config.centralMeridian
        }
    }

    fun calcUtmCentralMeridian(longitude: Double): Double {
        // Example: longitude 116.4 gives floor(296.4/6) + 1 = zone 50, and 50·6 − 183 = 117°.
        val zoneNumber = (floor((longitude + 180.0) / 6.0).toInt() + 1)
        return zoneNumber * 6.0 - 183.0
    }

    // ===== 投影高处理 =====
    // 投影高修正: 将投影面坐标转换到给定高程面的投影
    // 正算时: 先算标准投影面平面坐标，再按高度面比例缩放
    // 逆算时: 从平面坐标反推是在给定高度面上的投影坐标，需要还原到标准投影面

    private fun applyProjectionHeight(
        northing: Double,
        easting: Double,
        config: TransformConfig,
        ellipsoid: Ellipsoid
    ): DoubleArray {
        val projH = config.projectionHeight
        // Heights under a micrometre count as zero and leave the coordinates untouched.
        if (abs(projH) < 1e-6) return doubleArrayOf(northing, easting)

        // An average latitude of exactly 0 is treated as unset and replaced by 30°.
        val lat = config.averageLatitude.takeIf { it != 0.0 } ?: 30.0
        val rAvg = ellipsoid.meanRadius(degToRad(lat))
        // Example: a 1000 m projection height with a mean radius near 6,371,000 m gives a factor
        // of about 0.999843, so an easting 100,000 m from the false easting moves about 15.7 m
        // closer to it.
        val heightFactor = 1.0 - projH / rAvg

        // Scaling is about the false origin (n0, e0), so the false offsets themselves stay fixed.
        val (_, e0, n0, _) = projectionConstants(config, lat)
        val nOut = n0 + (northing - n0) * heightFactor
        val eOut = e0 + (easting - e0) * heightFactor
        return doubleArrayOf(nOut, eOut)
    }

    private fun removeProjectionHeight(
        northing: Double,
        easting: Double,
        config: TransformConfig,
        ellipsoid: Ellipsoid
    ): Pair<Double, Double> {
        val projH = config.projectionHeight
        if (abs(projH) < 1e-6) return Pair(northing, easting)

        val lat = config.averageLatitude.takeIf { it != 0.0 } ?: 30.0
        val rAvg = ellipsoid.meanRadius(degToRad(lat))
        val heightFactor = 1.0 - projH / rAvg
        // A factor near zero, which would take a height close to the earth's radius, leaves the
        // input unchanged instead of dividing by it.
        if (abs(heightFactor) < 1e-12) return Pair(northing, easting)

        val (_, e0, n0, _) = projectionConstants(config, lat)
        // Dividing by the same factor that applyProjectionHeight multiplies by, about the same
        // origin, restores coordinates on the ellipsoid's projection surface.
        val nRaw = n0 + (northing - n0) / heightFactor
        val eRaw = e0 + (easting - e0) / heightFactor
        return Pair(nRaw, eRaw)
    }

    // ===== 基准转换 =====

    /** 三参数转换 [dx, dy, dz] */
    fun transform3(x: Double, y: Double, z: Double, dx: Double, dy: Double, dz: Double): DoubleArray {
        // Pure translation in earth-centred metres; fullInverseTransform subtracts the same
        // shifts.
        return doubleArrayOf(x + dx, y + dy, z + dz)
    }

    /** 四参数平面转换 (点转点) */
    fun transform4(x: Double, y: Double, params: TransformParams4): DoubleArray {
        // Rotation is in radians. Example: rotation 0, scale 1 and dx = 10 simply add 10 to x.
        val cosR = cos(params.rotation)
        val sinR = sin(params.rotation)
        // Equivalent to X = a·x − b·y + dx with a = scale·cos r and b = scale·sin r, which is the
        // form calculateParams4 solves for.
        val xNew = params.dx + params.scale * (x * cosR - y * sinR)
        val yNew = params.dy + params.scale * (x * sinR + y * cosR)
        return doubleArrayOf(xNew, yNew)
    }

    /**
     * Exact comparison: any non-zero shift or rotation, however tiny, makes the set non-identity
     * and switches on automatic method inference.
     */
    val TransformParams4.isIdentity: Boolean
        get() = dx == 0.0 && dy == 0.0 && rotation == 0.0 && scale == 1.0

    /**
     * The same exact test for the seven-parameter set; its scale must be exactly 1.0.
     */
    val TransformParams7.isIdentity: Boolean
        get() = dx == 0.0 && dy == 0.0 && dz == 0.0 &&
            rx == 0.0 && ry == 0.0 && rz == 0.0 && scale == 1.0

    /** 七参数空间转换 (布尔莎模型) */
    fun transform7(x: Double, y: Double, z: Double, params: TransformParams7): DoubleArray {
        // Small-angle Bursa–Wolf form: rotations enter as radians in a linearised rotation matrix,
        // and scale is a multiplier where 1.0 means no change.
        val xNew = params.dx + params.scale * (x - params.rz * y + params.ry * z)
        val yNew = params.dy + params.scale * (params.rz * x + y - params.rx * z)
        val zNew = params.dz + params.scale * (-params.ry * x + params.rx * y + z)
        return doubleArrayOf(xNew, yNew, zNew)
    }

    // ===== 高程拟合 =====

    /**
     * 应用高程拟合
     * @param ellipsoidalHeight 原始椭球高
     * @param N 北坐标
     * @param E 东坐标
     * @param config 转换配置
     * @param context 上下文（为空时不加载大地水准面模型）
     * @param latitude 纬度
     * @param longitude 经度
     * @return 拟合后的高程
     */
    fun applyElevationFitting(
        ellipsoidalHeight: Double,
        N: Double,
        E: Double,
        config: TransformConfig,
        context: Context? = null,
        latitude: Double = 0.0,
        longitude: Double = 0.0
    ): Double {
        // Each method subtracts a correction from the ellipsoidal height; the methods differ only
        // in how that correction is found.
        return when (config.elevationMethod) {
            ElevationMethod.NONE -> ellipsoidalHeight
            
            ElevationMethod.OFFSET -> {
                // Example: h = 100 m with an offset of 5 gives 95 m; inverseElevationFitting adds
                // the 5 back.
                ellipsoidalHeight - config.elevationOffset
            }
            
            // The plane A0 + A1·N + A2·E uses the projected coordinates passed in, so callers must
            // pass the final northing and easting.
            ElevationMethod.PARAMETRIC -> {
                // H = h - (A0 + A1*N + A2*E)
                ellipsoidalHeight - (config.elevationFitA0 + config.elevationFitA1 * N + config.elevationFitA2 * E)
            }
            
            ElevationMethod.GEOID_MODEL -> {
                // Without a context or a model name, no model is loaded and NULL_MODEL is queried
                // instead.
                val model = if (context != null && config.geoidModel.isNotBlank()) {
                    GeoidModelManager.loadModel(config.geoidModel)
                } else {
                    GeoidModelManager.NULL_MODEL
                }
                // A missing undulation counts as 0, so the height then passes through unchanged.
                val undulation = model.getUndulation(latitude, longitude) ?: 0.0
                // 大地水准面模型: 正高(正常高) = 椭球高 - 大地水准面高
                ellipsoidalHeight - undulation
            }
        }
    }

    // ===== 完整转换流程 =====

    /**
     * 完整坐标转换:
     * BLH(源坐标系) → XYZ(源坐标系) → XYZ(目标坐标系) → BLH(目标椭球) → NE(投影) → 平面参数 → 高程拟合
     *
     * 注意: 当 datumMethod/planeMethod/elevationMethod 为 NONE 但对应参数非零时，
     * 会自动推断生效的方法，保证参数生效。
     */
    fun fullTransform(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        config: TransformConfig,
        context: Context? = null
    ): DoubleArray {
        // Each bound check throws IllegalArgumentException; altitude is limited to −10 km through
        // 100 km.
        require(latitude.isFinite() && latitude in -90.0..90.0) {
            "纬度超出范围: $latitude"
        }
        require(longitude.isFinite() && longitude in -180.0..180.0) {
            "经度超出范围: $longitude"
        }
        require(altitude.isFinite() && altitude in -10000.0..100000.0) {
            "高程超出范围: $altitude"
        }

        // 1. 确定源/目标椭球
        val sourceEllipsoid = if (config.sourceSystem != CoordSystem.LOCAL)
            // A LOCAL system has no table entry, so its ellipsoid comes from the config instead.
            getEllipsoid(config.sourceSystem) else getEllipsoid(config)
        val targetEllipsoid = if (config.targetSystem != CoordSystem.LOCAL)
            getEllipsoid(config.targetSystem) else getEllipsoid(config)

        // 2. 推断基准转换方法 (datumMethod = NONE 但参数非零时自动启用)
        val effectiveDatumMethod = when {
            // An explicit method always wins. Otherwise useParams4 acts as a switch: when false,
            // non-identity seven parameters take priority over the three shifts; when true, the
            // seven parameters are ignored here and only the three shifts can enable a datum step.
            config.datumMethod != DatumMethod.NONE -> config.datumMethod
            !config.useParams4 && !config.getParams7().isIdentity -> DatumMethod.SEVEN_PARAM  // 七参数有值 → 自动使用七参数
            config.datumDx != 0.0 || config.datumDy != 0.0 || config.datumDz != 0.0 -> DatumMethod.THREE_PARAM  // 三参数有值 → 自动使用三参数
            else -> DatumMethod.NONE
        }
        val effectivePlaneMethod = when {
            config.planeMethod != PlaneMethod.NONE -> config.planeMethod
            // Four parameters are inferred only when useParams4 is set, so inference never adds
            // both a seven-parameter and a four-parameter step from one config.
            config.useParams4 && !config.getParams4().isIdentity -> PlaneMethod.FOUR_PARAM
            else -> PlaneMethod.NONE
        }
        val effectiveElevationMethod = when {
            config.elevationMethod != ElevationMethod.NONE -> config.elevationMethod
            // Only the offset method is inferred; parametric and geoid fitting must be chosen
            // explicitly. The inferred method reaches applyElevationFitting through a config copy,
            // so an offset applies even when elevationMethod is NONE.
            config.elevationOffset != 0.0 -> ElevationMethod.OFFSET
            else -> ElevationMethod.NONE
        }

        // 3. BLH → XYZ (源坐标系)
        var xyz = blhToXyz(latitude, longitude, altitude, sourceEllipsoid)

        // 4. 空间基准转换
        when (effectiveDatumMethod) {
            DatumMethod.THREE_PARAM -> {
                xyz = transform3(xyz[0], xyz[1], xyz[2], config.datumDx, config.datumDy, config.datumDz)
            }
            DatumMethod.SEVEN_PARAM -> {
                xyz = transform7(xyz[0], xyz[1], xyz[2], config.getParams7())
            }
            else -> { /* 无空间转换 */ }
        }

        // 5. XYZ (目标坐标系) → BLH (目标椭球)
        val blh = xyzToBlh(xyz[0], xyz[1], xyz[2], targetEllipsoid)

        // 6. 投影转换 BL → NE
        val ne = projectForward(blh[0], blh[1], config)

        // Plane fitting works on the projected pair in northing, easting order, so
        // TransformParams4 must be expressed in that axis order.
        var northing = ne[0]
        var easting = ne[1]

        // 7. 平面参数拟合
        when (effectivePlaneMethod) {
            PlaneMethod.FOUR_PARAM -> {
                val transformed = transform4(northing, easting, config.getParams4())
                northing = transformed[0]
                easting = transformed[1]
            }
            else -> { /* 无平面参数 */ }
        }

        // 8. 高程拟合 (在投影完成后进行)
        val finalElevation = applyElevationFitting(
            blh[2], northing, easting, config.copy(elevationMethod = effectiveElevationMethod), context, blh[0], blh[1]
        )

        // 输出参数为 northing/easting，xy 顺序: 东北 => 东在前，北在后
        return if (config.axisOrientation == AxisOrientation.EN)
            // EN puts easting first and any other orientation puts northing first; elevation is
            // always the third value.
            doubleArrayOf(easting, northing, finalElevation)
        else
            doubleArrayOf(northing, easting, finalElevation)
    }

    // ===== 基准转换参数计算 =====

    /**
     * 四参数计算 (最小二乘)
     * 求解: X' = a*x - b*y + dx
     *       Y' = b*x + a*y + dy
     */
    fun calculateParams4(
        sourcePoints: List<DoubleArray>, // [x, y]
        targetPoints: List<DoubleArray>  // [x, y] 对应源点
    ): TransformParams4? {
        // Pairs beyond the shorter list are ignored. Two points give four equations for four
        // unknowns, which is the minimum.
        val n = minOf(sourcePoints.size, targetPoints.size)
        if (n < 2) return null

        // 使用正规方程求解 [a, b, dx, dy]
        // X' = a*x - b*y + dx
        // Y' = b*x + a*y + dy
        // 构造正规方程
        val A = Array(4) { DoubleArray(4) }
        val B = DoubleArray(4)

        // Builds the 4×4 normal equations directly from the derivatives of the squared residuals:
        // row 0 is for a, row 1 for b, and rows 2 and 3 for dx and dy.
        for (row in 0 until n) {
            val px = sourcePoints[row][0]
            val py = sourcePoints[row][1]
            val qx = targetPoints[row][0]
            val qy = targetPoints[row][1]

            A[0][0] += px * px + py * py  // Σ(px²+py²)
            A[0][2] += px                    // Σ(px)
            A[0][3] += py                    // Σ(py)
            B[0] += px * qx + py * qy        // Σ(px*qx + py*qy)

            A[1][1] += px * px + py * py
            A[1][2] += -py
            A[1][3] += px
            B[1] += -py * qx + px * qy       // Σ(-py*qx + px*qy)

            A[2][0] += px
            A[2][1] += -py
            // Each point adds 1, so A[2][2] and A[3][3] end up equal to the point count.
            A[2][2] += 1.0
            B[2] += qx

            A[3][0] += py
            A[3][1] += px
            A[3][3] += 1.0
            B[3] += qy
        }

        // 求解线性方程组 (高斯消元)
        val result = solveLinearSystem(A, B) ?: return null
        val a = result[0]
        val b = result[1]
        val dx = result[2]
        val dy = result[3]

        // Recovers scale and rotation from a = s·cos r and b = s·sin r. Example: a = 0 and b = 2
        // give scale 2 and rotation π/2.
        val scale = sqrt(a * a + b * b)
        val rotation = atan2(b, a)

        return TransformParams4(
            dx = dx,
            dy = dy,
            rotation = rotation,
            scale = scale
        )
    }

    /**
     * 七参数计算 (布尔莎模型线性化最小二乘)
     */
    fun calculateParams7(
        sourcePoints: List<DoubleArray>, // [x, y, z]
        targetPoints: List<DoubleArray>  // [x, y, z]
    ): TransformParams7? {
        val n = minOf(sourcePoints.size, targetPoints.size)
        // Three points give nine equations for seven unknowns; fewer points return null.
        if (n < 3) return null

        val A = Array(7) { DoubleArray(7) }
        val B = DoubleArray(7)

        for (i in 0 until n) {
            val x1 = sourcePoints[i][0]
            val y1 = sourcePoints[i][1]
            val z1 = sourcePoints[i][2]
            val x2 = targetPoints[i][0]
            val y2 = targetPoints[i][1]
            val z2 = targetPoints[i][2]

            // 构造七参数方程组 (布尔莎模型线性化)
            // [1 0 0 0 z1 -y1 x1] [dx, dy, dz, rx, ry, rz, s]   [x2]
            // [0 1 0 -z1 0 x1 y1]                             = [y2]
            // [0 0 1 y1 -x1 0 z1]                               [z2]
            val rows = arrayOf(
                doubleArrayOf(1.0, 0.0, 0.0, 0.0, z1, -y1, x1),
                doubleArrayOf(0.0, 1.0, 0.0, -z1, 0.0, x1, y1),
                doubleArrayOf(0.0, 0.0, 1.0, y1, -x1, 0.0, z1)
            )
            val rhs = doubleArrayOf(x2, y2, z2)

            // 累积到正规方程
            for (r in 0 until 3) {
                for (j in 0 until 7) {
                    for (k in 0 until 7) {
                        // Forms AᵀA and Aᵀb one observation row at a time, so the accumulators
                        // stay 7×7 whatever the point count.
                        A[j][k] += rows[r][j] * rows[r][k]
                    }
                    B[j] += rows[r][j] * rhs[r]
                }
            }
        }

        val result = solveLinearSystem(A, B) ?: return null

        // The seventh unknown is the coefficient of the source coordinate itself, so it comes out
        // as the multiplier near 1.0 that transform7 expects.
        return TransformParams7(
            dx = result[0], dy = result[1], dz = result[2],
            rx = result[3], ry = result[4], rz = result[5],
            scale = result[6]
        )
    }

    /**
     * 线性方程组求解 (高斯消元法)
     */
    private fun solveLinearSystem(A: Array<DoubleArray>, b: DoubleArray): DoubleArray? {
        val n = b.size
        // Works on an augmented copy, so the caller's A and b are left unchanged.
        val aug = Array(n) { DoubleArray(n + 1) }
        for (i in 0 until n) {
            for (j in 0 until n) {
                aug[i][j] = A[i][j]
            }
            aug[i][n] = b[i]
        }

        // 高斯消元
        for (col in 0 until n) {
            // 选主元
            var maxRow = col
            // Partial pivoting: the row with the largest magnitude in this column is swapped up,
            // which limits round-off.
            var maxVal = aug[col][col].absoluteValue
            for (row in col + 1 until n) {
                if (aug[row][col].absoluteValue > maxVal) {
                    maxVal = aug[row][col].absoluteValue
                    maxRow = row
                }
            }
            // Swapping row references is enough because each row is its own array. A pivot below
            // 1e-12 after the swap makes the whole solve return null, and calculateParams4 and
            // calculateParams7 pass that null on.
            if (maxRow != col) {
                val temp = aug[col]
                aug[col] = aug[maxRow]
                aug[maxRow] = temp
            }

            // 主元过小视为奇异
            if (aug[col][col].absoluteValue < 1e-12) return null

            // 消元
            for (row in col + 1 until n) {
                val factor = aug[row][col] / aug[col][col]
                // Starts at col because the entries left of it are already zero; index n is the
                // right-hand-side column.
                for (j in col..n) {
                    aug[row][j] -= factor * aug[col][j]
                }
            }
        }

        // 回代
        val x = DoubleArray(n)
        // Back substitution from the last row; the diagonal entries are non-zero because every
        // pivot passed the check.
        for (i in n - 1 downTo 0) {
            var sum = 0.0
            for (j in i + 1 until n) {
                sum += aug[i][j] * x[j]
            }
            x[i] = (aug[i][n] - sum) / aug[i][i]
        }
        return x
    }

    /**
     * Used by degToRad, radToDeg and the longitude wrap.
     */
    private const val PI = Math.PI

    // ===== 反算 =====

    fun fullInverseTransform(
        north: Double,
        east: Double,
        elevation: Double,
        config: TransformConfig,
        context: Context? = null
    ): DoubleArray {
        // Projected inputs are limited to ±1e8 m, and heights to the same range fullTransform
        // accepts.
        require(north.isFinite() && north in -1e8..1e8) {
            "北坐标超出范围: $north"
        }
        require(east.isFinite() && east in -1e8..1e8) {
            "东坐标超出范围: $east"
        }
        require(elevation.isFinite() && elevation in -10000.0..100000.0) {
            "高程超出范围: $elevation"
        }

        // Same ellipsoid choice as fullTransform, so the source and target roles are not swapped
        // for the inverse.
        val sourceEllipsoid = if (config.sourceSystem != CoordSystem.LOCAL)
            getEllipsoid(config.sourceSystem) else getEllipsoid(config)
        val targetEllipsoid = if (config.targetSystem != CoordSystem.LOCAL)
            getEllipsoid(config.targetSystem) else getEllipsoid(config)

        // 反算时用与正算相同的有效方法
        val effectiveDatumMethod = when {
            // This inference must match fullTransform case for case; otherwise a round trip would
            // apply a step forwards that it does not undo.
            config.datumMethod != DatumMethod.NONE -> config.datumMethod
            !config.useParams4 && !config.getParams7().isIdentity -> DatumMethod.SEVEN_PARAM
            config.datumDx != 0.0 || config.datumDy != 0.0 || config.datumDz != 0.0 -> DatumMethod.THREE_PARAM
            else -> DatumMethod.NONE
        }
        val effectivePlaneMethod = when {
            config.planeMethod != PlaneMethod.NONE -> config.planeMethod
            config.useParams4 && !config.getParams4().isIdentity -> PlaneMethod.FOUR_PARAM
            else -> PlaneMethod.NONE
        }
        val effectiveElevationMethod = when {
            config.elevationMethod != ElevationMethod.NONE -> config.elevationMethod
            config.elevationOffset != 0.0 -> ElevationMethod.OFFSET
            else -> ElevationMethod.NONE
        }

        // 1. 反算高程拟合
        val orthometricHeight = inverseElevationFitting(
            elevation, north, east, config.copy(elevationMethod = effectiveElevationMethod)
        )

        // 2. 先平面参数反算
        var projectedNorthing = north
        var projectedEasting = east

        when (effectivePlaneMethod) {
            PlaneMethod.FOUR_PARAM -> {
                val params4 = config.getParams4()
                // Identity parameters are skipped, which leaves the coordinates as given.
                if (!params4.isIdentity) {
                    val inverted = inverseTransform4(projectedNorthing, projectedEasting, params4)
                    projectedNorthing = inverted[0]
                    projectedEasting = inverted[1]
                }
            }
            else -> { }
        }

        // 3. 投影反算 NE → BL (含投影高逆算)
        val blh = projectInverse(projectedNorthing, projectedEasting, config)

        // 4. 目标椭球 BL → XYZ
        var xyz = blhToXyz(blh[0], blh[1], orthometricHeight, targetEllipsoid)

        // 5. 反算基准转换
        when (effectiveDatumMethod) {
            // Subtracting in place works because blhToXyz returns a new array.
            DatumMethod.THREE_PARAM -> {
                xyz[0] -= config.datumDx
                xyz[1] -= config.datumDy
                xyz[2] -= config.datumDz
            }
            DatumMethod.SEVEN_PARAM -> {
                xyz = inverseTransform7(xyz[0], xyz[1], xyz[2], config.getParams7())
            }
            else -> { }
        }

        // 6. XYZ → BLH (源椭球)
        val orig = xyzToBlh(xyz[0], xyz[1], xyz[2], sourceEllipsoid)

        // Output is source latitude, longitude in degrees and height, whereas fullTransform
        // returns projected coordinates.
        return doubleArrayOf(orig[0], orig[1], orig[2])
    }

    /**
     * Undoes transform4 by subtracting the shift, rotating by −rotation and dividing by scale.
     * Example: rotation 0, scale 2 and dx = 10 map x = 30 back to 10.
     */
    private fun inverseTransform4(x: Double, y: Double, params: TransformParams4): DoubleArray {
        val cosR = cos(params.rotation)
        val sinR = sin(params.rotation)
        val invScale = 1.0 / params.scale
        val xSrc = ((-params.dx * cosR - params.dy * sinR) + x * cosR + y * sinR) * invScale
        val ySrc = (( params.dx * sinR - params.dy * cosR) - x * sinR + y * cosR) * invScale
        return doubleArrayOf(xSrc, ySrc)
    }

    /**
     * Undoes transform7 to first order by subtracting the translation, applying the transposed
     * small-angle rotation and then dividing by scale.
     */
    private fun inverseTransform7(x: Double, y: Double, z: Double, params: TransformParams7): DoubleArray {
        val tx = x - params.dx
        val ty = y - params.dy
        val tz = z - params.dz
        val invScale = 1.0 / params.scale
        val rx = params.rx
        val ry = params.ry
        val rz = params.rz
        val xs = (tx + rz * ty - ry * tz) * invScale
        val ys = (-rz * tx + ty + rx * tz) * invScale
        val zs = (ry * tx - rx * ty + tz) * invScale
        return doubleArrayOf(xs, ys, zs)
    }

    /**
     * 反算高程拟合 - 仅还原 OFFSET 方法，其余方法原样返回
     */
    private fun inverseElevationFitting(
        orthometricHeight: Double,
        northing: Double,
        easting: Double,
        config: TransformConfig
    ): Double = when (config.elevationMethod) {
        ElevationMethod.NONE -> orthometricHeight
        // Example: an offset of 5 and an input of 95 give 100, reversing the OFFSET step in
        // applyElevationFitting.
        ElevationMethod.OFFSET -> config.elevationOffset + orthometricHeight
        ElevationMethod.PARAMETRIC, ElevationMethod.GEOID_MODEL -> orthometricHeight
    }

    // ===== 放样功能 =====

    fun calculateStakeoutOffset(
        currentN: Double, currentE: Double, currentElev: Double,
        targetN: Double, targetE: Double, targetElev: Double
    ): StakeoutOffset {
        // Differences point from the current position to the target, so they say how far to move.
        val dN = targetN - currentN
        val dE = targetE - currentE
        val dH = targetElev - currentElev
        val distH = sqrt(dN * dN + dE * dE)
        val distD = sqrt(dN * dN + dE * dE + dH * dH)
        // atan2(dE, dN) measures clockwise from north, and negative results are lifted into [0,
        // 360). Example: dN = 0 and dE = −1 give −90°, stored as 270°.
        var bearing = radToDeg(atan2(dE, dN))
        if (bearing < 0) bearing += 360.0
        return StakeoutOffset(
            deltaNorth = dN, deltaEast = dE, deltaElevation = dH,
            horizontalDist = distH, totalDist = distD,
            azimuth = bearing,
            direction = buildDirectionText(dN, dE)
        )
    }

    fun calculateLineStakeoutOffset(
        currentN: Double, currentE: Double, currentElev: Double,
        line: StakeoutLine
    ): LineStakeoutOffset {
        // Direction vector of the line from its start to its end, in northing/easting.
        val lineN2 = line.endNorth - line.startNorth
        val lineE2 = line.endEast - line.startEast
        val lineLen = sqrt(lineN2 * lineN2 + lineE2 * lineE2)

        // A line shorter than 1e-10 m has no direction, so a default result is returned.
        if (lineLen < 1e-10) return LineStakeoutOffset()

        // 投影到直线
        val tN = currentN - line.startNorth
        val tE = currentE - line.startEast
        // The dot product gives the signed distance along the line from its start; it is negative
        // behind the start and exceeds lineLen past the end.
        val distAlong = (tN * lineN2 + tE * lineE2) / lineLen
        // The cross product gives the signed side offset. For a line running north, a point east
        // of it gets a positive value, and buildLineDirectionText then says to move left.
        val distOffset = (tE * lineN2 - tN * lineE2) / lineLen

        // 高程偏移（线性内插）
        val ratio = (distAlong / lineLen).coerceIn(0.0, 1.0)
        // The ratio is clamped to 0..1, so the design elevation holds at the end values outside
        // the segment. Example: 25 m along a 100 m line rising from 10 m to 20 m gives 12.5 m.
        val targetElev = line.startElevation + (line.endElevation - line.startElevation) * ratio
        // A positive offset means the current point is above the design elevation.
        val elevOffset = currentElev - targetElev

        return LineStakeoutOffset(
            alongDist = distAlong,
            perpOffset = distOffset,
            elevationOffset = elevOffset,
            designElevation = targetElev,
            progress = ratio,
            direction = buildLineDirectionText(distOffset, distAlong, lineLen)
        )
    }

    // ===== 面积量算 =====

    fun calculateArea(northList: List<Double>, eastList: List<Double>): Double {
        // Shoelace formula over the closed ring, wrapping from the last vertex back to the first;
        // fewer than three vertices give 0. Example: N = [0,0,10,10] and E = [0,10,10,0] sum to
        // −200, which gives an area of 100.
        val n = northList.size
        if (n < 3) return 0.0
        var area = 0.0
        for (i in 0 until n) {
            val j = (i + 1) % n
            area += northList[i] * eastList[j]
            area -= northList[j] * eastList[i]
        }
        // The absolute value makes the vertex order, clockwise or not, irrelevant.
        return abs(area) / 2.0
    }

    // ===== 点在多边形内 (射线法) =====

    fun pointInPolygon(n: Double, e: Double, polyN: List<Double>, polyE: List<Double>): Boolean {
        val m = polyN.size
        if (m < 3) return false
        var count = 0
        // j trails i, so the first pass tests the closing edge from the last vertex to the first.
        var j = m - 1
        for (i in 0 until m) {
            val ni = polyN[i]; val ei = polyE[i]
            val nj = polyN[j]; val ej = polyE[j]
            // Counts edges that straddle the point's northing and cross it on the east side. The
            // straddle test also guarantees nj ≠ ni, so the division is defined.
            if (((ni > n) != (nj > n)) && (e < (ej - ei) * (n - ni) / (nj - ni) + ei)) {
                count++
            }
            j = i
        }
        // An odd number of crossings means the point is inside.
        return count % 2 == 1
    }

    // ===== 点到多边形距离 =====

    data class PolygonDistanceResult(
        val distance: Double,
        val nearestEdgeIndex: Int,
        val nearestPointN: Double,
        val nearestPointE: Double
    )

    fun distanceToPolygon(n: Double, e: Double, polyN: List<Double>, polyE: List<Double>): PolygonDistanceResult {
        val m = polyN.size
        /**
         * Fewer than three vertices give Double.MAX_VALUE and edge index −1.
         */
        if (m < 3) return PolygonDistanceResult(Double.MAX_VALUE, -1, 0.0, 0.0)

        var minDist = Double.MAX_VALUE
        var bestEdge = -1
        var bestN = 0.0
        var bestE = 0.0

        for (i in 0 until m) {
            // Edge i runs from vertex i to vertex i+1, and the last edge closes back to vertex 0.
            val j = (i + 1) % m
            val (dist, pn, pe) = pointToSegmentDistance(n, e, polyN[i], polyE[i], polyN[j], polyE[j])
            // The strict comparison keeps the first edge when distances tie.
            if (dist < minDist) {
                minDist = dist
                bestEdge = i
                bestN = pn
                bestE = pe
            }
        }

        return PolygonDistanceResult(minDist, bestEdge, bestN, bestE)
    }

    /** 点到线段距离 */
    private fun pointToSegmentDistance(
        px: Double, py: Double,
        ax: Double, ay: Double,
        bx: Double, by: Double
    ): Triple<Double, Double, Double> {
        val dx = bx - ax
        val dy = by - ay
        val len2 = dx * dx + dy * dy

        // A zero-length segment collapses to its start point.
        if (len2 < 1e-12) {
            val d = sqrt((px - ax).pow(2) + (py - ay).pow(2))
            return Triple(d, ax, ay)
        }

        // t is the projection parameter along the segment, clamped so the nearest point stays on
        // it. Example: segment (0,0)–(10,0) and point (5,3) give t = 0.5 and distance 3.
        var t = ((px - ax) * dx + (py - ay) * dy) / len2
        t = t.coerceIn(0.0, 1.0)

        val projX = ax + t * dx
        val projY = ay + t * dy
        val d = sqrt((px - projX).pow(2) + (py - projY).pow(2))
        return Triple(d, projX, projY)
    }

    // ===== 两点间距离/方位角 =====

    fun calculateDistanceAndAzimuth(n1: Double, e1: Double, n2: Double, e2: Double): DoubleArray {
        val dN = n2 - n1
        val dE = e2 - e1
        val dist = sqrt(dN * dN + dE * dE)
        // Same clockwise-from-north azimuth as calculateStakeoutOffset; the result is [distance,
        // azimuth in degrees].
        var azimuth = radToDeg(atan2(dE, dN))
        if (azimuth < 0) azimuth += 360.0
        return doubleArrayOf(dist, azimuth)
    }

    // ===== 高斯投影带计算 =====

    fun calcCentralMeridian3(longitude: Double): Double {
        // Adding 1.5° before dividing rounds to the nearest multiple of 3. Example: 116.4 gives
        // floor(117.9/3) = 39, so the central meridian is 117°.
        val zone = floor((longitude + 1.5) / 3.0).toInt()
        return zone * 3.0
    }

    fun calcCentralMeridian6(longitude: Double): Double {
        // Longitude 116.4 gives floor(116.4/6) + 1 = zone 20, so the central meridian is 20·6 - 3
        // = 117°.
        val zone = floor(longitude / 6.0).toInt() + 1
        return zone * 6.0 - 3.0
    }

    // ===== 辅助: 构建方向描述 =====

    private fun buildDirectionText(dN: Double, dE: Double): String {
        val parts = mutableListOf<String>()
        // Components within 1 mm are left out; if both are, the text is empty.
        if (dN.absoluteValue > 0.001) {
            // Magnitudes are printed to three decimals, and the direction word carries the sign.
            parts.add(if (dN > 0) "向北" + String.format("%.3f", dN) + "m"
                     else "向南" + String.format("%.3f", dN.absoluteValue) + "m")
        }
        if (dE.absoluteValue > 0.001) {
            parts.add(if (dE > 0) "向东" + String.format("%.3f", dE) + "m"
                     else "向西" + String.format("%.3f", dE.absoluteValue) + "m")
        }
        // Parts are joined with a full-width comma.
        return parts.joinToString("，")
    }

    private fun buildLineDirectionText(perpDist: Double, alongDist: Double, lineLen: Double): String {
        val parts = mutableListOf<String>()
        // A positive perpendicular offset gives the left instruction, matching the sign produced
        // by calculateLineStakeoutOffset.
        if (perpDist.absoluteValue > 0.001) {
            parts.add(if (perpDist > 0) "向左" + String.format("%.3f", perpDist.absoluteValue) + "m"
                     else "向右" + String.format("%.3f", perpDist.absoluteValue) + "m")
        }
        // Exactly one along-line phrase is added: behind the start, past the end, or the distance
        // from the start.
        if (alongDist < 0) {
            parts.add("后退" + String.format("%.3f", alongDist.absoluteValue) + "m到起点")
        } else if (alongDist > lineLen) {
            parts.add("超过终点" + String.format("%.3f", alongDist - lineLen) + "m")
        } else {
            parts.add("沿线" + String.format("%.3f", alongDist) + "m处")
        }
        return parts.joinToString("，")
    }
}
