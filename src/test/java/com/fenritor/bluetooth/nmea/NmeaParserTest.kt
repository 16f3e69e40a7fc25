/*
 * Checks NmeaParser from the raw sentence to the merged result. parse validates each checksummed
 * line and returns its fields. buildPosition merges GGA, RMC, GST, GSA and GSV into one position
 * plus the set of PRNs used. buildRtkStatus then reduces that position to the status the UI reads.
 * Further cases cover the proprietary laser sentences, checksum rejection and hemisphere signs.
 */
package com.fenritor.bluetooth.nmea

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NmeaParserTest {
    private fun nmea(body: String): String {
        val cs = body.fold(0) { acc, c -> acc xor c.code }
        return "$%s*%02X".format(body, cs)
    }

    @Test
    fun sentencesMergeIntoPositionAndStatus() {
        val lines = listOf(
            "GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001",
            "GNRMC,023130.00,A,3110.4861,N,12123.0456,E,0.1,45.0,150324,,,D",
            "GNGST,023130.00,0.9,0.02,0.01,30.0,0.012,0.009,0.020",
            "GPGSA,A,3,05,12,,,,,,,,,,,1.6,0.8,1.4",
            "GPGSV,1,1,03,05,45,120,42,12,30,200,38,25,10,300,0",
            "BDGSV,1,1,01,07,60,80,45"
        ).map { NmeaParser.parse(nmea(it))!! }

        // The second value is the PRN set from GSA, kept as two-digit strings such as "05".
        val (pos, used) = NmeaParser.buildPosition(lines)
        assertEquals(31 + 10.4861 / 60, pos.lat, 1e-9)
        assertEquals(121 + 23.0456 / 60, pos.lon, 1e-9)
        assertEquals(15.23, pos.alt, 1e-9)
        assertEquals(FixType.RTK_FIXED, pos.fixType)
        assertEquals(14, pos.satellitesUsed)
        // VDOP is GSA's last field (PDOP 1.6, HDOP 0.8, VDOP 1.4).
        assertEquals(1.4, pos.vdop, 1e-9)
        // GST fields after the time are RMS, semi-major, semi-minor, orientation, then the
        // latitude, longitude and altitude errors, so 0.012 is the latitude error.
        assertEquals(0.012, pos.latError, 1e-9)
        assertEquals(setOf("05", "12"), used)
        // Three satellites from GPGSV plus one from BDGSV. Only GPS 05 and 12 are marked active,
        // since only they appear in GSA.
        assertEquals(4, pos.satellitesInViewList.size)
        assertEquals(listOf("GPS_05", "GPS_12"),
            pos.satellitesInViewList.filter { it.active }.map { "${it.constellation}_${it.prn}" }.sorted())
        val gps = pos.constellationStats.getValue("GPS")
        assertEquals(3, gps.total)
        assertEquals(2, gps.used)
        // (42 + 38) / 2 = 40. Satellite 25 reports SNR 0, which would pull the mean down to 26.7
        // if it counted.
        assertEquals(40.0, gps.avgSnr, 1e-9) // SNR 0 is left out

        val status = NmeaParser.buildRtkStatus(pos)
        assertTrue(status.isRtkFixed)
        assertEquals(14, status.satellitesUsed)
        // Accuracy is the horizontal error from GST's latitude and longitude errors: sqrt(0.012² +
        // 0.009²) = 0.015.
        assertEquals(Math.sqrt(0.012 * 0.012 + 0.009 * 0.009), status.accuracy, 1e-9)
    }

    @Test
    fun laserSentencesCarryTheirValues() {
        // Distance, pitch and yaw keep their raw integer units (millimetres and tenths), e.g.
        // pitch -125 is -12.5 in whole units.
        val laser = NmeaParser.parse(nmea("PGLASER,311748101,1213840760,15230,12345,-125,2705"))!!.laserData!!
        assertEquals(12345L, laser.distMm)
        assertEquals(-125, laser.pitchX10)
        assertEquals(2705, laser.yawX10)

        val cal = NmeaParser.parse(nmea("PLASERCAL,1234567,-25000,V1.2"))!!.plasercalData!!
        // Both angles are scaled by 1e-4: 1234567 gives 123.4567 and -25000 gives -2.5.
        assertEquals(123.4567, cal.azimuth, 1e-9)
        assertEquals(-2.5, cal.pitch, 1e-9)
        assertEquals("V1.2", cal.version)

        val value = NmeaParser.parse(nmea("PLASERVAL,OK,10000,20000"))!!.plaservalData!!
        assertTrue(value.success)
        assertEquals(2.0, value.pitch, 1e-9)

        val flash = NmeaParser.parse(nmea("PLASERFLASH,4C415343,5000,0"))!!.plaserflashData!!
        // A nonzero first field makes the flash valid and "0" makes it invalid. The azimuth 5000
        // takes the same 1e-4 scale as 0.5.
        assertTrue(flash.valid)
        assertEquals(0.5, flash.azimuth, 1e-9)
        assertFalse(NmeaParser.parse(nmea("PLASERFLASH,0,5000,0"))!!.plaserflashData!!.valid)
    }

    @Test
    fun badChecksumIsRejected() {
        val good = nmea("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
        // Only the two checksum digits change, so the null comes from the checksum mismatch alone.
        assertNull(NmeaParser.parse(good.dropLast(2) + "00"))
        // south and west hemispheres give negative degrees
        assertEquals(-31.5, NmeaParser.convertCoordinate(3130.0, "S"), 1e-9)
        assertEquals(-121.5, NmeaParser.convertCoordinate(12130.0, "W"), 1e-9)
    }
}
