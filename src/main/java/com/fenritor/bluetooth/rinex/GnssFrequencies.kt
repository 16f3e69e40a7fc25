/*
 * Maps a GNSS system character and RINEX signal code to a carrier frequency in MHz, then to a
 * wavelength in metres. frequencyMhz picks the band from the code's first digit; for BeiDou it
 * first matches whole codes. wavelength divides the speed of light by that frequency, and
 * formatWavelength prints the result. An unknown system, an unknown band or a non-digit code gives
 * 0.0.
 */
package com.fenritor.bluetooth.rinex

import java.util.Locale

/**
 * GNSS signal wavelength / frequency table.
 *
 * Frequencies:
 *   GPS:     L1 1575.42, L2 1227.60, L5 1176.45 MHz
 *   GLONASS: G1 1602 + k*0.5625, G2 1246 + k*0.4375, G3 1202.025, G4 1600.995 MHz
 *   BeiDou:  B1 1561.098, B2 1207.14, B3 1268.52 MHz
 *   Galileo: E1 1575.42, E5a 1176.45, E5b 1207.14, E6 1278.75 MHz
 */
object GnssFrequencies {

    private const val C = 299_792_458.0

    fun wavelength(systemChar: String, code: String, glonassChannel: Int = 0): Double {
        val freqMhz = frequencyMhz(systemChar, code, glonassChannel)
        // A 0.0 frequency means unknown, so 0.0 is returned instead of dividing by zero; GPS L1
        // gives 299792458 / 1.57542e9 ≈ 0.1903 m.
        return if (freqMhz <= 0.0) 0.0 else C / (freqMhz * 1e6)
    }

    fun frequencyMhz(systemChar: String, code: String, glonassChannel: Int = 0): Double {
        // An empty code, or one whose first character is not a digit, returns 0.0.
        val band = code.firstOrNull()?.digitToIntOrNull() ?: return 0.0
        return when (systemChar) {
            "G" -> when (band) {
                1 -> 1575.42
                2 -> 1227.60
                5 -> 1176.45
                else -> 0.0
            }
            "R" -> when (band) {
                // The channel number shifts the carrier, e.g. channel -7 gives 1602 - 3.9375 =
                // 1598.0625 MHz.
                1 -> 1602.0 + glonassChannel * 0.5625
                2 -> 1246.0 + glonassChannel * 0.4375
                3 -> 1202.025
                4 -> 1600.995
                else -> 0.0
            }
            "C" -> when {
                // Whole codes are checked before the band fallback, so codes starting with 1 map
                // to 1575.42 although band 1 is absent from the fallback.
                code in listOf("2I", "2Q", "2X") -> 1561.098
                code in listOf("5A", "5D", "5I", "5P", "5Q", "5X", "5Z") -> 1176.45
                code in listOf("7I", "7Q", "7X") -> 1207.14
                code in listOf("6A", "6B", "6C", "6I", "6Q", "6X") -> 1268.52
                code in listOf("1A", "1B", "1C", "1D", "1E", "1X") -> 1575.42
                else -> when (band) {
                    2 -> 1561.098
                    5 -> 1176.45
                    6 -> 1268.52
                    7 -> 1207.14
                    else -> 0.0
                }
            }
            "E" -> when (band) {
                1 -> 1575.42
                // 5C is the only band-5 code that takes the 1191.795 MHz value that band 8 uses.
                5 -> if (code == "5C") 1191.795 else 1176.45
                6 -> 1278.75
                7 -> 1207.14
                8 -> 1191.795
                else -> 0.0
            }
            "S" -> when (band) {
                1 -> 1575.42
                5 -> 1176.45
                else -> 0.0
            }
            else -> 0.0
        }
    }

    /** "G1C" style string for a signal. */
    fun rinexCode(signal: GnssSignal): String = signal.systemChar + signal.code

    /**
     * Uses GLONASS channel 0, and Locale.US so that the decimal separator is a point.
     */
    fun formatWavelength(systemChar: String, code: String): String =
        "%.4f m".format(Locale.US, wavelength(systemChar, code))
}
