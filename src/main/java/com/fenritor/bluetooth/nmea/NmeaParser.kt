/*
 * Turns raw NMEA text lines into typed sentence records and folds a batch of them into one
 * position snapshot with an accuracy summary. Each line goes through parse, which checks the XOR
 * checksum, splits the body on commas so that list indexes match NMEA field numbers, and sends the
 * fields to a per-type parser. buildPosition then walks the parsed sentences in order, and each
 * merge helper overwrites a field only when the new value is non-zero or non-blank. Callers may
 * pass a satellite list, an active-satellite set and a fix type kept from earlier batches, so the
 * result stays steady between rounds. buildRtkStatus reads only the merged position.
 */
package com.fenritor.bluetooth.nmea

import android.util.Log
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.sqrt

/**
 * NMEA语句解析器
 *
 * 支持解析的NMEA语句类型：
 * - $GNGGA / $GPGGA - 定位数据
 * - $GNRMC / $GPRMC - 推荐最小定位信息
 * - $GNGST / $GPGST - 定位标准差
 * - $GNGSA / $GPGSA - 定位精简数据
 * - $GNGSV / $GPGSV - 卫星可视数据
 * - $GNVTG / $GPVTG - 地面速度信息
 * - $GNZDA / $GPZDA - 时间与日期数据
 * - $PGLASER - 上位机激光数据
 * - $PLASERCAL / $PLASERVAL / $PLASERFLASH - 激光校准角度
 */
object NmeaParser {
    private const val TAG = "NmeaParser"

    /**
     * Scales HDOP into an accuracy estimate for any fix type other than RTK fixed, RTK float and
     * DGPS.
     */
    private const val HDOP_TO_ACCURACY_FACTOR = 2.5

    /**
     * 校验NMEA语句校验和
     */
    fun validateChecksum(sentence: String): Boolean {
        // Trimming drops a trailing CR/LF, so the two checksum characters are read cleanly.
        val s = sentence.trim()
        val startIdx = s.indexOf('$')
        val endIdx = s.lastIndexOf('*')
        // Rejects text with no '$', no '*', or fewer than two characters between them.
        if (startIdx < 0 || endIdx < 0 || endIdx - startIdx < 2) return false

        // Only the first two characters after the last '*' are compared, so anything after them is
        // ignored.
        val checksumStr = s.substring(endIdx + 1).take(2)
        var xorSum = 0
        // XORs every character strictly between '$' and '*', the delimiters themselves excluded.
        for (i in (startIdx + 1) until endIdx) {
            xorSum = xorSum xor s[i].code
        }
        // Pads to two hex digits, so a sum of 10 becomes "0A" rather than "A".
        val calcChecksum = xorSum.toString(16).uppercase(Locale.ROOT).padStart(2, '0')
        return calcChecksum.equals(checksumStr, ignoreCase = true)
    }

    /**
     * 解析NMEA语句
     */
    fun parse(sentence: String): NmeaSentence? {
        // Any exception from a malformed sentence is logged and turned into null, the same result
        // as a failed checksum.
        return try {
            parseInternal(sentence)
        } catch (e: Exception) {
            android.util.Log.w(TAG, "解析异常: ${e.message}, sentence=$sentence")
            null
        }
    }

    private fun parseInternal(sentence: String): NmeaSentence? {
        val s = sentence.trim()
        
        // 校验和验证
        if (!validateChecksum(s)) {
            // Only PLASERCAL checksum failures are logged; every other type drops silently.
            if (s.contains("PLASERCAL", ignoreCase = true)) {
                Log.w(TAG, "PLASERCAL校验和失败: $s")
            }
            return null
        }

        // 提取talker ID和消息类型
        val startIdx = s.indexOf('$')
        // Searching from '$' skips any junk before the start marker.
        val firstComma = s.indexOf(',', startIdx)
        if (firstComma < 0) return null

        // Holds talker plus type, e.g. "GNGGA" or "PLASERCAL"; it also feeds the constellation
        // lookup for GSA and GSV.
        val talkerAndType = s.substring(startIdx + 1, firstComma)
        
        // 提取消息类型（兼容多种格式）
        val msgType = when {
            // 带P前缀的厂商协议: PLASERCAL, PLASERVAL, PLASERFLASH, PGLASER
            talkerAndType.startsWith("P", ignoreCase = true) && talkerAndType.length > 4 -> {
                // Proprietary names lose the leading P, so "PGLASER" becomes "GLASER" and
                // "PLASERCAL" becomes "LASERCAL", which match the branches below.
                talkerAndType.substring(1) // 去掉P前缀
            }
            // 标准NMEA: TTTMSG (3字符消息类型)
            talkerAndType.length > 3 -> talkerAndType.takeLast(3)
            else -> talkerAndType
        }

        // The checksum has already passed, so '*' exists and the fallback to the full length is
        // reached only if '*' sits at index 0. Because this starts right after '$', field 0 is the
        // talker and type, and field n is NMEA field n.
        val dataStr = s.substring(startIdx + 1, s.lastIndexOf('*').takeIf { it > 0 } ?: s.length)
        val fields = dataStr.split(",")

        // An unknown type still yields a sentence carrying its raw type and no data, so callers
        // can tell it apart from a rejected line.
        return when (msgType.uppercase(Locale.ROOT)) {
            "GGA" -> {
                val ggaData = parseGga(fields)
                NmeaSentence(s, "GGA", ggaData = ggaData)
            }
            "RMC" -> {
                val rmcData = parseRmc(fields)
                NmeaSentence(s, "RMC", rmcData = rmcData)
            }
            "GST" -> {
                val gstData = parseGst(fields)
                NmeaSentence(s, "GST", gstData = gstData)
            }
            "GSA" -> {
                val gsaData = parseGsa(fields, talkerAndType)
                NmeaSentence(s, "GSA", gsaData = gsaData)
            }
            "VTG" -> {
                val vtgData = parseVtg(fields)
                NmeaSentence(s, "VTG", vtgData = vtgData)
            }
            "GSV" -> {
                val gsvData = parseGsv(fields, talkerAndType)
                NmeaSentence(s, "GSV", gsvData = gsvData)
            }
            "ZDA" -> {
                val zdaData = parseZda(fields)
                NmeaSentence(s, "ZDA", zdaData = zdaData)
            }
            "GLASER" -> {
                val laserData = parsePglaser(fields)
                NmeaSentence(s, "PGLASER", laserData = laserData)
            }
            "LASERCAL" -> {
                val data = parsePlasercal(fields)
                Log.d(TAG, "解析PLASERCAL成功: $data, fields=$fields")
                NmeaSentence(s, "PLASERCAL", plasercalData = data)
            }
            "LASERVAL" -> {
                val data = parsePlaserval(fields)
                Log.d(TAG, "解析PLASERVAL成功: $data, fields=$fields")
                NmeaSentence(s, "PLASERVAL", plaservalData = data)
            }
            "LASERFLASH" -> {
                val data = parsePlaserflash(fields)
                Log.d(TAG, "解析PLASERFLASH成功: $data, fields=$fields")
                NmeaSentence(s, "PLASERFLASH", plaserflashData = data)
            }
            else -> NmeaSentence(s, msgType)
        }
    }

    // ==================== 坐标转换 ====================

    /**
     * NMEA坐标（ddmm.mmmm）转十进制度
     */
    fun convertCoordinate(value: Double, direction: String): Double {
        // Zero is returned untouched; the merge helpers treat 0.0 as "no value", so empty
        // coordinate fields never replace a known position.
        if (value == 0.0) return 0.0
        // Worked example: 3113.5 gives 31 degrees and 13.5 minutes, so 31 + 13.5/60 = 31.225; with
        // "S" or "W" the result is -31.225.
        val degrees = value.toInt() / 100
        val minutes = value - degrees * 100.0
        var result = degrees + minutes / 60.0
        if (direction.equals("S", ignoreCase = true) || direction.equals("W", ignoreCase = true)) {
            result = -result
        }
        return result
    }

    /**
     * 转换为UNIX时间戳（毫秒）
     */
    fun parseTimestamp(timeStr: String, dateStr: String = ""): Long {
        // Expects hhmmss[.sss] time and optional ddmmyy date, and returns epoch milliseconds in
        // UTC, or 0 when the time is blank or unparseable.
        if (timeStr.isBlank()) return 0L
        return try {
            val hour = timeStr.substring(0, 2).toInt()
            val minute = timeStr.substring(2, 4).toInt()
            // Only the whole seconds are read; fractional seconds are dropped and milliseconds are
            // set to 0.
            val second = timeStr.substring(4, minOf(6, timeStr.length)).toInt()

            var year: Int
            var month: Int
            var day: Int

            if (dateStr.length >= 6) {
                day = dateStr.substring(0, 2).toInt()
                month = dateStr.substring(2, 4).toInt()
                val y = dateStr.substring(4, 6).toInt()
                // Two-digit years below 80 map to 20xx, others to 19xx, e.g. "230524" gives 23 May
                // 2023.
                year = if (y < 80) 2000 + y else 1900 + y
            } else {
                // With no date, for example from GGA, the current UTC calendar date is combined
                // with the sentence time.
                val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                year = now.get(Calendar.YEAR)
                month = now.get(Calendar.MONTH) + 1
                day = now.get(Calendar.DAY_OF_MONTH)
            }

            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.set(year, month - 1, day, hour, minute, second)
            cal.set(Calendar.MILLISECOND, 0)
            cal.timeInMillis
        } catch (_: Exception) {
            0L
        }
    }

    // ==================== 合并多星座数据 ====================

    /**
     * 从一组已解析的 NMEA 语句构建 NmeaPosition
     *
     * 处理策略（按语句顺序依次合并，非零/非空值覆盖已有值）：
     * - GGA: 合并位置/时间/定位类型/卫星数/HDOP/差分信息
     * - RMC: 合并位置/时间/速度/航向
     * - GST: 合并定位误差
     * - GSA: 按星座记录使用中的 PRN，合并 DOP
     * - VTG: 合并速度和航向
     * - GSV: 无持久卫星列表时按 constellation_prn 累积卫星
     */
    fun buildPosition(
        sentences: List<NmeaSentence>,
        persistentSatellites: List<GsvSatellite>? = null,
        previousFixType: FixType? = null,
        persistentActiveSats: Set<String>? = null
    ): Pair<NmeaPosition, Set<String>> {
        // Starting from the previous fix type keeps it when this batch's GGA reports quality 0,
        // since mergeGga overwrites only on a positive value.
        var pos = NmeaPosition()
        if (previousFixType != null) pos = pos.copy(fixType = previousFixType)
        // Keys are "constellation_PRN", matching the keys built for satellites below; only the key
        // set is used.
        val usedPrnsByConst = mutableMapOf<String, Boolean>() // "GPS_6" -> true
        // Raw PRN strings from every GSA, returned to the caller as-is, with no constellation
        // attached.
        val usedPrnsFlat = mutableSetOf<String>()

        for (s in sentences) {
            // Only GGA, RMC, GST, GSA, GSV and VTG affect the position; ZDA, laser and unknown
            // sentences pass through unused.
            when (s.type) {
                "GGA" -> {
                    val gga = s.ggaData ?: continue
                    pos = pos.mergeGga(gga)
                }
                "RMC" -> {
                    val rmc = s.rmcData ?: continue
                    pos = pos.mergeRmc(rmc)
                }
                "GST" -> {
                    val gst = s.gstData ?: continue
                    pos = pos.mergeGst(gst)
                }
                "GSA" -> {
                    val gsa = s.gsaData ?: continue
                    // 更新 active 映射；multi 星座下从卫星列表查找真实星座
                    val gsaConst = gsa.constellation
                    // A combined "GN" GSA does not name its constellation, so each PRN is matched
                    // against known satellites. Without a persistent list, only satellites merged
                    // from GSV earlier in this same batch can match, so sentence order affects the
                    // result.
                    if (gsaConst == "Multi") {
                        for (prn in gsa.prnList) {
                            val key = findSatelliteKey(prn, persistentSatellites ?: pos.satellitesInViewList)
                            if (key != null) usedPrnsByConst[key] = true
                            usedPrnsFlat.add(prn)
                        }
                    } else {
                        for (prn in gsa.prnList) {
                            usedPrnsByConst["${gsaConst}_$prn"] = true
                            usedPrnsFlat.add(prn)
                        }
                    }
                    // DOPs are merged after the PRN bookkeeping, with the same non-zero overwrite
                    // rule.
                    pos = pos.mergeGsa(gsa)
                }
                "GSV" -> {
                    val gsv = s.gsvData ?: continue
                    // 有持久卫星列表时不合并 GSV，卫星列表由持久数据提供
                    if (persistentSatellites == null) {
                        pos = pos.mergeGsv(gsv)
                    }
                }
                "VTG" -> {
                    val vtg = s.vtgData ?: continue
                    pos = pos.mergeVtg(vtg)
                }
            }
        }

        // 使用跨轮次持久的卫星数据（全量卫星列表不闪烁）
        if (persistentSatellites != null) {
            // A persistent list replaces any satellites gathered in this call.
            pos = pos.copy(satellitesInViewList = persistentSatellites)
        }

        // 更新卫星 active 标志：有持久集合用持久的，否则用本轮的
        val activeKeys = persistentActiveSats ?: usedPrnsByConst.keys
        val activeUpdated = pos.satellitesInViewList.map { sat ->
            val key = "${sat.constellation}_${sat.prn}"
            sat.copy(active = activeKeys.contains(key))
        }
        pos = pos.copy(satellitesInViewList = activeUpdated)

        // 计算星座统计
        val stats = computeConstellationStats(pos.satellitesInViewList, emptySet())
        pos = pos.copy(constellationStats = stats)

        return Pair(pos, usedPrnsFlat)
    }

    /** 在卫星列表中找到与 PRN 匹配的 constellation_prn key */
    fun findSatelliteKey(prn: String, satellites: List<GsvSatellite>): String? {
        // 精确匹配 PRN
        val exact = satellites.find { it.prn == prn }
        if (exact != null) return "${exact.constellation}_${exact.prn}"
        // 按数字部分跨星座匹配，GPS 优先
        val numericPrn = prn.filter { it.isDigit() }
        if (numericPrn.isNotEmpty()) {
            // The sort is stable, so GPS satellites are tried first and the others keep their list
            // order.
            val matches = satellites.sortedBy { if (it.constellation == "GPS") 0 else 1 }
            for (sat in matches) {
                val satNumeric = sat.prn.filter { it.isDigit() }
                if (satNumeric == numericPrn) return "${sat.constellation}_${sat.prn}"
            }
        }
        // 列表中未见过的 PRN：从数值推断星座
        val prnInt = prn.toIntOrNull() ?: return null
        val inferredConst = when (prnInt) {
            in 65..96 -> "GLONASS"
            in 120..158 -> "SBAS"
            in 193..200 -> "QZSS"
            in 201..237 -> "Beidou"
            else -> null
        }
        return if (inferredConst != null) "${inferredConst}_$prn" else null
    }

    /**
     * Builds per-constellation counts and signal figures from the satellite list, keyed by
     * constellation name.
     */
    private fun computeConstellationStats(
        satellites: List<GsvSatellite>,
        usedPrns: Set<String>
    ): Map<String, ConstellationStats> {
        return satellites.groupBy { it.constellation }.mapValues { (name, sats) ->
            val inView = sats.size
            // 优先使用卫星上的 active 标志，没有时按 usedPrns 统计
            val inUse = if (sats.any { it.active }) {
                sats.count { it.active }
            } else {
                sats.count { it.prn in usedPrns }
            }
            // Zero SNR, meaning no signal or an empty field, is left out: SNRs 0, 40, 44 give an
            // average of 42 and a max of 44.
            val snrs = sats.map { it.snr }.filter { it > 0 }
            val avgSnr = if (snrs.isNotEmpty()) snrs.average() else 0.0
            val maxSnr = snrs.maxOrNull() ?: 0
            ConstellationStats(name, inView, inUse, avgSnr, maxSnr)
        }
    }

    // ==================== RTK状态构建 ====================

    fun buildRtkStatus(position: NmeaPosition): RtkStatus {
        // GST standard deviations take precedence over DOP-based estimates; with neither, accuracy
        // is 0.0.
        val accuracy = when {
            position.latError > 0 || position.lonError > 0 -> {
                // A missing side is replaced by 0.001. Example: latError 0.012 and lonError 0.016
                // give sqrt(0.000144 + 0.000256) = 0.02.
                sqrt((if (position.latError > 0) position.latError else 0.001).let { it * it } +
                     (if (position.lonError > 0) position.lonError else 0.001).let { it * it })
            }
            // HDOP is scaled by fix quality, e.g. HDOP 0.8 gives 0.08 for RTK fixed, 0.4 for
            // float, 0.8 for DGPS and 2.0 otherwise.
            position.hdop > 0 -> when (position.fixType) {
                FixType.RTK_FIXED -> position.hdop * 0.1
                FixType.RTK_FLOAT -> position.hdop * 0.5
                FixType.DGPS -> position.hdop * 1.0
                else -> position.hdop * HDOP_TO_ACCURACY_FACTOR
            }
            else -> 0.0
        }

        return RtkStatus(
            fixType = position.fixType,
            satellitesUsed = position.satellitesUsed,
            accuracy = accuracy,
            hdop = position.hdop,
            vdop = position.vdop,
            pdop = position.pdop,
            ageOfDiff = position.ageOfDiff,
            isRtkFixed = position.fixType == FixType.RTK_FIXED,
            isRtkFloat = position.fixType == FixType.RTK_FLOAT,
            position = position
        )
    }

    // ==================== 各语句类型解析 ====================

    // $GNGGA / $GPGGA
    private fun parseGga(f: List<String>): GgaData {
        // Fewer than 15 fields (header included) gives an all-default record, which the merge step
        // then ignores.
        if (f.size < 15) return GgaData()
        return GgaData(
            time = f.getOrElse(1) { "" },
            lat = convertCoordinate(f.getDouble(2), f.getOrElse(3) { "" }),
            lon = convertCoordinate(f.getDouble(4), f.getOrElse(5) { "" }),
            fixQuality = f.getInt(6),
            satellitesUsed = f.getInt(7),
            hdop = f.getDouble(8),
            alt = f.getDouble(9),
            altUnit = f.getOrElse(10) { "" },
            geoidalSep = f.getDouble(11),
            geoidalSepUnit = f.getOrElse(12) { "" },
            ageOfDiff = f.getDouble(13),
            diffStationId = f.getOrElse(14) { "" }
        )
    }

    // $GNRMC / $GPRMC
    // field: 0=$GNRMC, 1=时间, 2=状态, 3=纬度, 4=N/S, 5=经度, 6=E/W,
    //        7=速度(节), 8=航向, 9=日期, 10=磁偏角, 11=磁偏角方向
    private fun parseRmc(f: List<String>): RmcData {
        // Any line with 12 fields is read whatever its status field holds; status is stored but
        // not consulted when merging.
        if (f.size < 12) return RmcData()
        return RmcData(
            time = f.getOrElse(1) { "" },
            status = f.getOrElse(2) { "" },
            lat = convertCoordinate(f.getDouble(3), f.getOrElse(4) { "" }),
            lon = convertCoordinate(f.getDouble(5), f.getOrElse(6) { "" }),
            speedKnots = f.getDouble(7),
            course = f.getDouble(8),
            date = f.getOrElse(9) { "" },
            magneticVariation = f.getDouble(10),
            magneticVariationDir = f.getOrElse(11) { "" }
        )
    }

    // $GNGST / $GPGST
    private fun parseGst(f: List<String>): GstData {
        // Reads index 8 even when only 8 fields exist; getDouble returns 0.0 for an out-of-range
        // index, and the merge treats that as absent.
        if (f.size < 8) return GstData()
        return GstData(
            time = f.getOrElse(1) { "" },
            rms = f.getDouble(2),
            semiMajorError = f.getDouble(3),
            semiMinorError = f.getDouble(4),
            errorOrientation = f.getDouble(5),
            latError = f.getDouble(6),
            lonError = f.getDouble(7),
            altError = f.getDouble(8)
        )
    }

    // $GNGSA / $GPGSA / $BDGSA / $GAGSA
    private fun parseGsa(f: List<String>, talkerType: String): GsaData {
        // Fields 3 to 14 are the twelve PRN slots and 15 to 17 the DOPs; any field after 17 is not
        // read.
        if (f.size < 18) return GsaData()
        val prnList = mutableListOf<String>()
        for (i in 3..14) {
            val prn = f.getOrElse(i) { "" }
            // Empty slots are skipped, so the list holds only the satellites actually reported.
            if (prn.isNotBlank()) prnList.add(prn)
        }
        return GsaData(
            mode = f.getOrElse(1) { "" },
            fixMode = f.getInt(2),
            prnList = prnList,
            pdop = f.getDouble(15),
            hdop = f.getDouble(16),
            vdop = f.getDouble(17),
            constellation = _talkerToConstellation(talkerType)
        )
    }

    // $GNVTG / $GPVTG
    private fun parseVtg(f: List<String>): VtgData {
        // Only true course (field 1) and knots (field 5) are used later; magnetic course and km/h
        // are parsed but not merged.
        if (f.size < 10) return VtgData()
        return VtgData(
            courseTrue = f.getDouble(1),
            courseTrueUnit = f.getOrElse(2) { "" },
            courseMagnetic = f.getDouble(3),
            courseMagneticUnit = f.getOrElse(4) { "" },
            speedKnots = f.getDouble(5),
            speedKnotsUnit = f.getOrElse(6) { "" },
            speedKph = f.getDouble(7),
            speedKphUnit = f.getOrElse(8) { "" },
            mode = f.getOrElse(9) { "" }
        )
    }

    // $GNZDA / $GPZDA
    private fun parseZda(f: List<String>): ZdaData {
        // Values are kept as raw integers; no timestamp is built from them here.
        if (f.size < 7) return ZdaData()
        return ZdaData(
            time = f.getOrElse(1) { "" },
            day = f.getInt(2),
            month = f.getInt(3),
            year = f.getInt(4),
            localZoneHours = f.getInt(5),
            localZoneMinutes = f.getInt(6)
        )
    }

    // $PGLASER - 上位机激光数据
    // field: 0=$PGLASER, 1=纬度×1e7, 2=经度×1e7, 3=高程(mm), 4=斜距(mm), 5=俯仰角×10, 6=方位角×10
    private fun parsePglaser(f: List<String>): LaserData {
        // Values stay as scaled integers; division into degrees or metres is left to consumers.
        if (f.size < 7) return LaserData()
        return LaserData(
            latX1e7 = f.getLong(1),
            lonX1e7 = f.getLong(2),
            altMm = f.getLong(3),
            distMm = f.getLong(4),
            pitchX10 = f.getInt(5),
            yawX10 = f.getInt(6)
        )
    }

    // $PLASERCAL - 开机自校准角度
    // 格式: $PLASERCAL,<Azimuth*10000>,<Pitch*10000>,<Ver>*<CS>\r\n
    // field: 0=$PLASERCAL, 1=方位角(×10000), 2=俯仰角(×10000), 3=版本号
    private fun parsePlasercal(f: List<String>): PlasercalData {
        // Needs header, azimuth and pitch; the version field is optional.
        if (f.size < 3) return PlasercalData()
        // Non-numeric angles become 0; e.g. 1234567 becomes 123.4567 degrees.
        val azX10000 = f[1].toIntOrNull() ?: 0
        val pitchX10000 = f[2].toIntOrNull() ?: 0
        val ver = if (f.size > 3) f[3] else ""
        return PlasercalData(
            azimuth = azX10000 / 10000.0,
            pitch = pitchX10000 / 10000.0,
            version = ver
        )
    }

    // $PLASERVAL - 运行修正角度
    // 格式: $PLASERVAL,OK,<Azimuth*10000>,<Pitch*10000>*<CS>\r\n
    // field: 0=$PLASERVAL, 1=状态(OK/FAIL), 2=方位角(×10000), 3=俯仰角(×10000)
    private fun parsePlaserval(f: List<String>): PlaservalData {
        if (f.size < 4) return PlaservalData()
        // Success is true only for "OK" in any case; every other status, including "FAIL", gives
        // false.
        val valid = f[1].equals("OK", ignoreCase = true)
        val azX10000 = f[2].toIntOrNull() ?: 0
        val pitchX10000 = f[3].toIntOrNull() ?: 0
        return PlaservalData(
            success = valid,
            azimuth = azX10000 / 10000.0,
            pitch = pitchX10000 / 10000.0
        )
    }

    // $PLASERFLASH - Flash缓存角度
    // 格式: $PLASERFLASH,<MAGIC>,<Azimuth*10000>,<Pitch*10000>*<CS>\r\n
    // field: 0=$PLASERFLASH, 1=MAGIC(十六进制), 2=方位角(×10000), 3=俯仰角(×10000)
    private fun parsePlaserflash(f: List<String>): PlaserflashData {
        if (f.size < 4) return PlaserflashData()
        // The magic is accepted with or without a 0x prefix and parsed as hex; invalid hex yields
        // 0 and so a false valid flag.
        val magicRaw = f[1].removePrefix("0x").removePrefix("0X")
        val magic = magicRaw.toLongOrNull(16) ?: 0L
        val isValid = magic == 1279349571L // 0x4C415343 (ASCII "LASC")
        val azX10000 = f[2].toLongOrNull() ?: 0L
        val pitchX10000 = f[3].toLongOrNull() ?: 0L
        return PlaserflashData(
            valid = isValid,
            magic = magic,
            azimuth = azX10000 / 10000.0,
            pitch = pitchX10000 / 10000.0
        )
    }

    // ==================== 辅助方法 ====================

    private fun _talkerToConstellation(tt: String): String {
        // Only the first two characters count, e.g. "GNGSA" gives "GN", which maps to "Multi".
        val t = tt.take(2).uppercase(Locale.ROOT)
        return when (t) {
            "GL" -> "GLONASS"
            "GA" -> "Galileo"
            "BD" -> "Beidou"
            "GB" -> "Beidou"
            "GQ" -> "QZSS"
            "GN" -> "Multi"
            "GP" -> "GPS"
            else -> "Unknown"
        }
    }

    /**
     * Field 1 is the message count, field 2 this message's number and field 3 the satellites in
     * view; satellites follow in groups of four from field 4.
     */
    private fun parseGsv(f: List<String>, talkerType: String): GsvData {
        if (f.size < 4) return GsvData()
        // 卫星所属星座由 talker ID 决定
        val constellation = _talkerToConstellation(talkerType)
        val total = f.getInt(1)
        val msgNum = f.getInt(2)
        val sats = mutableListOf<GsvSatellite>()

        var i = 4
        // The bound guarantees index i+3 exists. With 20 fields, groups start at 4, 8, 12 and 16;
        // with 21, the extra trailing field is skipped.
        while (i < f.size - 3) {
            val prn = f.getOrElse(i) { "" }
            // Groups with a blank PRN are dropped, so partial last messages add no empty
            // satellites.
            if (prn.isNotBlank()) {
                sats.add(
                    GsvSatellite(
                        prn = prn,
                        elevation = f.getInt(i + 1),
                        azimuth = f.getInt(i + 2),
                        snr = f.getInt(i + 3),
                        constellation = constellation
                    )
                )
            }
            i += 4
        }

        return GsvData(
            totalMessages = total,
            messageNumber = msgNum,
            satsInView = f.getInt(3),
            satellites = sats
        )
    }

    /**
     * A missing index, a blank field or a malformed number all give 0.0, which downstream code
     * reads as "no value".
     */
    private fun List<String>.getDouble(index: Int): Double {
        return try { getOrElse(index) { "" }.let { if (it.isBlank()) 0.0 else it.toDouble() } }
        catch (_: NumberFormatException) { 0.0 }
    }

    /**
     * Same rule as getDouble: missing, blank or malformed gives 0.
     */
    private fun List<String>.getInt(index: Int): Int {
        return try { getOrElse(index) { "" }.let { if (it.isBlank()) 0 else it.toInt() } }
        catch (_: NumberFormatException) { 0 }
    }

    /**
     * Same rule, with Long for the scaled laser values that may exceed Int range.
     */
    private fun List<String>.getLong(index: Int): Long {
        return try { getOrElse(index) { "" }.let { if (it.isBlank()) 0L else it.toLong() } }
        catch (_: NumberFormatException) { 0L }
    }

    // ==================== Position 合并扩展 ====================

    private fun NmeaPosition.mergeGga(gga: GgaData): NmeaPosition {
        // Non-zero and non-blank values win; a true 0.0, such as an exact zero coordinate, can
        // never replace an earlier value.
        return copy(
            lat = if (gga.lat != 0.0) gga.lat else lat,
            lon = if (gga.lon != 0.0) gga.lon else lon,
            alt = if (gga.alt != 0.0) gga.alt else alt,
            geoidalSep = if (gga.geoidalSep != 0.0) gga.geoidalSep else geoidalSep,
            timestamp = if (gga.time.isNotBlank()) parseTimestamp(gga.time) else timestamp,
            fixType = if (gga.fixQuality > 0) FixType.fromValue(gga.fixQuality) else fixType,
            satellitesUsed = if (gga.satellitesUsed > 0) gga.satellitesUsed else satellitesUsed,
            hdop = if (gga.hdop != 0.0) gga.hdop else hdop,
            ageOfDiff = if (gga.ageOfDiff != 0.0) gga.ageOfDiff else ageOfDiff,
            diffStationId = if (gga.diffStationId.isNotBlank()) gga.diffStationId else diffStationId
        )
    }

    /**
     * RMC carries a date, so its timestamp uses that date; without one it falls back to the
     * current UTC day like GGA.
     */
    private fun NmeaPosition.mergeRmc(rmc: RmcData): NmeaPosition {
        return copy(
            lat = if (rmc.lat != 0.0) rmc.lat else lat,
            lon = if (rmc.lon != 0.0) rmc.lon else lon,
            timestamp = if (rmc.time.isNotBlank() && rmc.date.isNotBlank()) {
                parseTimestamp(rmc.time, rmc.date)
            } else if (rmc.time.isNotBlank()) {
                parseTimestamp(rmc.time)
            } else {
                timestamp
            },
            speedKnots = if (rmc.speedKnots != 0.0) rmc.speedKnots else speedKnots,
            course = if (rmc.course != 0.0) rmc.course else course
        )
    }

    /**
     * Each error axis is updated on its own, so a GST with only latitude error keeps the previous
     * longitude and altitude errors.
     */
    private fun NmeaPosition.mergeGst(gst: GstData): NmeaPosition {
        return copy(
            latError = if (gst.latError != 0.0) gst.latError else latError,
            lonError = if (gst.lonError != 0.0) gst.lonError else lonError,
            altError = if (gst.altError != 0.0) gst.altError else altError
        )
    }

    /**
     * The most recent non-zero GSA DOP in the batch wins, overriding any HDOP merged earlier from
     * GGA.
     */
    private fun NmeaPosition.mergeGsa(gsa: GsaData): NmeaPosition {
        return copy(
            hdop = if (gsa.hdop != 0.0) gsa.hdop else hdop,
            vdop = if (gsa.vdop != 0.0) gsa.vdop else vdop,
            pdop = if (gsa.pdop != 0.0) gsa.pdop else pdop
        )
    }

    /**
     * A course of exactly 0 degrees (due north) reads as absent and leaves the previous course in
     * place.
     */
    private fun NmeaPosition.mergeVtg(vtg: VtgData): NmeaPosition {
        return copy(
            speedKnots = if (vtg.speedKnots != 0.0) vtg.speedKnots else speedKnots,
            course = if (vtg.courseTrue != 0.0) vtg.courseTrue else course
        )
    }

    private fun NmeaPosition.mergeGsv(gsv: GsvData): NmeaPosition {
        // GSV卫星用 constellation_prn 做 key
        val existing = satellitesInViewList
            .associateBy { "${it.constellation}_${it.prn}" }

        val incoming = gsv.satellites.associateBy { "${it.constellation}_${it.prn}" }
        // Right-hand entries win on duplicate keys: a repeated satellite keeps its list position
        // but takes the newest readings, and new satellites are appended.
        val merged = existing + incoming

        return copy(satellitesInViewList = merged.values.toList())
    }
}
