package com.fenritor.bluetooth.rinex

import android.util.Log
import java.io.File
import java.io.RandomAccessFile

/**
 * RTCM3 → RINEX 转换器 (OBS 观测文件 + NAV 星历文件)
 *
 * 支持:
 * - [convertFile]：一次性从 .rtcm3 转 .obs + .nav (可带进度回调)
 * - [LiveConverter]：实时转录 (流式 feed，保持状态，可在收集过程中增量写出观测)
 *
 * 转换流程:
 *   RTCM 帧拆帧 → MSM 解码 → 按历元聚合 → RINEX 格式化写出
 */
object RtcmToRinexConverter {

    private const val TAG = "RtcmToRinex"

    /**
     * 转换进度回调
     */
    fun interface ProgressListener {
        /**
         * @param bytesRead 已读字节数
         * @param totalBytes 总字节数 (未知时为 0)
         * @param epochCount 已输出的历元数
         */
        fun onProgress(bytesRead: Long, totalBytes: Long, epochCount: Int)
    }

    /**
     * 转换结果
     */
    data class ConvertResult(
        val success: Boolean,
        val outputFile: File? = null,
        val navFile: File? = null,
        val epochCount: Int = 0,
        val observationCount: Int = 0,
        val navRecordCount: Int = 0,
        val messageCounts: Map<Int, Int> = emptyMap(),
        val errorMessage: String? = null,
    )

    // ================================================================
    //  离线转换 (一次性)
    // ================================================================

    /**
     * 将 RTCM3 二进制文件转换为 RINEX .obs 文件
     *
     * @param inputFile   输入 .rtcm3 文件
     * @param outputFile  输出 .obs 文件
     * @param stationName 站名
     * @param antennaHeight 天线高 (m); <= 0 则尝试从 RTCM 天线高字段读取
     * @param listener    进度回调 (可选)
     */
    fun convertFile(
        inputFile: File,
        outputFile: File,
        stationName: String = "DIY-RTK",
        antennaHeight: Double = -1.0,
        listener: ProgressListener? = null,
    ): ConvertResult {
        /**
         * An empty input is rejected before any output file is created.
         */
        if (!inputFile.exists() || inputFile.length() == 0L) {
            return ConvertResult(success = false, errorMessage = "源文件不存在或为空: ${inputFile.name}")
        }
        return try {
            RandomAccessFile(inputFile, "r").use { input ->
                val totalBytes = input.length()
                val stream = RtcmParser.Stream()
                // The file's last change marks the end of the recording; its weeks are found from it.
                val state = ConversionState(inputFile.lastModified())

                val writer = RinexOBSWriter(
                    file = outputFile,
                    markerName = stationName,
                    antennaType = "UNKNOWN",
                ).also { w ->
                    if (antennaHeight > 0) {
                        w.setAntennaHeight(antennaHeight)
                        state.antennaHeight = antennaHeight
                        state.antennaHeightFixed = true
                    }
                }
                state.writer = writer

                val buf = ByteArray(65536)
                var totalRead = 0L
                var n: Int
                try {
                    while (input.read(buf).also { n = it } > 0) {
                        totalRead += n
                        processChunk(stream, buf, 0, n, state, totalRead, totalBytes, listener)
                    }
                    // Pending epochs must be flushed before close, or the final epoch is lost.
                    state.flushAll()
                } finally {
                    writer.close()
                }

                // A final report at 100% is sent, since per-chunk reports stop at the last read.
                listener?.onProgress(totalBytes, totalBytes, writer.getEpochCount())

                // 写 NAV 文件: OBS 为 foo.obs 时 NAV 为 foo.nav
                val navFile = File(outputFile.parentFile, outputFile.nameWithoutExtension + ".nav")
                // NAV is written after the OBS pass, so the reference time from the first epoch is
                // already known.
                val navCount = state.flushNav(navFile)

                ConvertResult(
                    success = true,
                    outputFile = outputFile,
                    navFile = if (navCount > 0) navFile else null,
                    epochCount = writer.getEpochCount(),
                    observationCount = writer.getObservationCount(),
                    navRecordCount = navCount,
                    messageCounts = state.messageCounts,
                )
            }
        } catch (e: Exception) {
            // Any exception becomes a failed result rather than propagating.
            Log.e(TAG, "转换失败: ${e.message}", e)
            ConvertResult(success = false, errorMessage = "转换失败: ${e.message}")
        }
    }

    /** 拆帧、统计消息号、解码并交给状态机，最后回报进度 */
    private fun processChunk(
        stream: RtcmParser.Stream,
        data: ByteArray,
        offset: Int,
        length: Int,
        state: ConversionState,
        bytesRead: Long,
        total: Long,
        listener: ProgressListener?,
    ) {
        // The buffer is copied only when the slice is not the whole array. The last, shorter read
        // of a file therefore gets a copy.
        val chunk = if (offset != 0 || length != data.size) data.copyOfRange(offset, offset + length) else data
        val frames = stream.feed(chunk)
        for (frame in frames) {
            // Every framed message is counted, including those decode rejects.
            state.messageCounts[frame.messageNumber] =
                (state.messageCounts[frame.messageNumber] ?: 0) + 1
            val msg = RtcmParser.decode(frame) ?: continue
            state.handleMessage(msg)
        }
        listener?.onProgress(bytesRead, total, state.writer?.getEpochCount() ?: 0)
    }

    // ================================================================
    //  内部: 流式处理状态机
    // ================================================================

    /**
     * 转换状态 (内部封装 writer/历元聚合/星历累积)
     */
    class ConversionState(private val referenceMillis: Long = System.currentTimeMillis()) {
        // 天线高
        var antennaHeight: Double = 0.0

        // 天线高由调用方指定时为 true, 不被 RTCM 消息覆盖
        var antennaHeightFixed: Boolean = false

        // 首个历元的 UTC 时间 (写 NAV 头部参考时间用)
        private var firstEpochUtcMillis: Long = 0L

        // 站 ARP 坐标 (ECEF)
        var stationArp: DoubleArray? = null
        var stationId: Int = 0

        var writer: RinexOBSWriter? = null

        // 消息统计
        val messageCounts: MutableMap<Int, Int> = linkedMapOf()

        // GLONASS 卫星号 → 频率通道号 (用于波长计算)
        val glonassChannels: MutableMap<Int, Int> = linkedMapOf()

        // 星历 (累积，最后写 NAV 文件)
        private val gpsEphemerides = mutableListOf<RtcmParser.GpsEphemeris>()
        private val glonassEphemerides = mutableListOf<RtcmParser.GlonassEphemeris>()
        private val bdsEphemerides = mutableListOf<RtcmParser.BdsEphemeris>()
        private val galileoEphemerides = mutableListOf<RtcmParser.GalileoEphemeris>()

        // 周折叠: MSM epoch 用 *周内* ms (0~604,800,000), 跨周会归零; 用增量检测补上 weeks
        var gpsWeek: Int = -1
        private var lastMsow: Long = -1L

        // 历元聚合状态: <按间隔对齐的 GPS 周内 ms, PendingEpoch>
        private val pendingEpochs = linkedMapOf<Long, PendingEpoch>()
        private var intervalMs: Long = 1000L

        var intervalSec: Double = 1.0
            set(value) {
                field = value
                // Clamped to at least 1 ms so the epochKey division never divides by zero. For
                // example, 0.0004 s would truncate to 0 and becomes 1.
                intervalMs = (value * 1000).toLong().coerceAtLeast(1)
            }

        // ---- 消息入口 ----

        fun handleMessage(msg: RtcmMessage) {
            when (msg) {
                is RtcmParser.StationArp -> {
                    stationArp = doubleArrayOf(msg.x, msg.y, msg.z)
                    // Only a positive height from the message replaces a height already held,
                    // and never one given by the caller.
                    if (msg.antennaHeight > 0 && !antennaHeightFixed) antennaHeight = msg.antennaHeight
                    stationId = msg.stationId
                    writer?.setApproxPosition(msg.x, msg.y, msg.z)
                    if (antennaHeight > 0) writer?.setAntennaHeight(antennaHeight)
                }
                is RtcmParser.GlonassEphemeris -> {
                    // A later ephemeris for the same prn overrides its channel.
                    glonassChannels[msg.prn] = msg.freqChannel
                    writer?.setGlonassChannel(msg.prn, msg.freqChannel)
                    glonassEphemerides.add(msg)
                }
                is RtcmParser.GpsEphemeris -> {
                    // Only the first GPS ephemeris sets the week, and only if no MSM has already
                    // set it. Its week counts modulo 1024: the full week is the one nearest the
                    // reference time.
                    val ref = GpsTimeUtils.utcMillisToGpsWeekMsow(referenceMillis).first
                    if (gpsWeek < 0) gpsWeek = msg.week + Math.floorDiv(ref - msg.week + 512, 1024) * 1024
                    gpsEphemerides.add(msg)
                }
                is RtcmParser.BdsEphemeris -> bdsEphemerides.add(msg)
                is RtcmParser.GalileoEphemeris -> galileoEphemerides.add(msg)
                is RtcmParser.MsmMessage -> addMsm(msg)
                else -> {}
            }
        }

        // ---- 历元聚合 ----

        private fun addMsm(msg: RtcmParser.MsmMessage) {
            // Empty MSMs return before any week, lastMsow or first-epoch state is touched, so they
            // never affect rollover detection.
            if (msg.satellites.isEmpty()) return
            // 各系统历元时间统一换算为 GPS 周内 ms；跨周归零时 +1 周
            val msowLong = GpsTimeUtils.msowToGpsMsow(msg.gnss, msg.epochTimeMs)
            if (gpsWeek < 0) {
                // 尚无周数 → 取此周内 ms 最接近参考时间的 GPS 周作为初值
                val (refWeek, refMsow) = GpsTimeUtils.utcMillisToGpsWeekMsow(referenceMillis)
                gpsWeek = refWeek + Math.floorDiv(refMsow - msowLong + 302_400_000L, GpsTimeUtils.MSEC_PER_WEEK).toInt()
            }
            // 回退超过半周视为跨周
            if (lastMsow >= 0 && msowLong < lastMsow - 302_400_000L) {
                flushAll()
                gpsWeek++
            }
            lastMsow = msowLong
            // Zero means unset. The first MSM time fixes the NAV reference time.
            if (firstEpochUtcMillis == 0L) {
                firstEpochUtcMillis = GpsTimeUtils.gpsToUtcMillis(gpsWeek, msowLong)
            }

            // 历元键: 周内 ms 按间隔对齐
            val epochKey = (msowLong / intervalMs) * intervalMs
            // Only keys earlier than the incoming one are flushed. A later key that is already
            // pending stays open, so late messages for it can still merge.
            if (pendingEpochs.isNotEmpty() && epochKey != pendingEpochs.keys.last()) {
                // 历元切换，刷出早于当前历元的历元
                pendingEpochs.keys.filter { it < epochKey }.forEach { k ->
                    flushEpoch(pendingEpochs.remove(k)!!)
                }
            }
            // The epoch keeps the week in force when it was created, even if gpsWeek advances
            // later.
            val pending = pendingEpochs.getOrPut(epochKey) { PendingEpoch(gpsWeek, epochKey) }
            for (sat in msg.satellites) {
                pending.addSatellite(msg.gnss, sat)
            }
        }

        /** 将所有未刷出历元写出 (流结束时调用) */
        fun flushAll() {
            // The keys are copied first because entries are removed inside the loop.
            for (k in pendingEpochs.keys.toList()) {
                flushEpoch(pendingEpochs.remove(k)!!)
            }
        }

        fun flushNav(navFile: File): Int {
            val totalNav = gpsEphemerides.size + glonassEphemerides.size +
                bdsEphemerides.size + galileoEphemerides.size
            // With no ephemerides, any existing NAV file is removed and the result reports no
            // navFile.
            if (totalNav == 0) { navFile.delete(); return 0 }
            val nav = RinexNAVWriter(navFile)
            if (firstEpochUtcMillis > 0) nav.setReferenceTime(firstEpochUtcMillis)
            // 先设 GLONASS 频点 (在写前注册)
            for ((prn, ch) in glonassChannels) nav.setGlonassChannel(prn, ch)
            for (e in gpsEphemerides) nav.writeGps(e)
            for (e in glonassEphemerides) nav.writeGlonass(e)
            for (e in bdsEphemerides) nav.writeBds(e)
            for (e in galileoEphemerides) nav.writeGalileo(e)
            val cnt = nav.recordCount
            nav.close()
            return cnt
        }

        // ---- RINEX 写入 ----

        private fun flushEpoch(pending: PendingEpoch) {
            val w = writer ?: return
            val rs = mutableListOf<RinexOBSWriter.RinexSatellite>()
            // This fixed order sets the satellite order in each epoch record. Systems not listed
            // here are never written.
            for (gnssType in listOf(GnssType.GPS, GnssType.GLONASS, GnssType.GALILEO, GnssType.BEIDOU, GnssType.SBAS)) {
                val sats = pending.satellitesBySystem[gnssType] ?: continue
                for ((satId, satList) in sats) {
                    val obs = mutableListOf<RinexOBSWriter.RinexObservation>()
                    for (msgSat in satList) {
                        for (o in msgSat.observations) {
                            // 波长换算载波 cycle: L(周) = phase_range(m) / wavelength(m)
                            val sys = o.signal.systemChar
                            val signalCode = o.signal.code
                            // The channel is looked up by satellite number. Before any GLONASS
                            // ephemeris has supplied it, 0 is used.
                            val wl = GnssFrequencies.wavelength(sys, signalCode, glonassChannels[satId] ?: 0)
                            // Phase becomes cycles only when both phase and wavelength are known,
                            // otherwise 0. For example, 19.0 m at 0.19 m gives 100 cycles.
                            val phaseCycles = if (o.phaseRange != 0.0 && wl > 0) o.phaseRange / wl else 0.0
                            // A lock time indicator of 0 sets the loss-of-lock flag to 1.
                            val lli = if (o.lockTimeIndicator == 0) 1 else 0
                            // The writer takes one value per RINEX type: the code in C, the carrier phase in L.
                            obs.add(RinexOBSWriter.RinexObservation("C$signalCode", o.pseudorange, 0.0, 0, o.cnr, o.doppler))
                            obs.add(
                                RinexOBSWriter.RinexObservation(
                                    code = "L$signalCode",
                                    pseudorange = 0.0,
                                    phaseCycles = phaseCycles,
                                    lli = lli,
                                    snr = o.cnr,
                                    doppler = o.doppler,
                                )
                            )
                        }
                    }
                    // Satellites that end up with no observations are left out.
                    if (obs.isNotEmpty()) {
                        rs.add(
                            RinexOBSWriter.RinexSatellite(
                                systemChar = gnssType.systemChar,
                                satelliteId = satId,
                                observations = obs,
                            )
                        )
                    }
                }
            }
            // An epoch with no satellites produces no record, so epochCount only counts written
            // epochs.
            if (rs.isNotEmpty()) {
                w.writeEpoch(
                    RinexOBSWriter.RinexEpoch(
                        gpsWeek = pending.gpsWeek,
                        msOfWeek = pending.msow,
                        satellites = rs,
                    )
                )
            }
        }

        // ---- 待刷出历元: 按卫星聚合多频多系统观测 ----

        private class PendingEpoch(val gpsWeek: Int, val msow: Long) {
            /** gnss → satId → 各 MSM 消息中该卫星的观测块 */
            val satellitesBySystem = linkedMapOf<GnssType, LinkedHashMap<Int, MutableList<RtcmParser.MsmSat>>>()

            fun addSatellite(gnss: GnssType, sat: RtcmParser.MsmSat) {
                satellitesBySystem.getOrPut(gnss) { linkedMapOf() }
                    .getOrPut(sat.satelliteId) { mutableListOf() }
                    .add(sat)
            }
        }
    }

    // ================================================================
    //  LiveConverter — 实时转录 (可在采集过程中增量转换)
    // ================================================================

    /**
     * 实时 RTCM → RINEX 转换器
     *
     * 使用方法:
     * ```
     * val lc = RtcmToRinexConverter.LiveConverter(obsFile, stationName = "XXX", navFile = navFile)
     * // 收到 RTCM 数据时
     * lc.feed(payload)
     * // 采集结束
     * lc.finish()
     * ```
     *
     * 注意:
     * - 历元在切换时增量写入 OBS 文件
     * - NAV 文件在 [finish] 时一次性写入
     * - [feed] 保持流状态跨调用累积，可传入任意大小的 RTCM 数据块
     */
    class LiveConverter(
        outputFile: File,
        stationName: String = "DIY-RTK",
        intervalSec: Double = 1.0,
        navFile: File? = null,
    ) {
        private val stream = RtcmParser.Stream()

        /** 当前转换状态 (用于外部查询历元数等) */
        val state = ConversionState()
        val writer: RinexOBSWriter
        val navOutputFile: File?

        init {
            writer = RinexOBSWriter(
                file = outputFile,
                markerName = stationName,
                antennaType = "UNKNOWN",
                intervalSec = intervalSec,
            )
            navOutputFile = navFile
            state.intervalSec = intervalSec
            state.writer = writer
        }

        /** OBS 文件是否已写入头部 */
        val isHeaderWritten: Boolean get() = writer.isHeaderWritten()

        /**
         * 喂入一块 RTCM 数据 (可跨帧边界)
         * 线程安全。
         */
        @Synchronized
        fun feed(data: ByteArray) {
            if (data.isEmpty()) return
            // Live feeding has no total size or listener, so zeros are passed.
            processChunk(stream, data, 0, data.size, state, 0L, 0L, null)
        }

        /**
         * 结束转换: 刷出剩余历元、关闭 OBS、写 NAV
         */
        @Synchronized
        fun finish() {
            // Remaining epochs are flushed before the OBS file is closed. NAV comes last so it
            // gets the first-epoch reference time.
            state.flushAll()
            writer.close()
            navOutputFile?.let { state.flushNav(it) }
        }
    }
}
