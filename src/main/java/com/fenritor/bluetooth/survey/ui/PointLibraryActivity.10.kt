package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointLibraryActivity : AppCompatActivity() {

    companion object {
    }

    // Last point picked on the grid, as (north, east)
    private var pickCache: Pair<Double, Double>? = null

    private class PointInputFields(
        val name: EditText,
        val code: EditText,
        val north: EditText,
        val east: EditText,
        val elevation: EditText,
        val remark: EditText
    )

    // 待放样点列表
    private val allStakeouts = mutableListOf<StakeoutTarget>()

    private fun showMapPickDialog() {
        val container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        container.setPadding(24, 24, 24, 24)

        val etCenterN = EditText(this).apply {
            hint = "中心点北坐标 N（默认0）"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        val etCenterE = EditText(this).apply {
            hint = "中心点东坐标 E（默认0）"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        val gridView = GridPickView(this).apply {
            centerNorth = 0.0
            centerEast = 0.0
            // Width -1 is MATCH_PARENT; the height is 420dp.
            layoutParams = LinearLayout.LayoutParams(-1, 420.dp())
        }
        val tvPick = TextView(this).apply {
            text = "点击网格选点：-"
            setPadding(8, 8, 8, 8)
        }
        container.addView(etCenterN)
        container.addView(etCenterE)
        container.addView(gridView)
        container.addView(tvPick)
        /**
         * Each tap replaces the previous pick, so only the last one is kept.
         */
        gridView.onPick = { north, east ->
            pickCache = north to east
            tvPick.text = String.format("点击网格选点：N %.4f, E %.4f", north, east)
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle("图上选点")
            .setView(container)
            .setPositiveButton("加入待放样") { _, _ ->
                val newCenterN = etCenterN.text.toString().trim().toDoubleOrNull() ?: 0.0
                val newCenterE = etCenterE.text.toString().trim().toDoubleOrNull() ?: 0.0
                // A changed center only moves the grid; the user has to pick again
                if (newCenterN != gridView.centerNorth || newCenterE != gridView.centerEast) {
                    gridView.centerNorth = newCenterN
                    gridView.centerEast = newCenterE
                    gridView.invalidate()
                    Toast.makeText(this, "中心点已更新，请重新点击选点", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Copied into a local so the null check still holds for the rest of this block,
                // since pickCache is a mutable property.
                val picked = pickCache
                if (picked == null) {
                    Toast.makeText(this, "请先在网格上点击选点", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The coordinates are fixed here, so the point saved is the one shown in the
                // confirm dialog even if pickCache changes later.
                val (pickN, pickE) = picked

                val inputLayout = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(48, 48, 48, 48)
                }
                val et1 = EditText(this).apply { hint = "点名" }
                val et2 = EditText(this).apply { hint = "编码" }
                val et3 = EditText(this).apply { hint = "高程 H（可选）" }
                inputLayout.addView(et1)
                inputLayout.addView(et2)
                inputLayout.addView(et3)

                AlertDialog.Builder(this)
                    .setTitle("确认图选点")
                    .setMessage(String.format("N: %.4f\nE: %.4f", pickN, pickE))
                    .setView(inputLayout)
                    .setPositiveButton("保存") { _, _ ->
                        val name = et1.text.toString().trim()
                        // Only the name is required; the code may be saved empty.
                        if (name.isEmpty()) { Toast.makeText(this, "请输入点名", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                        // Runs in the activity's lifecycle scope, so the save is cancelled if the
                        // activity is destroyed first.
                        lifecycleScope.launch {
                            val code = et2.text.toString().trim()
                            // An empty or non-numeric elevation is stored as 0.0, the same as a
                            // real zero elevation.
                            val elev = et3.text.toString().trim().toDoubleOrNull() ?: 0.0
                            val target = StakeoutTarget(projectId = currentProjectId,
                                name = name, code = code, north = pickN, east = pickE, elevation = elev)
                            stakeoutRepo.add(target)
                            Toast.makeText(this@PointLibraryActivity, "已加入待放样", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            .setNegativeButton("取消", null)
            .create()
        dialog.show()
    }

    /**
     * Converts dp to pixels, truncating; e.g. 420 at density 2.75 gives 1155.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density).toInt()

    // === 放样 ===

    private fun startStakeout(target: StakeoutTarget) {
        lifecycleScope.launch {
            // The stakeout screen is opened only after preparation finishes on the IO dispatcher;
            // the intent is built back on the main thread.
            withContext(Dispatchers.IO) { prepareStakeoutTarget(target) }

            // Every target id goes along, in list order, as a snapshot taken when stakeout starts.
            val allIds = allStakeouts.map { it.id }.toLongArray()
            val intent = Intent(this@PointLibraryActivity, PointStakeoutActivity::class.java).apply {
                putExtra("target_id", target.id); putExtra("target_name", target.name)
                putExtra("target_north", target.north); putExtra("target_east", target.east)
                putExtra("target_elevation", target.elevation)
                putExtra("target_list_ids", allIds)
            }
            startActivity(intent)
        }
    }

    // === 重置状态 ===

    private fun resetStakeoutState() {
        // Reset is offered only if at least one target has a stakeout count above zero.
        val hasDone = allStakeouts.any { it.stakeoutCount > 0 }
        if (!hasDone) { Toast.makeText(this, "没有需要重置的放样记录", Toast.LENGTH_SHORT).show(); return }
        AlertDialog.Builder(this).setTitle("重置放样状态")
            .setMessage("确定要重置所有待放样点的放样次数吗？")
            .setPositiveButton("重置") { _, _ -> lifecycleScope.launch { resetStakeoutCounts() } }
            .setNegativeButton("取消", null).show()
    }

    // === 删除 ===

    private fun deleteStakeoutTarget(target: StakeoutTarget) {
        AlertDialog.Builder(this).setTitle("确认删除")
            .setMessage("确定要删除待放样点 \"${target.name}\" 吗？")
            .setPositiveButton("删除") { _, _ -> lifecycleScope.launch { deleteStakeoutRecord(target) } }
            .setNegativeButton("取消", null).show()
    }

}
