package com.fenritor.bluetooth.rinex

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**
 * Generates RINEX 3.02 mixed (M) navigation files.
 *
 * Each parsed ephemeris is appended as a single epoch record in the form:
 *   <SV>  <toc YYYY MM DD hh mm ss> <af0> <af1> <af2>
 *     <broadcast orbit data lines, %19.12e fields (7 lines for GPS/BDS/Galileo, 3 for GLONASS)>
 */
class RinexNAVWriter(
    private val file: File,
    private val pgm: String    = "DIY-RTK",
    private val runBy: String  = "DIY-RTK"
) {
    private var writer: BufferedWriter? = null
    /**
     * This flag is not reset by close(), so a writer reopened later never gets a second header.
     */
    private var headerWritten = false
    /** GLONASS slot → frequency channel, written to the header. */
    private val glonassChannels = mutableMapOf<Int, Int>()
    /** UTC reference date for GLONASS epochs; set by the caller via setReferenceTime. */
    private var refUtcMillis: Long = System.currentTimeMillis()
    var recordCount = 0
        private set
    /**
     * Only the Moscow (UTC + 3h) calendar date of this value is used, for GLONASS epochs. The time
     * of day comes from tb. Its GPS week also completes the broadcast week numbers.
     */
    fun setReferenceTime(utcMillis: Long) { refUtcMillis = utcMillis }

    /**
     * Broadcast weeks count modulo 1024 (GPS) or from a later start (Galileo +1024, BeiDou +1356
     * weeks); the full GPS week is the one nearest the reference time.
     */
    private fun fullGpsWeek(week: Int, offset: Int): Int {
        val ref = GpsTimeUtils.utcMillisToGpsWeekMsow(refUtcMillis).first
        return week + offset + Math.floorDiv(ref - week - offset + 512, 1024) * 1024
    }

    /** Calendar time of a GPS week and ms of week, in GPS time (the leap seconds added back). */
    private fun gpsCalendar(week: Int, msow: Long) =
        GpsTimeUtils.gpsToUtcArray(week, msow + GpsTimeUtils.LEAP_GPS_UTC * 1000L)

    /** Registers a GLONASS slot/frequency for the header; only used if set before the header is written. */
    fun setGlonassChannel(slot: Int, channel: Int) { glonassChannels[slot] = channel }

    /**
     * It is synchronized with the write methods, so a close cannot interleave with a record being
     * written.
     */
    @Synchronized
    fun close() {
        // Errors on flush or close are swallowed. The writer is always cleared, so the next write
        // opens the file again.
        try { writer?.flush(); writer?.close() } catch (_: Exception) {} finally { writer = null }
    }

    private fun ensureWriter(): BufferedWriter {
        writer?.let { return it }
        file.parentFile?.mkdirs()
        // The first open truncates any existing file; once the header is written, a writer reopened
        // after close() appends to it.
        val w = BufferedWriter(FileWriter(file, /*append=*/headerWritten))
        writer = w
        return w
    }

    private fun line(content: String, label: String): String {
        // The content is cut or padded to exactly 60 columns, so the label always starts in column
        // 61. Overlong content loses its tail.
        val padded = content.padEnd(60).take(60)
        val tag = label.padEnd(20)
        return "$padded$tag\n"
    }

    private fun ensureHeader() {
        if (headerWritten) return
        val w = ensureWriter()
        // The header date is the wall-clock time of writing, not refUtcMillis.
        val nowUtc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        val dateStr = String.format(java.util.Locale.US,
            "%04d%02d%02d %02d%02d%02d UTC",
            nowUtc.get(java.util.Calendar.YEAR),
            nowUtc.get(java.util.Calendar.MONTH) + 1,
            nowUtc.get(java.util.Calendar.DAY_OF_MONTH),
            nowUtc.get(java.util.Calendar.HOUR_OF_DAY),
            nowUtc.get(java.util.Calendar.MINUTE),
            nowUtc.get(java.util.Calendar.SECOND))
        // RINEX version / type — mixed nav
        w.write(line(
            "     3.02           NAVIGATION DATA    M: MIXED",
            "RINEX VERSION / TYPE"))
        // Each field is padded to 20 characters. A longer pgm or runBy shifts the later fields,
        // and line() then drops whatever passes column 60.
        w.write(line(
            pgm.padEnd(20) + runBy.padEnd(20) + dateStr.padEnd(20),
            "PGM / RUN BY / DATE"))
        // GLONASS slot/frequency pairs as `R%02d %2d `, 8 per line after the count; every line carries the label.
        if (glonassChannels.isNotEmpty()) {
            val pairs = mutableListOf<String>()
            // Pairs are sorted by slot so the header order doesn't depend on the order in which
            // setGlonassChannel was called.
            for ((slot, ch) in glonassChannels.toSortedMap()) {
                pairs.add(String.format(java.util.Locale.US, "R%02d %2d ", slot, ch))
            }
            for (i in pairs.indices step 8) {
                val prefix = if (i == 0) String.format(java.util.Locale.US, "%3d ", pairs.size) else "    "
                w.write(line(prefix + pairs.subList(i, minOf(i + 8, pairs.size)).joinToString(""),
                    "GLONASS SLOT / FRQ #"))
            }
        }
        // The line holds 60 blank columns so the label stays in columns 61–80.
        w.write(line(" ".repeat(60), "END OF HEADER"))
        headerWritten = true
    }

    // Epoch line: system, zero-padded PRN, date/time (whole seconds) and three clock terms.
    private fun epochLine(sysChar: String, prn: Int, t: DoubleArray, vararg clocks: Double): String =
        String.format(java.util.Locale.US,
            "%1s%02d %4d %02d %02d %02d %02d %02d%19.12e%19.12e%19.12e\n",
            sysChar, prn,
            t[0].toInt(), t[1].toInt(), t[2].toInt(), t[3].toInt(), t[4].toInt(), t[5].toInt(),
            clocks[0], clocks[1], clocks[2])

    @Synchronized
    fun writeGps(eph: RtcmParser.GpsEphemeris) {
        // The writer must exist before the header. ensureHeader writes through it, then the epoch
        // record follows.
        val w = ensureWriter()
        ensureHeader()
        // GPS week/toc → GPS time
        val week = fullGpsWeek(eph.week, 0)
        val t = gpsCalendar(week, eph.toc * 1000L)
        w.write(epochLine("G", eph.prn, t, eph.af0, eph.af1, eph.af2))
        // Broadcast orbit lines, 7 in total.
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.iode.toDouble(), eph.crs, eph.deltaN, eph.m0))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.cuc, eph.e, eph.cus, eph.sqrtA))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.toe.toDouble(), eph.cic, eph.omega0, eph.cis))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.i0, eph.crc, eph.omega, eph.omegaDot))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.idot, eph.codeOnL2.toDouble(), week.toDouble(), eph.l2pDataFlag.toDouble()))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.svAccuracy.toDouble(), eph.svHealth.toDouble(), eph.tgd, eph.iodc.toDouble()))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.toc.toDouble(), eph.fitInterval.toDouble(), 0.0, 0.0))
        // This counts ephemeris records, not text lines.
        recordCount++
        w.flush()
    }

    @Synchronized
    fun writeGlonass(eph: RtcmParser.GlonassEphemeris) {
        val w = ensureWriter()
        ensureHeader()
        // tb and tk are Moscow time (UTC + 3h); the calendar date is the Moscow date of the reference time.
        val cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = refUtcMillis + 3 * 3600_000L
        // The epoch is tb, in 15-minute steps of the Moscow day. Subtracting 3 h can go negative,
        // so the UTC epoch then falls on the day before that Moscow date. For example, tb=4
        // (01:00) gives -7200, which becomes 79200 (22:00:00 the day before).
        val utcSec = eph.tb * 900 - 3 * 3600
        // tk, the message frame time, is packed as hours (5 bits), minutes (6 bits) and 30 s (1 bit).
        val tkSec = (eph.tk shr 7) * 3600 + (eph.tk shr 1 and 0x3F) * 60 + (eph.tk and 1) * 30
        val adjustedSec: Int
        if (utcSec < 0) {
            cal.add(java.util.Calendar.DAY_OF_MONTH, -1)
            adjustedSec = utcSec + 86400
        } else adjustedSec = utcSec
        // The values are split with integer arithmetic. For example, 79200 s gives hh=22, mm=0,
        // ss=0.
        val hh = (adjustedSec / 3600)
        val mm = ((adjustedSec % 3600) / 60)
        val ss = (adjustedSec % 60)
        // GLONASS record: epoch line (-TauN, +GammaN, message frame time in seconds of the UTC
        // week) plus 3 orbit lines, one per axis.
        w.write(String.format(java.util.Locale.US,
            "R%02d %4d %02d %02d %02d %02d %02d%19.12e%19.12e%19.12e\n",
            eph.prn,
            cal.get(java.util.Calendar.YEAR),
            cal.get(java.util.Calendar.MONTH) + 1,
            cal.get(java.util.Calendar.DAY_OF_MONTH),
            hh, mm, ss,
            -eph.tauN, eph.gammaN, (cal.get(java.util.Calendar.DAY_OF_WEEK) - 1) * 86400.0 + adjustedSec + tkSec - eph.tb * 900))
        // X, Xdot, Xacc, health
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n", eph.x, eph.vx, eph.ax, eph.health.toDouble()))
        // Y, Ydot, Yacc, frequency number
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n", eph.y, eph.vy, eph.ay, eph.freqChannel.toDouble()))
        // Z, Zdot, Zacc, age of operational information (days)
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n", eph.z, eph.vz, eph.az, eph.en.toDouble()))
        recordCount++
        w.flush()
    }

    @Synchronized
    fun writeBds(eph: RtcmParser.BdsEphemeris) {
        val w = ensureWriter()
        ensureHeader()
        // The epoch is in BDT, whose week 0 starts on the calendar day of GPS week 1356.
        val t = gpsCalendar(fullGpsWeek(eph.week, 1356), eph.toc * 1000L)
        w.write(epochLine("C", eph.prn, t, eph.a0, eph.a1, eph.a2))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.aode.toDouble(), eph.crs, eph.deltaN, eph.m0))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.cuc, eph.e, eph.cus, eph.sqrtA))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.toe.toDouble(), eph.cic, eph.omega0, eph.cis))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.i0, eph.crc, eph.omega, eph.omegaDot))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.idot, 0.0, eph.week.toDouble(), 0.0))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.urai.toDouble(), eph.svHealth.toDouble(), eph.tgd1, eph.tgd2))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            0.0, 0.0, 0.0, 0.0))
        recordCount++
        w.flush()
    }

    @Synchronized
    fun writeGalileo(eph: RtcmParser.GalileoEphemeris) {
        val w = ensureWriter()
        ensureHeader()
        // Galileo GST (= GPS time); the GAL week in the record is the GPS week too.
        val week = fullGpsWeek(eph.week, 1024)
        val t = gpsCalendar(week, eph.toc * 1000L)
        w.write(epochLine("E", eph.prn, t, eph.af0, eph.af1, eph.af2))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.iodNav.toDouble(), eph.crs, eph.deltaN0, eph.m0))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.cuc, eph.e, eph.cus, eph.sqrtA))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.toe.toDouble(), eph.cic, eph.omega0, eph.cis))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.i0, eph.crc, eph.omega, eph.omegaDot))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.idot, 0.0, week.toDouble(), 0.0))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.sisa.toDouble(), eph.osHealth.toDouble(), eph.e5bHealth.toDouble(), eph.e1bHealth.toDouble()))
        w.write(String.format(java.util.Locale.US,
            "    %19.12e%19.12e%19.12e%19.12e\n",
            eph.bgdE5aE1, eph.bgdE5bE1, 0.0, 0.0))
        recordCount++
        w.flush()
    }

    companion object
}
