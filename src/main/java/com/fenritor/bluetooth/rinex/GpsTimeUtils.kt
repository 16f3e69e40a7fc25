package com.fenritor.bluetooth.rinex

import java.util.Calendar
import java.util.TimeZone

/**
 * GPS/UTC time conversion utilities.
 *
 * GPS time epoch: 1980-01-06 00:00:00 UTC = GPS week 0.
 * Leap-second offset used: GPS = UTC + 18 s.
 */
object GpsTimeUtils {
    /**
     * Fixed offset: every conversion here applies 18 s, whatever the date.
     */
    const val LEAP_GPS_UTC = 18L

    // GPS week 0 epoch expressed as UTC milliseconds since Unix epoch (1970-01-01)
    const val GPS_WEEK0_UTC_MILLIS = 315_964_800_000L // 1980-01-06 00:00:00 UTC

    const val MSEC_PER_DAY  = 86_400_000L
    const val MSEC_PER_WEEK = 604_800_000L

    /**
     * Convert UTC milliseconds to GPS week and ms-of-week.
     */
    fun utcMillisToGpsWeekMsow(utcMillis: Long): Pair<Int, Long> {
        // Example: utcMillis = GPS_WEEK0_UTC_MILLIS − 18 000 gives gpsMs 0, so week 0 and msow 0.
        // Kotlin / and % truncate toward zero, so times before the epoch give a negative week and
        // msow.
        val gpsMs = utcMillis + LEAP_GPS_UTC * 1000L - GPS_WEEK0_UTC_MILLIS
        val week  = (gpsMs / MSEC_PER_WEEK).toInt()
        val msow  = gpsMs % MSEC_PER_WEEK
        return week to msow
    }

    /**
     * Convert GPS week + ms-of-week to UTC milliseconds since 1970-01-01.
     */
    fun gpsToUtcMillis(week: Int, msow: Long): Long =
        week * MSEC_PER_WEEK + GPS_WEEK0_UTC_MILLIS + msow - LEAP_GPS_UTC * 1000L

    /**
     * Normalise a system's ms-of-week to GPS ms-of-week, wrapped into one week.
     *
     *   GPS/Galileo/SBAS: unchanged
     *   GLONASS:          3-bit day + 27-bit ms of day; subtract 3 h, add LEAP_GPS_UTC
     *   BeiDou:           add 14 s (BDT = GPST − 14 s)
     */
    fun msowToGpsMsow(gnss: GnssType, msow: Long): Long {
        return when (gnss) {
            GnssType.GPS, GnssType.GALILEO, GnssType.SBAS -> msow
            GnssType.GLONASS -> {
                // gloShift = 10 782 000 ms. Adding a week before the second % wraps negative
                // values, e.g. msow 0 gives 594 018 000.
                val gloShift = 3L * 3_600_000L - LEAP_GPS_UTC * 1000L  // 3 h − 18 s
                val gloMsow = (msow shr 27) * MSEC_PER_DAY + (msow and 0x7FFFFFFL)
                (((gloMsow - gloShift) % MSEC_PER_WEEK) + MSEC_PER_WEEK) % MSEC_PER_WEEK
            }
            GnssType.BEIDOU -> {
                // Example: msow 604 795 000 gives 604 809 000, which wraps to 9 000.
                val bdsShift = 14L * 1000L  // 14 s in ms
                (((msow + bdsShift) % MSEC_PER_WEEK) + MSEC_PER_WEEK) % MSEC_PER_WEEK
            }
        }
    }

    /**
     * Convert GPS week + MSOW to UTC [year, month(1-based), day, hour, min, sec].
     */
    fun gpsToUtcArray(week: Int, msow: Long): DoubleArray {
        val utcMs = gpsToUtcMillis(week, msow)
        // A UTC calendar keeps the device time zone from shifting the fields.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = utcMs
        // Seconds carry milliseconds as a fraction, e.g. 12.5.
        return doubleArrayOf(
            cal.get(Calendar.YEAR).toDouble(),
            (cal.get(Calendar.MONTH) + 1).toDouble(),   // 1-based month
            cal.get(Calendar.DAY_OF_MONTH).toDouble(),
            cal.get(Calendar.HOUR_OF_DAY).toDouble(),
            cal.get(Calendar.MINUTE).toDouble(),
            cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND) / 1000.0
        )
    }
}
