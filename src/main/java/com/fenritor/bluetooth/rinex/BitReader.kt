package com.fenritor.bluetooth.rinex

/**
 * Bit-Leser über einen Byte-Puffer.
 *
 * Felder werden an beliebigen Bit-Grenzen (nicht nur an Byte-Grenzen) gelesen.
 * Bits werden MSB-First innerhalb jedes Bytes gelesen.
 */
class BitReader(private val data: ByteArray) {
    private var bitOffset = 0

    /** Liest [bits] als Vorzeichenlos Big-Endian Ganzzahl. */
    fun readUnsignedInt(bits: Int): Long {
        var result = 0L
        for (i in 0 until bits) {
            val byteIdx = bitOffset / 8
            // Reading past the end stops early without throwing, so the result holds fewer bits
            // than requested and bitOffset stops at the end.
            if (byteIdx >= data.size) break
            val bitIdx = 7 - (bitOffset % 8)
            val bit = (data[byteIdx].toInt() shr bitIdx) and 1
            result = (result shl 1) or bit.toLong()
            bitOffset++
        }
        return result
    }

    /** Liest [bits] als Vorzeichen Zweierkomplement Ganzzahl. */
    fun readSignedInt(bits: Int): Long {
        val unsigned = readUnsignedInt(bits)
        val signBit = 1L shl (bits - 1)
        // Example: bits = 4 and raw 0b1110 = 14, so the sign bit is set and the result is 14 − 16
        // = −2.
        return if (unsigned and signBit != 0L) unsigned - (1L shl bits) else unsigned
    }

    /**
     * Liest eine Ganzzahl im Vorzeichen/Größe Format.
     * Erstes Bit = Vorzeichen (0 = positiv, 1 = negativ), restliche Bits = Größe.
     */
    fun readSignMagnitudeInt(bits: Int): Long {
        val sign = readUnsignedInt(1)
        val magnitude = readUnsignedInt(bits - 1)
        // A set sign bit with zero magnitude returns 0, so negative zero is not kept.
        return if (sign == 1L) -magnitude else magnitude
    }

    /** Liest eine NUL-terminierte (oder feste Länge) ASCII Zeichenkette. */
    fun readAscii(byteCount: Int): String {
        val sb = StringBuilder()
        for (i in 0 until byteCount) {
            val ch = readUnsignedInt(8).toInt()
            // Non-printable bytes other than NUL are dropped; NUL ends the string and the rest of the field is skipped.
            if (ch in 32..126) sb.append(ch.toChar()) else if (ch == 0) { skip((byteCount - i - 1) * 8); break }
        }
        return sb.toString().trim()
    }

    fun skip(bits: Int) { bitOffset += bits }

    fun position(): Int = bitOffset

    fun remaining(): Int = data.size * 8 - bitOffset
}
