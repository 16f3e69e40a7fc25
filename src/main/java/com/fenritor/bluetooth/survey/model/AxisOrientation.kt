/*
 * Lists two axis orientations, each with a Chinese display label.
 */
package com.fenritor.bluetooth.survey.model

/**
 * 轴系定向方式
 */
enum class AxisOrientation(val displayName: String) {
    NE("东北"),
    EN("北东")
}
