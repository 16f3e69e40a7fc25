/*
 * Maps DXF color index numbers to 24-bit RGB integers through a fixed lookup table.
 */
package com.fenritor.bluetooth.survey.cad

object DxfColors {
    
    // DXF color index to RGB value
    private val colorMap = mapOf(
        0 to 0xFFFFFF,
        1 to 0xFF0000,
        2 to 0xFFFF00,
        3 to 0x00FF00,
        4 to 0x00FFFF,
        5 to 0x0000FF,
        6 to 0xFF00FF,
        7 to 0xFFFFFF,
        8 to 0x808080,
        9 to 0xC0C0C0,
        10 to 0xFF0000,
        11 to 0xFF7F7F,
        12 to 0xCC0000,
        13 to 0xCC6666,
        14 to 0x990000,
        15 to 0x994C4C,
        30 to 0xFF3300,
        31 to 0xFF6633,
        32 to 0xFF9966,
        50 to 0xFFFF00,
        51 to 0xFFFF33,
        52 to 0xFFFF66,
        130 to 0x00FF00,
        150 to 0x00FFFF,
        170 to 0x0000FF,
        190 to 0xFF00FF,
        256 to 0xFFFFFF
    )
    
    /**
     * Returned values carry no alpha byte, so the top eight bits are always zero.
     */
    fun getColor(colorNum: Int): Int {
        // Indices missing from the table, such as 16 or negatives, fall back to 0xFFFFFF, the
        // value already stored for 0, 7 and 256.
        return colorMap[colorNum] ?: 0xFFFFFF
    }
}
