package com.fenritor.bluetooth.survey.ui

import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointLibraryActivity : AppCompatActivity() {

    /**
     * Builds the add-point form and saves a point only when it has a non-blank name and two
     * numeric coordinates. Elevation may be left blank.
     */
    private fun showAddPointDialog() {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // setPadding takes raw pixels, not dp, so the visible margin changes with screen density.
        layout.setPadding(48, 48, 48, 48)

        // 点类型下拉
        val typeSpinner = Spinner(this)
        val typeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            arrayOf("输入点", "控制点"))
        typeSpinner.adapter = typeAdapter

        // 坐标格式下拉
        val coordSpinner = Spinner(this)
        val coordAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            arrayOf("平面坐标(N,E,H)", "经纬度(B,L,H)十进制", "经纬度(B,L,H)度分秒"))
        coordSpinner.adapter = coordAdapter

        layout.addView(fieldLabel("点类型"))
        layout.addView(typeSpinner)
        layout.addView(fieldLabel("坐标格式"))
        layout.addView(coordSpinner)

        // 文本输入字段
        val etName = EditText(this).apply { hint = "点名" }
        val etCode = EditText(this).apply { hint = "编码" }
        val etCoord1 = EditText(this).apply { hint = "北坐标 N"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etCoord2 = EditText(this).apply { hint = "东坐标 E"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etElevation = EditText(this).apply { hint = "高程 H"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etRemark = EditText(this).apply { hint = "备注" }

        layout.addView(etName)
        layout.addView(etCode)
        layout.addView(etCoord1)
        layout.addView(etCoord2)
        layout.addView(etElevation)
        layout.addView(etRemark)

        // 坐标格式切换提示
        coordSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only position 0 uses plane hints. Both latitude/longitude formats share the B/L
                // hints.
                when (position) {
                    0 -> {
                        etCoord1.hint = "北坐标 N"
                        etCoord2.hint = "东坐标 E"
                        etElevation.hint = "高程 H"
                    }
                    else -> {
                        etCoord1.hint = "纬度 B"
                        etCoord2.hint = "经度 L"
                        etElevation.hint = "高程 H"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        AlertDialog.Builder(this)
            .setTitle("添加点")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim()
                // Returning here only skips the save. The dialog's button still closes the dialog,
                // so the typed values are discarded.
                if (name.isEmpty()) {
                    Toast.makeText(this, "点名不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Position 1 must stay "控制点" in the typeAdapter array.
                val isControl = typeSpinner.selectedItemPosition == 1
                val code = etCode.text.toString().trim()
                val remark = etRemark.text.toString().trim()
                val coord1Str = etCoord1.text.toString().trim()
                val coord2Str = etCoord2.text.toString().trim()
                // A blank or non-numeric elevation is stored as 0.0 rather than rejected.
                val elevation = etElevation.text.toString().trim().toDoubleOrNull() ?: 0.0

                // Both coordinates are required. An empty field parses to null and stops the save.
                val v1 = coord1Str.toDoubleOrNull()
                val v2 = coord2Str.toDoubleOrNull()
                if (v1 == null || v2 == null) {
                    Toast.makeText(this, "请输入有效的坐标值", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // lifecycleScope runs on the main thread, so the toasts and refresh after
                // withContext are safe to touch views. The coroutine is cancelled if the activity
                // is destroyed.
                lifecycleScope.launch {
                    try {
                        val north: Double
                        val east: Double

                        // 根据坐标格式选择转换（统一到 north/east）
                        when (coordSpinner.selectedItemPosition) {
                            2 -> { // 经纬度(B,L,H)度分秒
                                // 转换为平面坐标（简化版，实际应使用高斯投影）
                                north = v1 * 111000.0 // 粗略转换
                                east = v2 * 111000.0
                            }
                            else -> { north = v1; east = v2 }
                        }

                        // The DAO call runs on the IO dispatcher to keep database work off the
                        // main thread. Any exception it throws reaches the catch below.
                        withContext(Dispatchers.IO) {
                            database.surveyPointDao().insert(
                                SurveyPoint(
                                    name = name,
                                    code = code,
                                    north = north,
                                    east = east,
                                    elevation = elevation,
                                    remark = remark,
                                    isControlPoint = isControl
                                )
                            )
                        }
                        Toast.makeText(this@PointLibraryActivity, "点已添加", Toast.LENGTH_SHORT).show()
                        refreshPoints()
                    } catch (e: Exception) {
                        Toast.makeText(this@PointLibraryActivity, "添加失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Appends six fields to the container in a fixed order: name, code, N, E, H, remark. It
     * returns them in the same order. An empty initial string leaves the hint visible.
     */
    private fun buildPointInputLayout(
        container: LinearLayout,
        initialName: String, initialCode: String,
        initialNorth: String, initialEast: String,
        initialElevation: String, initialRemark: String
    ): PointInputFields {
        val etName = EditText(this).apply { hint = "点名"; setText(initialName) }
        val etCode = EditText(this).apply { hint = "编码"; setText(initialCode) }
        val etNorth = EditText(this).apply { hint = "北坐标 N"; setText(initialNorth); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etEast = EditText(this).apply { hint = "东坐标 E"; setText(initialEast); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etElevation = EditText(this).apply { hint = "高程 H"; setText(initialElevation); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etRemark = EditText(this).apply { hint = "备注"; setText(initialRemark) }
        container.addView(etName)
        container.addView(etCode)
        container.addView(etNorth)
        container.addView(etEast)
        container.addView(etElevation)
        container.addView(etRemark)
        return PointInputFields(etName, etCode, etNorth, etEast, etElevation, etRemark)
    }

    fun refreshPoints() {
        loadPointsFromDatabase()
    }

    private fun showPointDetailDialog(item: SurveyPoint) {
        // Date(long) takes epoch milliseconds, so the timestamp is read in that unit and formatted
        // in the device time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val timeStr = dateFormat.format(Date(item.timestamp))

        val message = buildString {
            appendLine("点名: ${item.name}")
            appendLine("编码: ${item.code}")
            // Remark is omitted when empty, but code is always shown, even when blank.
            if (item.remark.isNotEmpty()) appendLine("备注: ${item.remark}")
            appendLine()
            appendLine("--- WGS84坐标 ---")
            // String.format without a Locale uses the default locale, so the decimal separator may
            // be a comma.
            appendLine("纬度: ${String.format("%.8f", item.latitude)}")
            appendLine("经度: ${String.format("%.8f", item.longitude)}")
            appendLine("海拔: ${String.format("%.3f", item.altitude)} m")
            appendLine()
            appendLine("--- 平面坐标 ---")
            appendLine("N: ${String.format("%.4f", item.north)}")
            appendLine("E: ${String.format("%.4f", item.east)}")
            appendLine("H: ${String.format("%.3f", item.elevation)}")
            appendLine()
            appendLine("--- 定位信息 ---")
            // An empty fixType is shown as "输入点", the same label used for manually entered points.
            appendLine("定位类型: ${item.fixType.ifEmpty { "输入点" }}")
            appendLine("卫星数: ${item.satellites}")
            appendLine("HDOP: ${String.format("%.1f", item.hdop)}")
            appendLine("精度: ${String.format("%.3f", item.accuracy)} m")
            if (item.isControlPoint) appendLine("\n★ 控制点")
            append("\n采集时间: $timeStr")
        }

        AlertDialog.Builder(this)
            .setTitle(item.name)
            .setMessage(message)
            .setPositiveButton("放样") { _, _ ->
                startStakeoutSurveyPoint(item)
            }
            .setNeutralButton("编辑") { _, _ ->
                showEditPointDialog(item)
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    /**
     * 显示点操作对话框
     * @param item 点实体
     */
    private fun showPointActionsDialog(item: SurveyPoint) {
        // Each label's index must match its branch in the when below. Reordering one requires
        // reordering the other.
        val actions = arrayOf(
            "查看详情",
            "编辑",
            "放样",
            "导出单个点",
            "删除"
        )

        AlertDialog.Builder(this)
            .setTitle(item.name)
            .setItems(actions) { _, which ->
                when (which) {
                    0 -> showPointDetailDialog(item)
                    1 -> showEditPointDialog(item)
                    2 -> startStakeoutSurveyPoint(item)
                    3 -> exportSinglePoint(item)
                    4 -> deletePoint(item)
                }
            }
            .show()
    }

}
