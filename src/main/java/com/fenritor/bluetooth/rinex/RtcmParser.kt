/*
 * Splits a raw RTCM 3 byte stream into CRC-checked frames and decodes supported message types into
 * typed records. These cover station position, antenna and receiver descriptors, GPS, GLONASS,
 * Galileo and BeiDou ephemerides, legacy observation satellite lists and MSM observations. Bytes
 * go first into a Stream instance, which keeps a partial trailing frame between feed calls and
 * yields RtcmFrame objects holding the payload and its 12-bit message number. Each frame is then
 * passed to decode, which reads the type again from the payload with a BitReader and dispatches to
 * one private decoder per type family; each decoder reads fields strictly in wire order from that
 * reader. Unknown types and any exception during decoding both come back as null.
 */
package com.fenritor.bluetooth.rinex

import android.util.Log
import com.fenritor.bluetooth.survey.StaticSurveyManager
import java.io.ByteArrayOutputStream

/**
 * Holds no shared mutable fields of its own; reassembly state lives only in Stream instances, and
 * each decode call works on its own BitReader.
 */
object RtcmParser {
    private const val TAG = "RtcmParser"
    /**
     * Every frame begins with this byte, but Stream.feed treats a match only as a candidate start,
     * confirmed by the reserved bits and the CRC.
     */
    private const val PREAMBLE: Byte = 0xD3.toByte()
    /**
     * Upper bound on the payload length checked in feed; the 10-bit length field itself tops out
     * at this value.
     */
    private const val MAX_PAYLOAD_LEN = 1023
    private val PI = Math.PI
    /**
     * Scale helper for the binary fixed-point fields: the raw integer is multiplied by 2^exp, e.g.
     * pow2(-5) is 0.03125, so a raw crs of 64 gives 2.0.
     */
    private fun pow2(exp: Int): Double = Math.pow(2.0, exp.toDouble())

    /**
     * Reference station position from MT 1005/1006; x, y and z are in metres after the 0.0001
     * scaling, and antennaHeight stays 0.0 for 1005, which carries no height field.
     */
    data class StationArp(
        val messageNumber: Int,
        val stationId: Int,
        val x: Double,
        val y: Double,
        val z: Double,
        val antennaHeight: Double = 0.0
    ) : RtcmMessage()

    /**
     * GPS ephemeris from MT 1019 with scale factors already applied: angles and angle rates are in
     * radians (semicircles times π), toc and toe in seconds; integer fields keep their raw
     * broadcast values.
     */
    data class GpsEphemeris(
        val messageNumber: Int,
        val prn: Int,
        val week: Int,
        val svAccuracy: Int,
        val codeOnL2: Int,
        val idot: Double,
        val iode: Int,
        val toc: Int,
        val af2: Double,
        val af1: Double,
        val af0: Double,
        val iodc: Int,
        val crs: Double,
        val deltaN: Double,
        val m0: Double,
        val cuc: Double,
        val e: Double,
        val cus: Double,
        val sqrtA: Double,
        val toe: Int,
        val cic: Double,
        val omega0: Double,
        val cis: Double,
        val i0: Double,
        val crc: Double,
        val omega: Double,
        val omegaDot: Double,
        val tgd: Double,
        val svHealth: Int,
        val l2pDataFlag: Int,
        val fitInterval: Int
    ) : RtcmMessage()

    /**
     * GLONASS ephemeris from MT 1020; freqChannel is the raw 5-bit field minus 7, health packs two
     * 1-bit flags, and position, velocity and acceleration keep their km-based broadcast units.
     */
    data class GlonassEphemeris(
        val messageNumber: Int,
        val prn: Int,
        val freqChannel: Int,
        val health: Int,
        val tk: Int,
        val tb: Int,
        val x: Double,
        val vx: Double,
        val ax: Double,
        val y: Double,
        val vy: Double,
        val ay: Double,
        val z: Double,
        val vz: Double,
        val az: Double,
        val gammaN: Double,
        val tauN: Double,
        val deltaTauN: Double,
        val en: Int,
        val ft: Int,
        val nt: Int,
        val tauC: Double,
        val tauGps: Double,
        val ageOfData: Int
    ) : RtcmMessage()

    /**
     * Galileo ephemeris from MT 1045 or 1046; fields that only one of the two types carries are
     * left at 0 or 0.0 for the other, and messageNumber tells which type was decoded.
     */
    data class GalileoEphemeris(
        val messageNumber: Int,
        val prn: Int,
        val week: Int,
        val iodNav: Int,
        val sisa: Int,
        val idot: Double,
        val toc: Int,
        val af2: Double,
        val af1: Double,
        val af0: Double,
        val crs: Double,
        val deltaN0: Double,
        val m0: Double,
        val cuc: Double,
        val e: Double,
        val cus: Double,
        val sqrtA: Double,
        val toe: Int,
        val cic: Double,
        val omega0: Double,
        val cis: Double,
        val i0: Double,
        val crc: Double,
        val omega: Double,
        val omegaDot: Double,
        val bgdE5aE1: Double,
        val bgdE5bE1: Double,
        val e5bHealth: Int,
        val e1bHealth: Int,
        val osHealth: Int
    ) : RtcmMessage()

    /**
     * BeiDou ephemeris from MT 1042, scaled like the GPS record except for its own clock scales
     * and the group delays tgd1 and tgd2, which are in seconds.
     */
    data class BdsEphemeris(
        val messageNumber: Int,
        val prn: Int,
        val week: Int,
        val urai: Int,
        val idot: Double,
        val aode: Int,
        val toc: Int,
        val a2: Double,
        val a1: Double,
        val a0: Double,
        val aodc: Int,
        val crs: Double,
        val deltaN: Double,
        val m0: Double,
        val cuc: Double,
        val e: Double,
        val cus: Double,
        val sqrtA: Double,
        val toe: Int,
        val cic: Double,
        val omega0: Double,
        val cis: Double,
        val i0: Double,
        val crc: Double,
        val omega: Double,
        val omegaDot: Double,
        val tgd1: Double,
        val tgd2: Double,
        val svHealth: Int
    ) : RtcmMessage()

    /**
     * Descriptor strings from MT 1033; the receiver firmware string in the message is read past
     * and not kept here.
     */
    data class ReceiverAntennaDescriptor(
        val messageNumber: Int,
        val stationId: Int,
        val antennaDescriptor: String,
        val antennaSerial: String,
        val receiverDescriptor: String,
        val receiverSerial: String
    ) : RtcmMessage()

    /**
     * Built from MT 1007 or 1008; antennaSerial is filled only for 1008.
     */
    data class AntennaDescriptor(
        val messageNumber: Int,
        val stationId: Int,
        val antennaDescriptor: String,
        val antennaSerial: String = ""
    ) : RtcmMessage()

    /**
     * Holds only the satellite ids of a legacy observation message; the observation values
     * themselves are skipped.
     */
    data class LegacyObsMessage(
        val messageNumber: Int,
        val satelliteIds: List<Int>
    ) : RtcmMessage()

    /**
     * decodeMsm always sets iod to 0, the three clock flags to false and systemClockOffset to 0.0,
     * so only messageNumber, gnss, stationId, epochTimeMs, multipleMessage and satellites carry
     * data from the wire.
     */
    data class MsmMessage(
        val messageNumber: Int,
        val gnss: GnssType,
        val stationId: Int,
        val epochTimeMs: Long,
        val multipleMessage: Boolean,
        val iod: Int,
        val timeSteering: Boolean,
        val clockSteering: Boolean,
        val externalClock: Boolean,
        val satellites: List<MsmSat>,
        val systemClockOffset: Double = 0.0
    ) : RtcmMessage()

    /**
     * satelliteId is the 1-based position in the MSM satellite mask, and decodeMsm never builds
     * one with an empty observation list.
     */
    data class MsmSat(
        val satelliteId: Int,
        val observations: List<MsmObs>
    )

    /**
     * doppler (m/s) is null unless the message is MSM5 or MSM7. phaseRange, cnr and lockTimeIndicator
     * are 0 when the sub-type lacks them.
     */
    data class MsmObs(
        val signal: GnssSignal,
        val pseudorange: Double,
        val phaseRange: Double,
        val lockTimeIndicator: Int,
        val cnr: Double,
        val doppler: Double? = null
    )

    /**
     * Payload of one CRC-checked frame, without header or CRC bytes. equals and hashCode are
     * overridden because a data class would otherwise compare the ByteArray by identity, so two
     * frames with equal bytes would not be equal.
     */
    data class RtcmFrame(val messageNumber: Int, val payload: ByteArray) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RtcmFrame) return false
            return messageNumber == other.messageNumber && payload.contentEquals(other.payload)
        }

        override fun hashCode(): Int = 31 * messageNumber + payload.contentHashCode()
    }

    /**
     * Per-instance reassembly buffer: bytes that do not yet form a full frame stay in buffer
     * between feed calls, so each Stream should receive one byte source in order.
     */
    class Stream {
        private val buffer = ByteArrayOutputStream()

        /**
         * Returns every complete frame found so far. A trailing partial frame is kept for the next
         * call, and bytes before a preamble are dropped. A 0xD3 whose reserved bits are set or
         * whose frame fails CRC-24Q is skipped, and the search goes on from the next byte.
         */
        fun feed(data: ByteArray): List<RtcmFrame> {
            // New data is appended to what was held over, and the whole lot is copied out and
            // scanned again from index 0.
            buffer.write(data)
            val bytes = buffer.toByteArray()
            val frames = mutableListOf<RtcmFrame>()
            var i = 0

            while (i < bytes.size) {
                var preambleIndex = -1
                for (j in i until bytes.size) {
                    if (bytes[j] == PREAMBLE) {
                        preambleIndex = j
                        break
                    }
                }
                // No preamble remains, so nothing from i onward can start a frame; the buffer is
                // cleared and only the frames already found in this call are returned.
                if (preambleIndex < 0) {
                    buffer.reset()
                    return frames
                }
                i = preambleIndex
                // Fewer than 3 bytes from the preamble means the header is incomplete; the loop
                // exits and the bytes from i on are kept for the next call.
                if (i + 3 > bytes.size) break

                // Length is the low 2 bits of byte 1 followed by byte 2, e.g. 0x00 0x13 gives 19
                // payload bytes; the top 6 bits of byte 1 are reserved and must be 0.
                val len = ((bytes[i + 1].toInt() and 0x03) shl 8) or (bytes[i + 2].toInt() and 0xFF)
                if (len > MAX_PAYLOAD_LEN || (bytes[i + 1].toInt() and 0xFC) != 0) {
                    // Advance by one byte only, so a real preamble right after a false 0xD3 is
                    // still found.
                    i++
                    continue
                }
                // A 3-byte header, the payload, then a 3-byte CRC: 19 payload bytes make a 25-byte
                // frame.
                val total = 3 + len + 3
                // The frame is not fully received yet, so scanning stops and the bytes are kept
                // from its preamble.
                if (i + total > bytes.size) break
                // The CRC is stored big-endian in the last 3 bytes and is checked over the header
                // and payload, total - 3 bytes from the preamble.
                val crc = ((bytes[i + total - 3].toInt() and 0xFF) shl 16) or
                    ((bytes[i + total - 2].toInt() and 0xFF) shl 8) or (bytes[i + total - 1].toInt() and 0xFF)
                if (StaticSurveyManager.crc24q(bytes, i, total - 3) != crc) {
                    i++
                    continue
                }

                val payload = bytes.copyOfRange(i + 3, i + 3 + len)
                // The message number is the first 12 bits of the payload, e.g. bytes 0x3E 0xD0
                // give (0x3E shl 4) or 0xD = 1005; a payload under 2 bytes gets 0.
                val msgNum = if (payload.size >= 2) {
                    ((payload[0].toInt() and 0xFF) shl 4) or
                    ((payload[1].toInt() shr 4) and 0x0F)
                } else 0
                frames.add(RtcmFrame(msgNum, payload))
                // Jump past the whole frame, CRC included.
                i += total
            }

            // Any unconsumed tail from i, which is a partial frame starting at its preamble,
            // becomes the new buffer content.
            buffer.reset()
            if (i < bytes.size) buffer.write(bytes, i, bytes.size - i)
            return frames
        }

        /**
         * Drops any held partial frame, so the next feed starts from its own bytes only.
         */
        fun reset() { buffer.reset() }
    }

    /**
     * The BitReader starts at bit 0 of the payload, so after the 12-bit type it sits where every
     * decoder below expects its first field. Any exception thrown while reading is logged with the
     * frame's message number and becomes null, so null means either an unsupported type or a
     * failed decode.
     */
    fun decode(frame: RtcmFrame): RtcmMessage? {
        return try {
            val reader = BitReader(frame.payload)
            val msgType = reader.readUnsignedInt(12).toInt()
            when {
                msgType == 1005 || msgType == 1006 -> decode1005or1006(reader, msgType)
                msgType == 1007 || msgType == 1008 -> decode1007or1008(reader, msgType)
                msgType in 1001..1004 || msgType in 1009..1012 -> decodeLegacyObs(reader, msgType)
                msgType == 1019 -> decode1019(reader)
                msgType == 1020 -> decode1020(reader)
                msgType == 1042 -> decode1042(reader)
                msgType == 1045 || msgType == 1046 -> decode1045or1046(reader, msgType)
                msgType == 1033 -> decode1033(reader)
                // MSM types map by decade to a constellation; the last digit, 1 to 7, selects the
                // MSM sub-type inside decodeMsm.
                msgType in 1071..1077 -> decodeMsm(reader, msgType, GnssType.GPS)
                msgType in 1081..1087 -> decodeMsm(reader, msgType, GnssType.GLONASS)
                msgType in 1091..1097 -> decodeMsm(reader, msgType, GnssType.GALILEO)
                msgType in 1101..1107 -> decodeMsm(reader, msgType, GnssType.SBAS)
                msgType in 1121..1127 -> decodeMsm(reader, msgType, GnssType.BEIDOU)
                else -> null
            }
        } catch (e: Exception) {
            Log.w(TAG, "解码消息 ${frame.messageNumber} 失败: ${e.message}")
            null
        }
    }

    /**
     * Reads the station id, then the three ECEF coordinates as 38-bit signed counts of 0.0001 m,
     * e.g. raw 12345678 gives 1234.5678 m. MT 1006 adds a 16-bit unsigned antenna height in the
     * same unit.
     */
    private fun decode1005or1006(reader: BitReader, msgType: Int): StationArp {
        val stationId = reader.readUnsignedInt(12).toInt()
        // Six bits and then four bits of flags sit between the station id and X and are read past
        // unused.
        reader.skip(6)
        reader.skip(4)
        val x = reader.readSignedInt(38) * 0.0001
        // Two unused bits separate X from Y and Y from Z; skipping them keeps the next coordinate
        // aligned.
        reader.skip(2)
        val y = reader.readSignedInt(38) * 0.0001
        reader.skip(2)
        val z = reader.readSignedInt(38) * 0.0001
        val antHeight = if (msgType == 1006) {
            reader.readUnsignedInt(16) * 0.0001
        } else 0.0
        return StationArp(msgType, stationId, x, y, z, antHeight)
    }

    /**
     * Reads the header only as far as the satellite count, then takes the 6-bit id at the start of
     * each satellite record and jumps over the rest of that record by its fixed length. GPS types
     * 1001 to 1004 and GLONASS types 1009 to 1012 differ in epoch width and record sizes.
     */
    private fun decodeLegacyObs(reader: BitReader, msgType: Int): LegacyObsMessage {
        val isGps = msgType <= 1004
        // Station id, not kept.
        reader.skip(12)
        // The epoch time is 30 bits for GPS and 27 bits for GLONASS.
        reader.skip(if (isGps) 30 else 27)
        reader.skip(1)
        val satCount = reader.readUnsignedInt(5).toInt()
        // Smoothing indicator and smoothing interval.
        reader.skip(1)
        reader.skip(3)
        // Bits per satellite record, the 6-bit id included.
        val recordBits = when (msgType) {
            // For example, 1004 with 3 satellites takes 3 × 125 = 375 bits, and after each id the
            // remaining 119 bits are skipped; 1012 is the else branch at 130 bits.
            1001 -> 58; 1002 -> 74; 1003 -> 101; 1004 -> 125
            1009 -> 64; 1010 -> 79; 1011 -> 107; else -> 130
        }
        val ids = mutableListOf<Int>()
        for (i in 0 until satCount) {
            // A satellite is read only while at least 6 bits remain, so a truncated message can
            // yield fewer ids than satCount.
            if (reader.remaining() >= 6) {
                ids.add(reader.readUnsignedInt(6).toInt())
                reader.skip(recordBits - 6)
            }
        }
        return LegacyObsMessage(msgType, ids)
    }

    /**
     * 解码MT 1007/1008(天线描述，1008另含天线序列号)。
     *   MT 1007: [msgType][12] [stationId][12] [antDescLen][8] [antDesc][N*8]
     *   MT 1008: 同上 + [setupId][8] [serialLen][8] [serial][M*8]
     */
    private fun decode1007or1008(reader: BitReader, msgType: Int): AntennaDescriptor {
        val stationId = reader.readUnsignedInt(12).toInt()
        val descLen = reader.readUnsignedInt(8).toInt()
        // readAscii consumes descLen bytes, so for 1008 the following fields start right after the
        // descriptor text.
        val desc = reader.readAscii(descLen)
        var serial = ""
        if (msgType == 1008) {
            // The setup id is read past and not kept.
            reader.skip(8)
            val serialLen = reader.readUnsignedInt(8).toInt()
            serial = reader.readAscii(serialLen)
        }
        return AntennaDescriptor(msgType, stationId, desc, serial)
    }

    /**
     * 解码MT 1033(接收机与天线描述)。
     *   [msgType][12] [stationId][12]
     *   [antDescLen][8] [antDesc][N*8] [setupId][8] [antSerialLen][8] [antSerial][M*8]
     *   [rcvDescLen][8] [rcvDesc][K*8] [rcvFwLen][8] [rcvFw][F*8] [rcvSerialLen][8] [rcvSerial][L*8]
     */
    private fun decode1033(reader: BitReader): ReceiverAntennaDescriptor {
        val stationId = reader.readUnsignedInt(12).toInt()
        val antDescLen = reader.readUnsignedInt(8).toInt()
        val antDesc = reader.readAscii(antDescLen)
        // The setup id between the antenna descriptor and its serial is read past.
        reader.skip(8)
        val antSerialLen = reader.readUnsignedInt(8).toInt()
        val antSerial = reader.readAscii(antSerialLen)
        val rcvDescLen = reader.readUnsignedInt(8).toInt()
        val rcvDesc = reader.readAscii(rcvDescLen)
        val rcvFwLen = reader.readUnsignedInt(8).toInt()
        // The firmware text is not kept, but its length still has to be used to move past rcvFwLen
        // bytes, or the serial would be read from the wrong bits.
        reader.skip(rcvFwLen * 8)
        val rcvSerialLen = reader.readUnsignedInt(8).toInt()
        val rcvSerial = reader.readAscii(rcvSerialLen)
        return ReceiverAntennaDescriptor(
            1033, stationId, antDesc, antSerial, rcvDesc, rcvSerial
        )
    }

    /**
     * Reads the 1019 fields in wire order and applies each broadcast scale. Angles are raw × 2^-31
     * or 2^-43 semicircles times π, e.g. raw m0 2^30 gives 0.5π rad, and sqrtA is unsigned 32-bit,
     * e.g. raw 2^31 gives 4096. Reordering or resizing any read shifts every later field.
     */
    private fun decode1019(reader: BitReader): GpsEphemeris {
        val prn = reader.readUnsignedInt(6).toInt()
        val week = reader.readUnsignedInt(10).toInt()
        val svAcc = reader.readUnsignedInt(4).toInt()
        val codeL2 = reader.readUnsignedInt(2).toInt()
        val idot = reader.readSignedInt(14) * pow2(-43) * PI
        val iode = reader.readUnsignedInt(8).toInt()
        // toc is sent in 16 s units, so raw 22500 gives 360000 s; toe below uses the same unit.
        val toc = reader.readUnsignedInt(16).toInt() * 16
        val af2 = reader.readSignedInt(8) * pow2(-55)
        val af1 = reader.readSignedInt(16) * pow2(-43)
        val af0 = reader.readSignedInt(22) * pow2(-31)
        val iodc = reader.readUnsignedInt(10).toInt()
        val crs = reader.readSignedInt(16) * pow2(-5)
        val deltaN = reader.readSignedInt(16) * pow2(-43) * PI
        val m0 = reader.readSignedInt(32) * pow2(-31) * PI
        val cuc = reader.readSignedInt(16) * pow2(-29)
        // Eccentricity is read unsigned and scaled by 2^-33, e.g. raw 2^28 gives 0.03125.
        val e = reader.readUnsignedInt(32) * pow2(-33)
        val cus = reader.readSignedInt(16) * pow2(-29)
        val sqrtA = reader.readUnsignedInt(32) * pow2(-19)
        val toe = reader.readUnsignedInt(16).toInt() * 16
        val cic = reader.readSignedInt(16) * pow2(-29)
        val omega0 = reader.readSignedInt(32) * pow2(-31) * PI
        val cis = reader.readSignedInt(16) * pow2(-29)
        val i0 = reader.readSignedInt(32) * pow2(-31) * PI
        val crc = reader.readSignedInt(16) * pow2(-5)
        val omega = reader.readSignedInt(32) * pow2(-31) * PI
        val omegaDot = reader.readSignedInt(24) * pow2(-43) * PI
        val tgd = reader.readSignedInt(8) * pow2(-31)
        val svHealth = reader.readUnsignedInt(6).toInt()
        val l2pData = reader.readUnsignedInt(1).toInt()
        val fitInterval = reader.readUnsignedInt(1).toInt()
        return GpsEphemeris(
            1019, prn, week, svAcc, codeL2, idot, iode, toc,
            af2, af1, af0, iodc, crs, deltaN, m0,
            cuc, e, cus, sqrtA, toe, cic, omega0, cis,
            i0, crc, omega, omegaDot, tgd, svHealth,
            l2pData, fitInterval
        )
    }

    private fun decode1020(reader: BitReader): GlonassEphemeris {
        val prn = reader.readUnsignedInt(6).toInt()
        // The 5-bit channel carries an offset of 7: raw 0 gives -7, raw 7 gives 0 and raw 13 gives
        // 6.
        val freqCh = reader.readUnsignedInt(5).toInt() - 7
        reader.skip(1)
        reader.skip(1)
        reader.skip(2)
        val tk = reader.readUnsignedInt(12).toInt()
        // bn is held for the packed health value returned at the end.
        val bn = reader.readUnsignedInt(1).toInt()
        reader.skip(1)
        val tb = reader.readUnsignedInt(7).toInt()
        // On the wire each axis sends velocity, then position, then acceleration, unlike the
        // record's field order.
        val vx = reader.readSignMagnitudeInt(24) * pow2(-20)
        val x = reader.readSignMagnitudeInt(27) * pow2(-11)
        val ax = reader.readSignMagnitudeInt(5) * pow2(-30)
        val vy = reader.readSignMagnitudeInt(24) * pow2(-20)
        val y = reader.readSignMagnitudeInt(27) * pow2(-11)
        val ay = reader.readSignMagnitudeInt(5) * pow2(-30)
        val vz = reader.readSignMagnitudeInt(24) * pow2(-20)
        val z = reader.readSignMagnitudeInt(27) * pow2(-11)
        val az = reader.readSignMagnitudeInt(5) * pow2(-30)
        reader.skip(1)
        val gammaN = reader.readSignMagnitudeInt(11) * pow2(-40)
        reader.skip(2)
        // ln is held for the packed health value as well.
        val ln = reader.readUnsignedInt(1).toInt()
        val tauN = reader.readSignMagnitudeInt(22) * pow2(-30)
        val deltaTauN = reader.readSignMagnitudeInt(5) * pow2(-30)
        val en = reader.readUnsignedInt(5).toInt()
        reader.skip(1)
        val ft = reader.readUnsignedInt(4).toInt()
        val nt = reader.readUnsignedInt(11).toInt()
        reader.skip(2)
        reader.skip(1)
        val ageOfData = reader.readUnsignedInt(11).toInt()
        val tauC = reader.readSignMagnitudeInt(32) * pow2(-31)
        reader.skip(5)
        val tauGps = reader.readSignedInt(22) * pow2(-30)
        reader.skip(1)
        reader.skip(7)

        // health puts bn in bit 0 and ln in bit 1: bn 1 with ln 0 gives 1, and both set gives 3.
        return GlonassEphemeris(
            1020, prn, freqCh, (bn + ln * 2), tk, tb,
            x, vx, ax, y, vy, ay, z, vz, az,
            gammaN, tauN, deltaTauN, en, ft, nt,
            tauC, tauGps, ageOfData
        )
    }

    /**
     * Reads the 1042 fields in wire order. Angles and eccentricity are scaled as in decode1019,
     * but the week is 13 bits, toc and toe are in 8 s units, e.g. raw 45000 gives 360000 s, and
     * the harmonic corrections are 18-bit at 2^-6 and 2^-31.
     */
    private fun decode1042(reader: BitReader): BdsEphemeris {
        val prn = reader.readUnsignedInt(6).toInt()
        val week = reader.readUnsignedInt(13).toInt()
        val urai = reader.readUnsignedInt(4).toInt()
        val idot = reader.readSignedInt(14) * pow2(-43) * PI
        val aode = reader.readUnsignedInt(5).toInt()
        val toc = reader.readUnsignedInt(17).toInt() * 8
        val a2 = reader.readSignedInt(11) * pow2(-66)
        val a1 = reader.readSignedInt(22) * pow2(-50)
        val a0 = reader.readSignedInt(24) * pow2(-33)
        val aodc = reader.readUnsignedInt(5).toInt()
        val crs = reader.readSignedInt(18) * pow2(-6)
        val deltaN = reader.readSignedInt(16) * pow2(-43) * PI
        val m0 = reader.readSignedInt(32) * pow2(-31) * PI
        val cuc = reader.readSignedInt(18) * pow2(-31)
        val e = reader.readUnsignedInt(32) * pow2(-33)
        val cus = reader.readSignedInt(18) * pow2(-31)
        val sqrtA = reader.readUnsignedInt(32) * pow2(-19)
        val toe = reader.readUnsignedInt(17).toInt() * 8
        val cic = reader.readSignedInt(18) * pow2(-31)
        val omega0 = reader.readSignedInt(32) * pow2(-31) * PI
        val cis = reader.readSignedInt(18) * pow2(-31)
        val i0 = reader.readSignedInt(32) * pow2(-31) * PI
        val crc = reader.readSignedInt(18) * pow2(-6)
        val omega = reader.readSignedInt(32) * pow2(-31) * PI
        val omegaDot = reader.readSignedInt(24) * pow2(-43) * PI
        // Group delays are in 0.1 ns, so raw 25 gives 2.5e-9 s.
        val tgd1 = reader.readSignedInt(10) * 1e-10
        val tgd2 = reader.readSignedInt(10) * 1e-10
        val svHealth = reader.readUnsignedInt(1).toInt()

        return BdsEphemeris(
            1042, prn, week, urai, idot, aode, toc,
            a2, a1, a0, aodc, crs, deltaN, m0,
            cuc, e, cus, sqrtA, toe, cic, omega0,
            cis, i0, crc, omega, omegaDot, tgd1,
            tgd2, svHealth
        )
    }

    /**
     * 解码MT 1045/1046(Galileo星历)。
     *   MT 1045: 星历参数与BGD E5a/E1之后为健康状态
     *   MT 1046: 另含BGD E5b/E1及E5b、E1两个健康状态
     */
    private fun decode1045or1046(reader: BitReader, msgType: Int): GalileoEphemeris {
        val prn = reader.readUnsignedInt(6).toInt()
        val week = reader.readUnsignedInt(12).toInt()
        val iodNav = reader.readUnsignedInt(10).toInt()
        val sisa = reader.readUnsignedInt(8).toInt()
        val idot = reader.readSignedInt(14) * pow2(-43) * PI
        // toc and toe are in 60 s units, so raw 6000 gives 360000 s.
        val toc = reader.readUnsignedInt(14).toInt() * 60
        val af2 = reader.readSignedInt(6) * pow2(-59)
        val af1 = reader.readSignedInt(21) * pow2(-46)
        val af0 = reader.readSignedInt(31) * pow2(-34)
        val crs = reader.readSignedInt(16) * pow2(-5)
        val deltaN0 = reader.readSignedInt(16) * pow2(-43) * PI
        val m0 = reader.readSignedInt(32) * pow2(-31) * PI
        val cuc = reader.readSignedInt(16) * pow2(-29)
        val e = reader.readUnsignedInt(32) * pow2(-33)
        val cus = reader.readSignedInt(16) * pow2(-29)
        val sqrtA = reader.readUnsignedInt(32) * pow2(-19)
        val toe = reader.readUnsignedInt(14).toInt() * 60
        val cic = reader.readSignedInt(16) * pow2(-29)
        val omega0 = reader.readSignedInt(32) * pow2(-31) * PI
        val cis = reader.readSignedInt(16) * pow2(-29)
        val i0 = reader.readSignedInt(32) * pow2(-31) * PI
        val crc = reader.readSignedInt(16) * pow2(-5)
        val omega = reader.readSignedInt(32) * pow2(-31) * PI
        val omegaDot = reader.readSignedInt(24) * pow2(-43) * PI
        val bgdE5aE1 = reader.readSignedInt(10) * pow2(-32)

        // These defaults stay for the fields the other type lacks: 1045 leaves bgdE5bE1, e5bHealth
        // and e1bHealth at 0, and 1046 leaves osHealth at 0.
        var bgdE5bE1 = 0.0; var e5bHealth = 0; var e1bHealth = 0; var osHealth = 0
        if (msgType == 1045) {
            osHealth = reader.readUnsignedInt(2).toInt()
            // After the health bits, 1 bit and then 7 bits end the 1045 body and are read past.
            reader.skip(1)
            reader.skip(7)
        } else {
            bgdE5bE1 = reader.readSignedInt(10) * pow2(-32)
            e5bHealth = reader.readUnsignedInt(2).toInt()
            reader.skip(1)                       // E5b DVS
            e1bHealth = reader.readUnsignedInt(2).toInt()
            reader.skip(1)                       // E1 DVS
            reader.skip(2)                       // n.a.
        }

        return GalileoEphemeris(
            msgType, prn, week, iodNav, sisa, idot, toc,
            af2, af1, af0, crs, deltaN0, m0, cuc, e, cus, sqrtA, toe,
            cic, omega0, cis, i0, crc, omega, omegaDot, bgdE5aE1,
            bgdE5bE1, e5bHealth, e1bHealth, osHealth
        )
    }

    /**
     * Decodes an MSM1 to MSM7 message in three passes: the header with its satellite, signal and
     * cell masks; the satellite fields, each as a run over all satellites; and the signal fields,
     * each as a run over all cells. Fields absent from the sub-type consume no bits, so the
     * presence flags decide every later bit position. Pseudorange and phase are rebuilt as the
     * rough satellite range plus the fine cell value, converted from ms to metres.
     */
    private fun decodeMsm(
        reader: BitReader,
        msgType: Int,
        gnss: GnssType
    ): MsmMessage {
        val stationId = reader.readUnsignedInt(12).toInt()
        // Raw 30-bit epoch value (GLONASS: 3-bit day, 27-bit ms of day), stored without conversion.
        val epochTimeMs = reader.readUnsignedInt(30)
        val multipleMsg = reader.readUnsignedInt(1) == 1L
        // 其余头部字段读出后不使用
        reader.skip(3)
        reader.skip(7)
        reader.skip(2)
        reader.skip(2)
        reader.readUnsignedInt(1)
        reader.readUnsignedInt(3)

        val satMask = BooleanArray(64)
        // The first mask bit is satellite 1: bit i maps to id i + 1.
        for (i in 0 until 64) satMask[i] = reader.readUnsignedInt(1) == 1L
        val numSats = satMask.count { it }
        val satIds = (0 until 64).filter { satMask[it] }.map { it + 1 }

        val sigMask = BooleanArray(32)
        for (i in 0 until 32) sigMask[i] = reader.readUnsignedInt(1) == 1L
        val numSigs = sigMask.count { it }

        // The cell mask is numSats × numSigs bits, satellite-major, e.g. 8 satellites and 3
        // signals give 24 bits.
        val cellMask = Array(numSats) { BooleanArray(numSigs) }
        for (s in 0 until numSats) for (c in 0 until numSigs)
            cellMask[s][c] = reader.readUnsignedInt(1) == 1L

        // 子类型：msgType % 10
        val subType = msgType % 10
        // MSM6/7 carry the extended-resolution signal fields; MSM5/7 add the phase range rates.
        val ext = subType >= 6
        val hasRate = subType == 5 || subType == 7
        val systemClockOffset = 0.0

        // Satellite data (RTCM 10403.3, 3.5.12.4): each field for all satellites in turn.
        // 粗略伪距整毫秒(8bits/sat, MSM4-7), 扩展信息(4, MSM5/7), 1 ms 以内部分(10), 粗略相位距离变化率(14, MSM5/7)
        val roughMs = DoubleArray(numSats)
        // MSM1 to MSM3 send no whole-millisecond part, so there roughMs holds only the fraction
        // below 1 ms.
        if (subType >= 4) for (s in 0 until numSats) roughMs[s] = reader.readUnsignedInt(8).toDouble()
        // The 4-bit extended info per satellite is read past.
        if (hasRate) reader.skip(4 * numSats)
        // 10 bits in 1/1024 ms, e.g. 70 ms and raw 512 give 70.5 ms.
        for (s in 0 until numSats) roughMs[s] += reader.readUnsignedInt(10) / 1024.0
        val roughRate = DoubleArray(numSats)
        // The rough rate is 14-bit signed in whole m/s.
        if (hasRate) for (s in 0 until numSats) roughRate[s] = reader.readSignedInt(14).toDouble()

        // 光速(m/ms)
        val cMs = 299792.458
        // With ext, the fine pseudorange widens from 15 to 20 bits, the fine phase from 22 to 24,
        // CNR from 6 to 10 bits, and the lock indicator from 4 to 10 bits.
        val finePsBits = if (ext) 20 else 15
        // One unit is 2^-24 ms, about 0.0179 m at cMs; MSM6/7 use 2^-29 ms, about 0.00056 m.
        val finePsUnitMs = 1.0 / (1L shl (if (ext) 29 else 24))
        val finePhaseBits = if (ext) 24 else 22
        // The fine phase unit is 2^-29 ms, or 2^-31 ms for MSM6/7.
        val finePhaseUnitMs = 1.0 / (1L shl (if (ext) 31 else 29))
        val cnrBits = if (ext) 10 else 6
        // For example, an extended raw CNR of 720 gives 45.0, while a 6-bit raw value is used as
        // is.
        val cnrUnit = if (ext) 0.0625 else 1.0
        val lockBits = if (ext) 10 else 4

        // By sub-type, MSM1 has only fine pseudorange, MSM2 only phase, lock and half-cycle, MSM3
        // both sets, and MSM4 to 7 add CNR; hasDoppler mirrors hasRate.
        val hasPseudorange = subType != 2
        val hasPhase = subType in 2..7
        val hasCnr = subType in 4..7
        val hasLock = subType in 2..7
        val hasHalfCycle = subType in 2..7
        val hasDoppler = hasRate

        // signals[g] belongs to the g-th set bit of sigMask.
        val signals = getSignals(gnss, sigMask)

        // Signal data: each field for all cells (satellite-major) in turn; fine values are signed.
        val cells = (0 until numSats).flatMap { s -> (0 until numSigs).filter { cellMask[s][it] }.map { s to it } }
        // When present is false, no bits are read and the array is all zeros; the calls below must
        // stay in this order, which is the field order on the wire.
        fun cellField(present: Boolean, read: () -> Long) = LongArray(cells.size) { if (present) read() else 0L }
        val finePs = cellField(hasPseudorange) { reader.readSignedInt(finePsBits) }
        val finePh = cellField(hasPhase) { reader.readSignedInt(finePhaseBits) }
        val lock = cellField(hasLock) { reader.readUnsignedInt(lockBits) }
        // One half-cycle bit per cell is read past.
        if (hasHalfCycle) reader.skip(cells.size)
        val cnr = cellField(hasCnr) { reader.readUnsignedInt(cnrBits) }
        // 15-bit signed at 0.0001 m/s, added to the satellite's rough rate in m/s.
        val fineRate = cellField(hasDoppler) { reader.readSignedInt(15) }

        val satellites = mutableListOf<MsmSat>()
        for (s in 0 until numSats) {
            val obsList = mutableListOf<MsmObs>()
            // k indexes the per-cell arrays; each satellite pass walks all cells and keeps only
            // those of satellite s.
            for ((k, cell) in cells.withIndex()) {
                val g = cell.second
                // A reserved signal id has no code; its cell is read but not kept.
                if (cell.first != s || signals[g].code.isEmpty()) continue
                // Rough 70.5 ms plus fine 1000 × 2^-24 ms, about 0.0000596 ms, gives about
                // 70.5000596 ms, or about 21135386.16 m at cMs.
                val pseudorange = (roughMs[s] + finePs[k] * finePsUnitMs) * cMs
                // Phase range uses the same rough value with the fine phase and is expressed in
                // metres, not cycles.
                val phaseRange = if (hasPhase) (roughMs[s] + finePh[k] * finePhaseUnitMs) * cMs else 0.0
                val doppler = if (hasDoppler) roughRate[s] + fineRate[k] * 0.0001 else null

                obsList.add(
                    MsmObs(signals[g], pseudorange, phaseRange, lock[k].toInt(), cnr[k] * cnrUnit, doppler)
                )
            }
            // A satellite whose cells all fell on reserved signals is left out.
            if (obsList.isNotEmpty()) {
                satellites.add(MsmSat(satIds[s], obsList))
            }
        }

        return MsmMessage(
            msgType, gnss, stationId, epochTimeMs, multipleMsg, 0,
            false, false, false, satellites, systemClockOffset
        )
    }

    /**
     * Builds the GnssSignal list for the set bits of sigMask in mask order, tagging each code with
     * the system's systemChar. Reserved entries are kept as empty codes so positions stay aligned
     * with the cell columns, and decodeMsm skips them.
     */
    private fun getSignals(gnss: GnssType, sigMask: BooleanArray): List<GnssSignal> {
        // Signal id n (1..32, mask bit n-1) per RTCM 10403.3 tables 3.5-91..108; "" = reserved.
        val allSignals = when (gnss) {
            GnssType.GPS -> listOf(
                "", "1C", "1P", "1W", "", "", "", "2C", "2P", "2W", "", "", "", "", "2S", "2L",
                "2X", "", "", "", "", "5I", "5Q", "5X", "", "", "", "", "", "1S", "1L", "1X"
            )
            GnssType.GLONASS -> listOf(
                "", "1C", "1P", "", "", "", "", "2C", "2P", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
            )
            GnssType.GALILEO -> listOf(
                "", "1C", "1A", "1B", "1X", "1Z", "", "6C", "6A", "6B", "6X", "6Z", "", "7I", "7Q", "7X",
                "", "8I", "8Q", "8X", "", "5I", "5Q", "5X", "", "", "", "", "", "", "", ""
            )
            GnssType.BEIDOU -> listOf(
                "", "2I", "2Q", "2X", "", "", "", "6I", "6Q", "6X", "", "", "", "7I", "7Q", "7X",
                "", "", "", "", "", "5D", "5P", "5X", "7D", "", "", "", "", "1D", "1P", "1X"
            )
            GnssType.SBAS -> listOf(
                "", "1C", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "5I", "5Q", "5X", "", "", "", "", "", "", "", ""
            )
        }
        // Table position i pairs with mask bit i; entries whose bit is clear are dropped.
        return allSignals.filterIndexed { i, _ -> i < sigMask.size && sigMask[i] }.map { GnssSignal(gnss.systemChar, it) }
    }
}
