/*
 * Builds RTCM3 frames bit by bit and checks how RtcmParser, RtcmToRinexConverter and the RINEX
 * writers turn them into RINEX 3.04 text. Bits packs fields MSB-first, and frame wraps a payload
 * with the preamble, length and the CRC-24Q from StaticSurveyManager. Each expected value is
 * computed from the same raw field values and their RTCM scale factors, so changing a field in a
 * fixture means changing the expectation as well. The recording's week comes from the input file's
 * modification time. Output files live in a TemporaryFolder.
 */
package com.fenritor.bluetooth.rinex

import com.fenritor.bluetooth.survey.StaticSurveyManager
import java.io.File
import java.time.LocalDate
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RtcmToRinexConverterTest {
    @get:Rule val tmp = TemporaryFolder()

    /** MSB-first bit packer for RTCM3 payloads. */
    private class Bits {
        private val bits = ArrayList<Boolean>()
        // Appends the low n bits of v, most significant first. A negative v gives its n-bit two's
        // complement, e.g. u(4, -3) appends 1101.
        fun u(n: Int, v: Long) = apply { for (i in n - 1 downTo 0) bits.add((v shr i) and 1L == 1L) }
        // The last byte is padded with zero bits: 13 bits give 2 bytes.
        fun bytes() = ByteArray((bits.size + 7) / 8).also { b ->
            bits.forEachIndexed { i, x -> if (x) b[i / 8] = (b[i / 8].toInt() or (0x80 shr (i % 8))).toByte() }
        }
    }

    /** An RTCM3 frame around [payload], with its CRC-24Q. */
    internal fun frame(payload: ByteArray): ByteArray {
        // The payload length goes big-endian into the two bytes after the 0xD3 preamble.
        val head = byteArrayOf(0xD3.toByte(), (payload.size shr 8).toByte(), payload.size.toByte()) + payload
        // The CRC covers the preamble, the length bytes and the payload, and is appended as three
        // big-endian bytes.
        val crc = StaticSurveyManager.crc24q(head, 0, head.size)
        return head + byteArrayOf((crc shr 16).toByte(), (crc shr 8).toByte(), crc.toByte())
    }

    // 1005 as RTCM 10403: station, ITRF year, 4 flags, X, 2 bits, Y, 2 bits, Z (0.1 mm)
    private val arp = frame(Bits().u(12, 1005).u(12, 7).u(6, 0).u(4, 0).u(38, -21487443966L)
        .u(2, 0).u(38, 44266412084L).u(2, 0).u(38, 40446558920L).bytes())

    internal val sats = listOf(3, 12, 25)
    /**
     * The integer milliseconds of rough range, one per satellite in sats.
     */
    private val roughMs = listOf(70L, 72L, 75L)
    private val tow = 129_618_000L // Monday 12:00:18 GPS (12:00:00 UTC)

    // MSM header (RTCM 10403.3 3.5.12.3) with every cell set
    private fun msmHeader(type: Long, epoch: Long, sats: List<Int>, sigIds: List<Int>) =
        Bits().u(12, type).u(12, 7).u(30, epoch).u(1, 0).u(3, 0).u(7, 0).u(2, 0).u(2, 0).u(1, 0).u(3, 0)
            .apply { for (id in 1..64) u(1, if (id in sats) 1 else 0) }
            .apply { for (id in 1..32) u(1, if (id in sigIds) 1 else 0) }
            .apply { repeat(sats.size * sigIds.size) { u(1, 1) } }

    // GPS MSM4 (1074), signal id 2 = 1C: int ms, ms/1024 | fine pr, fine phase, lock, half, CNR
    internal val msm4 = msmHeader(1074, tow, sats, listOf(2))
        .apply { roughMs.forEach { u(8, it) }; repeat(3) { u(10, 512) } }
        .apply { repeat(3) { u(15, 1000) }; repeat(3) { u(22, -2000) }; repeat(3) { u(4, 15) } }
        .apply { repeat(3) { u(1, 0) }; repeat(3) { u(6, 45) } }
        .let { frame(it.bytes()) }

    // GLONASS MSM4 (1084) at the same instant: day 1, 15:00:00 GLONASST (UTC + 3 h), R05
    private val glo = msmHeader(1084, (1L shl 27) + 54_000_000, listOf(5), listOf(2))
        .u(8, 68).u(10, 0).u(15, 0).u(22, 0).u(4, 15).u(1, 0).u(6, 40).let { frame(it.bytes()) }

    // BeiDou MSM7 (1127) at the same instant in BDT (GPST - 14 s), C07, signal id 2 = 2I
    private val msm7 = msmHeader(1127, tow - 14_000, listOf(7), listOf(2))
        .u(8, 120).u(4, 0).u(10, 256).u(14, -300)
        .u(20, -5000).u(24, 3000).u(10, 500).u(1, 0).u(10, 720).u(15, 1234)
        .let { frame(it.bytes()) }

    // GPS week of the recording, a past one; 1019 sends it modulo 1024
    private val week = 2300
    /**
     * GPS time starts on Sunday 6 January 1980, so this is the Sunday that opens the recording's
     * week.
     */
    private val sunday = LocalDate.of(1980, 1, 6).plusWeeks(week.toLong())

    /**
     * sqrt(A) in 2^-19 units, truncated toward zero.
     */
    private val sqrtARaw = (5153.6 * (1L shl 19)).toLong()

    // 1019 as RTCM 10403 (488 bits)
    internal val eph = frame(Bits().u(12, 1019).u(6, 3).u(10, week % 1024L).u(4, 0).u(2, 1).u(14, 0).u(8, 42)
        .u(16, 2700).u(8, 0).u(16, 0).u(22, 0).u(10, 42).u(16, 0).u(16, 0).u(32, 0).u(16, 0)
        .u(32, 85899346L).u(16, 0).u(32, sqrtARaw).u(16, 2700).u(16, 0).u(32, 0).u(16, 0).u(32, 0)
        .u(16, 0).u(32, 0).u(24, 0).u(8, 0).u(6, 0).u(1, 0).u(1, 1).bytes())

    @Test
    fun convertsAnRtcm3FileToRinexObsAndNav() {
        val input = tmp.newFile("base.rtcm3").apply { writeBytes(arp + msm4 + glo + msm7 + eph) }
        // An hour after the epoch, still inside the same GPS week, so the test expects the epoch
        // on that week's Monday.
        input.setLastModified(GpsTimeUtils.gpsToUtcMillis(week, tow + 3_600_000))
        val obsFile = File(tmp.root, "base.obs")
        val r = RtcmToRinexConverter.convertFile(input, obsFile, stationName = "BASE")
        assertTrue(r.errorMessage, r.success)
        // The GPS, GLONASS and BeiDou messages carry the same instant in their own time scales, so
        // they merge into one epoch.
        assertEquals(1, r.epochCount)
        assertEquals(1, r.navRecordCount)
        assertEquals(mapOf(1005 to 1, 1074 to 1, 1084 to 1, 1127 to 1, 1019 to 1), r.messageCounts)

        val obs = obsFile.readLines().map { it.trimEnd() }
        assertTrue(obs[0].startsWith("     3.04           OBSERVATION DATA    M"))
        assertTrue(obs.any { it.startsWith("BASE") && it.endsWith("MARKER NAME") })
        // The ARP fields are in 0.1 mm: -21487443966 gives -2148744.3966 m.
        assertTrue(obs.any { it.startsWith(" -2148744.3966  4426641.2084  4044655.8920 ") && it.endsWith("APPROX POSITION XYZ") })
        assertTrue(obs.any { it.startsWith("G    2 C1C L1C") && it.endsWith("SYS / # / OBS TYPES") })
        assertTrue(obs.any { it.startsWith("C    2 C2I L2I") && it.endsWith("SYS / # / OBS TYPES") })
        val epoch = obs.indexOfFirst { it.startsWith("> ") }
        val monday = sunday.plusDays(1)
        // Epoch flag 0 and five satellites: G03, G12, G25, R05 and C07.
        assertEquals("> %4d %2d %2d 12  0  18.0000000  0  5".format(monday.year, monday.monthValue, monday.dayOfMonth), obs[epoch])
        val c = 299792.458
        for ((i, prn) in sats.withIndex()) {
            // Range in ms is the rough integer ms, plus the 10-bit modulo part (512/1024 = 0.5),
            // plus the fine pseudorange at 2^-24 ms, times c in m/ms. For G03 that is (70.5 +
            // 0.0000596) × 299792.458 ≈ 21135386.2 m.
            val pr = (roughMs[i] + 0.5 + 1000.0 / (1 shl 24)) * c
            // Phase uses the same rough range plus fine phase at 2^-29 ms, divided by the L1
            // wavelength c / 1575.42 MHz.
            val cycles = (roughMs[i] + 0.5 - 2000.0 / (1 shl 29)) * c / (299_792_458.0 / 1575.42e6)
            assertEquals("G%2d%14.3f 4%14.3f 4".format(Locale.US, prn, pr, cycles), obs[epoch + 1 + i])
        }
        // The GLONASS cell has no modulo or fine part, and its wavelength is built from 1602 MHz
        // with no channel offset.
        assertEquals("R 5%14.3f 4%14.3f 4".format(Locale.US, 68 * c, 68 * c / (299_792_458.0 / 1602e6)), obs[epoch + 4])
        // MSM7 has finer scales: pseudorange at 2^-29 ms, phase at 2^-31 ms. The carrier is B1I at
        // 1561.098 MHz, and 256/1024 adds the 0.25.
        val pr = (120.25 - 5000.0 / (1 shl 29)) * c
        val cycles = (120.25 + 3000.0 / (1L shl 31)) * c / (299_792_458.0 / 1561.098e6)
        assertEquals("C 7%14.3f 4%14.3f 4".format(Locale.US, pr, cycles), obs[epoch + 5])

        val nav = File(tmp.root, "base.nav")
        // The navigation file sits beside the observation file, with .obs replaced by .nav.
        assertEquals(nav, r.navFile)
        val navLines = nav.readLines()
        val rec = navLines.indexOfFirst { it.startsWith("G03 ") }
        // toc 2700 × 16 s = 43200 s, i.e. 12:00 on the week's Sunday; af0, af1 and af2 are all
        // zero.
        assertEquals("G03 %4d %02d %02d 12 00 00%19.12e%19.12e%19.12e".format(Locale.US, sunday.year, sunday.monthValue,
            sunday.dayOfMonth, 0.0, 0.0, 0.0), navLines[rec])
        assertEquals("    %19.12e%19.12e%19.12e%19.12e".format(Locale.US, 42.0, 0.0, 0.0, 0.0), navLines[rec + 1])
        assertTrue(navLines[rec + 2].endsWith("%19.12e".format(Locale.US, sqrtARaw / (1L shl 19).toDouble())))
        assertTrue(navLines[rec + 3].startsWith("    %19.12e".format(Locale.US, 43200.0)))
        // The week is rebuilt in full from 2300 mod 1024 = 252 and the file date.
        assertTrue(navLines[rec + 5].contains("%19.12e".format(Locale.US, week.toDouble())))
    }

    @Test
    fun navRecordsKeepRinex3ColumnsAndAReopenedWriterAppends() {
        val file = File(tmp.root, "w.nav")
        // 22:30 UTC on 17 Dec 2026 is already the 18th in Moscow, where tb 4 is 01:00 and tk 90 (0 h 45 min) 00:45
        val nav = RinexNAVWriter(file).apply { setReferenceTime(java.time.Instant.parse("2026-12-17T22:30:00Z").toEpochMilli()) }
        nav.writeGlonass(RtcmParser.GlonassEphemeris(1020, 5, -2, 1, 90, 4, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0,
            1e-9, 2e-5, 0.0, 4, 0, 0, 0.0, 0.0, 0))
        nav.close()
        nav.writeGps(RtcmParser.decode(RtcmParser.Stream().feed(eph).single()) as RtcmParser.GpsEphemeris)
        nav.close()
        val lines = file.readLines()
        assertEquals(1, lines.count { "END OF HEADER" in it })
        val body = lines.dropWhile { "END OF HEADER" !in it }.drop(1)
        // Each GLONASS record takes four lines, so the GPS record starts at body[4].
        assertEquals(listOf("R05", "G03"), listOf(body[0], body[4]).map { it.take(3) })
        val f = "%19.12e%19.12e"
        // Thursday 21:45 UTC = 423900 s into the UTC week
        assertEquals(listOf("R05 2026 12 17 22 00 00$f%19.12e".format(Locale.US, -2e-5, 1e-9, 423900.0),
            "    $f$f".format(Locale.US, 1.0, 2.0, 3.0, 1.0),
            "    $f$f".format(Locale.US, 4.0, 5.0, 6.0, -2.0), "    $f$f".format(Locale.US, 7.0, 8.0, 9.0, 4.0)),
            body.take(4))
    }

    @Test
    fun ephemerisFieldsDecodeAtTheirRtcmScales() {
        // Each fixture must yield exactly one frame, or single() throws.
        fun decode(b: Bits) = RtcmParser.decode(RtcmParser.Stream().feed(frame(b.bytes())).single())
        // Galileo 1045: toc and toe 600 (60 s units), af1 1, crs 32, cuc 512
        val gal = decode(Bits().u(12, 1045).u(6, 11).u(44, 0).u(14, 600).u(6, 0).u(21, 1).u(31, 0).u(16, 32)
            .u(48, 0).u(16, 512).u(80, 0).u(14, 600).u(188, 0)) as RtcmParser.GalileoEphemeris
        // Galileo times are in 60 s units (600 × 60 = 36000). af1 is in 2^-46 units, crs in 2^-5
        // (32 → 1.0), cuc in 2^-29 (512 → 2^-20).
        assertEquals(listOf(36000.0, 36000.0, 1.0 / (1L shl 46), 1.0, 1.0 / (1 shl 20)),
            listOf(gal.toc.toDouble(), gal.toe.toDouble(), gal.af1, gal.crs, gal.cuc))
        // BeiDou 1042: TGD1 25 in 0.1 ns
        val bds = decode(Bits().u(12, 1042).u(6, 7).u(472, 0).u(10, 25).u(11, 0)) as RtcmParser.BdsEphemeris
        // TGD1 25 × 0.1 ns = 2.5 ns.
        assertEquals(2.5e-9, bds.tgd1, 1e-15)
        // GLONASS 1020: almanac health bits set, Bn 0, ln 1, delta tau -3 (sign-magnitude)
        val glo = decode(Bits().u(12, 1020).u(6, 5).u(5, 8).u(2, 3).u(2, 0).u(12, 0).u(1, 0).u(1, 0).u(7, 0)
            .u(168, 0).u(14, 0).u(1, 1).u(22, 0).u(5, 0b10011).u(102, 0)) as RtcmParser.GlonassEphemeris
        assertEquals(2, glo.health)
        // 5-bit sign-magnitude: the top bit is the sign and the low four bits are 3, giving -3 ×
        // 2^-30 s.
        assertEquals(-3.0 / (1 shl 30), glo.deltaTauN, 1e-15)
    }

    @Test
    fun obsRecordsCountWrittenSatellitesKeepOneLineAndLabelEveryGlonassSlotLine() {
        val file = File(tmp.root, "w.obs")
        val w = RinexOBSWriter(file)
        // Slots 1..11 get channels -6..4. The header fits eight slots on its first line and
        // continues with the remaining three.
        for (slot in 1..11) w.setGlonassChannel(slot, slot - 7)
        val codes = (1..7).flatMap { listOf("C${it}X", "L${it}X") }
        val g = RinexOBSWriter.RinexSatellite("G", 1, codes.map { RinexOBSWriter.RinexObservation(it, 2.0e7, 0.0, 0, 45.0) })
        // R 2 has no value before the header, so GLONASS gets no observation type
        for (k in 0..5) w.writeEpoch(RinexOBSWriter.RinexEpoch(week, tow + k * 1000,
            listOf(g, RinexOBSWriter.RinexSatellite("R", 2, listOf(RinexOBSWriter.RinexObservation("C1C", if (k < 5) 0.0 else 2.1e7, 0.0, 0, 40.0))))))
        w.close()
        val lines = file.readLines()
        assertEquals(listOf(" 11 R01 -6 R02 -5 R03 -4 R04 -3 R05 -2 R06 -1 R07  0 R08  1 ", "    R09  2 R10  3 R11  4".padEnd(60)),
            lines.filter { it.endsWith("GLONASS SLOT / FRQ #") }.map { it.take(60) })
        val body = lines.dropWhile { !it.startsWith("> ") }
        // Six epochs, each an epoch line plus one satellite line. R02 never appears, since it has
        // no observation type.
        assertEquals(12, body.size)
        for (i in body.indices step 2) {
            // Epoch flag 0 and one satellite per epoch: only the GPS satellite is written.
            assertTrue(body[i], body[i].endsWith("  0  1"))
            // A three-character satellite ID plus 14 fields of 16 characters each (F14.3, LLI,
            // SSI), all kept on one line.
            assertEquals(3 + 14 * 16, body[i + 1].length)
        }
    }

    @Test
    fun epochsAcrossAGpsWeekRolloverStayInTimeOrder() {
        fun gps(epoch: Long) = msmHeader(1074, epoch, listOf(3), listOf(2))
            .u(8, 70).u(10, 512).u(15, 1000).u(22, -2000).u(4, 15).u(1, 0).u(6, 45).let { frame(it.bytes()) }
        // 604798000 ms is 2 s before the end of the week. Then the time-of-week wraps to 0, so the
        // last two epochs fall in the next week.
        val input = tmp.newFile("week.rtcm3").apply { writeBytes(gps(604_798_000) + gps(604_799_000) + gps(0) + gps(1000)) }
        // The file date is in the later week, so the first two epochs must be placed back into the
        // previous week's Saturday.
        input.setLastModified(GpsTimeUtils.gpsToUtcMillis(week, 2000))
        val obsFile = File(tmp.root, "week.obs")
        assertTrue(RtcmToRinexConverter.convertFile(input, obsFile).success)
        val epochs = obsFile.readLines().filter { it.startsWith("> ") }
        assertEquals(4, epochs.size)
        val saturday = sunday.minusDays(1)
        assertTrue(epochs[0], epochs[0].startsWith("> %4d %2d %2d 23 59  58.0".format(saturday.year, saturday.monthValue, saturday.dayOfMonth)))
        // Fixed-width date fields make lexical order match time order.
        assertEquals(epochs.sorted(), epochs)
    }

    @Test
    fun streamSkipsGarbageAndJoinsAFrameSplitAcrossFeeds() {
        val stream = RtcmParser.Stream()
        val noise = "\$GPGGA,120000.00,,,,,0,00,,,,,,,*66\r\n".toByteArray()
        // a stray preamble whose length would run into the real frame
        assertEquals(emptyList<RtcmParser.RtcmFrame>(), stream.feed(noise + byteArrayOf(0xD3.toByte(), 0, 16) + arp.copyOfRange(0, 10)))
        val frames = stream.feed(arp.copyOfRange(10, arp.size) + noise + eph)
        assertEquals(listOf(1005, 1019), frames.map { it.messageNumber })
        // The payload excludes the three header bytes and the three CRC bytes.
        assertTrue(frames[0].payload.contentEquals(arp.copyOfRange(3, arp.size - 3)))
        val station = RtcmParser.decode(frames[0]) as RtcmParser.StationArp
        assertEquals(-2148744.3966, station.x, 1e-6)
        assertEquals(4044655.8920, station.z, 1e-6)
    }
}
