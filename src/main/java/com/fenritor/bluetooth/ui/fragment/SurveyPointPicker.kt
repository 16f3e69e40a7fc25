/*
 * Loads all survey points off the main thread, then lets the user pick one in a dialog that fills
 * the fragment's known-point latitude, longitude and altitude fields. Points stored with zero
 * latitude and longitude are converted from north, east and elevation through the active transform
 * config. Other points use their stored geodetic values directly. An empty library, a missing
 * config or a failed conversion shows a short toast instead.
 */
package com.fenritor.bluetooth.ui.fragment

import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showSurveyPointPicker(fragment: NtripFragment) {
    // The database read runs on the IO dispatcher, and the dialog code after it resumes on the
    // caller's context.
    val points = withContext(Dispatchers.IO) {
        SurveyDatabase.getInstance(fragment.requireContext()).surveyPointDao().getAllList()
    }
    if (points.isEmpty()) {
        Toast.makeText(fragment.requireContext(), "点库为空，请先添加坐标点", Toast.LENGTH_SHORT).show()
        return
    }
    // Each row shows the name plus north and east to three decimals, so north 1234.5678 shows as
    // N:1234.568. Row indices line up with points.
    val names = points.map { "%s  N:%.3f E:%.3f".format(it.name, it.north, it.east) }
    AlertDialog.Builder(fragment.requireContext())
        .setTitle("从点库选择已知点")
        .setItems(names.toTypedArray()) { _, which ->
            val point = points[which]
            // No geodetic coordinates stored: derive them from the grid coordinates
            if (point.latitude == 0.0 && point.longitude == 0.0) {
                val config = fragment.loadActiveTransformConfig()
                // Without a coordinate system the grid values cannot be converted, so nothing is
                // filled.
                if (config == null) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "该点无经纬度，且未设置坐标系统",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setItems
                }
                try {
                    // The result is read as latitude, longitude and height at indices 0, 1 and 2.
                    val bl = CoordinateTransformer.fullInverseTransform(
                        point.north,
                        point.east,
                        point.elevation,
                        config
                    )
                    fragment.fillKnownDms(fragment.binding.etLatDeg, fragment.binding.etLatMin, fragment.binding.etLatSec, bl[0])
                    fragment.fillKnownDms(fragment.binding.etLonDeg, fragment.binding.etLonMin, fragment.binding.etLonSec, bl[1])
                    fragment.binding.etAltitude.setText("%.3f".format(bl[2]))
                } catch (e: Exception) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "该点工程坐标反算失败：${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                fragment.fillKnownDms(fragment.binding.etLatDeg, fragment.binding.etLatMin, fragment.binding.etLatSec, point.latitude)
                fragment.fillKnownDms(fragment.binding.etLonDeg, fragment.binding.etLonMin, fragment.binding.etLonSec, point.longitude)
                fragment.binding.etAltitude.setText("%.3f".format(point.altitude))
            }
        }
        .show()
}
