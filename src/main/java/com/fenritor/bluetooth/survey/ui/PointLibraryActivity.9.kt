package com.fenritor.bluetooth.survey.ui

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.launch

/**
 * 坐标库 - Activity
 */
class PointLibraryActivity : AppCompatActivity() {


    private lateinit var binding: ActivityPointLibraryBinding

    /** 全量数据 */
    private val allPoints = mutableListOf<SurveyPoint>()
    /** 过滤后的数据 */
    private val filteredPoints = mutableListOf<SurveyPoint>()

    private fun showStakeoutAddMenu() {
        val menu = PopupMenu(this, binding.btnStakeoutAdd)
        menu.menu.add("添加")
        menu.menu.add("库选")
        menu.menu.add("图选")
        menu.menu.add("点名范围")
        menu.setOnMenuItemClickListener { item ->
            when (item.title.toString()) {
                "添加" -> showAddStakeoutDialog(null)
                "库选" -> showPickFromLibraryDialog()
                "图选" -> showMapPickDialog()
                "点名范围" -> showRangeAddDialog()
            }
            // Returning true marks the click as handled.
            true
        }
        menu.show()
    }

    private fun showAddStakeoutDialog(target: StakeoutTarget?) {
        val isEdit = target != null
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        val etName = EditText(this).apply { hint = "点名"; setText(target?.name ?: "") }
        val etCode = EditText(this).apply { hint = "编码"; setText(target?.designCode ?: "") }
        val etNorth = EditText(this).apply {
            hint = "北坐标 N"
            // Coordinates are shown to 4 decimals, so saving an edit stores the rounded value,
            // e.g. 1234.56789 becomes 1234.5679.
            setText(if (target != null) "%.4f".format(target.north) else "")
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        val etEast = EditText(this).apply {
            hint = "东坐标 E"
            setText(if (target != null) "%.4f".format(target.east) else "")
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        val etElevation = EditText(this).apply {
            hint = "高程 H"
            setText(if (target != null) "%.3f".format(target.elevation) else "")
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        layout.addView(etName); layout.addView(etCode); layout.addView(etNorth); layout.addView(etEast); layout.addView(etElevation)

        AlertDialog.Builder(this)
            .setTitle(if (isEdit) "编辑待放样点 - ${target!!.name}" else "添加待放样点")
            .setView(layout)
            .setPositiveButton("保存") { _, _ -> onStakeoutSaveClicked(etName, etNorth, etEast, this, etElevation, etCode, isEdit, target) }
            .setNegativeButton("取消", null).show()
    }

    private fun onStakeoutSaveClicked(
        etName: EditText,
        etNorth: EditText,
        etEast: EditText,
        activity: PointLibraryActivity,
        etElevation: EditText,
        etCode: EditText,
        isEdit: Boolean,
        target: StakeoutTarget?
    ) {
        val name = etName.text.toString().trim(); val n = etNorth.text.toString().trim(); val e = etEast.text.toString().trim()
        // Name, N and E are required. The design code may be empty.
        if (name.isEmpty() || n.isEmpty() || e.isEmpty()) { Toast.makeText(activity, "点名和坐标不能为空", Toast.LENGTH_SHORT).show(); return }
        val nv = n.toDoubleOrNull() ?: run { Toast.makeText(activity, "北坐标无效", Toast.LENGTH_SHORT).show(); return }
        val ev = e.toDoubleOrNull() ?: run { Toast.makeText(activity, "东坐标无效", Toast.LENGTH_SHORT).show(); return }
        // A blank or unparsable elevation is saved as 0.0 with no warning.
        val hv = etElevation.text.toString().trim().toDoubleOrNull() ?: 0.0
        val code = etCode.text.toString().trim()
        // The save runs in lifecycleScope and is cancelled with the activity, in which case the
        // toast does not appear.
        activity.lifecycleScope.launch {
            val svc = getStakeoutService()
            // isEdit is true only when target is non-null, so the !! here and in the title depend
            // on that.
            if (isEdit) svc.updateTarget(target!!.id, name = name, north = nv, east = ev, elevation = hv, designCode = code)
            else {
                // Only new targets get the active coordinate system id. Edits leave the stored id
                // unchanged.
                val coordinateSystemId = coordinateService.getActiveSystemId()
                svc.addTarget(
                    StakeoutTarget(
                        designCode = code,
                        name = name,
                        north = nv,
                        east = ev,
                        elevation = hv,
                        coordinateSystemId = coordinateSystemId
                    )
                )
            }
            Toast.makeText(activity, if (isEdit) "待放样点已更新" else "待放样点已添加", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showPickFromLibraryDialog() {
        if (filteredPoints.isEmpty()) { Toast.makeText(this, "坐标库中没有可选择的点", Toast.LENGTH_SHORT).show(); return }
        val names = filteredPoints.map { it.name }
        // checked is indexed like names, which is built from filteredPoints, so the positive
        // button maps selections back by the same index.
        val checked = BooleanArray(names.size)
        val activity = this
        AlertDialog.Builder(this)
            .setTitle("从坐标库选择（${names.size}个）")
            .setMultiChoiceItems(names.toTypedArray(), checked) { _, i, isChecked -> checked[i] = isChecked }
            .setPositiveButton("加入待放样") { _, _ ->
                val chosen = filteredPoints.filterIndexed { i, _ -> checked[i] }
                if (chosen.isEmpty()) { Toast.makeText(activity, "未选择任何点", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                activity.lifecycleScope.launch { addChosenPoints(activity, chosen) }
            }
            .setNegativeButton("取消", null).show()
    }

    private fun showRangeAddDialog() {
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        val etSpec = EditText(this).apply { hint = "如 P1,P3-P5,P* 或 1-5"; inputType = android.text.InputType.TYPE_CLASS_TEXT }
        layout.addView(etSpec)
        val activity = this
        AlertDialog.Builder(this)
            .setTitle("点名范围添加")
            .setMessage("支持：\nP1,P3-P5（逗号/点名区间）\n1-5（数字区间，匹配点名末尾数字）\nP*（前缀通配）、*3（后缀通配）")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val spec = etSpec.text.toString().trim()
                if (spec.isEmpty()) { Toast.makeText(activity, "请输入点名范围", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                val matcher = parseRangeMatcher(spec)
                // The range is applied to allPoints, not filteredPoints, so points hidden by the
                // current filter can still be added.
                val inRange = allPoints.filter(matcher)
                if (inRange.isEmpty()) { Toast.makeText(activity, "点名范围内没有找到点", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                activity.lifecycleScope.launch { addRangePoints(activity, inRange) }
            }
            .setNegativeButton("取消", null).show()
    }

    /** 解析点名范围表达式，返回点的匹配函数 */
    private fun parseRangeMatcher(spec: String): (SurveyPoint) -> Boolean {
        val trimmed = spec.trim()
        // Blank or "*" matches every point. Input of only commas, like ",,", leaves no parts and
        // matches nothing.
        if (trimmed.isEmpty() || trimmed == "*") {
            return { true }
        }
        val parts = trimmed.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.isEmpty()) {
            return { false }
        }
        return { point ->
            val name = point.name
            parts.any { part ->
                when {
                    // Wildcards are tested before ranges, so "P-1*" is a prefix match on "P-1",
                    // and a lone "*" inside a list such as "P1,*" matches every name.
                    part.endsWith("*") -> name.startsWith(part.dropLast(1))
                    part.startsWith("*") -> name.endsWith(part.drop(1))
                    part.contains("-") -> {
                        // Only the first "-" splits, so "P3-P5-P7" gives bounds "P3" and "P5-P7".
                        // A leading "-" leaves an empty low bound, which never matches.
                        val bounds = part.split("-", limit = 2).map { it.trim() }
                        val lowNum = bounds[0].toIntOrNull()
                        val highNum = bounds[1].toIntOrNull()
                        if (lowNum != null && highNum != null) {
                            // 数字区间：与点名末尾数字比较
                            val tail = name.takeLastWhile { it.isDigit() }.toIntOrNull()
                            // Reversed bounds are accepted: "5-1" covers 1..5. A name's trailing
                            // digits are read as a number, so "P03" has tail 3 and matches "1-5".
                            tail != null && tail in minOf(lowNum, highNum)..maxOf(lowNum, highNum)
                        } else {
                            // 点名区间（如 P3-P5）：前缀相同且末尾数字在区间内
                            val prefix = bounds[0].dropLastWhile { it.isDigit() }
                            val lowTail = bounds[0].takeLastWhile { it.isDigit() }.toIntOrNull()
                            val highTail = bounds[1].takeLastWhile { it.isDigit() }.toIntOrNull()
                            val nameTail = name.takeLastWhile { it.isDigit() }.toIntOrNull()
                            lowTail != null && highTail != null && nameTail != null &&
                                name.dropLastWhile { it.isDigit() } == prefix &&
                                nameTail in minOf(lowTail, highTail)..maxOf(lowTail, highTail)
                        }
                    }
                    else -> name == part
                }
            }
        }
    }

}
