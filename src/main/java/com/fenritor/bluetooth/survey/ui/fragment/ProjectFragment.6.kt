package com.fenritor.bluetooth.survey.ui.fragment

import android.net.Uri
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectFragment : Fragment() {

    // ====== 天线高设置 ======
    private fun showAntennaHeightDialog() {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        // 16dp converted to pixels for this screen's density.
        val dlgPadding = (16 * dp).toInt()

        val currentHeight = getPrefs().getString("antenna_height", "2.0") ?: "2.0"
        val currentType = getPrefs().getString("antenna_type", "杆高") ?: "杆高"

        val heightInput = EditText(ctx).apply {
            hint = "天线高度(m)"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(currentHeight)
        }

        val typeLabel = TextView(ctx).apply {
            text = "天线类型"
            setPadding(0, dlgPadding, 0, 0)
        }

        val typeSpinner = Spinner(ctx).apply {
            val types = arrayOf("杆高", "三角架", "对中杆")
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, types)
            // A stored type missing from the list gives index -1, which falls back to the first
            // entry.
            setSelection(types.indexOf(currentType).coerceAtLeast(0))
        }

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dlgPadding, dlgPadding, dlgPadding, 0)
            addView(TextView(ctx).apply { text = "天线高度(m)" })
            addView(heightInput)
            addView(typeLabel)
            addView(typeSpinner)
        }

        AlertDialog.Builder(ctx)
            .setTitle("天线高设置")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val height = heightInput.text.toString().trim()
                // The position indexes a copy of the spinner's list, so the two arrays must keep
                // the same order.
                val type = arrayOf("杆高", "三角架", "对中杆")[typeSpinner.selectedItemPosition]
                // Only a positive number is saved. Empty, non-numeric, zero and negative input
                // leaves the stored values unchanged.
                if (height.isNotEmpty() && height.toDoubleOrNull() != null && !(height.toDouble() <= 0)) {
                    getPrefs().edit()
                        .putString("antenna_height", height)
                        .putString("antenna_type", type)
                        .apply()
                    Toast.makeText(ctx, "天线高已设置: ${height}m ($type)", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(ctx, "请输入有效的天线高度", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ====== 图层管理 ======
    private fun showLayerManageDialog() {
        val ctx = requireContext()
        val project = getCurrentProject()
        val scope = viewLifecycleOwner.lifecycleScope
        // The queries run on the view's lifecycle and are cancelled if the view is destroyed
        // first.
        scope.launch {
            val ptCount = withContext(Dispatchers.IO) {
                // A database error shows as a count of 0, so the dialog still opens.
                try { SurveyDatabase.getInstance(requireContext()).surveyPointDao().getCountByProjectId(project) } catch (_: Exception) { 0 }
            }
            val tgCount = withContext(Dispatchers.IO) {
                try { SurveyDatabase.getInstance(requireContext()).stakeoutTargetDao().getCountByProjectId(project) } catch (_: Exception) { 0 }
            }
            val lnCount = withContext(Dispatchers.IO) {
                try { SurveyDatabase.getInstance(requireContext()).stakeoutLineDao().getCountByProjectId(project) } catch (_: Exception) { 0 }
            }
            val rdCount = withContext(Dispatchers.IO) {
                try { SurveyDatabase.getInstance(requireContext()).roadDataDao().getCountByProjectId(project) } catch (_: Exception) { 0 }
            }
            val layerNames = arrayOf(
                "测量点层 ($ptCount)",
                "控制点层",
                "CAD图层 ($tgCount)",
                "道路层 ($rdCount)",
                "线段层 ($lnCount)"
            )
            val layerKeys = arrayOf("layer_measure", "layer_control", "layer_cad", "layer_road", "layer_line")
            val defaultVisible = booleanArrayOf(true, true, true, true, false)
            // Names, keys and defaults line up by index. Only the line layer is hidden by default.
            val checked = BooleanArray(5) { i -> getPrefs().getBoolean(layerKeys[i], defaultVisible[i]) }

            AlertDialog.Builder(ctx)
                .setTitle("图层管理")
                .setMultiChoiceItems(layerNames, checked) { _, which, isChecked ->
                    getPrefs().edit().putBoolean(layerKeys[which], isChecked).apply()
                    val state = if (isChecked) "显示" else "隐藏"
                    Toast.makeText(ctx, "${layerNames[which]}已$state", Toast.LENGTH_SHORT).show()
                }
                .setPositiveButton("确定", null)
                .setNegativeButton("关闭", null)
                .show()
        }
    }

    // ====== DXF导入 ======
    private fun importDxf(uri: Uri) {
        val ctx = requireContext()
        val project = getCurrentProject()
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch {
            try {
                // A null read becomes an exception so it reaches the same failure toast.
                val content = withContext(Dispatchers.IO) { readDxfContent(uri) }
                    ?: throw Exception("无法读取文件")
                val doc = withContext(Dispatchers.IO) { com.fenritor.bluetooth.survey.cad.DxfParser.parse(content) }

                val targets = mutableListOf<StakeoutTarget>()
                val points = mutableListOf<SurveyPoint>()
                var ptIdx = 0

                // 从preferences读取坐标对齐参数
                val dx = getPrefs().getString("dxf_align_dx", "0")?.toDoubleOrNull() ?: 0.0
                val dy = getPrefs().getString("dxf_align_dy", "0")?.toDoubleOrNull() ?: 0.0
                val rot = getPrefs().getString("dxf_align_rot", "0")?.toDoubleOrNull() ?: 0.0
                val scale = getPrefs().getString("dxf_align_scale", "1")?.toDoubleOrNull() ?: 1.0

                for (entity in doc.entities) {
                    when (entity) {
                        is com.fenritor.bluetooth.survey.cad.DxfPoint -> {
                            val (n, e) = transformDxfCoord(entity.x, entity.y, dx, dy, rot, scale)
                            // Incremented before use, so numbering starts at DXF_P1.
                            ptIdx++
                            targets.add(StakeoutTarget(
                                projectId = project,
                                pointName = "DXF_P$ptIdx",
                                north = n,
                                east = e,
                                altitude = entity.z,
                                layerName = entity.layer
                            ))
                        }
                        is com.fenritor.bluetooth.survey.cad.DxfText -> {
                            val (n, e) = transformDxfCoord(entity.x, entity.y, dx, dy, rot, scale)
                            // Only blank texts take a number, from the counter shared with points,
                            // so auto names never collide. Non-blank labels are used as written
                            // and may repeat.
                            val label = entity.text.ifBlank { "DXF_T${++ptIdx}" }
                            targets.add(StakeoutTarget(
                                projectId = project,
                                pointName = label,
                                north = n,
                                east = e,
                                altitude = 0.0,
                                layerName = entity.layer
                            ))
                            // Each text entity is stored twice, as a stakeout target and as a
                            // survey point, both at altitude 0.
                            points.add(SurveyPoint(
                                projectId = project,
                                pointName = label,
                                north = n,
                                east = e,
                                altitude = 0.0,
                                layerName = entity.layer
                            ))
                        }
                        else -> {}
                    }
                }

                // A file with only other entity types counts as a failure and reaches the catch
                // below.
                if (targets.isEmpty() && points.isEmpty()) throw Exception("DXF中未找到POINT或TEXT实体")

                // Nothing is written until every entity has converted, so a failure earlier saves
                // nothing.
                withContext(Dispatchers.IO) { saveDxfTargets(targets, points) }
                Toast.makeText(ctx, "DXF导入完成：${targets.size}个目标点，${points.size}个测量点", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Toast.makeText(ctx, "DXF导入失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * DXF坐标变换：对齐+旋转+缩放
     * @param x DXF原始X坐标
     * @param y DXF原始Y坐标
     * @param dx 平移X
     * @param dy 平移Y
     * @param rotDeg 旋转角度(度)
     * @param scale 缩放系数
     * @return (north, east)
     */
    private fun transformDxfCoord(x: Double, y: Double, dx: Double, dy: Double, rotDeg: Double, scale: Double): Pair<Double, Double> {
        val rad = Math.toRadians(rotDeg)
        val cosA = kotlin.math.cos(rad)
        val sinA = kotlin.math.sin(rad)
        val rx = cosA * x - sinA * y
        val ry = sinA * x + cosA * y
        val north = (ry + dy) * scale
        val east = (rx + dx) * scale
        return Pair(north, east)
    }

}
