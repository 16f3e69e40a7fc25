/*
 * Maps a single PRN prefix character to a satellite system, with UNKNOWN as the fallback.
 */
package com.fenritor.bluetooth.model

/**
 * Constellation type enum, keyed by the PRN prefix letter.
 */
enum class ConstellationType(val prefix: String) {
    GPS("G"),
    GLONASS("R"),
    BEIDOU("B"),
    GALILEO("E"),
    SBAS("S"),
    QZSS("J"),
    UNKNOWN("?");

    companion object {
        /**
         * Matches on Char rather than the prefix field, so lowercase 'g' or any unlisted letter
         * yields UNKNOWN.
         */
        fun fromPrnPrefix(prefix: Char): ConstellationType = when (prefix) {
            'G' -> GPS
            'R' -> GLONASS
            'B' -> BEIDOU
            'E' -> GALILEO
            'S' -> SBAS
            'J' -> QZSS
            else -> UNKNOWN
        }
    }
}
