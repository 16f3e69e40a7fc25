/*
 * Saves a new survey point from form input. First it checks for a duplicate name on the IO
 * dispatcher. Local input is then stored as N/E/H directly, while geographic input (decimal or DMS
 * strings) is converted through transformToNeh with the activity's transformConfig before
 * insertSurveyPoint runs. Each failure shows a toast and returns before anything is inserted;
 * success shows a toast and calls refreshPoints.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Spinner
import android.widget.Toast

import com.fenritor.bluetooth.survey.model.SurveyPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PointLibraryActivity.addPoint(
    pointName: String, coordSpinner: Spinner, code: String,
    p1: Double, p2: Double, vh: Double, isControl: Boolean, remark: String,
    v1: String, v2: String
) {
    val exists = withContext(Dispatchers.IO) { isPointNameTaken(pointName) }
    // isPointNameTaken returns a count, so any value above zero means the name is already used.
    if (exists > 0) {
        Toast.makeText(this, "点名\"$pointName\"已存在", Toast.LENGTH_SHORT).show(); return
    }
    // 按 spinner 位置区分坐标类型：
    // - 0 本地坐标：p1=N, p2=E, vh=H
    // - 1 经纬度(DD)：p1=lat, p2=lon, vh=H
    // - 2 经纬度(DMS)：v1/v2 为原始 DMS 字符串
    if (coordSpinner.selectedItemPosition != 0) {
        val config = transformConfig
        // Geographic input cannot become N/E/H without transform parameters, so nothing is saved.
        if (config == null) {
            Toast.makeText(this, "请先在参数计算中设置坐标转换参数", Toast.LENGTH_SHORT).show(); return
        }
        val lat: Double?; val lon: Double?
        if (coordSpinner.selectedItemPosition == 2) {
            lat = parseDms(v1); lon = parseDms(v2)
        } else { lat = p1; lon = p2 }  // DD 直接使用 p1/p2
        // Only the DMS branch can yield null here, when parseDms rejects a string.
        if (lat == null || lon == null) {
            Toast.makeText(this, "纬度/经度格式错误", Toast.LENGTH_SHORT).show(); return
        }
        // 坐标转换在 IO 线程执行
        val neh = try {
            withContext(Dispatchers.IO) { transformToNeh(lat, lon, vh, config) }
        } catch (e: Exception) {
            Toast.makeText(this, "坐标转换失败：${e.message}", Toast.LENGTH_SHORT).show(); return
        }
        val now = System.currentTimeMillis()
        // altitude keeps the raw input height, while elevation takes the transformed neh[2].
        val p = SurveyPoint(name = pointName, code = code, latitude = lat, longitude = lon,  // 原始输入的 lat/lon
            altitude = vh, north = neh[0], east = neh[1], elevation = neh[2], timestamp = now, isControlPoint = isControl, remark = remark)
        withContext(Dispatchers.IO) { insertSurveyPoint(p) }
    } else {
        // 本地坐标：纬度/经度/高程使用默认值
        val now = System.currentTimeMillis()
        val p = SurveyPoint(name = pointName, code = code,
            north = p1, east = p2, elevation = vh, timestamp = now, isControlPoint = isControl, remark = remark)
        withContext(Dispatchers.IO) { insertSurveyPoint(p) }
    }
    Toast.makeText(this, "已添加 $pointName", Toast.LENGTH_SHORT).show()
    refreshPoints()
}
