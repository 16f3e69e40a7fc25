/*
 * Builds a fixed catalogue of coordinate-system presets when the object is initialized, generating
 * each group from a range or list of zone numbers. The groups cover CGCS2000 3° and 6° Gauss
 * zones, Beijing54 and Xian80 3° zones, WGS84 UTM north and south zones, and two CGCS2000 entries
 * that compute their zone automatically. `groups` pairs each display heading with its list, and
 * `all` flattens those lists in the same order. A caller picks a Preset and calls toConfig to get
 * a TransformConfig.
 */
package com.fenritor.bluetooth.survey.coord

import com.fenritor.bluetooth.survey.model.AxisOrientation
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.EllipsoidType
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig

/**
 * 预设坐标系模板库。
 * 覆盖国内高斯投影系和 WGS84 UTM 系的常用系统。
 */
object PresetCoordinateSystems {

    /**
     * One selectable template; centralMeridian is in degrees, so 3° zone 39 gives 39*3 = 117 and
     * 6° zone 20 gives 20*6-3 = 117. Automatic entries store 0.0 and 0 for meridian and zone, with
     * autoCentralMeridian true. Unless overridden, false easting is 500000, false northing 0,
     * scale factor 1.0 and latitude of origin 0.
     */
    data class Preset(
        val name: String,
        val description: String,
        val targetSystem: CoordSystem,
        val ellipsoidType: EllipsoidType,
        val projectionType: ProjectionType,
        val centralMeridian: Double,
        val zoneNumber: Int,
        val autoCentralMeridian: Boolean,
        val falseEasting: Double = 500000.0,
        val falseNorthing: Double = 0.0,
        val scaleFactor: Double = 1.0,
        val latitudeOrigin: Double = 0.0
    ) {
        /**
         * Every config built here has id 0L, WGS84 as its source system and NE axis order.
         * Semi-major axis and inverse flattening are read from ellipsoidType, so they always match
         * the chosen ellipsoid.
         */
        fun toConfig(): TransformConfig = TransformConfig(
            id = 0L,
            name = name,
            sourceSystem = CoordSystem.WGS84,
            targetSystem = targetSystem,
            ellipsoidType = ellipsoidType,
            semiMajorAxis = ellipsoidType.semiMajorAxis,
            inverseFlattening = ellipsoidType.inverseFlattening,
            axisOrientation = AxisOrientation.NE,
            projectionType = projectionType,
            centralMeridian = centralMeridian,
            latitudeOrigin = latitudeOrigin,
            scaleFactor = scaleFactor,
            falseEasting = falseEasting,
            falseNorthing = falseNorthing,
            zoneNumber = zoneNumber,
            autoCentralMeridian = autoCentralMeridian
        )
    }

    // ---- CGCS2000 3度带 ----
    private val cgcs2000_3deg = (25..45).map { z ->
        Preset("CGCS2000 / 3度带${z}带", "中央子午线 ${z * 3}°，国家2000坐标系",
            CoordSystem.CGCS2000, EllipsoidType.CGCS2000, ProjectionType.GAUSS_3DEG,
            centralMeridian = z * 3.0, zoneNumber = z, autoCentralMeridian = false)
    }

    // ---- CGCS2000 6度带 ----
    private val cgcs2000_6deg = (13..23).map { z ->
        Preset("CGCS2000 / 6度带${z}带", "中央子午线 ${z * 6 - 3}°，国家2000坐标系",
            CoordSystem.CGCS2000, EllipsoidType.CGCS2000, ProjectionType.GAUSS_6DEG,
            centralMeridian = (z * 6 - 3).toDouble(), zoneNumber = z, autoCentralMeridian = false)
    }

    // ---- BEIJING54 3度带 ----
    private val beijing54_3deg = listOf(25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45).map { z ->
        Preset("北京54 / 3度带${z}带", "中央子午线 ${z * 3}°，北京54坐标系",
            CoordSystem.BEIJING54, EllipsoidType.BEIJING54, ProjectionType.GAUSS_3DEG,
            centralMeridian = (z * 3).toDouble(), zoneNumber = z, autoCentralMeridian = false)
    }

    // ---- XIAN80 3度带 ----
    private val xian80_3deg = listOf(25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45).map { z ->
        Preset("西安80 / 3度带${z}带", "中央子午线 ${z * 3}°，西安80坐标系",
            CoordSystem.XIAN80, EllipsoidType.XIAN80, ProjectionType.GAUSS_3DEG,
            centralMeridian = (z * 3).toDouble(), zoneNumber = z, autoCentralMeridian = false)
    }

    // ---- WGS84 UTM 北半球 ----
    private val wgs84_utm_north = (43..53).map { z ->
        val cmeridian = z * 6 - 183
        // The UTM central meridian is z*6-183, so zone 50 gives 117°. These presets use scale
        // factor 0.9996 and false northing 0.
        Preset("WGS84 / UTM ${z}N", "UTM 带号 ${z}N（北半球），中央子午线 ${cmeridian}°",
            CoordSystem.WGS84, EllipsoidType.WGS84, ProjectionType.UTM,
            centralMeridian = cmeridian.toDouble(), zoneNumber = z, autoCentralMeridian = false,
            falseEasting = 500000.0, falseNorthing = 0.0, scaleFactor = 0.9996)
    }

    // ---- WGS84 UTM 南半球(仅少量常用带) ----
    private val wgs84_utm_south = (49..53).map { z ->
        val cmeridian = z * 6 - 183
        // The meridian formula is the same as for the northern zones, so zone 49 gives 111°. The
        // false northing is 10000000 instead of 0, and only zones 49 to 53 are generated.
        Preset("WGS84 / UTM ${z}S", "UTM 带号 ${z}S（南半球），中央子午线 ${cmeridian}°",
            CoordSystem.WGS84, EllipsoidType.WGS84, ProjectionType.UTM,
            centralMeridian = cmeridian.toDouble(), zoneNumber = z, autoCentralMeridian = false,
            falseEasting = 500000.0, falseNorthing = 10000000.0, scaleFactor = 0.9996)
    }

    // ---- 自动项 ----
    private val cgcs2000_auto = listOf(
        Preset("CGCS2000 / 3度带（自动）", "根据当前经度自动计算3度带中央子午线和带号",
            CoordSystem.CGCS2000, EllipsoidType.CGCS2000, ProjectionType.GAUSS_3DEG,
            centralMeridian = 0.0, zoneNumber = 0, autoCentralMeridian = true),
        Preset("CGCS2000 / 6度带（自动）", "根据当前经度自动计算6度带中央子午线和带号",
            CoordSystem.CGCS2000, EllipsoidType.CGCS2000, ProjectionType.GAUSS_6DEG,
            centralMeridian = 0.0, zoneNumber = 0, autoCentralMeridian = true)
    )

    /**
     * 全部预设按分组
     */
    val groups: List<Pair<String, List<Preset>>> = listOf(
        "CGCS2000（自动）" to cgcs2000_auto,
        "CGCS2000 3度带" to cgcs2000_3deg,
        "CGCS2000 6度带" to cgcs2000_6deg,
        "北京54 3度带" to beijing54_3deg,
        "西安80 3度带" to xian80_3deg,
        "WGS84 UTM 北半球" to wgs84_utm_north,
        "WGS84 UTM 南半球" to wgs84_utm_south
    )

    /**
     * 全部预设的扁平列表（按分组顺序）
     */
    val all: List<Preset> = groups.flatMap { it.second }
}
