package com.fenritor.bluetooth.survey.ui.fragment

import android.annotation.SuppressLint
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialogs for creating, switching and deleting projects and for managing stakeout lines. The
 * project list and per-project settings live in getPrefs(); line, point and device rows are keyed
 * by project name.
 */
class ProjectFragment : Fragment() {
    private fun showNewProjectDialog() {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        val pad = (16 * dp).toInt()

        val etName = EditText(ctx).apply {
            hint = "输入工程名称"
            inputType = android.text.InputType.TYPE_CLASS_TEXT
        }

        val spinnerCoord = Spinner(ctx)
        val coordLabels = CoordSystem.values().map { it.label }.toTypedArray()
        spinnerCoord.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, coordLabels)

        val spinnerProj = Spinner(ctx)
        val projLabels = ProjectionType.values().map { it.label }.toTypedArray()
        spinnerProj.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, projLabels)

        val etMeridian = EditText(ctx).apply {
            hint = "中央经线(如 117)"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
            addView(TextView(ctx).apply { text = "工程名称" })
            addView(etName)
            addView(TextView(ctx).apply { text = "坐标系统"; setPadding(0, pad/2, 0, 0) })
            addView(spinnerCoord)
            addView(TextView(ctx).apply { text = "投影方式"; setPadding(0, pad/2, 0, 0) })
            addView(spinnerProj)
            addView(TextView(ctx).apply { text = "中央经线 (度)"; setPadding(0, pad/2, 0, 0) })
            addView(etMeridian)
        }

        AlertDialog.Builder(ctx)
            .setTitle("新建工程")
            .setView(layout)
            .setPositiveButton("创建") { _, _ ->
                val name = etName.text.toString().trim()
                if (name.isEmpty()) { Toast.makeText(ctx, "工程名称不能为空", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                // The stored set must not be modified in place, so it is copied into a new mutable
                // set. When the key is absent, the list starts as just "默认工程", so the first new
                // project is added alongside it.
                val projects = getPrefs().getStringSet("project_list", mutableSetOf("默认工程"))?.toMutableSet() ?: mutableSetOf()
                // Names are compared as exact strings, so "A" and "a" count as different projects.
                if (projects.contains(name)) { Toast.makeText(ctx, "工程 '$name' 已存在", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                projects.add(name)
                // Spinner positions map straight to values() indices because both adapters were
                // built from values() in the same order.
                val coord = CoordSystem.values()[spinnerCoord.selectedItemPosition]
                val proj = ProjectionType.values()[spinnerProj.selectedItemPosition]
                // Stored as the trimmed text, so it may be empty.
                val meridian = etMeridian.text.toString().trim()
                // All per-project keys are suffixed with the project name. Delete removes the same
                // four keys, so a new key added here must also be removed there.
                getPrefs().edit()
                    .putString("current_project", name)
                    .putStringSet("project_list", projects)
                    .putString("project_coord_$name", coord.name)
                    .putString("project_projection_$name", proj.name)
                    .putString("project_meridian_$name", meridian)
                    .putLong("project_created_$name", System.currentTimeMillis())
                    .apply()
                Toast.makeText(ctx, "已创建并切换到工程: $name", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    @SuppressLint("UseKtx")
    fun showSwitchProjectDialog() {
        val ctx = requireContext()
        // Sorted only for display. An absent key falls back to the default project, but a stored
        // empty set reaches the empty check below.
        val projects = getPrefs().getStringSet("project_list", setOf("默认工程"))?.sorted()?.toTypedArray() ?: arrayOf("默认工程")
        if (projects.isEmpty()) { Toast.makeText(ctx, "没有已有工程", Toast.LENGTH_SHORT).show(); return }
        val ss = projects
        val cur = getCurrentProject()
        AlertDialog.Builder(ctx)
            .setTitle("切换工程（当前: $cur）")
            .setItems(ss) { _, w ->
                val selected = ss[w]
                // Only the active name changes; each project's own settings stay under its
                // name-suffixed keys.
                getPrefs().edit().putString("current_project", selected).apply()
                Toast.makeText(ctx, "已切换到工程: $selected", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    @SuppressLint("UseKtx")
    fun showDeleteProjectDialog() {
        val ctx = requireContext()
        val projects = getPrefs().getStringSet("project_list", setOf("默认工程"))?.sorted()?.toMutableList() ?: mutableListOf("默认工程")
        // Deletion needs at least two projects because the current one can never be removed.
        if (projects.size <= 1) { Toast.makeText(ctx, "至少保留一个工程", Toast.LENGTH_SHORT).show(); return }
        val ss = projects.toTypedArray()
        AlertDialog.Builder(ctx)
            .setTitle("删除工程")
            .setItems(ss) { _, w ->
                val toRemove = ss[w]
                // Blocking the active project keeps current_project pointing at a name still in
                // the list.
                if (toRemove == getCurrentProject()) { Toast.makeText(ctx, "不能删除当前活动工程，请先切换", Toast.LENGTH_SHORT).show(); return@setItems }
                AlertDialog.Builder(ctx)
                    .setTitle("确认删除")
                    .setMessage("确定要删除工程 '$toRemove' 及其所有数据吗？此操作不可恢复！")
                    .setPositiveButton("删除") { _, _ ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            // Database rows are cleared off the main thread before the project is
                            // dropped from the list.
                            withContext(Dispatchers.IO) {
                                db.lineDao().clearAll(toRemove)
                                db.pointDao().clearAll(toRemove)
                                db.deviceDao().clearAll(toRemove)
                            }
                            // Re-read rather than reusing the sorted snapshot, so list changes
                            // made after the dialog opened are kept.
                            val newList = getPrefs().getStringSet("project_list", setOf("默认工程"))?.toMutableSet() ?: mutableSetOf()
                            newList.remove(toRemove)
                            getPrefs().edit()
                                .putStringSet("project_list", newList)
                                .remove("project_coord_$toRemove")
                                .remove("project_projection_$toRemove")
                                .remove("project_meridian_$toRemove")
                                .remove("project_created_$toRemove")
                                .apply()
                            Toast.makeText(ctx, "已删除工程: $toRemove", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    @SuppressLint("UseKtx")
    private fun showLineManageDialog() {
        val ctx = requireContext()
        val project = getCurrentProject()
        // Tied to the view lifecycle, so the query and dialog are cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val lines = withContext(Dispatchers.IO) { db.lineDao().getAll(project) }
            if (lines.isEmpty()) {
                Toast.makeText(ctx, "当前工程无线段数据", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The length is shown to one decimal, e.g. 12.345 m shows as "12.3m".
            val labels = lines.map { "${it.name} (${String.format("%.1f", it.lengthTo2D())}m)" }.toTypedArray()
            AlertDialog.Builder(ctx)
                .setTitle("线段管理 — $project (${lines.size}条)")
                .setItems(labels) { _, which ->
                    val line = lines[which]
                    AlertDialog.Builder(ctx)
                        .setTitle(line.name)
                        .setItems(arrayOf("编辑", "删除")) { _, action ->
                            when (action) {
                                0 -> showAddLineDialogWithCoords(line)
                                1 -> {
                                    AlertDialog.Builder(ctx)
                                        .setTitle("确认删除")
                                        .setMessage("确定要删除线段 '${line.name}' 吗？")
                                        .setPositiveButton("删除") { _, _ ->
                                            viewLifecycleOwner.lifecycleScope.launch {
                                                withContext(Dispatchers.IO) {
                                                    db.lineDao().delete(line)
                                                }
                                                // Refreshed only after the IO delete has finished,
                                                // so the list no longer shows the removed line.
                                                refreshLineList()
                                                Toast.makeText(ctx, "已删除: ${line.name}", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                        .setNegativeButton("取消", null)
                                        .show()
                                }
                            }
                        }
                        .show()
                }
                .setNegativeButton("关闭", null)
                .show()
        }
    }

    // =========================================================================
    // Add Line
    // =========================================================================

    @SuppressLint("UseKtx")
    fun showAddLineDialog() {
        showAddLineDialogWithCoords(null)
    }

    @SuppressLint("UseKtx")
    fun showAddLineDialogWithCoords(prefill: StakeoutLine?) {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        val pad = (16 * dp).toInt()

        val etName = EditText(ctx).apply { hint = "线段名称"; setText(prefill?.name ?: "") }

        // Signed decimal number input
        val tvStartLabel = TextView(ctx).apply { text = "起点坐标"; setPadding(0, pad, 0, 0) }
        // When editing, north and east are prefilled to 4 decimals and elevation to 3; when
        // adding, they start empty.
        val etStartN = EditText(ctx).apply { hint = "北坐标(N)"; inputType = 12290; setText(if (prefill != null) String.format("%.4f", prefill.startNorth) else "") }
        val etStartE = EditText(ctx).apply { hint = "东坐标(E)"; inputType = 12290; setText(if (prefill != null) String.format("%.4f", prefill.startEast) else "") }
        val etStartH = EditText(ctx).apply { hint = "高程(H)"; inputType = 12290; setText(if (prefill != null) String.format("%.3f", prefill.startElevation) else "") }

        val tvEndLabel = TextView(ctx).apply { text = "终点坐标"; setPadding(0, pad / 2, 0, 0) }
        val etEndN = EditText(ctx).apply { hint = "北坐标(N)"; inputType = 12290; setText(if (prefill != null) String.format("%.4f", prefill.endNorth) else "") }
        val etEndE = EditText(ctx).apply { hint = "东坐标(E)"; inputType = 12290; setText(if (prefill != null) String.format("%.4f", prefill.endEast) else "") }
        val etEndH = EditText(ctx).apply { hint = "高程(H)"; inputType = 12290; setText(if (prefill != null) String.format("%.3f", prefill.endElevation) else "") }

        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
            addView(etName)
            addView(tvStartLabel); addView(etStartN); addView(etStartE); addView(etStartH)
            addView(tvEndLabel); addView(etEndN); addView(etEndE); addView(etEndH)
        }

        val isEdit = prefill != null
        // The positive button opens the point picker with only the prefill, so typed fields are
        // not carried over. The neutral button saves. A blank name becomes "线段_" plus the last
        // four digits of the current millis (e.g. ...1234567 gives "线段_4567"), so names can
        // repeat.
        AlertDialog.Builder(ctx)
            .setTitle(if (isEdit) "编辑线段" else "添加线段")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("从点库选取") { _, _ ->
                showSelectTwoPointsDialog(prefill)
            }
            .setNeutralButton(if (isEdit) "保存" else "确定") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { "线段_${System.currentTimeMillis() % 10000}" }
                // A blank or unparsable field is saved as 0.0 rather than rejected.
                val sn = etStartN.text.toString().toDoubleOrNull() ?: 0.0
                val se = etStartE.text.toString().toDoubleOrNull() ?: 0.0
                val sh = etStartH.text.toString().toDoubleOrNull() ?: 0.0
                val en = etEndN.text.toString().toDoubleOrNull() ?: 0.0
                val ee = etEndE.text.toString().toDoubleOrNull() ?: 0.0
                val eh = etEndH.text.toString().toDoubleOrNull() ?: 0.0
                // Passes the existing id when editing and 0 when adding.
                saveLine(name, sn, se, sh, en, ee, eh, prefill?.id ?: 0L)
            }
            .setNegativeButton("取消", null)
            .show()
    }

}
