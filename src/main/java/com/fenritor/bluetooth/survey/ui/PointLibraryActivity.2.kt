package com.fenritor.bluetooth.survey.ui

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenritor.bluetooth.survey.model.SurveyPoint
import org.json.JSONArray

class PointLibraryActivity : AppCompatActivity() {

    // 坐标类型: 0=平面坐标, 1=经纬度坐标
    private var coordType = 0
    private var isMultiSelectMode = false
    private val allPoints = mutableListOf<SurveyPoint>()
    private val pointAdapter = PointLibraryAdapter()
    private val selectedIds = mutableSetOf<Long>()
    private val showColumns = mutableSetOf<String>()

    /**
     * 若当前无选中，自动进入多选模式并弹出提示；有选中时执行 action。
     */
    private fun requireMultiSelect(action: () -> Unit) {
        // With nothing selected the action never runs. Multi-select mode is entered only if it is
        // not already on.
        if (selectedIds.isEmpty()) {
            if (!isMultiSelectMode) enterMultiSelectMode()
            Toast.makeText(this, "请先勾选要操作的点", Toast.LENGTH_SHORT).show()
            return
        }
        action()
    }

    private fun showCoordTypeDialog() {
        val options = arrayOf("平面坐标", "经纬度坐标")
        AlertDialog.Builder(this)
            .setTitle("坐标类型")
            .setSingleChoiceItems(options, coordType) { dialog, which ->
                coordType = which
                getPrefs().edit().putInt("point_manager_coord_type", coordType).apply()
                pointAdapter.notifyDataSetChanged()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showCustomizeColumnDialog() {
        val allColumns = linkedMapOf(
            "north" to "北坐标",
            "east" to "东坐标",
            "height" to "高程",
            "code" to "编码",
            "accuracy" to "精度",
            "time" to "时间"
        )
        val keys = allColumns.keys.toList()
        // linkedMapOf keeps insertion order, so index i in checked, keys and labels always refers
        // to the same column.
        val checked = BooleanArray(keys.size) { showColumns.contains(keys[it]) }
        val labels = keys.map { allColumns[it]!! }.toTypedArray()

        AlertDialog.Builder(this)
            .setTitle("自定义显示项")
            .setMultiChoiceItems(labels, checked) { _, i, b -> checked[i] = b }
            .setPositiveButton("确定") { _, _ ->
                showColumns.clear()
                val chosen = mutableListOf<String>()
                checked.forEachIndexed { i, b ->
                    if (b) { showColumns.add(keys[i]); chosen.add(keys[i]) }
                }
                getPrefs().edit().putString("point_manager_columns", JSONArray(chosen).toString()).apply()
                pointAdapter.notifyDataSetChanged()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showStatisticsDialog() {
        val total = allPoints.size
        val base = allPoints.count { isBasePoint(it) }
        val measure = allPoints.count { isMeasurePoint(it) }
        val control = allPoints.count { it.isControlPoint }
        // An input point is anything neither measured nor control. Base points are counted on
        // their own as well, so the five figures need not add up to the total.
        val input = allPoints.count { !isMeasurePoint(it) && !it.isControlPoint }

        AlertDialog.Builder(this)
            .setTitle("数据统计")
            .setMessage("总点数：$total\n基站点：$base\n测量点：$measure\n控制点：$control\n输入点：$input")
            .setPositiveButton("确定", null)
            .show()
    }

    /** 判断是否为基站点（fixType 含 BASE） */
    private fun isBasePoint(point: SurveyPoint): Boolean {
        // Case-insensitive substring match, so any fixType containing "base" in any case counts.
        return point.fixType.contains("BASE", ignoreCase = true)
    }

    // ---- 测后基站平移 ----

    /**
     * 测后基站平移对话框。
     * 选择已测控制点并输入真值，或直接输入平移量，计算 Δ 后平移所有点。
     */
    private fun showBaseShiftDialog() {
        // With no points the control-point spinner would be empty and there would be nothing to
        // shift.
        if (allPoints.isEmpty()) {
            Toast.makeText(this, "坐标库为空，无法测后基站平移", Toast.LENGTH_SHORT).show()
            return
        }

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }

        // --- 模式选择 ---
        val modeSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@PointLibraryActivity,
                android.R.layout.simple_spinner_dropdown_item,
                arrayOf("由控制点计算", "手动输入平移量")
            )
        }

        // --- 控制点选择（列出全部点）---
        val ctrlLabels = allPoints.map { p ->
            "%s  N:%.4f E:%.4f H:%.3f".format(p.name, p.north, p.east, p.elevation)
        }.toList()
        val ctrlSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@PointLibraryActivity,
                android.R.layout.simple_spinner_dropdown_item,
                ctrlLabels
            )
        }

        // --- 输入框列表 ---
        fun makeField(hint: String) = EditText(this).apply {
            this.hint = hint
            // Signed decimal input, so negative coordinates and shifts can be typed.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        val etTrueN = makeField("控制点真值 北坐标 N")
        val etTrueE = makeField("控制点真值 东坐标 E")
        val etTrueH = makeField("控制点真值 高程 H（可选）")
        val etDeltaN = makeField("平移量 ΔN（米）")
        val etDeltaE = makeField("平移量 ΔE（米）")
        val etDeltaH = makeField("平移量 ΔH（米，可选）")

        val tvPreview = TextView(this).apply {
            text = "ΔN: —   ΔE: —   ΔH: —"
            setPadding(0, 8, 0, 0)
            setTextColor(getColor(com.fenritor.bluetooth.R.color.primary))
        }

        root.addView(fieldLabel("计算方式"))
        root.addView(modeSpinner)
        root.addView(fieldLabel("已测控制点"))
        root.addView(ctrlSpinner)
        root.addView(etTrueN)
        root.addView(etTrueE)
        root.addView(etTrueH)
        root.addView(fieldLabel("平移量（可直接输入，或由控制点自动计算）"))
        root.addView(etDeltaN)
        root.addView(etDeltaE)
        root.addView(etDeltaH)
        root.addView(tvPreview)

        // --- Δ 实时计算预览 ---
        fun refreshShiftPreview() {
            val shift = computeShift(modeSpinner, ctrlSpinner, etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH)
            tvPreview.text = shift?.let { "ΔN: %.4f   ΔE: %.4f   ΔH: %.3f".format(it.first, it.second, it.third) }
                ?: "请输入完整的平移量或真值"
        }

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                refreshShiftPreview()
            }
        }
        // One watcher is shared by all six fields, so any edit refreshes the preview.
        listOf(etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH).forEach { field ->
            field.addTextChangedListener(watcher)
        }

        // --- 模式切换逻辑 ---
        modeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Position 1 is "手动输入平移量" in the mode array above. Manual mode hides the
                // control-point inputs and uses only the Δ fields.
                val manualMode = pos == 1
                listOf(ctrlSpinner, etTrueN, etTrueE, etTrueH).forEach {
                    it.visibility = if (manualMode) View.GONE else View.VISIBLE
                }
                // The shift depends on the mode, so the preview is recomputed whenever the mode
                // changes.
                refreshShiftPreview()
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        ctrlSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                refreshShiftPreview()
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        AlertDialog.Builder(this)
            .setTitle("测后基站平移")
            .setMessage("流程：1.在测区找一个控制点并测量 2.输入其真值坐标 3.计算平移量 4.应用到全部点")
            .setView(root)
            .setPositiveButton("应用") { _, _ ->
                val shift = computeShift(modeSpinner, ctrlSpinner, etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH)
                if (shift == null) {
                    Toast.makeText(this, "平移量无效或计算失败", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val (dn, de, dh) = shift
                // Exact comparison: a shift counts as zero only when all three components are
                // exactly 0.0. In that case nothing is changed or saved.
                if (dn == 0.0 && de == 0.0 && dh == 0.0) {
                    Toast.makeText(this, "平移量全为零，无需平移", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                var movedCount = 0
                // Every point moves, including the control point used to compute the shift, so
                // recomputing from that same point and true value afterwards gives zero.
                // movedCount always ends equal to allPoints.size.
                allPoints.forEach { p ->
                    p.north += dn; p.east += de; p.elevation += dh
                    movedCount++
                }
                // The shifted coordinates are saved before the list is refreshed, so the stored
                // and displayed values agree.
                getPrefs().edit().putString(PREF_KEY_POINTS, pointsToJson(allPoints)).apply()
                applyFilter()
                Toast.makeText(this, "已应用平移: ΔN=%.4f ΔE=%.4f ΔH=%.3f，$movedCount 个点".format(dn, de, dh), Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
