/*
 * Holds one saved coordinate-transformation setup as a Room entity in the transform_configs table:
 * the source and target systems, the ellipsoid, the projection, the datum shift, the plane
 * transform, the elevation fit and the base shifts. Every parameter is a flat primitive or enum
 * column, so Room can store it without converters. getParams4 and getParams7 regroup the flat
 * plane-transform columns into TransformParams4 and TransformParams7 objects, and fromParams does
 * the reverse when a config is built from those objects. useParams4 records which of the two
 * parameter sets is in use, but both sets stay stored side by side. The ellipsoid defaults,
 * 6378137.0 and 298.257222101, are the CGCS2000 values that match the default ellipsoidType.
 */
package com.fenritor.bluetooth.survey.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 坐标转换配置
 */
@Entity(tableName = "transform_configs")
data class TransformConfig(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",

    // ═══===== 坐标系选择 =====═══
    val sourceSystem: CoordSystem = CoordSystem.WGS84,
    val targetSystem: CoordSystem = CoordSystem.LOCAL,

    // ═══===== 椭球参数 =====═══
    val ellipsoidType: EllipsoidType = EllipsoidType.CGCS2000,
    val semiMajorAxis: Double = 6378137.0,        // A = 长半轴
    val inverseFlattening: Double = 298.257222101, // B = 1/f 扁率倒数
    val axisOrientation: AxisOrientation = AxisOrientation.NE,

    // ═══===== 投影参数 =====═══
    val projectionType: ProjectionType = ProjectionType.GAUSS_3DEG,
    val centralMeridian: Double = 0.0,            // C = 中央经线（度）
    val latitudeOrigin: Double = 0.0,             // D = 坐标原点纬度（度）
    val scaleFactor: Double = 1.0,                // E = 中央经线比例尺
    val falseEasting: Double = 500000.0,          // F = 东伪加常数（米）
    val falseNorthing: Double = 0.0,              // G = 北伪加常数（米）
    val averageLatitude: Double = 0.0,            // H = 平均纬度（度）
    val projectionHeight: Double = 0.0,           // I = 投影高程异常（米）
    val zoneNumber: Int = 0,                      // J = 带号
    val autoCentralMeridian: Boolean = true,      // 带号自动计算中央

    // ═══===== 基准转换 =====═══
    val datumMethod: DatumMethod = DatumMethod.NONE,
    val datumDx: Double = 0.0,
    val datumDy: Double = 0.0,
    val datumDz: Double = 0.0,

    // ═══===== 平面转换 =====═══
    val planeMethod: PlaneMethod = PlaneMethod.NONE,

    // 四参数转换参数
    val params4Dx: Double = 0.0,     // X偏移 (m)
    val params4Dy: Double = 0.0,     // Y偏移 (m)
    val params4Rotation: Double = 0.0, // 旋转角 (度)
    val params4Scale: Double = 1.0,  // 缩放

    // 七参数转换参数
    val params7Dx: Double = 0.0,
    val params7Dy: Double = 0.0,
    val params7Dz: Double = 0.0,
    val params7Rx: Double = 0.0,
    val params7Ry: Double = 0.0,
    val params7Rz: Double = 0.0,
    val params7Scale: Double = 1.0,

    // 当前使用的平面转换类型
    val useParams4: Boolean = true,

    // ═══===== 高程拟合 =====═══
    val elevationMethod: ElevationMethod = ElevationMethod.NONE,

    // 直接加常数
    val elevationOffset: Double = 0.0,

    // 一次拟合 a0 + a1·H
    val elevationFitA0: Double = 0.0,
    val elevationFitA1: Double = 0.0,

    // 面拟合 a0 + a1·N + a2·V
    val elevationFitA2: Double = 0.0,
    val geoidModel: String = "",               // 高程模型文件（如 Geoid12B）

    // ═══===== 转换参数应用 =====═══
    val baseShiftN: Double = 0.0,
    val baseShiftE: Double = 0.0,
    val baseShiftH: Double = 0.0,

) {
    /**
     * 转换为 TransformParams
     */
    fun getParams4(): TransformParams4 = TransformParams4(
        params4Dx, params4Dy, params4Rotation, params4Scale
    )

    // Passes the seven columns positionally in the order dx, dy, dz, rx, ry, rz, scale, so that
    // order must match the TransformParams7 constructor. Like getParams4, it does not check
    // useParams4, so the caller has to pick the active set.
    fun getParams7(): TransformParams7 = TransformParams7(
        params7Dx, params7Dy, params7Dz,
        params7Rx, params7Ry, params7Rz, params7Scale
    )

    // fromParams sets only the fields it names. Every other field keeps its constructor default,
    // for example falseEasting 500000.0, scaleFactor 1.0 and datumMethod NONE. A null params4 or
    // params7 falls back to the same neutral values as those defaults: zero offsets and rotations,
    // with scale 1.0. For example, a params4 with dx 10.0 and scale 1.0001 and no params7 gives
    // params4Dx 10.0, params4Scale 1.0001 and params7Scale 1.0, and getParams4 then returns those
    // same values.
    companion object {
        /** 从 TransformParams 创建 TransformConfig 的便捷方法 */
        fun fromParams(
            id: Long = 0,
            name: String = "",
            sourceSystem: CoordSystem = CoordSystem.WGS84,
            targetSystem: CoordSystem = CoordSystem.LOCAL,
            projectionType: ProjectionType = ProjectionType.GAUSS_3DEG,
            centralMeridian: Double = 0.0,
            elevationOffset: Double = 0.0,
            params4: TransformParams4? = null,
            params7: TransformParams7? = null,
            useParams4: Boolean = true,
        ): TransformConfig = TransformConfig(
            id = id,
            name = name,
            sourceSystem = sourceSystem,
            targetSystem = targetSystem,
            projectionType = projectionType,
            centralMeridian = centralMeridian,
            elevationOffset = elevationOffset,
            params4Dx = params4?.dx ?: 0.0,
            params4Dy = params4?.dy ?: 0.0,
            params4Rotation = params4?.rotation ?: 0.0,
            params4Scale = params4?.scale ?: 1.0,
            params7Dx = params7?.dx ?: 0.0,
            params7Dy = params7?.dy ?: 0.0,
            params7Dz = params7?.dz ?: 0.0,
            params7Rx = params7?.rx ?: 0.0,
            params7Ry = params7?.ry ?: 0.0,
            params7Rz = params7?.rz ?: 0.0,
            params7Scale = params7?.scale ?: 1.0,
            useParams4 = useParams4,
        )
    }
}
