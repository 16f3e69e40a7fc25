package com.fenritor.bluetooth.survey.coord

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AngleUtilsTest {
    @Test
    fun ddMmSsRoundTripAndFallbacks() {
        // 30°30'45.123" = 30 + 30/60 + 45.123/3600
        val deg = 30 + 30 / 60.0 + 45.123 / 3600
        assertEquals("30.3045123", AngleUtils.decimalToDmsString(deg, 3))
        assertEquals(deg, AngleUtils.dmsStringToDecimal("30.3045123")!!, 1e-12)
        // 59.6" rounds up into the next minute and degree.
        assertEquals("-115.0000", AngleUtils.decimalToDmsString(-(114 + 59 / 60.0 + 59.6 / 3600)))
        // No DMS angle: minutes of 75, or a northing in metres, are left to the caller.
        assertNull(AngleUtils.dmsStringToDecimal("114.75"))
        assertNull(AngleUtils.dmsStringToDecimal("3456789.123"))
        // Marked text goes through parseDmsString; the minus applies to the whole angle.
        assertEquals(-(123 + 26 / 60.0 + 54 / 3600.0), AngleUtils.dmsStringToDecimal("-123°26'54\"")!!, 1e-12)
        assertNull(AngleUtils.parseDmsString("1:2:3:4"))
    }
}
