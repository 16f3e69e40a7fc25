/*
 * Map projection choices, each paired with a Chinese displayName and no projection parameters.
 */
package com.fenritor.bluetooth.survey.model

/**
 * 地图投影方式
 */
enum class ProjectionType(val displayName: String) {
    GAUSS("高斯投影"),
    GAUSS_3DEG("高斯3度带"),
    GAUSS_6DEG("高斯6度带"),
    UTM("UTM投影"),
    MERCATOR("墨卡托投影"),
    TRANSVERSE_MERCATOR("横轴墨卡托投影")
}
