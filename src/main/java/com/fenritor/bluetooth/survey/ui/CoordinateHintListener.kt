/*
 * Updates the three coordinate input hints when the coordinate type selection changes, so each
 * field names the value expected in the chosen format.
 */
package com.fenritor.bluetooth.survey.ui

import android.view.View
import android.widget.EditText

/** 坐标类型选择变化时更新输入框提示 */
class CoordinateHintListener(
    private val etCoord1: EditText,
    private val etCoord2: EditText,
    private val etElevation: EditText
) : android.widget.AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            // Position 0 is plane coordinates: northing, easting and elevation.
            0 -> {
                etCoord1.hint = "北坐标 N"
                etCoord2.hint = "东坐标 E"
                etElevation.hint = "高程 H"
            }
            // Position 1 expects latitude and longitude as decimal degrees, plus ellipsoidal
            // height.
            1 -> {
                etCoord1.hint = "纬度 B（十进制）"
                etCoord2.hint = "经度 L（十进制）"
                etElevation.hint = "大地高 H"
            }
            else -> {
                // Any other position, such as 2, expects colon-separated degrees, minutes and
                // seconds.
                etCoord1.hint = "纬度 B（如 30:16:58.5）"
                etCoord2.hint = "经度 L（如 120:18:30.2）"
                etElevation.hint = "大地高 H"
            }
        }
    }
    /**
     * Clearing the selection keeps whatever hints are already set.
     */
    override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
}
