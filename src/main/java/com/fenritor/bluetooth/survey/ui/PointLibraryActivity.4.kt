package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPointLibraryBinding

    private var coordType = 0  // 0 = northing/easting, 1 = lat/lon

    // 数据
    private var filterMode = 0
    internal val allPoints = mutableListOf<SurveyPoint>()
    private val filteredPoints = mutableListOf<SurveyPoint>()

    private val pointAdapter = PointLibraryAdapter()
    internal val selectedIds = mutableSetOf<Long>()

    internal val allStakeouts = mutableListOf<StakeoutTarget>()
    private val filteredStakeouts = mutableListOf<StakeoutTarget>()
    private val stakeoutAdapter = StakeoutTargetAdapter()
    internal val selectedStakeoutIds = mutableSetOf<Long>()

    private lateinit var batchExportLauncher: ActivityResultLauncher<String>

    private fun setupFilterChips() {
        binding.chipGroupFilter.setOnCheckedStateChangeListener { _, _ ->
            filterMode = when {
                // Order sets priority: if several chips read as checked, control wins over
                // measure, then input. No chip checked means 0, show every point.
                binding.chipControl.isChecked -> 3
                binding.chipMeasure.isChecked -> 1
                binding.chipInput.isChecked -> 2
                else -> 0
            }
            applyFilterAndSort()
        }
    }

    private fun setupMultiSelect() {
        binding.cbSelectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selectedIds.addAll(filteredPoints.map { it.id }) else selectedIds.clear()
            pointAdapter.notifyDataSetChanged()
            updateSelectedCount()
        }
        binding.btnBatchDelete.setOnClickListener {
            if (selectedIds.isEmpty()) { Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            AlertDialog.Builder(this).setTitle("确认批量删除").setMessage("确定要删除选中的${selectedIds.size}个点吗？")
                .setPositiveButton("删除") { _, _ -> batchDeleteSelected() }.setNegativeButton("取消", null).show()
        }
        binding.btnBatchExport.setOnClickListener { v ->
            if (selectedIds.isEmpty()) { Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            val popup = androidx.appcompat.widget.PopupMenu(this, v)
            popup.menu.add("导出 CSV"); popup.menu.add("分享")
            // Sharing picks from allPoints, so selected points hidden by the current filter are
            // still shared.
            popup.setOnMenuItemClickListener { item ->
                when (item.title.toString()) {
                    "导出 CSV" -> {
                        val t = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        batchExportLauncher.launch("selected_points_$t.csv")
                    }
                    "分享" -> sharePoints(allPoints.filter { it.id in selectedIds })
                }
                // Returning true marks the menu click as handled.
                true
            }
            popup.show()
        }
        binding.btnCancelMulti.setOnClickListener { exitMultiSelectMode() }
    }

    private fun setupStakeout() {
        binding.btnStakeoutAdd.setOnClickListener { showStakeoutAddMenu() }
        binding.btnStakeoutSort.setOnClickListener { enterSortMode() }
        binding.btnStakeoutReset.setOnClickListener { resetStakeoutState() }
        binding.btnStakeoutMulti.setOnClickListener { enterStakeoutMultiMode() }
        binding.btnMoveUp.setOnClickListener { moveSort(up = true) }
        binding.btnMoveDown.setOnClickListener { moveSort(up = false) }
        binding.btnSortDone.setOnClickListener { exitSortMode() }

        binding.cbStakeoutSelectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selectedStakeoutIds.addAll(filteredStakeouts.map { it.id }) else selectedStakeoutIds.clear()
            stakeoutAdapter.notifyDataSetChanged()
            updateStakeoutSelectedCount()
        }
        binding.btnStakeoutBatchDelete.setOnClickListener {
            if (selectedStakeoutIds.isEmpty()) { Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            AlertDialog.Builder(this).setTitle("确认批量删除").setMessage("确定要删除选中的${selectedStakeoutIds.size}个待放样点吗？")
                .setPositiveButton("删除") { _, _ -> batchDeleteStakeout() }.setNegativeButton("取消", null).show()
        }
        binding.btnStakeoutCancelMulti.setOnClickListener { exitStakeoutMultiMode() }
    }

    private fun loadPointsFromDatabase() {
        lifecycleScope.launch {
            val points =
                withContext(Dispatchers.IO) { SurveyDatabase.getInstance(this@PointLibraryActivity).surveyPointDao().getAllList() }
            // Runs back on the main thread after the IO read, so the lists are only ever changed
            // from one thread.
            allPoints.clear(); allPoints.addAll(points)
            updateCodeChips()
            applyFilterAndSort()
        }
    }

    internal fun loadStakeoutTargets() {
        lifecycleScope.launch {
            val targets =
                withContext(Dispatchers.IO) { SurveyDatabase.getInstance(this@PointLibraryActivity).stakeoutTargetDao().getSortedAll() }
            allStakeouts.clear(); allStakeouts.addAll(targets)
            applyStakeoutFilter()
        }
    }

    /**
     * A point with a non-blank fix type counts as measured; blank or whitespace-only means entered
     * by hand.
     */
    private fun isMeasurePoint(point: SurveyPoint): Boolean = point.fixType.isNotBlank()

    /**
     * Control flag is tested before fix type, so a measured control point counts as a control
     * point, matching the filter priority.
     */
    private fun pointTypeText(point: SurveyPoint): String =
        when {
            point.isControlPoint -> "控制点"
            isMeasurePoint(point) -> "测量点"
            else -> "输入点"
        }

    private fun pointCoordText(point: SurveyPoint): Triple<String, String, String> {
        // Latitude/longitude are shown only in mode 1 and only when at least one of them is
        // non-zero; a point stored at 0.0, 0.0 is treated as having no geographic position and
        // falls back to N/E.
        return if (coordType == 1 && (point.latitude != 0.0 || point.longitude != 0.0)) {
            Triple(
                "B: %.8f".format(point.latitude),
                "L: %.8f".format(point.longitude),
                "H: %.3f".format(point.elevation)
            )
        } else {
            Triple(
                "N: %.4f".format(point.north),
                "E: %.4f".format(point.east),
                "H: %.3f".format(point.elevation)
            )
        }
    }
}
