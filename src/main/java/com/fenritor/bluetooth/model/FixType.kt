/*
 * Pairs each position fix type with a display label and a hex color string.
 */
package com.fenritor.bluetooth.model

/**
 * Position fix type
 */
enum class FixType(val displayName: String, val color: String) {
    NO_FIX("无定位", "#9E9E9E"),
    GPS("单点定位", "#FF9800"),
    DGPS("差分定位", "#2196F3"),
    /**
     * Shares the same color as DGPS.
     */
    PPS("PPS", "#2196F3"),
    RTK_FIXED("固定解", "#4CAF50"),
    RTK_FLOAT("浮点解", "#FFC107"),
    ESTIMATED("估算", "#9E9E9E"),
    MANUAL("手动输入", "#9E9E9E"),
    SIMULATION("模拟", "#9E9E9E")
}
