package com.fenritor.bluetooth.survey.ui.fragment

import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.model.RoadData
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ProjectFragment : Fragment() {

    fun showRoadDetail(road: RoadData) {
        val ctx = requireContext()
        // Formats as K<kilometres>+<metres padded to three digits, rounded to whole metres>;
        // 12345.6 shows as K12+346.
        val chainageStr = "K${(road.startChainage / 1000).toInt()}+${"%03.0f".format(road.startChainage % 1000)}"

        val info = StringBuilder()
        info.appendLine("名称：${road.name}")
        info.appendLine("起始桩号：$chainageStr")
        info.appendLine("平曲线数量：${road.horizontalCurves.size}")
        road.horizontalCurves.forEachIndexed { i, hc ->
            info.appendLine("  平曲线${i+1}: R=${hc.radius}m Ls=${hc.spiralLength}m Lc=${hc.length}m ${if (hc.isLeft) "左偏" else "右偏"}")
        }
        info.appendLine("竖曲线数量：${road.verticalCurves.size}")
        road.verticalCurves.forEachIndexed { i, vc ->
            info.appendLine("  竖曲线${i+1}: 桩号=${vc.chainage} H=${vc.elevation}m R=${vc.radius}m")
        }

        AlertDialog.Builder(ctx)
            .setTitle("道路详情")
            .setMessage(info.toString())
            .setPositiveButton("编辑") { _, _ -> showEditRoadDialog(road) }
            .setNeutralButton("删除") { _, _ ->
                AlertDialog.Builder(ctx)
                    .setTitle("确认删除")
                    .setMessage("确定删除道路 '${road.name}'？")
                    .setPositiveButton("删除") { _, _ ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            // The reload runs only after deleteRoad returns inside the same
                            // coroutine, so the list reflects the deletion.
                            viewModel.deleteRoad(road)
                            loadRoads()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun showEditRoadDialog(road: RoadData) {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        // Sixteen density-independent pixels in device pixels, e.g. 32 at density 2.0.
        val p = (16 * dp).toInt()

        val etName = EditText(ctx).apply { setText(road.name) }
        val etChainage = EditText(ctx).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(road.startChainage.toString())
        }
        // One curve per line, in the same column order as the hint texts below
        val hCurvesText = road.horizontalCurves.joinToString("\n") {
            "${it.radius},${it.spiralLength},${it.length},${it.azimuth},${if (it.isLeft) 0 else 1}"
        }
        val vCurvesText = road.verticalCurves.joinToString("\n") {
            "${it.chainage},${it.elevation},${it.radius},${it.frontGrade},${it.backGrade}"
        }

        val tvHCurves = TextView(ctx).apply { text = "平曲线数据（半径,缓和曲线长,曲线长,方位角,左偏0/右偏1）"; setPadding(0, p, 0, 0) }
        val etHCurves = EditText(ctx).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3; setText(hCurvesText) }
        val tvVCurves = TextView(ctx).apply { text = "竖曲线数据（桩号,高程,半径,前坡%,后坡%）"; setPadding(0, p / 2, 0, 0) }
        val etVCurves = EditText(ctx).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3; setText(vCurvesText) }

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(p, p, p, 0)
            addView(etName); addView(etChainage); addView(tvHCurves); addView(etHCurves)
            addView(tvVCurves); addView(etVCurves)
        }

        AlertDialog.Builder(ctx)
            .setTitle("编辑道路")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { road.name }
                // A blank name or a non-numeric chainage keeps the road's current value, but both
                // curve lists are always replaced by what was typed.
                val chainage = etChainage.text.toString().toDoubleOrNull() ?: road.startChainage
                val hCurves = parseHorizontalCurves(etHCurves.text.toString())
                val vCurves = parseVerticalCurves(etVCurves.text.toString())
                val updatedRoad = road.copy(name = name, startChainage = chainage, horizontalCurves = hCurves, verticalCurves = vCurves)
                // Tied to the view lifecycle, so the save coroutine is cancelled if the view is
                // destroyed first.
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.saveRoad(updatedRoad)
                    viewModel.setStatus("道路已更新: $name")
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Reads the code library from preferences as a JSON array of name, category and isDefault
     * objects.
     */
    private fun getCodeLibrary(): MutableList<SurveyCode> {
        val json = getPrefs().getString("code_library", null)
        if (json != null) {
            try {
                val arr = JSONArray(json)
                val list = mutableListOf<SurveyCode>()
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    list.add(SurveyCode(obj.getString("name"), obj.getString("category"), obj.optBoolean("isDefault", false)))
                }
                // An unparseable stored library or an empty list falls through to the built-in
                // defaults, so this never returns an empty list, and one bad entry discards the
                // whole stored list.
                if (list.isNotEmpty()) return list
            } catch (_: Exception) {}
        }
        return mutableListOf(
            SurveyCode("控制点", "点", true),
            SurveyCode("碎部点", "点"),
            SurveyCode("检查点", "点"),
            SurveyCode("界址点", "点"),
            SurveyCode("地形点", "点"),
            SurveyCode("管线点", "点"),
            SurveyCode("建筑物", "线"),
            SurveyCode("道路", "线"),
            SurveyCode("水系", "线"),
            SurveyCode("植被", "面")
        )
    }

    /** 保存功能码库到 SharedPreferences */
    private fun saveCodeLibrary(codes: List<SurveyCode>) {
        val arr = JSONArray()
        for (code in codes) {
            arr.put(JSONObject().apply {
                put("name", code.name)
                put("category", code.category)
                put("isDefault", code.isDefault)
            })
        }
        getPrefs().edit().putString("code_library", arr.toString()).apply()
        // 同步默认码
        val defaultCode = codes.find { it.isDefault }
        // With no code flagged as default, the previously stored default_code is left unchanged.
        if (defaultCode != null) {
            getPrefs().edit().putString("default_code", defaultCode.name).apply()
        }
    }

    private fun showCodeManagerDialog() {
        val ctx = requireContext()
        val codes = getCodeLibrary()
        val defaultCode = getPrefs().getString("default_code", "")
        val items = codes.map {
            // A row is starred if its own flag is set or its name matches the stored default, so
            // more than one row can be starred.
            val star = if (it.isDefault || it.name == defaultCode) " ★" else ""
            "[${it.category}] ${it.name}$star"
        }.toTypedArray()

        // Stays -1 until a row is tapped, which the range check in the neutral button relies on.
        var selectedIdx = -1

        AlertDialog.Builder(ctx)
            .setTitle("代码管理（★为默认）")
            .setSingleChoiceItems(items, -1) { _, which -> selectedIdx = which }
            .setPositiveButton("添加") { _, _ -> showAddCodeDialog(codes) }
            .setNeutralButton("操作") { _, _ ->
                if (selectedIdx >= 0 && selectedIdx < codes.size) {
                    showCodeActionDialog(codes, selectedIdx)
                } else {
                    Toast.makeText(ctx, "请先选择一个代码", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }

}
