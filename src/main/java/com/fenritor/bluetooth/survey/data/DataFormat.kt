/*
 * Lists the import/export formats, each with a label, file extension and MIME type. fromFileName
 * maps a file name back to a format by its extension.
 */
package com.fenritor.bluetooth.survey.data

/** 数据导入导出格式 */
enum class DataFormat(val displayName: String, val ext: String, val mime: String) {
    CSV("CSV 文件", "csv", "text/csv"),
    TXT("TXT 文本", "txt", "text/plain"),
    CASS_DAT("CASS .dat", "dat", "application/octet-stream"),
    JSON("JSON", "json", "application/json");

    companion object {
        fun fromFileName(fileName: String): DataFormat? {
            // A name with no dot gives an empty extension and so returns null. "Pts.CSV" maps to
            // CSV.
            val ext = fileName.substringAfterLast('.', "").lowercase()
            return when (ext) {
                "csv" -> CSV
                "txt" -> TXT
                "dat" -> CASS_DAT
                "json" -> JSON
                else -> null
            }
        }
    }
}
