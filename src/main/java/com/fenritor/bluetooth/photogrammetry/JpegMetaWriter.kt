/*
 * Saves a JPEG to disk and embeds shot metadata in two passes: EXIF tags written through
 * ExifInterface, then a hand-built XMP packet spliced in as an APP1 segment at the byte level.
 * writeShotMetadata runs the steps in order: write the original bytes, apply EXIF, build the XMP,
 * reread the saved file, inject the segment, and rewrite the file only if the bytes changed. The
 * three UTC SimpleDateFormat instances are singletons shared by every call. The XMP step works on
 * the bytes that ExifInterface saved, so it must run after applyGpsExif.
 */
package com.fenritor.bluetooth.photogrammetry

import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Embed the shot geo-metadata directly into every photo:
 *
 *  1. EXIF: orientation, capture timestamps and GPS tags taken from the
 *     [PhotoShotMeta] (lat/lon/alt + sats + HDOP + DGPS + GPS date/time stamp).
 *  2. XMP (APP1 with namespace `http://ns.adobe.com/xap/1.0/`): custom block with
 *     RTK status, DOPs, heights, attitude, footprint corners, latency and timestamps.
 */
object JpegMetaWriter {

    /**
     * The XMP APP1 identifier is the namespace URI followed by one zero byte. It is encoded as
     * ISO_8859_1 so each character becomes exactly one byte.
     */
    private const val XMP_HEADER = "http://ns.adobe.com/xap/1.0/\u0000"
    /**
     * Bound to the diyrtk prefix in the packet, and also searched for to recognise a segment this
     * code wrote earlier.
     */
    private const val XMP_NS = "https://rtk-photo.example/ns/photogrammetry/1.0/"

    /**
     * EXIF date-time layout in UTC; for example, 0 ms formats as "1970:01:01 00:00:00".
     */
    private val exifTimeFmt: SimpleDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
        .also { it.timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * ISO-style UTC with milliseconds; for example, 1500 ms formats as "1970-01-01T00:00:01.500Z".
     */
    private val xmpTimeFmt: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .also { it.timeZone = TimeZone.getTimeZone("UTC") }
    private val csvTimeFmt: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        .also { it.timeZone = TimeZone.getTimeZone("UTC") }

    fun formatExifUtc(ms: Long): String = exifTimeFmt.format(Date(ms))
    fun formatCsvUtc(ms: Long): String = csvTimeFmt.format(Date(ms))

    /** Writes [originalJpeg] to [targetFile], then adds EXIF tags and the XMP
     *  block to that file in place. */
    @JvmStatic
    @Throws(IOException::class)
    fun writeShotMetadata(
        targetFile: File,
        originalJpeg: ByteArray,
        meta: PhotoShotMeta,
        orientationDegrees: Int = 90,
        deviceModel: String = "",
        appVersion: String = ""
    ) {
        // The bytes must exist on disk first because ExifInterface opens and saves by path.
        targetFile.writeBytes(originalJpeg)
        applyGpsExif(targetFile, meta, orientationDegrees)
        val xmp = buildXmp(meta, deviceModel, appVersion)
        if (xmp.isNotEmpty()) {
            val jpeg = targetFile.readBytes()
            val withXmp = injectXmpApp1(jpeg, xmp)
            // injectXmpApp1 returns its input when the payload is too large, so the file is not
            // rewritten in that case.
            if (!withXmp.contentEquals(jpeg)) {
                targetFile.writeBytes(withXmp)
            }
        }
    }

    @Throws(IOException::class)
    private fun applyGpsExif(file: File, meta: PhotoShotMeta, orientation: Int) {
        val exif = ExifInterface(file.absolutePath)

        // Only exactly 90, 180 or 270 map to a rotation; any other value, including 0, -90 or 360,
        // becomes normal.
        val orientTag = when (orientation) {
            90  -> ExifInterface.ORIENTATION_ROTATE_90.toString()
            180 -> ExifInterface.ORIENTATION_ROTATE_180.toString()
            270 -> ExifInterface.ORIENTATION_ROTATE_270.toString()
            else -> ExifInterface.ORIENTATION_NORMAL.toString()
        }
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientTag)

        // Capture timestamps
        val captureUtc = formatExifUtc(meta.captureUtcMs)
        exif.setAttribute(ExifInterface.TAG_DATETIME, captureUtc)
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, captureUtc)
        exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, captureUtc)

        // GPS position; altitude is the ellipsoid height
        exif.setLatLong(meta.latitude, meta.longitude)
        exif.setAltitude(meta.ellipsoidHeight)
        exif.setAttribute(ExifInterface.TAG_GPS_MAP_DATUM, "WGS-84")

        // GPS date+time (NMEA UTC, NOT capture clock)
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The calendar is in UTC and its months start at 0, hence the +1 below. For example,
        // nmeaUtcMs = 0 gives "1970:01:01" and "00:00:00", and milliseconds are dropped.
        cal.timeInMillis = meta.nmeaUtcMs
        val dateStr = String.format(
            Locale.US, "%04d:%02d:%02d",
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)
        )
        val timeStr = String.format(
            Locale.US, "%02d:%02d:%02d",
            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)
        )
        exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, dateStr)
        exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, timeStr)

        exif.setAttribute(ExifInterface.TAG_GPS_SATELLITES, meta.satellites.toString())
        // The HDOP is stored as a hundredths rational; see rational.
        exif.setAttribute(ExifInterface.TAG_GPS_DOP, rational(meta.hdop))
        exif.setAttribute("GPSProcessingMethod", "RTK")
        exif.setAttribute("GPSHPositioningError", "0.00")

        // Differential correction counts as applied when its age is within 0..60 s
        val diffAge = meta.diffAge
        // The range is inclusive at both ends; negative ages, ages above 60 s and NaN all give
        // "0".
        val differential = if (diffAge in 0.0..60.0) "1" else "0"
        exif.setAttribute(ExifInterface.TAG_GPS_DIFFERENTIAL, differential)

        // Writes every attribute set above back into the file in one save.
        exif.saveAttributes()
    }

    private fun rational(v: Double): String {
        // Rounds to hundredths; for example, 1.234 becomes round(123.4) = 123, giving "123/100".
        val n = Math.round(v * 100)
        return "$n/100"
    }

    fun buildXmp(meta: PhotoShotMeta, deviceModel: String, appVersion: String): String {
        // Each corner becomes "lat lon" with 7 decimals, and corners are separated by ';'. An
        // empty footprint yields an empty attribute value.
        val corners = meta.footprintLL.joinToString(";") { (lat, lon) ->
            String.format(Locale.US, "%.7f %.7f", lat, lon)
        }
        val cornersEnu = meta.footprintENU.joinToString(";") { (e, n) ->
            String.format(Locale.US, "%.3f %.3f", e, n)
        }
        // Each entry is one attribute of rdf:Description, joined with a newline and indent so the
        // packet stays readable.
        val fields = buildList {
            add("diyrtk:FixType=\"${meta.fixType}\"")
            add("diyrtk:Satellites=\"${meta.satellites}\"")
            add("diyrtk:HDOP=\"${num(meta.hdop)}\"")
            add("diyrtk:VDOP=\"${num(meta.vdop)}\"")
            add("diyrtk:PDOP=\"${num(meta.pdop)}\"")
            add("diyrtk:DiffAgeS=\"${num(meta.diffAge)}\"")
            add("diyrtk:EllipsoidHeightM=\"${num(meta.ellipsoidHeight)}\"")
            add("diyrtk:OrthometricHeightM=\"${num(meta.orthometricHeight)}\"")
            add("diyrtk:GeoidSeparationM=\"${num(meta.geoidalSeparation)}\"")
            add("diyrtk:GeoidAvailable=\"${meta.hasGeoidSep}\"")
            add("diyrtk:GpsLatencyMs=\"${meta.latencyMs}\"")
            add("diyrtk:YawPitchRollDeg=\"${num(meta.yawDeg)},${num(meta.pitchDeg)},${num(meta.rollDeg)}\"")
            add("diyrtk:GroundHeightAssumedM=\"${num(meta.groundHeightAssumed)}\"")
            add("diyrtk:CameraHeightM=\"${num(meta.cameraHeightM)}\"")
            add("diyrtk:FootprintLatLon=\"$corners\"")
            add("diyrtk:FootprintENU=\"$cornersEnu\"")
            add("diyrtk:FootprintAreaM2=\"${num(meta.footprintAreaM2)}\"")
            // Free-text values go through escapeXml because they sit inside double-quoted
            // attributes; numeric values are formatted by num.
            add("diyrtk:GcpLabel=\"${escapeXml(meta.gcpLabel)}\"")
            add("diyrtk:CaptureUtc=\"${xmpTimeFmt.format(Date(meta.captureUtcMs))}\"")
            add("diyrtk:NmeaUtc=\"${xmpTimeFmt.format(Date(meta.nmeaUtcMs))}\"")
            add("diyrtk:Device=\"${escapeXml(deviceModel)}\"")
            add("diyrtk:App=\"${escapeXml(appVersion)}\"")
        }.joinToString("\n    ")

        // Hand-built XML: values are numbers or escaped via escapeXml.
        return buildString {
            // The begin attribute carries the U+FEFF byte-order mark, as XMP packet wrappers do.
            append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n")
            append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n")
            append(" <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n")
            append("  <rdf:Description rdf:about=\"\"\n")
            append("    xmlns:diyrtk=\"$XMP_NS\"\n    ")
            append(fields)
            // Every value is an attribute, so the Description element is self-closed.
            append("/>\n")
            append(" </rdf:RDF>\n")
            append("</x:xmpmeta>\n")
            // end="w" marks the packet as writable in place.
            append("<?xpacket end=\"w\"?>")
        }
    }

    /**
     * Locale.US keeps '.' as the decimal separator on any device; for example, 1.5 becomes
     * "1.5000".
     */
    private fun num(v: Double): String = String.format(Locale.US, "%.4f", v)

    /**
     * The '&' is replaced first so the entities added by the later replacements are not escaped
     * again; for example, "a<b" becomes "a&lt;b".
     */
    private fun escapeXml(s: String): String = s
        .replace("&", "&amp;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
        .replace("\"", "&quot;")

    /**
     * Insert (or replace) an APP1 segment carrying our XMP. The new segment goes
     * after the leading APP0/APP1 segments; if a previous segment of ours is found,
     * it is removed and the new one is placed right after SOI. Returns [jpeg]
     * unchanged if the payload does not fit in one segment.
     */
    private fun injectXmpApp1(jpeg: ByteArray, xmp: String): ByteArray {
        val headerBytes = XMP_HEADER.toByteArray(Charsets.ISO_8859_1)
        val payload = headerBytes +
                (xmp + "\n").toByteArray(Charsets.UTF_8)
        // The 16-bit segment length counts its own two bytes, so the payload plus 2 must stay
        // within 0xFFFD.
        if (payload.size + 2 > 0xFFFD) return jpeg // segment too large

        // Walk the leading APP0/APP1 markers to find the insertion point
        var pos = 2
        var insertAt = 2
        // Four bytes are needed to read the marker and its length.
        loop@ while (pos + 4 <= jpeg.size) {
            if (jpeg[pos] != 0xFF.toByte()) break@loop
            val marker = jpeg[pos + 1].toInt() and 0xFF
            // The length is big-endian and includes its own two bytes but not the marker. For
            // example, length 0x0010 at pos 2 gives segEnd = 20.
            val segLen = ((jpeg[pos + 2].toInt() and 0xFF) shl 8) or (jpeg[pos + 3].toInt() and 0xFF)
            val segEnd = pos + 2 + segLen
            // A segment that claims to run past the end of the buffer stops the walk, and
            // insertion uses the last good position.
            if (segEnd > jpeg.size) break@loop
            // Skip APP0 (JFIF/JFXX) and APP1 (EXIF or XMP)
            if (marker == 0xE0 || marker == 0xE1) {
                // Once an old segment of ours is removed, the new one goes right after SOI through
                // the default at = 2, not at insertAt.
                if (marker == 0xE1 && startsWithOurXmpHeader(jpeg, pos + 4, headerBytes)) {
                    // strip our own previous segment
                    return insertXmp(removeRange(jpeg, pos, segEnd), payload)
                }
                insertAt = segEnd
                pos = segEnd
            } else break@loop
        }
        // For SOI, APP0 and EXIF APP1 followed by DQT, insertAt ends just after the EXIF segment,
        // because the first marker that is neither APP0 nor APP1 stops the scan.
        return insertXmp(jpeg, payload, insertAt)
    }

    /**
     * A segment is ours only if it starts with the exact header bytes and the namespace also
     * appears shortly after them.
     */
    private fun startsWithOurXmpHeader(jpeg: ByteArray, offset: Int, hdr: ByteArray): Boolean {
        if (offset + hdr.size > jpeg.size) return false
        for (i in hdr.indices) if (jpeg[offset + i] != hdr[i]) return false
        // Also check our namespace string is present
        val tag = XMP_NS.toByteArray(Charsets.ISO_8859_1)
        // The search window is twice the namespace length plus 200 bytes, capped at the end of the
        // array. ISO_8859_1 maps bytes one to one, so the ASCII namespace is found unchanged.
        val raw = String(jpeg, offset + hdr.size, minOf(tag.size * 2 + 200, jpeg.size - offset - hdr.size),
            Charsets.ISO_8859_1)
        return raw.contains(XMP_NS)
    }

    private fun removeRange(src: ByteArray, from: Int, to: Int): ByteArray {
        // Drops bytes from index from (inclusive) to index to (exclusive).
        val out = ByteArray(src.size - (to - from))
        System.arraycopy(src, 0, out, 0, from)
        System.arraycopy(src, to, out, from, src.size - to)
        return out
    }

    private fun insertXmp(src: ByteArray, payload: ByteArray, at: Int = 2): ByteArray {
        // The length field is the payload size plus 2; for example, a 1000-byte payload gives
        // 1002, stored as bytes 0x03 0xEA.
        val segLen = payload.size + 2
        val segment = ByteArray(4 + payload.size).also {
            it[0] = 0xFF.toByte(); it[1] = 0xE1.toByte()
            it[2] = (segLen shr 8).toByte(); it[3] = (segLen and 0xFF).toByte()
            payload.copyInto(it, 4)
        }
        val out = ByteArray(src.size + segment.size)
        // Copies the bytes before at, then the new FF E1 segment, then the rest of src shifted by
        // the segment size.
        System.arraycopy(src, 0, out, 0, at)
        segment.copyInto(out, at)
        System.arraycopy(src, at, out, at + segment.size, src.size - at)
        return out
    }
}
