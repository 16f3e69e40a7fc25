/*
 * Runs a static survey session. start sends a list of configuration commands to the receiver
 * through the Bluetooth manager while a coroutine collects the raw byte stream. Depending on the
 * chosen format, that stream is reduced to CRC-checked RTCM3 frames for a .rtcm3 file, fed to a
 * streaming RINEX converter, or both. Frames that arrive before the state reaches RECORDING wait
 * in pendingFrames, whose lock orders start's drain against the collector's writes. stop must
 * follow a successful start: it joins the collector, drains the buffer, finishes the converter,
 * closes the files and sends restore commands, while abort only releases files. Progress is
 * published as StateFlows, and markPoint appends to a separate CSV only while recording.
 */
package com.fenritor.bluetooth.survey

import android.content.Context
import android.util.Log
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.rinex.RtcmToRinexConverter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 静态测量管理器：配置模块输出 RTCM 观测与星历电文，
 * 存储格式 RTCM3 / RINEX 3.04。
 */
class StaticSurveyManager(
    private val context: Context,
    private val bluetoothManager: BluetoothManager
) {
    companion object {
        private const val TAG = "StaticSurvey"
        /**
         * Subdirectory of the app-specific external files directory; start and markPoint both
         * create it on demand and put every output file there.
         */
        const val STATIC_SURVEY_DIR = "static_survey"

        /** 停止静态测量后恢复流动站模式的命令。 */
        val STATIC_STOP_COMMANDS = listOf(
            "UNLOG",
            "MODE ROVER SURVEY",
            "MODE ROVER UAV HIGHDYN",
            "MASK 5",
            "GPGGA 1",
            "GPGSA 1",
            "GPGST 1",
            "GPGSV 1",
            "GPGLL 1",
            "GPGNS 1",
            "GPRMC 1",
            "CONFIG PVTALG AUTO",
            "CONFIG RTK TIMEOUT 40",
            "CONFIG RTK CN0THD 0",
            "CONFIG RTK MMPL 1",
            "CONFIG RTK RELIABILITY 1 1",
            "SAVECONFIG"
        )

        /** CRC-24Q：RTCM3 帧校验算法（生成多项式 0x1864CFB）。 */
        fun crc24q(data: ByteArray, offset: Int, length: Int): Int {
            // Bitwise MSB-first CRC with a zero initial value: each byte is XORed into bits 16..23
            // and then shifted out one bit at a time, and whenever a shift carries into bit 24
            // (0x1000000) the polynomial is XORed in, which also clears that bit. Callers pass
            // header plus payload, so a frame with len payload bytes gives length 3 + len.
            var crc = 0
            for (i in offset until offset + length) {
                crc = crc xor ((data[i].toInt() and 0xFF) shl 16)
                repeat(8) {
                    crc = crc shl 1
                    if (crc and 0x1000000 != 0) crc = crc xor 0x1864CFB
                }
            }
            // Keeps the result within 24 bits, the width of the big-endian CRC field that
            // RtcmFrameFilter assembles for comparison.
            return crc and 0xFFFFFF
        }
    }

    /**
     * Read each time a command list or RINEX interval is built, so a changed setting applies from
     * the next start.
     */
    private val prefs = context.getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)

    /**
     * start requires IDLE and stop requires RECORDING; since _state is private, only abort returns
     * the manager from ERROR (or CONFIGURING) to IDLE.
     */
    enum class StaticSurveyState {
        IDLE,
        CONFIGURING,
        RECORDING,
        STOPPING,
        ERROR
    }

    /**
     * RTCM writes filtered frames to .rtcm3, RINEX writes .obs and .nav through the live
     * converter, and BOTH does both from the same input chunks.
     */
    enum class StorageFormat(val displayName: String) {
        RTCM("RTCM3"),
        RINEX("RINEX 3.04"),
        BOTH("RTCM + RINEX")
    }

    private val _state = MutableStateFlow(StaticSurveyState.IDLE)
    val state: StateFlow<StaticSurveyState> = _state.asStateFlow()

    /**
     * Zero means not recording; set only after all configuration commands have been sent, so the
     * duration logged by stop counts from RECORDING.
     */
    private val _startTime = MutableStateFlow(0L)
    val startTime: StateFlow<Long> = _startTime.asStateFlow()

    /**
     * In RTCM and BOTH this counts only filtered frame bytes written to the .rtcm3 file; in RINEX
     * it counts every raw byte handed to the converter.
     */
    private val _bytesRecorded = MutableStateFlow(0L)
    val bytesRecorded: StateFlow<Long> = _bytesRecorded.asStateFlow()

    /**
     * For BOTH this is the .rtcm3 path; the .obs and .nav files share its base name.
     */
    private val _currentFilePath = MutableStateFlow<String?>(null)
    val currentFilePath: StateFlow<String?> = _currentFilePath.asStateFlow()

    private val _storageFormat = MutableStateFlow(StorageFormat.RTCM)
    val storageFormat: StateFlow<StorageFormat> = _storageFormat.asStateFlow()

    /**
     * Non-null only between start and stop or abort, and only for RINEX and BOTH.
     */
    private val _liveConverter = MutableStateFlow<RtcmToRinexConverter.LiveConverter?>(null)
    val liveConverter: StateFlow<RtcmToRinexConverter.LiveConverter?> = _liveConverter.asStateFlow()

    /**
     * Cleared by start; set on a start failure, a collector error, or a failed converter finish in
     * stop.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    var deviceName: String = "STATIC"
        set(name) {
            // The name becomes the file-name prefix, so path and wildcard characters are replaced,
            // e.g. "A/B:1" becomes "A_B_1"; an empty input falls back to STATIC.
            val safe = name.replace(Regex("[/\\\\:*?\"<>|]"), "_")
            field = if (safe.isEmpty()) "STATIC" else safe
        }

    private var currentFile: File? = null
    private var fileOutputStream: FileOutputStream? = null
    /**
     * Holds filtered frames that arrive before RECORDING; start and the collector also lock on it
     * when choosing between this buffer and the file.
     */
    private val pendingFrames = ByteArrayOutputStream()
    /**
     * RTCM / BOTH 共用：只写入通过 0xD3 + 长度 + CRC-24Q 校验的正式 RTCM3 帧，
     * 剔除串口字节里夹杂的其他数据（命令回显、NMEA 语句等）后再写入 .rtcm3 文件。
     */
    private val frameFilter = RtcmFrameFilter()

    // PPK 标记点名（写入 CSV）
    private var pointsWriter: FileWriter? = null
    private var pointsFile: File? = null

    /**
     * stop and the failure path in start cancel and join this before touching pendingFrames or the
     * converter.
     */
    private var rawDataJob: Job? = null
    private var recordJob: Job? = null

    /** 观测电文输出间隔，秒 */
    private fun staticSampleRateSec(): Int {
        val opts = intArrayOf(1, 5, 10, 20)
        // Index 0..3 maps to 1, 5, 10 or 20 seconds; out-of-range values are clamped, so a stored
        // 7 gives 20 and -1 gives 1.
        val idx = prefs.getInt("static_sample_rate", 0).coerceIn(0, opts.size - 1)
        return opts[idx]
    }

    /** 星历电文输出间隔，秒 */
    private fun staticEphemerisIntervalSec(): Int {
        val opts = intArrayOf(30, 60, 120, 300)
        // Defaults to index 1, i.e. 60 s when the setting is absent; the same clamping applies, so
        // 9 gives 300.
        val idx = prefs.getInt("static_ephemeris_interval", 1).coerceIn(0, opts.size - 1)
        return opts[idx]
    }

    /**
     * The RINEX interval equals the observation output rate, e.g. index 2 gives 10.0.
     */
    private fun rinexIntervalFromPrefs(): Double = staticSampleRateSec().toDouble()

    /**
     * 静态测量启动命令：观测电文按采样间隔输出，星历电文按星历间隔输出。
     */
    private fun buildStaticStartCommands(): List<String> {
        // Observation messages take obsSec and ephemeris messages take eph, so with default
        // indices every RTCM line ends in 1 or 60; UNLOG is first and SAVECONFIG last.
        val obsSec = staticSampleRateSec()
        val eph = staticEphemerisIntervalSec()
        return listOf(
            "UNLOG",
            "MODE ROVER SURVEY",
            "CONFIG MMP ENABLE",
            "CONFIG PVTALG MULTI",
            "GPGGA 1",
            "RTCM1001 $obsSec","RTCM1009 $obsSec","RTCM1123 $obsSec",
            "RTCM1002 $obsSec","RTCM1010 $obsSec","RTCM1124 $obsSec",
            "RTCM1003 $obsSec","RTCM1011 $obsSec","RTCM1125 $obsSec",
            "RTCM1004 $obsSec","RTCM1012 $obsSec","RTCM1126 $obsSec",
            "RTCM1074 $obsSec","RTCM1084 $obsSec","RTCM1127 $obsSec",
            "RTCM1075 $obsSec","RTCM1085 $obsSec",
            "RTCM1104 $obsSec","RTCM1005 $obsSec",
            "RTCM63 $eph",
            "RTCM1006 $obsSec",
            "RTCM1042 $eph","RTCM1007 $obsSec","RTCM1019 $eph",
            "RTCM1020 $eph","RTCM1045 $eph","RTCM1046 $eph",
            "RTCM1033 $eph","RTCM1105 $eph",
            "SAVECONFIG"
        )
    }

    suspend fun start(
        scope: CoroutineScope,
        format: StorageFormat = StorageFormat.RTCM
    ): Boolean {
        // A manager left in ERROR must be aborted before it can start again.
        if (_state.value != StaticSurveyState.IDLE) {
            Log.w(TAG, "静态测量已在运行中，状态: ${_state.value}")
            return false
        }

        _state.value = StaticSurveyState.CONFIGURING
        _errorMessage.value = null
        _bytesRecorded.value = 0L
        _startTime.value = 0L
        _storageFormat.value = format

        try {
            val dir = File(context.getExternalFilesDir(null), STATIC_SURVEY_DIR)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // Local time at second resolution gives names like STATIC_yyyyMMdd-HHmmss; two starts
            // in the same second reuse the name, and FileOutputStream truncates the earlier file.
            val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
            val baseName = "${deviceName}_$timestamp"

            when (format) {
                StorageFormat.RTCM -> {
                    currentFile = File(dir, "$baseName.rtcm3")
                    fileOutputStream = FileOutputStream(currentFile!!)
                    _currentFilePath.value = currentFile!!.absolutePath
                }

                // No stream is opened here, so fileOutputStream stays null and the collector never
                // uses pendingFrames; the converter writes the published .obs path itself.
                StorageFormat.RINEX -> {
                    currentFile = File(dir, "$baseName.obs")
                    _currentFilePath.value = currentFile!!.absolutePath
                    _liveConverter.value = RtcmToRinexConverter.LiveConverter(
                        outputFile = currentFile!!,
                        stationName = deviceName,
                        intervalSec = rinexIntervalFromPrefs(),
                        navFile = File(dir, "$baseName.nav")
                    )
                }

                // The published path is the .rtcm3 file, while the converter writes .obs and .nav
                // with the same base name from the unfiltered bytes.
                StorageFormat.BOTH -> {
                    currentFile = File(dir, "$baseName.rtcm3")
                    fileOutputStream = FileOutputStream(currentFile!!)
                    _currentFilePath.value = currentFile!!.absolutePath

                    val rinexDoneFile = File(dir, "$baseName.obs")
                    _liveConverter.value = RtcmToRinexConverter.LiveConverter(
                        outputFile = rinexDoneFile,
                        stationName = deviceName,
                        intervalSec = rinexIntervalFromPrefs(),
                        navFile = File(dir, "$baseName.nav")
                    )
                }
            }

            Log.i(TAG, "静态测量文件已创建: ${currentFile?.absolutePath}")

            // 开始收集原始数据：RTCM / BOTH 过滤后落盘，RINEX / BOTH 送入流式转换器。
            startRawDataCollection(scope, format)

            // 逐条发送配置命令，每条间隔 200ms
            val startCommands = buildStaticStartCommands()
            // The collector is already running, so frames the receiver emits during these 35
            // commands land in pendingFrames because the state is still CONFIGURING; at 200 ms
            // each the loop takes about 7 s.
            for (i in startCommands.indices) {
                val cmd = startCommands[i]
                Log.d(TAG, "发送配置命令 [${i + 1}/${startCommands.size}]: $cmd")
                bluetoothManager.sendCommandAsync("$cmd\r\n")
                // delay is a suspension point, so cancelling the caller here throws
                // CancellationException into the catch below, which cleans up and then rethrows
                // it.
                delay(200)
            }

            // 把启动期间已采到的纯 RTCM 帧刷入文件
            synchronized(pendingFrames) {
                // Draining and switching to RECORDING under one lock means every frame was either
                // buffered before this block or written directly after it, which keeps frame order
                // in the file.
                fileOutputStream?.let { out ->
                    val data = pendingFrames.toByteArray()
                    if (data.isNotEmpty()) {
                        out.write(data)
                        out.flush()
                        _bytesRecorded.value += data.size
                    }
                    pendingFrames.reset()
                }

                _state.value = StaticSurveyState.RECORDING
            }
            _startTime.value = System.currentTimeMillis()
            Log.i(TAG, "静态测量已开始，设备: $deviceName, 格式: ${format.displayName}")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "启动静态测量失败: ${e.message}", e)
            _state.value = StaticSurveyState.ERROR
            _errorMessage.value = "启动失败: ${e.message}"
            // NonCancellable lets the join complete even when the failure is itself a
            // cancellation, so the collector has stopped before the converter is finished and
            // files are closed.
            withContext(NonCancellable) { rawDataJob?.cancelAndJoin() }
            rawDataJob = null
            // runCatching keeps a converter error from replacing the original failure.
            runCatching { _liveConverter.value?.finish() }
            _liveConverter.value = null
            closeAll()
            // Other errors end as a false result with state ERROR; cancellation is rethrown after
            // cleanup so it still reaches the caller.
            if (e is CancellationException) throw e
            return false
        }
    }

    /**
     * 停止静态测量：写入剩余数据、完成转换并关闭文件 -> UNLOG -> 恢复流动站模式
     */
    suspend fun stop() {
        if (_state.value != StaticSurveyState.RECORDING) {
            Log.w(TAG, "静态测量未在运行中，状态: ${_state.value}")
            return
        }

        _state.value = StaticSurveyState.STOPPING
        Log.i(TAG, "正在停止静态测量...")

        // The collector is joined first, so no feed or write runs while the buffer is drained and
        // the converter finished.
        withContext(NonCancellable) { rawDataJob?.cancelAndJoin() }
        rawDataJob = null

        // 1. 把缓存中剩余的 RTCM 帧写入文件
        fileOutputStream?.let { out ->
            try {
                // Drained without the lock, which relies on the collector having already been
                // joined above.
                val data = pendingFrames.toByteArray()
                if (data.isNotEmpty()) {
                    out.write(data)
                    _bytesRecorded.value += data.size
                }
                pendingFrames.reset()
            } catch (e: Exception) {
                Log.e(TAG, "写入剩余数据失败: ${e.message}")
            }
        }
        // 2. 完成流式 RINEX 转换
        try {
            // A finish failure is logged and reported through errorMessage, but the shutdown steps
            // below still run.
            _liveConverter.value?.finish()
        } catch (e: Exception) {
            Log.e(TAG, "完成 RINEX 转换失败: ${e.message}", e)
            _errorMessage.value = "写入失败: ${e.message}"
        }
        _liveConverter.value = null

        // 3. 关闭文件
        closeAll()

        // 4. UNLOG 停止 RTCM 输出
        Log.d(TAG, "发送 UNLOG 停止 RTCM 输出")
        // UNLOG is also the first entry of STATIC_STOP_COMMANDS; the 300 ms wait comes before the
        // restore list.
        bluetoothManager.sendCommandAsync("UNLOG\r\n")
        delay(300)

        // 5. 恢复流动站模式
        Log.d(TAG, "恢复流动站模式...")
        val stopCommands = STATIC_STOP_COMMANDS
        // 17 restore commands at 200 ms each take about 3.4 s.
        for (i in stopCommands.indices) {
            val cmd = stopCommands[i]
            Log.d(TAG, "发送恢复命令 [${i + 1}/${stopCommands.size}]: $cmd")
            bluetoothManager.sendCommandAsync("$cmd\r\n")
            delay(200)
        }

        _state.value = StaticSurveyState.IDLE

        // Integer division truncates, e.g. a start 125,000 ms earlier with 2,150,400 bytes logs
        // 125s and 2100KB.
        val duration = if (_startTime.value > 0)
            (System.currentTimeMillis() - _startTime.value) / 1000 else 0L
        val sizeKB = _bytesRecorded.value / 1024
        Log.i(TAG, "静态测量已停止。时长: ${duration}s, 数据: ${sizeKB}KB, 文件: ${_currentFilePath.value}")

        // bytesRecorded keeps its final value for observers until the next start resets it.
        _startTime.value = 0L
        _currentFilePath.value = null
    }

    /** 异常终止，仅关文件，不发 UNLOG */
    fun abort() {
        // Works from any state, including ERROR and CONFIGURING, which stop refuses; it sends
        // nothing to the receiver, so the receiver keeps its static configuration.
        rawDataJob?.cancel(); rawDataJob = null
        recordJob?.cancel(); recordJob = null
        _liveConverter.value?.finish()
        _liveConverter.value = null
        closeAll()
        _state.value = StaticSurveyState.IDLE
        _startTime.value = 0L
        _currentFilePath.value = null
        // Unlike stop, the byte count is reset as well.
        _bytesRecorded.value = 0L
        Log.w(TAG, "静态测量已异常终止")
    }

    /** PPK 点名标记，写入 CSV 文件 */
    fun markPoint(
        name: String, lat: Double, lon: Double, alt: Double,
        fixTypeName: String, satellitesUsed: Int, pdop: Double, timeMs: Long
    ) {
        if (_state.value != StaticSurveyState.RECORDING) {
            Log.w(TAG, "当前未在记录中，无法标记点名")
            return
        }
        try {
            // The CSV is created on the first mark of a session and then reused; closeAll clears
            // pointsWriter, so the next session's first mark opens a new file with its own header.
            if (pointsWriter == null) {
                val dir = File(context.getExternalFilesDir(null), STATIC_SURVEY_DIR)
                if (!dir.exists()) dir.mkdirs()
                val ts = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
                pointsFile = File(dir, "${deviceName}_$ts" + "_points.csv")
                pointsWriter = FileWriter(pointsFile, true)
                pointsWriter!!.append("点名,UTC时间,纬度(度),经度(度),高程(米),解类型,卫星数,PDOP\n")
            }
            // Point times are UTC with milliseconds, taken from timeMs, while file names use local
            // time.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val timeStr = sdf.format(Date(timeMs))
            // Locale.US keeps a dot as the decimal separator so commas only separate fields, e.g.
            // latitude 31.123456789 prints as 31.12345679.
            val line = "%s,%s,%.8f,%.8f,%.3f,%s,%d,%.2f"
                .format(Locale.US, name, timeStr, lat, lon, alt,
                    fixTypeName, satellitesUsed, pdop)
            pointsWriter!!.append(line).append('\n')
            // Flushed per point, so each mark reaches the file without waiting for closeAll.
            pointsWriter!!.flush()
            Log.i(TAG, "PPK点名已标记: $name @ $timeStr")
        } catch (e: Exception) {
            Log.e(TAG, "标记点名失败: ${e.message}", e)
        }
    }

    private fun startRawDataCollection(scope: CoroutineScope, format: StorageFormat) {
        // Runs on the IO dispatcher in the caller's scope; format is captured at launch and stays
        // fixed for the session.
        rawDataJob = scope.launch(Dispatchers.IO) {
            Log.d(TAG, "原始数据采集已启动")
            try {
                bluetoothManager.rawData.collect { data ->
                    if (!isActive) return@collect
                    try {
                        when (format) {
                            StorageFormat.RTCM -> {
                                // Only complete, CRC-valid frames come back; a partial frame stays
                                // inside the filter until the next chunk completes it.
                                val clean = frameFilter.feed(data)
                                if (clean.isNotEmpty()) {
                                    // The stream is read before locking, and the state check
                                    // inside the lock decides between the file and pendingFrames,
                                    // which start drains under the same lock.
                                    val out = fileOutputStream
                                    synchronized(pendingFrames) {
                                        if (_state.value == StaticSurveyState.RECORDING && out != null) {
                                            out.write(clean)
                                            out.flush()
                                            _bytesRecorded.value += clean.size
                                        } else {
                                            pendingFrames.write(clean)
                                        }
                                    }
                                }
                            }

                            StorageFormat.RINEX -> {
                                // The converter receives raw, unfiltered bytes, so this count
                                // includes any non-RTCM data.
                                _liveConverter.value?.feed(data)
                                _bytesRecorded.value += data.size
                            }

                            StorageFormat.BOTH -> {
                                val clean = frameFilter.feed(data)
                                if (clean.isNotEmpty()) {
                                    val out = fileOutputStream
                                    synchronized(pendingFrames) {
                                        if (_state.value == StaticSurveyState.RECORDING && out != null) {
                                            out.write(clean); out.flush()
                                            _bytesRecorded.value += clean.size
                                        } else {
                                            pendingFrames.write(clean)
                                        }
                                    }
                                }
                                // As in RINEX, the converter gets the whole raw chunk rather than
                                // the filtered frames.
                                _liveConverter.value?.feed(data)
                            }
                        }
                    } catch (e: Exception) {
                        // A failed chunk sets ERROR but collection continues; afterwards filtered
                        // frames go to pendingFrames because the state is no longer RECORDING.
                        Log.e(TAG, "写入文件失败: ${e.message}", e)
                        if (!isActive) return@collect
                        _state.value = StaticSurveyState.ERROR
                        _errorMessage.value = "写入失败: ${e.message}"
                    }
                }
            } catch (_: CancellationException) {
                // Cancellation from stop, abort or start's failure path is swallowed here, and the
                // coroutine then completes.
                Log.d(TAG, "原始数据采集协程已取消")
            } catch (e: Exception) {
                Log.e(TAG, "原始数据采集异常: ${e.message}", e)
                if (isActive) {
                    _state.value = StaticSurveyState.ERROR
                    _errorMessage.value = "采集异常: ${e.message}"
                }
            }
        }
    }

    private fun closeAll() {
        // Each resource is closed in its own try, so a failure on the RTCM stream still closes the
        // CSV; nulling in finally lets the next start open fresh streams.
        try { fileOutputStream?.flush(); fileOutputStream?.close() }
        catch (e: Exception) { Log.e(TAG, "关闭文件失败: ${e.message}", e) }
        finally { fileOutputStream = null }
        try { pointsWriter?.flush(); pointsWriter?.close() }
        catch (_: Exception) { }
        finally { pointsWriter = null }
        currentFile = null
        // Discards unwritten frames; on the normal path start and stop have already drained the
        // buffer before this runs.
        pendingFrames.reset()
    }

    /**
     * 从混杂串口字节流中提取真实 RTCM3 帧（0xD3 + 长度 + 载荷 + CRC-24Q 24 bit）。
     *
     * 设计要点：
     *  - 跨包缓冲：一次 feed 末尾不完整的帧，留到下次 feed 续接
     *  - 负数字节判等：Java byte 有符号，0xD3 对应 -45，必须用有符号比较
     *  - CRC 失败：丢弃该帧长度的数据，继续扫描其后的字节
     */
    private class RtcmFrameFilter {
        /**
         * Carries the unscanned tail of earlier chunks, such as a header whose payload has not
         * fully arrived.
         */
        private val buffer = ByteArrayOutputStream()

        /**
         * Synchronized on the filter instance, so concurrent calls cannot interleave their buffer
         * updates.
         */
        @Synchronized
        @Throws(IOException::class)
        fun feed(data: ByteArray): ByteArray {
            buffer.write(data)
            val all = buffer.toByteArray()
            val pb = ByteArrayOutputStream()
            var i = 0
            // Three bytes are needed to read a header; a shorter tail stays buffered.
            while (i + 3 <= all.size) {
                if (all[i] != 0xD3.toByte()) { i++; continue }
                // Length is the low 10 bits across bytes 1 and 2, ignoring the top six bits of
                // byte 1; bytes D3 00 13 give 19 payload bytes and a 25-byte frame.
                val len = ((all[i+1].toInt() and 0x03) shl 8) or (all[i+2].toInt() and 0xFF)
                if (len > 1023) { i++; continue }
                val frameTotal = 3 + len + 3 // 头 + 载荷 + CRC
                // For an incomplete frame, scanning stops at i and the header is read again once
                // more bytes arrive.
                if (i + frameTotal > all.size) break
                val crcComputed = crc24q(all, i, frameTotal - 3)
                val crcStored = ((all[i+frameTotal-3].toInt() and 0xFF) shl 16) or
                                ((all[i+frameTotal-2].toInt() and 0xFF) shl 8) or
                                (all[i+frameTotal-1].toInt() and 0xFF)
                // On a mismatch the whole claimed length is still skipped, so any 0xD3 byte inside
                // that span is not examined as a frame start.
                if (crcComputed == crcStored) {
                    pb.write(all, i, frameTotal)
                }
                i += frameTotal
            }
            // Only the tail from i is kept: at most two bytes, or part of a frame shorter than
            // that frame, so under 1029 bytes.
            buffer.reset()
            if (i < all.size) buffer.write(all, i, all.size - i)
            return pb.toByteArray()
        }
    }
}
