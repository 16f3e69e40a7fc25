/*
 * Manages one photogrammetry task folder under the app's external files directory.
 * openOrCreateTask picks or creates a task_ folder, sets taskDir and taskStartTimeMs, and rescans
 * the photos in it so the image and GCP counters continue past existing numbers. nextImageFile and
 * nextGcpFile then hand out sequential names in that folder, and writeReadme and exportGcp write
 * text files beside the photos. Until openOrCreateTask runs, taskDir is still rootDir, so it must
 * be called first; the methods that change the counters or taskDir are synchronized on the
 * instance.
 */
package com.fenritor.bluetooth.photogrammetry

import android.content.Context
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import com.fenritor.bluetooth.survey.road.ControlPointCalculator
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.fenritor.bluetooth.survey.ui.fragment.csvField

/**
 * 摄影测量采集任务的存储管理。
 *
 * 目录结构（外部私有目录）：
 *   Android/data/com.fenritor.bluetooth/files/photogrammetry/
 *   └── {工程名}/
 *       └── task_{yyyyMMdd_HHmmss}/
 *           ├── README.txt          ← 任务信息与使用说明
 *           ├── photo_log.csv        ← 每张照片的位姿与精度
 *           ├── gcp.csv              ← GCP 像控点完整字段
 *           ├── gcp_metashape.csv    ← Metashape 导入格式（标签,纬度,经度,高程）
 *           ├── IMG_0001.JPG
 *           ├── IMG_0002.JPG
 *           ├── GCP_P001_1.JPG
 *           └── ...
 *
 * 高程基准说明：航线照片 EXIF GPS Altitude 写入的是 WGS-84 椭球高
 * （若 GGA 输出了大地水准面差距）或 RTK 正高（GGA 未输出差距时，
 * 无法换算椭球高）。
 */
class PhotogrammetryTaskStore(
    context: Context,
    private val projectName: String
) {
    companion object {
        private const val ROOT_DIR = "photogrammetry"
        /**
         * The pattern yields fixed-width digits, so folder names sort alphabetically in time
         * order, which openOrCreateTask relies on when it sorts descending.
         */
        val fileTimeFmt = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        /**
         * Formats GCP end times in UTC whatever the device time zone is, while fileTimeFmt uses
         * the default zone.
         */
        private val utcFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        /** 将 Windows 不允许的文件名字符替换为下划线，结果为空时用默认名 */
        fun safeName(name: String): String =
            name.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifEmpty { "默认工程" }
    }

    /** 外部私有目录根路径 */
    val rootDir: File = File(context.getExternalFilesDir(null), "${ROOT_DIR}/${safeName(projectName)}")

    /** 当前打开的任务目录 */
    var taskDir: File = rootDir
        /**
         * Only openOrCreateTask reassigns this.
         */
        private set

    /** 当前任务起始时间（ms） */
    var taskStartTimeMs: Long = System.currentTimeMillis()
        /**
         * Taken from the folder name, so a resumed task keeps its original start time.
         */
        private set

    /** 航线照片序号（全局递增） */
    private var nextImageIndex = 1

    /** GCP 像控点各自的照片序号（按标签） */
    private val gcpPhotoCounters = HashMap<String, Int>()

    /** ENU 原点 */
    var originLat: Double = Double.NaN
    /**
     * Set from outside; writeReadme treats a NaN originLat as "not recorded" and does not check
     * originLon.
     */
    var originLon: Double = Double.NaN

    /**
     * 打开或新建任务目录。
     * resumeToday 为 true 且同日已有任务目录时复用最新的一个，否则新建。
     */
    @Synchronized
    fun openOrCreateTask(resumeToday: Boolean): File {
        // Creating the root first means the listing below finds an existing folder rather than a
        // missing one on first use.
        rootDir.mkdirs()
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // The timestamps have a fixed width, so after the descending sort the first entry is the
        // newest task.
        val existing = rootDir.listFiles()
            ?.filter { it.isDirectory && it.name.startsWith("task_") }
            ?.sortedByDescending { it.name }

        val dir = if (resumeToday) {
            // Matches only folders whose name starts with task_ plus today's yyyyMMdd in the
            // default time zone; if there is none, a new folder is made.
            existing?.firstOrNull { it.name.startsWith("task_$today") } ?: newTaskDir()
        } else {
            newTaskDir()
        }
        taskDir = dir
        taskStartTimeMs = parseTaskTime(dir.name)
        // Counters must be rebuilt from disk before allocating names, or a reused folder would get
        // IMG_0001.JPG again and overwrite it.
        scanExistingPhotos()
        return dir
    }

    /**
     * The name has one-second resolution, so two calls in the same second return the same folder.
     */
    private fun newTaskDir(): File {
        val now = fileTimeFmt.format(Date())
        return File(rootDir, "task_$now").also { it.mkdirs() }
    }

    /**
     * Falls back to the current time when the part after task_ does not parse, for example on a
     * renamed folder.
     */
    private fun parseTaskTime(name: String): Long {
        return try {
            fileTimeFmt.parse(name.removePrefix("task_"))?.time ?: System.currentTimeMillis()
        } catch (e: Exception) { System.currentTimeMillis() }
    }

    /** 扫描目录已有文件，补齐序号计数器（复用任务时避免覆盖） */
    private fun scanExistingPhotos() {
        // Resetting first drops counts left over from a previously opened task.
        nextImageIndex = 1
        gcpPhotoCounters.clear()
        taskDir.listFiles()?.forEach { f ->
            when {
                // Only the exact endings .jpg and .JPG count here; IMG_0007.JPG sets
                // nextImageIndex to 8, and a non-numeric middle is ignored.
                f.name.startsWith("IMG_") && (f.name.endsWith(".jpg") || f.name.endsWith(".JPG")) -> {
                    val idx = f.name.removePrefix("IMG_").removeSuffix(".jpg")
                        .removeSuffix(".JPG").toIntOrNull()
                    if (idx != null && idx >= nextImageIndex) nextImageIndex = idx + 1
                }
                // The label group is greedy, so GCP_P_1_3.JPG yields label "P_1" and index 3; each
                // label keeps its highest index.
                Regex("""^GCP_(.+)_(\d+)\.jpe?g$""", RegexOption.IGNORE_CASE).find(f.name) != null -> {
                    val m = Regex("""^GCP_(.+)_(\d+)\.jpe?g$""", RegexOption.IGNORE_CASE).find(f.name)!!
                    val label = m.groupValues[1]
                    // Digits too large for an Int give 0, which leaves the stored maximum
                    // unchanged.
                    val idx = m.groupValues[2].toIntOrNull() ?: 0
                    gcpPhotoCounters[label] = maxOf(gcpPhotoCounters[label] ?: 0, idx)
                }
            }
        }
    }

    /** 分配下一张航线照片文件 */
    @Synchronized
    fun nextImageFile(): File {
        // %04d pads to four digits; above 9999 the names grow to five digits, which the scan still
        // parses.
        val f = File(taskDir, String.format(Locale.US, "IMG_%04d.JPG", nextImageIndex))
        nextImageIndex++
        return f
    }

    /** 分配下一张 GCP 照片文件 */
    @Synchronized
    fun nextGcpFile(label: String): File {
        val safe = safeName(label)
        // Counters are keyed by the sanitized label, matching the names the scan reads back from
        // disk; label "P/1" becomes "P_1", and the first call gives GCP_P_1_1.JPG.
        val idx = (gcpPhotoCounters[safe] ?: 0) + 1
        gcpPhotoCounters[safe] = idx
        return File(taskDir, "GCP_${safe}_${idx}.JPG")
    }

    /** photo_log.csv 路径 */
    fun getPhotoLogFile(): File = File(taskDir, "photo_log.csv")

    /** 当前照片数 */
    fun photoCount(): Int =
        taskDir.listFiles()?.count { it.isFile && it.name.endsWith(".JPG", ignoreCase = true) } ?: 0

    /**
     * 写入任务 README。
     */
    @Synchronized
    fun writeReadme(
        deviceModel: String,
        appVersion: String,
        rtkDeviceName: String,
        groundHeightAssumed: Double?,
        cameraHeightDefaultM: Double,
        hasGeoidSep: Boolean
    ) {
        val sb = StringBuilder()
        sb.appendLine("==== 摄影测量采集任务 ====")
        sb.appendLine("工程: $projectName")
        sb.appendLine("任务目录: ${taskDir.name}")
        // Uses the default time zone, the same one used to name the folder.
        sb.appendLine("任务创建时间: ${fileTimeFmt.format(Date(taskStartTimeMs))}")
        sb.appendLine("照片数量: ${photoCount()}")
        sb.appendLine()
        sb.appendLine("---- 坐标与高程基准 ----")
        sb.appendLine("平面基准: WGS-84（EXIF GPS 经纬度）")
        if (hasGeoidSep) {
            sb.appendLine("高程基准: EXIF GPS Altitude = WGS-84 椭球高（正高 + GGA 似大地水准面差距）")
            sb.appendLine("         photo_log.csv 同时记录椭球高/正高/高差三值")
        } else {
            sb.appendLine("高程基准: EXIF GPS Altitude = RTK 正高（设备 GGA 未输出似大地水准面差距，无法换算椭球高）")
            sb.appendLine("         导入建模软件时高程为正高，如需椭球高请用当地 EGModel 模型改正")
        }
        sb.appendLine("ENU 原点: ${if (originLat.isNaN()) "（未记录）" else String.format(Locale.US, "lat=%.7f lon=%.7f", originLat, originLon)}")
        sb.appendLine("footprint_enu_m 列为相对上述原点的 北,东 米坐标")
        sb.appendLine()
        sb.appendLine("---- 地面高程假设（足印估算用，近似） ----")
        sb.appendLine("假设地面正高: ${groundHeightAssumed?.let { String.format(Locale.US, "%.3f m", it) } ?: "（未设定，足印未估算）"}")
        sb.appendLine("默认相机离地高度: ${String.format(Locale.US, "%.2f m", cameraHeightDefaultM)}")
        sb.appendLine("航向来源: 手机磁力计（误差5~10°，足印方向为近似值）")
        sb.appendLine()
        sb.appendLine("---- 设备信息 ----")
        sb.appendLine("手机: $deviceModel")
        sb.appendLine("App: $appVersion")
        sb.appendLine("RTK 设备: ${rtkDeviceName.ifEmpty { "（未记录）" }}")
        sb.appendLine()
        sb.appendLine("---- 使用说明 ----")
        sb.appendLine("1. 照片为原始 JPEG（未重压缩），EXIF 含 WGS84 GPS，Metashape/Pix4D/大疆智图可直接读取")
        sb.appendLine("2. fix状态/HDOP/姿态等扩展信息在 photo_log.csv 与照片内 XMP（diyrtk 命名空间）")
        sb.appendLine("3. GCP 像控点: gcp.csv（完整字段）与 gcp_metashape.csv（Reference 导入，列序: 点名,纬度,经度,椭球高）")
        sb.appendLine("4. 导出: 直接拷贝整个任务目录即可")

        // Write errors are ignored here, so a missing README never interrupts capture.
        try {
            File(taskDir, "README.txt").writeText(sb.toString(), Charsets.UTF_8)
        } catch (e: IOException) { /* 忽略 */ }
    }

    /**
     * 导出 GCP 像控点到 CSV 文件。
     *
     * @return 成功导出的 GCP 数量
     */
    @Synchronized
    fun exportGcp(records: List<ControlPointRecord>, hasGeoidSepNote: Boolean): Int {
        // With no records nothing is written, so any gcp.csv from an earlier export stays as it
        // was.
        if (records.isEmpty()) return 0
        // Heights are the epochs' mean GGA altitude; meanElevation is the mean plane height.
        val calculator = ControlPointCalculator()
        // Heights are computed once and paired with the records by position for both files.
        val heights = records.map { calculator.meanAltitude(it.rawEpochsJson) }

        // gcp.csv：完整字段
        val full = StringBuilder("\uFEFF")  // UTF-8 BOM
        full.appendLine("点名,纬度,经度,椭球高m,正高m,北坐标m,东坐标m,水平中误差m,高程中误差m,历元数,观测时长s,测量时间")
        for ((r, height) in records.zip(heights)) {
            full.appendLine(
                listOf(
                    csvField(r.pointName),
                    String.format(Locale.US, "%.9f", r.meanLatitude),
                    String.format(Locale.US, "%.9f", r.meanLongitude),
                    String.format(Locale.US, "%.3f", height),
                    String.format(Locale.US, "%.3f", height),
                    String.format(Locale.US, "%.3f", r.meanNorth),
                    String.format(Locale.US, "%.3f", r.meanEast),
                    String.format(Locale.US, "%.4f", r.stdHorizontal),
                    String.format(Locale.US, "%.4f", r.stdElevation),
                    "${r.epochCount}", "${r.durationSec}",
                    utcFmt.format(Date(r.endTime))
                ).joinToString(",")
            )
        }
        // Unlike the README write, an IOException here propagates to the caller, and
        // gcp_metashape.csv is then not written.
        File(taskDir, "gcp.csv").writeText(full.toString(), Charsets.UTF_8)

        // gcp_metashape.csv：Reference 导入格式
        val ms = StringBuilder()
        // These header lines start with #, marking them as comments for the importer.
        ms.appendLine("# Metashape Reference import: label, latitude (deg), longitude (deg), height (m)")
        ms.appendLine("# 高程为 RTK 正高（GGA），如需椭球高请按当地大地水准面模型改正")
        for ((r, height) in records.zip(heights)) {
            ms.appendLine(
                String.format(
                    Locale.US, "%s,%.9f,%.9f,%.3f",
                    csvField(r.pointName), r.meanLatitude, r.meanLongitude, height
                )
            )
        }
        File(taskDir, "gcp_metashape.csv").writeText(ms.toString(), Charsets.UTF_8)

        // Returns the input size, since every record is written to both files.
        return records.size
    }
}
