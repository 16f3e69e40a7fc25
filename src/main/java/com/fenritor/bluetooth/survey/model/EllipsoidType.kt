/*
 * Reference ellipsoids, each with a display name, semi-major axis in metres and inverse
 * flattening.
 */
package com.fenritor.bluetooth.survey.model

/** 椭球定义 */
enum class EllipsoidType(
    val displayName: String,
    /** 赤道半径（米） */
    val semiMajorAxis: Double,
    /** 扁率的倒数 */
    val inverseFlattening: Double
) {
    CGCS2000("国家2000", 6378137.0, 298.257222101),
    WGS84("WGS84", 6378137.0, 298.257223563),
    BEIJING54("北京54", 6378245.0, 298.3),
    XIAN80("西安80", 6378140.0, 298.257),
    /**
     * CUSTOM starts with the same axis and inverse flattening as CGCS2000.
     */
    CUSTOM("自定义", 6378137.0, 298.257222101)
}
