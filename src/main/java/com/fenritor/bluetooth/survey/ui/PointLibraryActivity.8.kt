package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPointLibraryBinding
    val allPoints = mutableListOf<SurveyPoint>()

    private lateinit var stakeoutAdapter: StakeoutTargetAdapter
    private var isSortMode = false
    private var isStakeoutMultiMode = false

    val allStakeouts = mutableListOf<StakeoutTarget>()
    private val filteredStakeouts = mutableListOf<StakeoutTarget>()
    val selectedStakeoutIds = mutableSetOf<Long>()
    private var sortTargetId: Long = -1L  // 当前选中的待放样点 ID

    /**
     * Holds the point across the file picker, because the result callback gets only the URI.
     */
    private var pendingExportPoint: SurveyPoint? = null
    // 文件选择器需在 Activity 启动前注册
    private val exportPointLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        val point = pendingExportPoint
        // The URI is null when the picker is cancelled, and then nothing is written.
        if (uri != null && point != null) exportCsvToUri(uri, listOf(point))
    }

    // ----------- 编辑点位 -----------
    private fun showEditPointDialog(point: SurveyPoint) {
        // 构建对话框布局
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        // Values are rounded for display, so saving an untouched field stores the rounded value,
        // e.g. a north of 1234.56789 is saved as 1234.5679.
        val fields = buildPointInputLayout(layout,
            point.name, point.code,
            String.format("%.4f", point.north),
            String.format("%.4f", point.east),
            String.format("%.3f", point.elevation),
            point.remark
        )

        AlertDialog.Builder(this)
            .setTitle("编辑点 - ${point.name}")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = fields.name.text.toString().trim().ifEmpty { point.name }
                val code = fields.code.text.toString().trim()
                val north = fields.north.text.toString().toDoubleOrNull() ?: point.north
                val east = fields.east.text.toString().toDoubleOrNull() ?: point.east
                val elevation = fields.elevation.text.toString().toDoubleOrNull() ?: point.elevation
                val remark = fields.remark.text.toString().trim()

                val updatedPoint = point.copy(
                    name = name,
                    code = code,
                    north = north,
                    east = east,
                    elevation = elevation,
                    remark = remark
                )
                lifecycleScope.launch {
                savePointEdit(this@PointLibraryActivity, name, updatedPoint)
                    }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun deletePoint(point: SurveyPoint) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定要删除点 \"${point.name}\" 吗？删除后可在回收站恢复")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch { deletePointRecord(this@PointLibraryActivity, point)}

            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun startStakeoutSurveyPoint(point: SurveyPoint) {
        val intent = Intent(this, ArStakeoutActivity::class.java).apply {
            putExtra("target_name", point.name)
            putExtra("target_north", point.north)
            putExtra("target_east", point.east)
            putExtra("target_elevation", point.elevation)
        }
        startActivity(intent)
    }

    // ----------- 导出点位 -----------
    private fun exportSinglePoint(point: SurveyPoint) {
        val dateStr = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date())
        val fileName = "${point.name}_${dateStr}.csv"
        // Must be set before launching, since the callback reads it when the picker returns.
        pendingExportPoint = point
        exportPointLauncher.launch(fileName)
    }

    // ----------- 统计更新 -----------
    private fun updatePointCount() {
        val total = allPoints.size
        val control = allPoints.count { it.isControlPoint }
        // Dates as yyyyMMdd numbers compare in calendar order, so today's number is the smallest
        // that counts and any later timestamp also counts as today.
        val todayStart = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(Date()).toLong()
        val todayCount = allPoints.count { java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(Date(it.timestamp)).toLong() >= todayStart }
        binding.tvPointCount.text = "共${total}个 | 控制点${control} | 今日${todayCount}"
    }

    // ----------- 待放样点搜索 -----------
    private fun applyStakeoutFilter() {
        val query = binding.etStakeoutSearch.text.toString().trim()
        val list = if (query.isEmpty()) {
            allStakeouts.toList()
        } else {
            allStakeouts.filter { it.name.contains(query, ignoreCase = true) }
        }
        filteredStakeouts.clear()
        filteredStakeouts.addAll(list)
        // Passes a copy so later changes to filteredStakeouts do not alter the list the adapter
        // holds.
        stakeoutAdapter.submitList(filteredStakeouts.toList())
        binding.tvStakeoutCount.text = "共${filteredStakeouts.size}个点"
    }

    // ----------- 多选模式 -----------
    private fun enterStakeoutMultiMode() {
        isStakeoutMultiMode = true
        selectedStakeoutIds.clear()
        binding.stakeoutMultiSelectBar.visibility = View.VISIBLE
        binding.cbStakeoutSelectAll.isChecked = false
        stakeoutAdapter.notifyDataSetChanged()
        updateStakeoutSelectedCount()
    }
    private fun exitStakeoutMultiMode() {
        isStakeoutMultiMode = false
        selectedStakeoutIds.clear()
        binding.stakeoutMultiSelectBar.visibility = View.GONE
        binding.cbStakeoutSelectAll.isChecked = false
        stakeoutAdapter.notifyDataSetChanged()
    }
    private fun updateStakeoutSelectedCount() {
        binding.tvStakeoutSelectedCount.text = "已选${selectedStakeoutIds.size}个"
    }
    private fun batchDeleteStakeout() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { deleteSelectedStakeouts(this@PointLibraryActivity) }
            // The count is read before exitStakeoutMultiMode clears the selected IDs, so the
            // message must come first.
            Toast.makeText(this@PointLibraryActivity, "已删除${selectedStakeoutIds.size}个待放样点", Toast.LENGTH_SHORT).show()
            exitStakeoutMultiMode()
            loadStakeoutTargets()
        }
    }

    // ----------- 排序（简化：点击选中后上移/下移） -----------
    private fun enterSortMode() {
        isSortMode = true
        sortTargetId = -1L
        binding.sortBar.visibility = View.VISIBLE
        // 清除搜索，显示全量
        binding.etStakeoutSearch.setText("")
        Toast.makeText(this, "点击选中要调整的点，再使用上移/下移", Toast.LENGTH_SHORT).show()
    }
    private fun exitSortMode() {
        isSortMode = false
        sortTargetId = -1L
        binding.sortBar.visibility = View.GONE
        stakeoutAdapter.notifyDataSetChanged()
    }
    private fun moveSort(up: Boolean) {
        if (!isSortMode) return
        // The index is in the filtered list, and it is -1 until a target is picked, because
        // sortTargetId starts at -1L.
        val index = filteredStakeouts.indexOfFirst { it.id == sortTargetId }
        if (index < 0) {
            Toast.makeText(this, "请先点击选中一个点", Toast.LENGTH_SHORT).show()
            return
        }
        val newIndex = if (up) index - 1 else index + 1
        // Moving the first item up or the last item down does nothing.
        if (newIndex < 0 || newIndex >= filteredStakeouts.size) return
        // 交换
        val list = filteredStakeouts
        val temp = list[index]
        list[index] = list[newIndex]
        list[newIndex] = temp
        // 保存排序
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { saveStakeoutOrder(list, this@PointLibraryActivity) }
            // Submits a copy after saving, so the adapter's list is never the one swapped in
            // place.
            stakeoutAdapter.submitList(list.toList())
        }
    }
}
