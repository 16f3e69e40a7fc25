/*
 * Lists the selectable coordinate systems, each paired with a label shown to the user.
 */
package com.fenritor.bluetooth.survey.model

// ==================== 坐标系参数枚举 ====================

/** 坐标系 */
enum class CoordSystem(val displayName: String) {
    WGS84("WGS-84"),
    CGCS2000("CGCS2000"),
    BEIJING54("北京54"),
    XIAN80("西安80"),
    LOCAL("地方坐标系")
}
