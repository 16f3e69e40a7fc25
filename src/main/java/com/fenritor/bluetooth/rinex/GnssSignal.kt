package com.fenritor.bluetooth.rinex

data class GnssSignal(
    /** GNSS system char, e.g. G, R, E, S, C. */
    val systemChar: String,
    /** RINEX signal code (without system prefix), e.g. "1C", "2W", "5I". */
    val code: String
) {
    /**
     * Same text as GnssFrequencies.rinexCode, e.g. "G" + "1C" gives "G1C".
     */
    override fun toString(): String = systemChar + code
}
