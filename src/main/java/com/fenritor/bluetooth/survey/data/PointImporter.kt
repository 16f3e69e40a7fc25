/*
 * Reads survey points back from text in the four formats PointExporter writes, and also reads
 * latitude/longitude variants of CSV and TXT. parse removes blank lines and hands them to the
 * parser for the format; JSON instead gets the raw text. Each line-based parser builds points for
 * defaultProjectId and stamps them with the current time. It drops any row with too few fields or
 * a number that will not parse, so one bad row does not stop the import. When columns are read as
 * latitude and longitude, the same values are also copied into north, east and elevation.
 */
package com.fenritor.bluetooth.survey.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * 测点数据导入工具
 * 支持解析 CSV、文本、CASS DAT、JSON 四种格式
 */
object PointImporter {

    /**
     * 解析文件内容为测点列表
     * @param text 文件文本内容
     * @param format 数据格式
     * @param defaultProjectId 默认项目ID
     */
    fun parse(text: String, format: DataFormat, defaultProjectId: String = "默认工程"): List<SurveyPoint> {
        // Blank lines are removed here, so the row parsers never see them and header detection
        // looks at the first non-blank line.
        val lines = text.lines().filter { it.isNotBlank() }
        if (lines.isEmpty()) return emptyList()

        return when (format) {
            DataFormat.CSV -> parseCsv(lines, defaultProjectId)
            DataFormat.TXT -> parseTxt(lines, defaultProjectId)
            DataFormat.CASS_DAT -> parseCassDat(lines, defaultProjectId)
            DataFormat.JSON -> parseJson(text, defaultProjectId)
        }
    }

    /**
     * 根据文件名自动判断格式
     */
    fun parseAuto(text: String, fileName: String, defaultProjectId: String = "默认工程"): List<SurveyPoint> {
        // An unrecognised extension falls back to CSV instead of failing.
        val format = DataFormat.fromFileName(fileName) ?: DataFormat.CSV
        return parse(text, format, defaultProjectId)
    }

    /**
     * 解析 CSV 格式
     * 格式: 点名,编码,N,E,H,精度,定位类型,时间
     * 或: 点号,编码,纬度,经度,高程
     */
    fun parseCsv(lines: List<String>, defaultProjectId: String = "默认工程"): List<SurveyPoint> {
        // The file needs a header plus at least one data row; a file with only a header gives an
        // empty list.
        if (lines.size < 2) return emptyList()
        // 跳过表头
        val dataLines = lines.drop(1)

        // 判断列数区分两种格式
        val firstDataLine = dataLines[0].trim().split(",")
        // The layout is decided once from the first data row and applied to every row. For
        // example, "P1,A,30.5,120.2,15" has 30.5 in -90..90 and 120.2 in -180..180, so the whole
        // file is read as latitude, longitude and altitude. "P1,A,3345210.1,502311.4,15" fails the
        // range test and is read as N, E, H.
        val isLatLonFormat = if (firstDataLine.size >= 4) {
            // 尝试判断是否为经纬度格式（第3列能解析为-90~90的数）
            try {
                val col2 = firstDataLine[2].trim().toDouble()
                val col3 = firstDataLine[3].trim().toDouble()
                col2 in -90.0..90.0 && col3 in -180.0..180.0
            } catch (e: Exception) { false }
        } else false

        return dataLines.mapNotNull { line ->
            val p = line.trim().split(",")
            // Rows with fewer than five fields are skipped. Fields after the fifth, such as
            // accuracy, fix type and time, are ignored.
            if (p.size < 5) return@mapNotNull null
            try {
                val name = p[0].trim()
                val code = p[1].trim()
                if (isLatLonFormat) {
                    // 经纬度格式: 点号,编码,纬度,经度,高程
                    val lat = p[2].trim().toDouble()
                    val lng = p[3].trim().toDouble()
                    val alt = p[4].trim().toDouble()
                    SurveyPoint(
                        projectId = defaultProjectId,
                        name = name, code = code,
                        latitude = lat, longitude = lng, altitude = alt,
                        north = lat, east = lng, elevation = alt,
                        timestamp = System.currentTimeMillis()
                    )
                } else {
                    // N/E/H 格式
                    SurveyPoint(
                        projectId = defaultProjectId,
                        name = name, code = code,
                        north = p[2].trim().toDouble(),
                        east = p[3].trim().toDouble(),
                        elevation = p[4].trim().toDouble(),
                        timestamp = System.currentTimeMillis()
                    )
                }
            } catch (e: Exception) { null }
        }
    }

    /**
     * 解析文本格式
     * 空格或制表符分隔: 点名 编码 N E H
     */
    fun parseTxt(lines: List<String>, defaultProjectId: String = "默认工程"): List<SurveyPoint> {
        // The first line counts as a header only when its first whitespace-separated token
        // contains an ASCII letter. A file whose first point name is all digits therefore keeps
        // that line as data.
        val dataLines = if (lines[0].split(Regex("\\s+")).getOrNull(0)?.matches(Regex(".*[a-zA-Z].*")) == true) lines.drop(1) else lines
        return dataLines.mapNotNull { line ->
            val p = line.trim().split(Regex("\\s+"))
            if (p.size < 5) return@mapNotNull null
            try {
                val name = p[0].trim()
                val code = p[1].trim()
                val col2 = p[2].trim().toDouble(); val col3 = p[3].trim().toDouble(); val col4 = p[4].trim().toDouble()
                // 判断是否经纬度：第2列在 -90~90 且第3列在 -180~180
                val isLatLon = col2 in -90.0..90.0 && col3 in -180.0..180.0
                // Unlike parseCsv, this test runs on every row, so one file can mix both kinds of
                // point. For example, 31.2 and 121.5 pass the test, while 3456789.0 in the third
                // column does not.
                if (isLatLon) {
                    SurveyPoint(
                        projectId = defaultProjectId, name = name, code = code,
                        latitude = col2, longitude = col3, altitude = col4,
                        north = col2, east = col3, elevation = col4,
                        timestamp = System.currentTimeMillis()
                    )
                } else {
                    SurveyPoint(
                        projectId = defaultProjectId, name = name, code = code,
                        north = col2, east = col3, elevation = col4,
                        timestamp = System.currentTimeMillis()
                    )
                }
            } catch (e: Exception) { null }
        }
    }

    /**
     * 解析 CASS DAT 格式
     * 格式支持：
     * 1. 点名,,,N,E,H   (6列无编码)
     * 2. 点名,编码,描述,N,E,H  (6列，优先取第3列为编码)
     * 3. 点名,编码,N,E,H  (5列带编码)
     */
    fun parseCassDat(lines: List<String>, defaultProjectId: String = "默认工程"): List<SurveyPoint> {
        return lines.mapNotNull { line ->
            val p = line.trim().split(",")
            // A line with exactly five fields is read as name, code, N, E, H; anything shorter is
            // dropped.
            if (p.size < 6) {
                if (p.size == 5) {
                    // 可能保存了 name,code,n,e,h
                    try {
                        val name = p[0].trim()
                        val code = p[1].trim()
                        val n = p[2].trim().toDouble()
                        val e = p[3].trim().toDouble()
                        val h = p[4].trim().toDouble()
                        return@mapNotNull SurveyPoint(projectId = defaultProjectId, name = name, code = code, north = n, east = e, elevation = h, timestamp = System.currentTimeMillis())
                    } catch (ex: Exception) { return@mapNotNull null }
                }
                return@mapNotNull null
            }
            try {
                val name = p[0].trim()
                // 判断是否是 name,,,n,e,h （第2、3列都是空）
                if (p[1].trim().isEmpty() && p[2].trim().isEmpty()) {
                    val n = p[3].trim().toDouble()
                    val e = p[4].trim().toDouble()
                    val h = p[5].trim().toDouble()
                    SurveyPoint(projectId = defaultProjectId, name = name, code = "", north = n, east = e, elevation = h, timestamp = System.currentTimeMillis())
                } else {
                    // 是 name,code,desc,n,e,h
                    // 以索引[2]为编码；若为空，则按 p[1] 为编码。
                    var code = p[2].trim()
                    // The third column wins as the code, and the second is used only when the
                    // third is blank. So "P1,A,B,1,2,3" gives code B and "P1,A,,1,2,3" gives code
                    // A.
                    if (code.isEmpty()) code = p[1].trim()
                    
                    val n = p[3].trim().toDouble()
                    val e = p[4].trim().toDouble()
                    val h = p[5].trim().toDouble()
                    SurveyPoint(projectId = defaultProjectId, name = name, code = code, north = n, east = e, elevation = h, timestamp = System.currentTimeMillis())
                }
            } catch (e: Exception) { null }
        }
    }

    /**
     * 解析 JSON 格式（导出的 JSON 与 SurveyPoint 列表兼容）
     */
    fun parseJson(text: String, defaultProjectId: String = "默认工程"): List<SurveyPoint> {
        return try {
            val type = object : TypeToken<List<SurveyPoint>>() {}.type
            val list: List<SurveyPoint> = Gson().fromJson(text, type)
            // Points with an empty projectId take defaultProjectId. Any exception, including one
            // from malformed text, returns an empty list instead of propagating.
            list.map { it.copy(projectId = it.projectId.ifEmpty { defaultProjectId }) }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
