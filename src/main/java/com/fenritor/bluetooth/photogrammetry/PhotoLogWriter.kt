/*
 * Appends one CSV row of metadata per photo to a single file, writing a BOM and header line only
 * when the file is missing or empty. append decides whether the header is needed, opens the file
 * in append mode and hands the formatting to buildRow. buildRow renders every number with a fixed
 * count of decimals in US locale. The header and every row end with CRLF.
 */
package com.fenritor.bluetooth.photogrammetry

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import com.fenritor.bluetooth.survey.ui.fragment.csvField

/**
 * Scrive in append i metadati di ogni scatto come righe CSV, con intestazione alla prima scrittura.
 */
class PhotoLogWriter(private val file: File) {

    companion object {
        /**
         * Column order must match the value list in buildRow entry for entry, so a new column has
         * to be added in both places.
         */
        private val HEADER = arrayOf(
            "file",
            "gcp_label",
            "capture_utc",
            "nmea_utc",
            "latency_ms",
            "latitude",
            "longitude",
            "ellipsoid_h_m",
            "ortho_h_m",
            "geoid_sep_m",
            "geoid_available",
            "fix_type",
            "satellites",
            "hdop",
            "vdop",
            "pdop",
            "diff_age_s",
            "yaw_deg",
            "pitch_deg",
            "roll_deg",
            "ground_h_assumed_m",
            "camera_height_m",
            "footprint_latlon",
            "footprint_enu_m",
            "footprint_area_m2"
        )
    }

    /**
     * Serializes calls on this instance, so the header check and one row's writes finish before
     * another append begins.
     */
    @Synchronized
    @Throws(IOException::class)
    fun append(meta: PhotoShotMeta) {
        // A file that exists but has zero length also gets the BOM and header, so a truncated log
        // starts again with column names.
        val needHeader = !file.exists() || file.length() == 0L
        FileOutputStream(file, true).use { fos ->
            if (needHeader) {
                // BOM UTF-8
                fos.write(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()))
                val headerLine = HEADER.joinToString(",") + "\r\n"
                fos.write(headerLine.toByteArray(Charsets.UTF_8))
            }
            val row = buildRow(meta)
            fos.write(row.toByteArray(Charsets.UTF_8))
        }
    }

    private fun buildRow(m: PhotoShotMeta): String {
        // Each corner becomes "lat lon" and corners are joined by ";", e.g. [(45.1, 9.2), (45.2,
        // 9.3)] gives "45.1000000 9.2000000;45.2000000 9.3000000".
        val footprintLl = m.footprintLL.joinToString(";") { "%.7f %.7f".format(Locale.US, it.first, it.second) }
        val footprintEnu = m.footprintENU.joinToString(";") { "%.3f %.3f".format(Locale.US, it.first, it.second) }
        return buildString {
            // Each footprint list is wrapped in double quotes so it stays one field.
            append(
                listOf(
                    csvField(m.fileName),
                    csvField(m.gcpLabel),
                    JpegMetaWriter.formatCsvUtc(m.captureUtcMs),
                    JpegMetaWriter.formatCsvUtc(m.nmeaUtcMs),
                    m.latencyMs.toString(),
                    m.latitude.num(7),
                    m.longitude.num(7),
                    m.ellipsoidHeight.num(3),
                    m.orthometricHeight.num(3),
                    m.geoidalSeparation.num(3),
                    m.hasGeoidSep.toString(),
                    m.fixType,
                    m.satellites.toString(),
                    m.hdop.num(2),
                    m.vdop.num(2),
                    m.pdop.num(2),
                    m.diffAge.num(1),
                    m.yawDeg.num(1),
                    m.pitchDeg.num(1),
                    m.rollDeg.num(1),
                    m.groundHeightAssumed.num(3),
                    m.cameraHeightM.num(3),
                    "\"$footprintLl\"",
                    "\"$footprintEnu\"",
                    m.footprintAreaM2.num(1)
                ).joinToString(",")
            )
            append("\r\n")
        }
    }

    /**
     * Locale.US forces a dot as the decimal separator, so the device locale cannot put a comma
     * inside a number and split it across columns; e.g. 1.23456.num(3) gives "1.235".
     */
    private fun Double.num(digits: Int): String =
        String.format(Locale.US, "%.${digits}f", this)
}
