package com.fenritor.bluetooth.survey.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class PointLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPointLibraryBinding

    // ── 坐标数据 ──────────────────────────────────────────────────────
    private val allPoints = mutableListOf<SurveyPoint>()
    private val filteredPoints = mutableListOf<SurveyPoint>()

    private val pointAdapter = PointLibraryAdapter()

    // ── 坐标过滤/排序/多选 ────────────────────────────────────────────
    private var filterMode = 0                 // 0=全部，1=测量点，2=输入点，3=控制点
    private var filterCode = ""                // 编码过滤关键字
    private var sortMode = 1                   // 1=按时间, 0=按点名, 2=按精度
    private var searchDirection = 0
    private var isMultiSelectMode = false
    private val selectedIds = mutableSetOf<Long>()

    // ── 坐标配置状态 ─────────────────────────────────────────────────
    private var coordType = 0                  // 0=平面坐标, 1=经纬度
    private var transformConfig: TransformConfig? = null  // 激活的变换配置
    private var pickCache: Pair<Double, Double>? = null        // 拾取坐标缓存

    // ── 放样独立状态 ─────────────────────────────────────────────────
    private val allStakeouts = mutableListOf<StakeoutTarget>()
    private val filteredStakeouts = mutableListOf<StakeoutTarget>()

    private val stakeoutAdapter = StakeoutTargetAdapter()

    private var isStakeoutMultiMode = false
    private var isSortMode = false                                // 拖拽排序模式
    private val selectedStakeoutIds = mutableSetOf<Long>()
    private var sortTargetId = -1L                                // 当前选中的待拖拽项

    // ── 布局/格式持久化 ───────────────────────────────────────────────
    private var displayMode = 0                // 0=列表, 1=网格
    private var hideBasePoint = false
    private var isTimeDesc = true

    // ── 自定义列状态（持久化）─────────────────────────────────────────
    private val showColumns = mutableSetOf("north", "east", "height", "code", "accuracy", "time")

    // ── SharedPreferences Keys ───────────────────────────────────────
    companion object {
        private const val PREFS_NAME = "survey_settings"
        private const val KEY_COORD_TYPE = "point_manager_coord_type"
        private const val KEY_TIME_DESC = "point_manager_time_desc"
        private const val KEY_HIDE_BASE = "point_manager_hide_base"
        private const val KEY_DISPLAY_MODE = "point_manager_display_mode"
        private const val KEY_COLUMNS = "point_manager_columns"
        private const val KEY_TAB = "point_manager_tab"

        private const val COORD_PLANE = 0
        private const val COORD_LATLON = 1

        private const val FILTER_ALL = 0
        private const val FILTER_MEASURE = 1
        private const val FILTER_INPUT = 2
        private const val FILTER_CONTROL = 3

        private const val SORT_NAME = 0
        private const val SORT_TIME = 1
        private const val SORT_ACCURACY = 2

        private const val MODE_LIST = 0
        private const val MODE_GRID = 1

        private const val TAB_COORD = 0       // 坐标库
        private const val TAB_STAKEOUT = 1     // 放样库

        private const val SEARCH_NAME = 0
        private const val SEARCH_CODE = 1
        private const val SEARCH_REMARK = 2
    }

    private val surveyPointDao by lazy {
        SurveyDatabase.getInstance(this).surveyPointDao()
    }

    private val stakeoutDao by lazy {
        SurveyDatabase.getInstance(this).stakeoutTargetDao()
    }

    /**
     * Lazy because the base context is not attached while properties initialise, so
     * getSharedPreferences would fail during construction.
     */
    private val prefs by lazy { getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    private val transformPrefs by lazy { getSharedPreferences("transform_config", Context.MODE_PRIVATE) }

    // ── 文件导入/导出 ─────────────────────────────────────────────────
    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { importFileFromUri(it) }
    }

    /**
     * The point list is read when the file location comes back, not when the picker opens.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri: Uri? ->
        uri?.let { exportCsvToUri(it, getExportPoints()) }
    }

    // 仅导出多选中的点，导出后退出多选模式
    private val batchExportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri: Uri? ->
        uri?.let {
            val selectedPoints = allPoints.filter { p -> selectedIds.contains(p.id) }
            exportCsvToUri(it, selectedPoints)
            exitMultiSelectMode()
        }
    }

    // ── 当前标签页 ────────────────────────────────────────────────────
    private var currentTab = TAB_COORD

    /**
     * Persisted state and the active config load before the setup calls so views are first built
     * with the restored display mode, columns and coordinate type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPointLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 恢复持久化状态
        loadPersistedState()

        // 加载激活的坐标系配置
        loadActiveConfig()

        setupToolbar()
        setupTabs()
        setupRecyclerView()
        setupButtons()
        setupSearch()
        setupFilterChips()
        setupMultiSelect()
        setupStakeout()

        loadPointsFromDatabase()
        loadStakeoutTargets()
    }

    /**
     * Together with onCreate, this loads everything twice on first start. On return from other
     * screens, such as the recycle bin, it picks up edited points and a changed transform config.
     */
    override fun onResume() {
        super.onResume()
        loadActiveConfig()
        loadPointsFromDatabase()
        loadStakeoutTargets()
    }

    private fun loadPersistedState() {
        coordType = prefs.getInt(KEY_COORD_TYPE, COORD_PLANE)
        isTimeDesc = prefs.getBoolean(KEY_TIME_DESC, true)
        hideBasePoint = prefs.getBoolean(KEY_HIDE_BASE, false)
        displayMode = prefs.getInt(KEY_DISPLAY_MODE, MODE_LIST)
        // 恢复自定义列（JSON 数组格式）
        val json = prefs.getString(KEY_COLUMNS, null)
        // Unparseable JSON or an empty array keeps the default columns rather than clearing every
        // column. If an element fails partway through, the columns read before it still replace
        // the defaults.
        if (!json.isNullOrBlank()) {
            val saved = mutableSetOf<String>()
            try {
                val arr = JSONArray(json)
                for (i in 0 until arr.length()) {
                    saved.add(arr.getString(i))
                }
            } catch (_: Exception) { /* 忽略解析错误 */ }
            if (saved.isNotEmpty()) {
                showColumns.clear()
                showColumns.addAll(saved)
            }
        }
    }

    /**
     * The config loads off the main thread. Stakeout rows redraw only after it is assigned, so
     * until then they render with the previous value (null on first start).
     */
    private fun loadActiveConfig() {
        lifecycleScope.launch {
            transformConfig = withContext(Dispatchers.IO) {
                loadTransformConfig(this@PointLibraryActivity)
            }
            stakeoutAdapter.notifyDataSetChanged()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "点管理"
        }
        // Each press leaves only the innermost active mode, in the order sort, stakeout
        // multi-select, point multi-select. The screen closes only when none is active.
        binding.toolbar.setNavigationOnClickListener {
            if (isSortMode) exitSortMode()
            else if (isStakeoutMultiMode) exitStakeoutMultiMode()
            else if (isMultiSelectMode) exitMultiSelectMode()
            else onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.menu_point_library, menu)
        // 动态更新菜单标题
        updateMenuTitles(menu)
        return true
    }

    /**
     * invalidateOptionsMenu() after each toggle routes here, which keeps the toggle titles in step
     * with the current flags.
     */
    override fun onPrepareOptionsMenu(menu: android.view.Menu): Boolean {
        updateMenuTitles(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun updateMenuTitles(menu: android.view.Menu) {
        menu.findItem(R.id.action_hide_base)?.title =
            if (hideBasePoint) "隐藏基站点：开" else "隐藏基站点：关"
        menu.findItem(R.id.action_time_order)?.title =
            if (isTimeDesc) "时间倒序" else "时间正序"
        menu.findItem(R.id.action_switch_display)?.title =
            if (displayMode == MODE_LIST) "切换网格样式" else "切换列表样式"
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { onBackPressedDispatcher.onBackPressed(); true }
            R.id.action_coord_type -> { showCoordTypeDialog(); true }
            R.id.action_batch -> {
                if (!isMultiSelectMode) {
                    Toast.makeText(this, "已进入多选模式，请勾选要操作的点", Toast.LENGTH_SHORT).show()
                    enterMultiSelectMode()
                }
                true
            }
            R.id.action_recycle -> {
                startActivity(Intent(this, RecyclePointManagerActivity::class.java))
                true
            }
            R.id.action_customize_column -> { showCustomizeColumnDialog(); true }

            // Batch edits run only through requireMultiSelect, never directly from the menu.
            R.id.action_set_height -> { requireMultiSelect { showBatchSetHeightDialog() }; true }
            R.id.action_set_diff -> { requireMultiSelect { showBatchSetDiffDialog() }; true }
            R.id.action_set_code -> { requireMultiSelect { showBatchSetCodeDialog() }; true }
            R.id.action_base_shift -> { showBaseShiftDialog(); true }
            // The flag is saved at once, the menu title is refreshed, and the list is filtered
            // again so base points appear or vanish immediately.
            R.id.action_hide_base -> {
                hideBasePoint = !hideBasePoint
                prefs.edit().putBoolean(KEY_HIDE_BASE, hideBasePoint).apply()
                invalidateOptionsMenu()
                applyFilterAndSort()
                true
            }
            R.id.action_time_order -> {
                isTimeDesc = !isTimeDesc
                prefs.edit().putBoolean(KEY_TIME_DESC, isTimeDesc).apply()
                invalidateOptionsMenu()
                applyFilterAndSort()
                true
            }
            R.id.action_reset_stakeout -> { resetStakeoutState(); true }

            R.id.action_statistics -> { showStatisticsDialog(); true }
            R.id.action_switch_display -> {
                displayMode = if (displayMode == MODE_LIST) MODE_GRID else MODE_LIST
                prefs.edit().putInt(KEY_DISPLAY_MODE, displayMode).apply()
                invalidateOptionsMenu()
                // Switching list and grid requires a new layout manager, which setupRecyclerView
                // sets up again.
                setupRecyclerView()                            // 重新设置布局管理器
                pointAdapter.notifyDataSetChanged()
                true
            }
            R.id.action_sort -> { showSortDialog(); true }

            else -> super.onOptionsItemSelected(item)
        }
    }

}
