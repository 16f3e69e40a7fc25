/*
 * Names numeric fix codes 0 to 8; fromValue(4) returns RTK_FIXED, and an unlisted code such as 9
 * returns NO_FIX.
 */
package com.fenritor.bluetooth.nmea

/**
 * 定位类型
 */
enum class FixType(val value: Int) {
    NO_FIX(0),
    GPS(1),
    DGPS(2),
    PPS(3),
    RTK_FIXED(4),
    RTK_FLOAT(5),
    ESTIMATED(6),
    MANUAL(7),
    SIMULATION(8);

    companion object {
        fun fromValue(value: Int): FixType = entries.find { it.value == value } ?: NO_FIX
    }
}
