/*
 * Writes survey points as CSV: a header row with thirteen columns, then one line per point in the
 * same column order.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

import java.io.File
import java.io.FileWriter
import java.util.Date

internal fun ProjectFragment.writeCsv(file: File, points: List<SurveyPoint>) {
        // use closes the writer even if a write throws, and FileWriter replaces any earlier
        // content of the file.
        FileWriter(file).use { writer ->
            writer.write("点名,编码,北坐标,东坐标,高程,纬度,经度,海拔,精度,定位类型,卫星数,HDOP,时间\n")
            for (p in points) {
                val sb = StringBuilder()
                // Name and code are quoted when they hold a comma, quote or line break.
                sb.append(csvField(p.name)).append(",")
                    .append(csvField(p.code)).append(",")
                    .append(p.north).append(",")
                    .append(p.east).append(",")
                    .append(p.elevation).append(",")
                    .append(p.latitude).append(",")
                    .append(p.longitude).append(",")
                    .append(p.altitude).append(",")
                    .append(p.accuracy).append(",")
                    .append(p.fixType).append(",")
                    .append(p.satellites).append(",")
                    .append(p.hdop).append(",")
                // Date reads the timestamp as epoch milliseconds, and timeFormat formats it. Each
                // row ends with a newline, so the file also ends with one.
                sb.append(timeFormat.format(Date(p.timestamp))).append("\n")
                // Each row is built and written separately rather than gathered into one string.
                writer.write(sb.toString())
            }
        }
    }
