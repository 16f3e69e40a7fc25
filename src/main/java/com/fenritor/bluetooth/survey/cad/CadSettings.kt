package com.fenritor.bluetooth.survey.cad

/**
 * CAD设置数据类 —— 持久化到SharedPreferences
 *
 * 用途：管理CAD绘图设置、交互参数、显示选项等应用级配置
 *
 *   - A点间距：绘图打点间距，默认10
 *   - 起始点号：绘图起始点号，默认0
 *   - 测点放样：是否开启测点放样，默认关
 *   - 角度：测点放样的角度，90
 *   - 捕捉模式：端点/中点/圆心/垂足/最近点/交点
 *   - 显示选项：显示节点、显示线宽、显示线型
 *   - 填充封闭多义线
 *   - 默认起始里程桩号、默认桩号间隔、默认偏距
 */
data class CadSettings(
    // === 绘图参数 ===

    /** A点间距 / 打点间距，默认10 */
    val stationInterval: Double = 10.0,

    /** 起始点号，默认0 */
    val startStation: Double = 0.0,

    /** 测点放样开关 */
    val stakeoutNodes: Boolean = false,

    /** 角度：测点放样的角度，默认90 */
    val angle: Double = 90.0,

    // === 捕捉设置 ===

    /** 捕捉端点 */
    val snapEndpoint: Boolean = true,

    /** 捕捉中点 */
    val snapMidpoint: Boolean = true,

    /** 捕捉圆心 */
    val snapCenter: Boolean = true,

    /** 捕捉垂足 */
    val snapPerpendicular: Boolean = true,

    /** 捕捉最近点 */
    val snapNearest: Boolean = false,

    /** 捕捉交点 */
    val snapIntersection: Boolean = false,

    // === 显示设置 ===

    /** 显示节点 */
    val showLineNodes: Boolean = false,

    /** 显示线宽 */
    val showLineWidth: Boolean = true,

    /** 显示线型 */
    val showLineType: Boolean = true,

    // === 高级设置 ===

    /** 填充封闭多义线 */
    val fillClosedPolylines: Boolean = false,

    // === 里程桩默认参数 ===

    /** 默认起始里程桩号 */
    val defaultStartMileage: Double = 0.0,

    /** 默认桩号间隔 */
    val defaultPileSpacing: Double = 10.0,

    /** 默认偏距 */
    val defaultOffset: Double = 0.0,
) {
    /** 是否启用了任何捕捉 */
    val isSnapEnabled get() = snapEndpoint || snapMidpoint || snapCenter ||
            snapPerpendicular || snapNearest || snapIntersection
}
