package com.fenritor.bluetooth.rinex

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Locale

/**
 * RINEX 3.04 Observation (.obs) file writer.
 *
 * Writes mixed-constellation observations using RINEX 3-letter observation codes.
 *
 * Follows RINEX 3.04 specification:
 *  - 60-char content + 20-char label per line
 *  - One satellite per epoch line group, one 16-char field per observation type
 *  - SYS / # / OBS TYPES supports > 13 observation types (continuation lines)
 */
class RinexOBSWriter(
    private val file: File,
    private val pgm: String = "DIY-RTK",
    private val runBy: String = "DIY-RTK",
    private val markerName: String = "DIY-RTK-001",
    private val markerNumber: String = "",
    private val markerType: String = "GEODETIC",
    private val observer: String = "ANONYMOUS",
    private val agency: String = "",
    private val receiverNumber: String = "",
    private val receiverType: String = "DIY-RTK",
    private val receiverVersion: String = "",
    private val antennaNumber: String = "",
    private val antennaType: String = "UNKNOWN",
    private val intervalSec: Double = 1.0
) {
    companion object {
        private const val LABEL_WIDTH = 20
        private const val MAX_OBS_PER_LINE = 13
        private const val CONTENT_WIDTH = 60
    }

    private var writer: BufferedWriter? = null
    private var headerWritten = false
    private var epochCount = 0
    private var observationCount = 0

    private var firstEpoch: RinexEpoch? = null
    private var lastEpoch: RinexEpoch? = null

    // System -> Observation type set (supports > 13 types via continuation)
    private val systemObsTypes = mutableMapOf<String, MutableSet<String>>()
    private val epochBuffer = mutableListOf<RinexEpoch>()

    // Approximate position (ECEF XYZ in meters) for APPROX POSITION XYZ field
    private var approxPosition: DoubleArray? = null
    // Antenna height above mark (m), for ANTENNA: DELTA H/E/N field
    private var antennaHeight: Double = 0.0

    // GLONASS frequency channel assignments (slot -> channel), written to header
    private val glonassChannels: MutableMap<Int, Int> = mutableMapOf()

    fun isHeaderWritten(): Boolean = headerWritten
    fun getEpochCount(): Int = epochCount
    fun getObservationCount(): Int = observationCount

    /**
     * Set approximate receiver position for RINEX header APPROX POSITION XYZ field.
     */
    fun setApproxPosition(x: Double, y: Double, z: Double) {
        approxPosition = doubleArrayOf(x, y, z)
    }

    fun setAntennaHeight(h: Double) {
        antennaHeight = h
    }

    /**
     * Register GLONASS frequency channel for a satellite slot.
     */
    fun setGlonassChannel(slot: Int, channel: Int) {
        glonassChannels[slot] = channel
    }

    /**
     * The same lock as close() guards the buffer, the type map and the writer.
     */
    @Synchronized
    fun writeEpoch(epoch: RinexEpoch) {
        if (firstEpoch == null) firstEpoch = epoch
        lastEpoch = epoch

        // After the header is written, systemObsTypes is frozen. Field order in every record
        // therefore stays the same as the header's type order.
        if (!headerWritten) {
            // Collect observation types across all constellations
            for (sat in epoch.satellites) {
                val sys = sat.systemChar
                val obsSet = systemObsTypes.getOrPut(sys) { mutableSetOf() }
                for (obs in sat.observations) {
                    // A code counts only if it has a positive pseudorange or a nonzero phase. This
                    // matches the blank-field test in formatObsField.
                    if (obs.pseudorange > 0.0 || obs.phaseCycles != 0.0) {
                        obsSet.add(obs.code)
                    }
                }
            }
            epochBuffer.add(epoch)
            val uniqueTimes = epochBuffer.map { it.msOfWeek }.distinct().size
            // The header waits until at least 5 epochs are buffered and they carry at least 3
            // distinct msOfWeek values. For example, 5 epochs that share one time do not trigger
            // it. Observation types are collected only before the header, so codes first seen
            // later never get a column.
            if (epochBuffer.size >= 5 && uniqueTimes >= 3) {
                writeHeader()
                for (ep in epochBuffer) writeEpochRecord(ep)
                epochBuffer.clear()
            }
        } else {
            writeEpochRecord(epoch)
        }
    }

    @Synchronized
    fun close() {
        try {
            // Epochs still waiting for the 5-epoch threshold are written here, so short recordings
            // still get a header.
            if (!headerWritten && epochBuffer.isNotEmpty()) {
                writeHeader()
                for (ep in epochBuffer) writeEpochRecord(ep)
                epochBuffer.clear()
            }
            writer?.flush()
            writer?.close()
        } catch (e: Exception) {
            // The writer is closed before the error is passed on to the caller
            try { writer?.close() } catch (_: Exception) { }
            throw e
        } finally {
            // The writer is cleared even when flush or close throws.
            writer = null
        }
    }

    private fun ensureWriter(): BufferedWriter {
        if (writer == null) {
            file.parentFile?.mkdirs()
            // The file is opened with append=false, so opening it discards any earlier content.
            writer = BufferedWriter(FileWriter(file, false))
        }
        return writer!!
    }

    /**
     * Content is cut to 60 chars, but the label is only padded and is never cut.
     */
    private fun line(content: String, label: String): String {
        val c = if (content.length >= CONTENT_WIDTH) content.substring(0, CONTENT_WIDTH)
                else content.padEnd(CONTENT_WIDTH)
        val l = label.padEnd(LABEL_WIDTH)
        return "$c$l\n"
    }

    private fun writeHeader() {
        val w = ensureWriter()
        val ep = firstEpoch

        // PGM / RUN BY / DATE uses the time of the first epoch
        val gpsWeek = ep?.gpsWeek ?: 0
        val msOfWeek = ep?.msOfWeek ?: 0L
        val utc = GpsTimeUtils.gpsToUtcArray(gpsWeek, msOfWeek)
        val dateStr = "%04d%02d%02d %02d%02d%02d UTC".format(
            Locale.US, utc[0].toInt(), utc[1].toInt(), utc[2].toInt(),
            utc[3].toInt(), utc[4].toInt(), utc[5].toInt())

        // RINEX VERSION / TYPE
        w.write(line("     3.04           OBSERVATION DATA    M: MIXED", "RINEX VERSION / TYPE"))

        // PGM / RUN BY / DATE
        w.write(line("${pgm.padEnd(20)}${runBy.padEnd(20)}${dateStr.padEnd(20)}", "PGM / RUN BY / DATE"))

        // MARKER NAME
        w.write(line(markerName.padEnd(60), "MARKER NAME"))
        // MARKER NUMBER
        w.write(line(markerNumber.padEnd(60), "MARKER NUMBER"))
        // MARKER TYPE
        w.write(line(markerType.padEnd(60), "MARKER TYPE"))

        // OBSERVER / AGENCY
        w.write(line("${observer.padEnd(20)}${agency.padEnd(40)}", "OBSERVER / AGENCY"))

        // REC # / TYPE / VERS
        w.write(line("${receiverNumber.padEnd(20)}${receiverType.padEnd(20)}${receiverVersion.padEnd(20)}", "REC # / TYPE / VERS"))

        // ANT # / TYPE
        w.write(line("${antennaNumber.padEnd(20)}${antennaType.padEnd(20)}".padEnd(60), "ANT # / TYPE"))

        // APPROX POSITION XYZ (ECEF in meters)
        val approxXyz = approxPosition?.let { pos ->
            "%14.4f%14.4f%14.4f".format(Locale.US, pos[0], pos[1], pos[2])
        } ?: "".padEnd(60)
        w.write(line(approxXyz, "APPROX POSITION XYZ"))

        // ANTENNA: DELTA H/E/N (height above mark, East and North offsets = 0)
        val antennaDelta = "%14.4f%14.4f%14.4f".format(Locale.US, antennaHeight, 0.0, 0.0)
        w.write(line(antennaDelta, "ANTENNA: DELTA H/E/N"))

        // SYS / # / OBS TYPES (typed + continuation lines)
        val sysOrder = listOf("G", "R", "E", "C", "S")
        for (sysChar in sysOrder) {
            val obsTypes = systemObsTypes[sysChar] ?: continue
            if (obsTypes.isEmpty()) continue
            val types = obsTypes.toList()
            // Write in chunks of MAX_OBS_PER_LINE
            var i = 0
            while (i < types.size) {
                val end = minOf(i + MAX_OBS_PER_LINE, types.size)
                val chunk = types.subList(i, end)
                // Continuation lines replace the system letter and the count with spaces. The
                // first line gives the total count of types.
                val prefix = if (i == 0) sysChar else " "
                val buf = StringBuilder()
                buf.append(prefix)
                buf.append(if (i == 0) "%5d".format(Locale.US, types.size) else "     ")
                for (code in chunk) {
                    buf.append(" %3s".format(Locale.US, code))
                }
                val content = buf.toString().padEnd(60)
                w.write(line(content, "SYS / # / OBS TYPES"))
                i += MAX_OBS_PER_LINE
            }
        }

        // GLONASS SLOT / FRQ #
        if (systemObsTypes.containsKey("R") && glonassChannels.isNotEmpty()) {
            val sortedSlots = glonassChannels.toSortedMap()
            val buf = mutableListOf<String>()
            for ((slot, ch) in sortedSlots) {
                // Each satellite/channel pair takes 7 chars, so one line holds 8 pairs after the
                // 4-char count field. Every line carries the label.
                buf.add("R%02d %2d ".format(Locale.US, slot, ch))
            }
            var pos = 0
            var first = true
            while (pos < buf.size) {
                val end = minOf(pos + 8, buf.size)
                val prefix = if (first) "%3d ".format(Locale.US, buf.size) else "    "
                val chunk = prefix + buf.subList(pos, end).joinToString("")
                pos = end
                w.write(line(chunk.padEnd(60), "GLONASS SLOT / FRQ #"))
                first = false
            }
        }

        // TIME OF FIRST OBS, in GPS time like every epoch: the leap seconds are added back
        if (ep == null) return
        val u = GpsTimeUtils.gpsToUtcArray(ep.gpsWeek, ep.msOfWeek + GpsTimeUtils.LEAP_GPS_UTC * 1000L)
        val tFirst = "%6d%6d%6d%6d%6d%13.7f     GPS".format(
            Locale.US, u[0].toInt(), u[1].toInt(), u[2].toInt(),
            u[3].toInt(), u[4].toInt(), u[5])
        w.write(line(tFirst, "TIME OF FIRST OBS"))

        // INTERVAL
        if (intervalSec > 0) {
            val intStr = "%10.3f".format(Locale.US, intervalSec)
            w.write(line(intStr, "INTERVAL"))
        }

        // END OF HEADER
        w.write(line("".padEnd(60), "END OF HEADER"))
        headerWritten = true
    }

    private fun writeEpochRecord(epoch: RinexEpoch) {
        val w = ensureWriter()
        val u = GpsTimeUtils.gpsToUtcArray(epoch.gpsWeek, epoch.msOfWeek + GpsTimeUtils.LEAP_GPS_UTC * 1000L)
        // Epoch header: "> yyyy mm dd hh mm ss  0  nnn"
        val satsWritten = epoch.satellites.count { systemObsTypes[it.systemChar]?.isNotEmpty() == true }
        val epochLine = "> %4d %2d %2d %2d %2d %11.7f  0%3d\n".format(
            Locale.US, u[0].toInt(), u[1].toInt(), u[2].toInt(),
            u[3].toInt(), u[4].toInt(), u[5], satsWritten)
        w.write(epochLine)
        // This counts records actually written; buffered epochs are counted only once they are
        // flushed to the file.
        epochCount++

        for (sat in epoch.satellites) {
            // For example, system "G" with id 5 gives "G 5". padStart has no effect for ids below
            // 100.
            val satId = "%1s%2d".format(Locale.US, sat.systemChar, sat.satelliteId)
            // mutableSetOf keeps insertion order, so this list has the same order as the SYS / # /
            // OBS TYPES line. Each field lands under its header column.
            val obsTypes = systemObsTypes[sat.systemChar]?.toList() ?: emptyList<String>()
            // Satellites whose system gained no code before the header are left out of the record
            // body.
            if (obsTypes.isEmpty()) continue

            // Build field map for this satellite
            val obsMap = sat.observations.associateBy { it.code }
            // Format all observations as 16-char fields
            val fields = mutableListOf<String>()
            for (code in obsTypes) {
                fields.add(formatObsField(obsMap[code]))
            }

            // Write all fields on the satellite's single record line
            var i = 0
            while (i < fields.size) {
                val end = fields.size
                val chunk = fields.subList(i, end)
                val prefix = if (i == 0) satId.padStart(3) else "   "
                val outLine = prefix + chunk.joinToString("") + "\n"
                w.write(outLine)
                i = end
            }
            // This counts satellites written, not individual fields.
            observationCount++
        }
        // Each epoch is flushed before the call returns.
        w.flush()
    }

    private fun formatObsField(obs: RinexObservation?): String {
        // A missing or empty observation still takes its 16-char slot, which keeps the following
        // columns aligned.
        if (obs == null || (!(obs.pseudorange > 0.0) && obs.phaseCycles == 0.0)) {
            return " ".repeat(16)
        }
        // When both values are set, phase wins and the pseudorange is not written for that code.
        val value = if (obs.phaseCycles != 0.0) obs.phaseCycles else obs.pseudorange
        val valStr = "%14.3f".format(Locale.US, value)
        // An lli of 0 or less is written as a blank, not as "0".
        val lliStr = if (obs.lli > 0) obs.lli.toString() else " "
        val ssiStr = ssiFromSnr(obs.snr)
        return "$valStr$lliStr$ssiStr"
    }

    private fun ssiFromSnr(snr: Double): String {
        if (snr <= 0) return " "
        // Quality flag mapping: snr / 10, clamped to 1..9
        val ssi = (snr / 10.0).toInt().coerceIn(1, 9)
        return ssi.toString()
    }

    // ================================================================
    // Domain models
    // ================================================================

    /**
     * A single RINEX observation with its 3-letter observation code.
     */
    data class RinexObservation(
        val code: String,           // RINEX 3 3-character observation code (e.g., "C1C", "L1C")
        val pseudorange: Double,    // C field (meters), 0.0 if not available
        val phaseCycles: Double,    // L field (cycles), 0.0 if not available
        val lli: Int,               // Loss of Lock Indicator
        val snr: Double,            // Signal strength, mapped to the SSI digit
        val doppler: Double? = null
    )

    data class RinexSatellite(
        val systemChar: String,     // G/R/E/C/S
        val satelliteId: Int,
        val observations: List<RinexObservation>
    )

    data class RinexEpoch(
        val gpsWeek: Int,
        val msOfWeek: Long,
        val satellites: List<RinexSatellite>
    )
}
