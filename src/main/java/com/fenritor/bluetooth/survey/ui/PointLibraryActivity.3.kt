package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 点库管理Activity - 点库 + 放样标签页
 * 标签页：点库 | 放样
 */
class PointLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPointLibraryBinding

    //========== 点库数据 ==========
    private val allPoints = mutableListOf<SurveyPoint>()
    private val pointAdapter = PointLibraryAdapter()

    private var currentTab = 0 // 0=点库, 1=放样
    private var displayMode = 0
    // 0=列表,1=九宫格
    private var searchDirection = 0 // 0=点名,1=代码,2=备注
    private var isMultiSelectMode = false
    private var isSortMode = false // 表头排序模式

    // 放样数据
    private val stakeoutAdapter = StakeoutTargetAdapter()
    private var isStakeoutMultiMode = false

    private lateinit var exportLauncher: ActivityResultLauncher<String>

    // ==================== 批量基点平移 ====================

    /**
     * 基点平移对话框的确定按钮：计算平移量，确认后应用到全部点
     */
    private fun showBaseShiftDialogLambda30(activity: PointLibraryActivity, modeSpinner: Spinner, pointSpinner: Spinner, etTrueN: EditText, etTrueE: EditText, etTrueH: EditText, etDeltaN: EditText, etDeltaE: EditText, etDeltaH: EditText, dialog: DialogInterface, which: Int) {
                    val shift = activity.computeShift(modeSpinner, pointSpinner, etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH)
                    if (shift == null) {
                        Toast.makeText(activity, "请输入完整的真值坐标或平移量", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val (dn, de, dh) = shift
                    // The shift is shown for a second confirmation before any point changes,
                    // because it is applied to every point and cannot be undone.
                    AlertDialog.Builder(activity)
                        .setTitle("确认应用平移")
                        .setMessage("将全部 ${activity.allPoints.size} 个点平移\n" +
                                "ΔN: %.4f   ΔE: %.4f   ΔH: %.3f\n".format(dn, de, dh) +
                                "此操作不可撤销！")
                        .setPositiveButton("应用") { _, _ ->
                            activity.lifecycleScope.launch {
                                activity.applyShiftToAllPoints(dn, de, dh)
                                // The count is read after applyShiftToAllPoints returns, so it
                                // reflects the list at that moment.
                                Toast.makeText(activity, "已平移 ${activity.allPoints.size} 个点", Toast.LENGTH_SHORT).show()
                                // The refresh runs after the shift so the list shows the shifted
                                // coordinates.
                                activity.refreshPointList()
                            }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }

    /**
     * 解析平移量（真值模式需要当前选中校准点的基准点坐标）
     */
    private fun computeShift(modeSpinner: Spinner, pointSpinner: Spinner, etTrueN: EditText, etTrueE: EditText, etTrueH: EditText, etDeltaN: EditText, etDeltaE: EditText, etDeltaH: EditText): Triple<Double, Double, Double>? {
                    // Position 0 is the true-value mode. The point spinner's positions index
                    // straight into allPoints, so both must list points in the same order.
                    return if (modeSpinner.selectedItemPosition == 0) {
                        // 模式1：选择校准点，输入真值，自动计算与该点基准坐标的差值
                        val sp = allPoints.getOrNull(pointSpinner.selectedItemPosition) ?: return null
                        val tn = etTrueN.text.toString().trim().toDoubleOrNull() ?: return null
                        val te = etTrueE.text.toString().trim().toDoubleOrNull() ?: return null
                        // A blank true height falls back to the point's own elevation, so ΔH
                        // becomes 0. True N and E have no fallback and must parse.
                        val th = etTrueH.text.toString().trim().toDoubleOrNull() ?: sp.elevation
                        // Shift is true value minus stored value. For example, true N 1000.500
                        // against stored N 1000.000 gives ΔN = +0.500.
                        Triple(tn - sp.north, te - sp.east, th - sp.elevation)
                    } else {
                        // 模式2：直接输入平移量
                        val dn = etDeltaN.text.toString().trim().toDoubleOrNull() ?: 0.0
                        val de = etDeltaE.text.toString().trim().toDoubleOrNull() ?: 0.0
                        val dh = etDeltaH.text.toString().trim().toDoubleOrNull() ?: 0.0
                        // All-zero or all-blank deltas return null, which shows the "incomplete
                        // input" toast. One nonzero component is enough to proceed.
                        if (dn == 0.0 && de == 0.0 && dh == 0.0) return null
                        Triple(dn, de, dh)
                    }
                }

    /**
     * 以CSV文本分享点数据
     */
    private fun sharePoints(points: List<SurveyPoint>) {
        // An empty list stops before any intent is built.
        if (points.isEmpty()) {
            Toast.makeText(this, "没有可分享的点", Toast.LENGTH_SHORT).show()
            return
        }

        val csv = StringBuilder()
        csv.appendLine("点名,编码,N,E,H,精度,定位类型,时间")
        // The formatter is created per call and uses the device locale for timestamps.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        for (p in points) {
            csv.appendLine("${p.name},${p.code},${p.north},${p.east},${p.elevation},${p.accuracy},${p.fixType},${fmt.format(Date(p.timestamp))}")
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "测量点数据（${points.size}个）")
            putExtra(Intent.EXTRA_TEXT, csv.toString())
        }
        try {
            // If starting the chooser throws, a toast is shown instead.
            startActivity(Intent.createChooser(shareIntent, "分享点数据"))
        } catch (e: Exception) {
            Toast.makeText(this, "没有可用的分享应用", Toast.LENGTH_SHORT).show()
        }
    }

    //========== 标签页 ==========
    private fun setupTabs() {
        // The last tab is restored from prefs, and tab 0 is the default.
        val savedTab = getPrefs().getInt("point_manager_tab", 0)
        binding.tlTab.getTabAt(savedTab)?.select()
        // switchTab is called directly because the listener below is attached only afterwards.
        // select() on an already selected tab does not fire onTabSelected either.
        switchTab(savedTab)

        binding.tlTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                switchTab(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun switchTab(position: Int) {
        currentTab = position
        // Every switch is persisted so the next launch reopens this tab.
        getPrefs().edit().putInt("point_manager_tab", position).apply()
        binding.tabCoord.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding.tabStakeout.visibility = if (position == 1) View.VISIBLE else View.GONE

        // Modes belonging to the hidden tab are exited so no selection or sort state lingers out
        // of view.
        if (position == 0) {
            // 切换到点库时退出其他模式
            if (isSortMode) exitSortMode()
            if (isStakeoutMultiMode) exitStakeoutMultiMode()
        } else {
            if (isMultiSelectMode) exitMultiSelectMode()
        }
    }

    //========== RecyclerView ==========
    private fun setupRecyclerView() {
        // displayMode is read only here. Mode 1 gives a 3-column grid, and any other value gives a
        // list.
        binding.rvPoints.layoutManager = if (displayMode == 1) {
            GridLayoutManager(this, 3)
        } else {
            LinearLayoutManager(this)
        }
        binding.rvPoints.adapter = pointAdapter

        binding.rvStakeout.layoutManager = LinearLayoutManager(this)
        binding.rvStakeout.adapter = stakeoutAdapter
    }

    //========== 按钮 ==========
    private fun setupButtons() {
        // 导入
        binding.btnImport.setOnClickListener { showImportFormatDialog() }

        // 导出
        binding.btnExport.setOnClickListener {
            // An empty library never opens the file picker.
            if (allPoints.isEmpty()) {
                Toast.makeText(this, "点库为空，无法导出", Toast.LENGTH_SHORT).show()
            } else {
                exportLauncher.launch("survey_points_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.csv")
            }
        }

        // 新建
        binding.btnAdd.setOnClickListener { showAddPointDialog() }

        // 排序
        binding.btnSort.setOnClickListener { showSortDialog() }

        // 多选模式进入按钮
        binding.btnMultiSelect.setOnClickListener { enterMultiSelectMode() }

        // 批量设高程 / 高差
        binding.btnBatchHeight.setOnClickListener {
            val popup = android.widget.PopupMenu(this, binding.btnBatchHeight)
            popup.menu.add("设置高程")
            popup.menu.add("设置高差")
            popup.setOnMenuItemClickListener { item ->
                when (item.title.toString()) {
                    "设置高程" -> showBatchSetHeightDialog()
                    "设置高差" -> showBatchSetDiffDialog()
                }
                // Returning true marks the click as handled.
                true
            }
            popup.show()
        }

        binding.btnBatchCode.setOnClickListener { showBatchSetCodeDialog() }

    }

    //========== 搜索 ==========
    private fun setupSearch() {
        val directions = arrayOf("点名", "代码", "备注")
        binding.tvSearchDirection.setOnClickListener {
            // The direction cycles 0→1→2→0. The directions array order must match
            // searchDirection's meanings.
            searchDirection = (searchDirection + 1) % 3
            binding.tvSearchDirection.text = directions[searchDirection]
            binding.etSearch.hint = "搜索${directions[searchDirection]}"
            applyFilterAndSort()
        }
        binding.etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The list is refiltered on every keystroke.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = applyFilterAndSort()
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        // 放样搜索
        binding.etStakeoutSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = applyStakeoutFilter()
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
    }
}
