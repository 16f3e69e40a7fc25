package com.fenritor.bluetooth.rinex

/** GNSS systems with their system characters. */
enum class GnssType(val systemChar: String, val rinexSystem: String) {
    /**
     * systemChar and rinexSystem are the same letter in every entry.
     */
    GPS("G", "G"),
    GLONASS("R", "R"),
    GALILEO("E", "E"),
    SBAS("S", "S"),
    BEIDOU("C", "C")
}
