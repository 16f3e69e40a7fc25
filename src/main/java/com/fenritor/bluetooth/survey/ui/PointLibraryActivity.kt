/*
 * Runs a two-tab screen that manages surveyed coordinate points on one tab and a list of stakeout
 * targets on the other. Each list is fetched from the survey database on the IO dispatcher into
 * allPoints or allStakeouts, then narrowed and ordered into filteredPoints or filteredStakeouts,
 * and a copy is submitted to the matching ListAdapter. The adapters read the activity's mode flags
 * and selection sets at bind time, so every mode change is followed by a rebind to swap each row's
 * click behaviour. Display choices such as coordinate type, time order, base-point hiding, list or
 * grid layout, visible columns and the last tab are kept in shared preferences. Restoring them
 * must come before the RecyclerView is set up. Edits, imports, shifts and deletes write to the
 * DAOs first and then reload the list from the database, so the stored rows stay the source of
 * truth.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.ui.fragment.csvField
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.ui.MapActivity
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/**
 * 点库管理Activity - 点库 + 放样标签页
 * 标签页：点库 | 放样
 */
class PointLibraryActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate; every setup, filter and mode method reads views through
     * it, so none of them may run before that assignment.
     */
    private lateinit var binding: ActivityPointLibraryBinding

    // ── 坐标数据 ──────────────────────────────────────────────────────
    internal val allPoints = mutableListOf<SurveyPoint>()
    /**
     * Holds the points that survive the search text, the type filter, the code chip and the
     * base-point hiding, in the current sort order. Select-all, the library pick dialog and the
     * plain export read this list rather than allPoints.
     */
    private val filteredPoints = mutableListOf<SurveyPoint>()

    /**
     * Created once with the activity. setupRecyclerView re-attaches this same instance when the
     * layout switches between list and grid, so the submitted list survives the switch.
     */
    private val pointAdapter = PointLibraryAdapter()

    // ── 坐标过滤/排序/多选 ────────────────────────────────────────────
    private var filterMode = 0                 // 0=全部，1=测量点，2=输入点，3=控制点
    /**
     * An empty string disables the code filter; otherwise a point must have exactly this code,
     * compared case-sensitively, unlike the search box.
     */
    private var filterCode = ""                // 编码过滤关键字
    /**
     * Values follow the SORT_* constants and the option order of showSortDialog. Any value other
     * than 0 or 2 falls to the time sort, whose direction comes from isTimeDesc.
     */
    private var sortMode = 1                   // 1=按时间, 0=按点名, 2=按精度
    /**
     * Cycles 0, 1, 2 through the search-direction label, choosing the name, the code or the remark
     * as the field the search text is matched against.
     */
    private var searchDirection = 0
    /**
     * Read by PointLibraryAdapter on each bind: when true a tap toggles the row's id in
     * selectedIds and long press is disabled.
     */
    private var isMultiSelectMode = false
    /**
     * Holds point ids, not positions, so a selection survives re-filtering and re-sorting. It is
     * emptied on entering and on leaving multi-select mode.
     */
    internal val selectedIds = mutableSetOf<Long>()

    // ── 坐标配置状态 ─────────────────────────────────────────────────
    private var coordType = 0                  // 0=平面坐标, 1=经纬度
    /**
     * Stays null when no active configuration id is stored or none is found. It is filled
     * asynchronously, so right after start the stakeout rows and map location fall back to plane
     * coordinates or zeros until the load finishes.
     */
    internal var transformConfig: TransformConfig? = null  // 激活的变换配置
    /**
     * Written by the grid's onPick callback and read when the map-pick dialog is confirmed; a null
     * value makes that confirm ask for a tap first.
     */
    internal var pickCache: Pair<Double, Double>? = null        // 拾取坐标缓存

    // ── 放样独立状态 ─────────────────────────────────────────────────
    internal val allStakeouts = mutableListOf<StakeoutTarget>()
    /**
     * Mirrors allStakeouts after the name search. moveSort swaps entries in this list in place, so
     * its order is what gets saved as the new stakeout order.
     */
    private val filteredStakeouts = mutableListOf<StakeoutTarget>()

    /**
     * One instance for the activity's lifetime; loadActiveConfig and the mode switches call
     * notifyDataSetChanged on it directly.
     */
    private val stakeoutAdapter = StakeoutTargetAdapter()

    /**
     * When true a tap toggles the row in selectedStakeoutIds. The adapter checks isSortMode first,
     * so sort mode wins if both flags were ever set.
     */
    private var isStakeoutMultiMode = false
    private var isSortMode = false                                // 拖拽排序模式
    /**
     * Stakeout target ids chosen in multi-select mode; batchDeleteStakeout reads them and
     * exitStakeoutMultiMode empties them.
     */
    internal val selectedStakeoutIds = mutableSetOf<Long>()
    /**
     * Id of the stakeout row highlighted for moving; -1 means nothing is chosen and moveSort then
     * only shows a hint.
     */
    private var sortTargetId = -1L                                // 当前选中的待拖拽项

    // ── 布局/格式持久化 ───────────────────────────────────────────────
    private var displayMode = 0                // 0=列表, 1=网格
    /**
     * When true, applyFilterAndSort drops every point whose fixType contains BASE; the statistics
     * dialog still counts them.
     */
    private var hideBasePoint = false
    /**
     * Only affects sortMode 1; the name and accuracy sorts are always ascending.
     */
    private var isTimeDesc = true

    // ── 自定义列状态（持久化）─────────────────────────────────────────
    private val showColumns = mutableSetOf("north", "east", "height", "code", "accuracy", "time")

    // ── SharedPreferences Keys ───────────────────────────────────────
    companion object {
        // The KEY_* names are read by loadPersistedState and written by the menu toggles, but the
        // coordinate-type, column and tab handlers write the same keys as literal strings, so a
        // renamed key has to be changed in those literals too.
        private const val PREFS_NAME = "survey_settings"
        private const val KEY_COORD_TYPE = "point_manager_coord_type"
        private const val KEY_TIME_DESC = "point_manager_time_desc"
        private const val KEY_HIDE_BASE = "point_manager_hide_base"
        private const val KEY_DISPLAY_MODE = "point_manager_display_mode"
        private const val KEY_COLUMNS = "point_manager_columns"
        private const val KEY_TAB = "point_manager_tab"

        // Equal to the option positions in showCoordTypeDialog, which stores the tapped index
        // straight into coordType.
        private const val COORD_PLANE = 0
        private const val COORD_LATLON = 1

        // Other methods compare filterMode against the raw numbers, so these values and the chip
        // mapping in setupFilterChips must stay in step.
        private const val FILTER_ALL = 0
        private const val FILTER_MEASURE = 1
        private const val FILTER_INPUT = 2
        private const val FILTER_CONTROL = 3

        // Equal to the option positions in showSortDialog, which stores the tapped index straight
        // into sortMode; the field's default of 1 therefore opens on the time sort.
        private const val SORT_NAME = 0
        private const val SORT_TIME = 1
        private const val SORT_ACCURACY = 2

        // displayMode 1 makes setupRecyclerView use a three-column grid and onCreateViewHolder
        // inflate the grid item layout.
        private const val MODE_LIST = 0
        private const val MODE_GRID = 1

        // Equal to the TabLayout positions; switchTab compares the raw position against 0 and 1.
        private const val TAB_COORD = 0       // 坐标库
        private const val TAB_STAKEOUT = 1     // 放样库

        // Match the cycle order of searchDirection and the label array in setupSearch.
        private const val SEARCH_NAME = 0
        private const val SEARCH_CODE = 1
        private const val SEARCH_REMARK = 2
    }

    /**
     * Lazy so the database is first touched after the activity has a context; batch edits and
     * shifts use it on the IO dispatcher.
     */
    internal val surveyPointDao by lazy {
        SurveyDatabase.getInstance(this).surveyPointDao()
    }

    internal val stakeoutDao by lazy {
        SurveyDatabase.getInstance(this).stakeoutTargetDao()
    }

    /**
     * Shared by all display settings of this screen; edits use apply(), so the write happens in
     * the background and does not block the tap.
     */
    private val prefs by lazy { getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    /**
     * A separate preference file whose "active_config_id" entry selects the transform
     * configuration loaded by loadActiveTransformConfig.
     */
    internal val transformPrefs by lazy { getSharedPreferences("transform_config", Context.MODE_PRIVATE) }

    // ── 文件导入/导出 ─────────────────────────────────────────────────
    private var importAsCass = false
    /**
     * Result launchers must be registered before the activity starts, which a property initializer
     * guarantees. A cancelled picker yields a null uri and nothing happens.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { importFileFromUri(it) }
    }

    /**
     * getExportPoints is evaluated when the file has been created, so the export follows the
     * filter in force at that moment rather than when the button was tapped.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri: Uri? ->
        uri?.let { exportCsvToUri(it, getExportPoints()) }
    }

    // 仅导出多选中的点，导出后退出多选模式
    private val batchExportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri: Uri? ->
        uri?.let {
            // Selected ids are resolved against allPoints, so points ticked earlier but hidden by
            // a later filter are still exported.
            val selectedPoints = allPoints.filter { p -> selectedIds.contains(p.id) }
            exportCsvToUri(it, selectedPoints)
            // exportCsvToUri already holds its own list, so clearing the selection right after it
            // starts cannot change what is written.
            exitMultiSelectMode()
        }
    }

    // ── 当前标签页 ────────────────────────────────────────────────────
    private var currentTab = TAB_COORD

    /**
     * Order matters: preferences must be restored before setupRecyclerView reads displayMode, and
     * the binding must exist before any setup call touches a view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPointLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 恢复持久化状态
        loadPersistedState()

        // 加载激活的坐标系配置
        loadActiveConfig()

        // setupTabs calls switchTab at once; at this point every mode flag is still false, so none
        // of the exit methods that touch the adapters run yet.
        setupToolbar()
        setupTabs()
        setupRecyclerView()
        setupButtons()
        setupSearch()
        setupFilterChips()
        setupMultiSelect()
        setupStakeout()

        // onResume runs right after onCreate as well, so on a fresh start both lists are requested
        // twice; each load replaces the whole in-memory list, so the later result simply wins.
        loadPointsFromDatabase()
        loadStakeoutTargets()
    }

    /**
     * Reloads everything when the screen comes back to the front, picking up writes made by other
     * screens, such as restored points or stakeout counts changed while another activity was on
     * top.
     */
    override fun onResume() {
        super.onResume()
        loadActiveConfig()
        loadPointsFromDatabase()
        loadStakeoutTargets()
    }

    /**
     * Falls back to defaults for each missing key: plane coordinates, newest first, base points
     * shown, list layout, and the six default columns.
     */
    private fun loadPersistedState() {
        coordType = prefs.getInt(KEY_COORD_TYPE, COORD_PLANE)
        isTimeDesc = prefs.getBoolean(KEY_TIME_DESC, true)
        hideBasePoint = prefs.getBoolean(KEY_HIDE_BASE, false)
        displayMode = prefs.getInt(KEY_DISPLAY_MODE, MODE_LIST)
        // 恢复自定义列（JSON 数组格式）
        val json = prefs.getString(KEY_COLUMNS, null)
        // A missing or blank entry leaves the default column set untouched.
        if (!json.isNullOrBlank()) {
            val saved = mutableSetOf<String>()
            // Strings read before a parse error stay in saved, so a damaged array can still
            // restore the leading columns.
            try {
                val arr = JSONArray(json)
                for (i in 0 until arr.length()) {
                    saved.add(arr.getString(i))
                }
            } catch (_: Exception) { /* 忽略解析错误 */ }
            // An empty result is not applied, so a stored empty array brings back all six default
            // columns on the next start.
            if (saved.isNotEmpty()) {
                showColumns.clear()
                showColumns.addAll(saved)
            }
        }
    }

    /**
     * The stakeout rows depend on transformConfig for their latitude/longitude text, so they are
     * rebound once it arrives. Point rows use stored latitude/longitude and need no refresh.
     */
    private fun loadActiveConfig() {
        lifecycleScope.launch {
            transformConfig = withContext(Dispatchers.IO) {
                loadActiveTransformConfig()
            }
            stakeoutAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Puts the navigation arrow on the toolbar and gives it a layered back behaviour.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "点管理"
        }
        // Each tap leaves the innermost active mode first (stakeout sort, stakeout multi-select,
        // point multi-select) and only closes the screen when no mode is active.
        binding.toolbar.setNavigationOnClickListener {
            if (isSortMode) exitSortMode()
            else if (isStakeoutMultiMode) exitStakeoutMultiMode()
            else if (isMultiSelectMode) exitMultiSelectMode()
            else onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Titles are set here as well as in onPrepareOptionsMenu so the first display already shows
     * the persisted toggle states.
     */
    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.menu_point_library, menu)
        // 动态更新菜单标题
        updateMenuTitles(menu)
        return true
    }

    /**
     * invalidateOptionsMenu after each toggle leads back here, so the titles always describe the
     * current flags.
     */
    override fun onPrepareOptionsMenu(menu: android.view.Menu): Boolean {
        updateMenuTitles(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * findItem returns null for ids missing from the menu resource, and the safe calls then skip
     * that title.
     */
    private fun updateMenuTitles(menu: android.view.Menu) {
        menu.findItem(R.id.action_hide_base)?.title =
            if (hideBasePoint) "隐藏基站点：开" else "隐藏基站点：关"
        menu.findItem(R.id.action_time_order)?.title =
            if (isTimeDesc) "时间倒序" else "时间正序"
        menu.findItem(R.id.action_switch_display)?.title =
            if (displayMode == MODE_LIST) "切换网格样式" else "切换列表样式"
    }

    /**
     * Each branch returns true to mark the item handled; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { onBackPressedDispatcher.onBackPressed(); true }
            R.id.action_coord_type -> { showCoordTypeDialog(); true }
            // Enters multi-select mode only when it is not active yet, so a second tap does not
            // clear the current selection.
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

            // These batch actions only open their dialog once at least one point is ticked;
            // otherwise requireMultiSelect switches into selection mode instead.
            R.id.action_set_height -> { requireMultiSelect { showBatchSetHeightDialog() }; true }
            R.id.action_set_diff -> { requireMultiSelect { showBatchSetDiffDialog() }; true }
            R.id.action_set_code -> { requireMultiSelect { showBatchSetCodeDialog() }; true }
            R.id.action_base_shift -> { showBaseShiftDialog(); true }
            // Persists the toggle, refreshes the menu title through invalidateOptionsMenu, and
            // re-filters so base points vanish or reappear at once.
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
            // setupRecyclerView swaps in a grid or linear layout manager, and the full rebind lets
            // onCreateViewHolder inflate the layout matching the new displayMode.
            R.id.action_switch_display -> {
                displayMode = if (displayMode == MODE_LIST) MODE_GRID else MODE_LIST
                prefs.edit().putInt(KEY_DISPLAY_MODE, displayMode).apply()
                invalidateOptionsMenu()
                setupRecyclerView()                            // 重新设置布局管理器
                pointAdapter.notifyDataSetChanged()
                true
            }
            R.id.action_sort -> { showSortDialog(); true }

            else -> super.onOptionsItemSelected(item)
        }
    }

    // ==== from PointLibraryActivity.2.kt ====

    /**
     * 若当前无选中，自动进入多选模式并弹出提示；有选中时执行 action。
     */
    private fun requireMultiSelect(action: () -> Unit) {
        // The first call with nothing ticked only switches into multi-select mode and shows a
        // hint; the action runs on a later call once some ids are in selectedIds.
        if (selectedIds.isEmpty()) {
            if (!isMultiSelectMode) enterMultiSelectMode()
            Toast.makeText(this, "请先勾选要操作的点", Toast.LENGTH_SHORT).show()
            return
        }
        action()
    }

    /**
     * The current coordType pre-selects its option. A tap stores the new type, rebinds the point
     * rows so pointCoordText switches format, and closes the dialog.
     */
    private fun showCoordTypeDialog() {
        val options = arrayOf("平面坐标", "经纬度坐标")
        AlertDialog.Builder(this)
            .setTitle("坐标类型")
            .setSingleChoiceItems(options, coordType) { dialog, which ->
                coordType = which
                prefs.edit().putInt("point_manager_coord_type", coordType).apply()
                pointAdapter.notifyDataSetChanged()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * A linkedMapOf keeps the column order stable in the dialog; its keys are the same strings the
     * adapter checks in showColumns.
     */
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
        // Pre-ticks each option from the current column set; the dialog writes into this array as
        // boxes change.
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
                // Stored as a JSON array of keys, the format loadPersistedState parses back.
                prefs.edit().putString("point_manager_columns", JSONArray(chosen).toString()).apply()
                pointAdapter.notifyDataSetChanged()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The counts overlap: a base point has a non-blank fixType and so also counts as a measurement
     * point, and a control point with a fixType is counted both as control and as measurement.
     * Input counts only points that are neither, so the totals need not add up.
     */
    private fun showStatisticsDialog() {
        val total = allPoints.size
        val base = allPoints.count { isBasePoint(it) }
        val measure = allPoints.count { isMeasurePoint(it) }
        val control = allPoints.count { it.isControlPoint }
        val input = allPoints.count { !isMeasurePoint(it) && !it.isControlPoint }

        AlertDialog.Builder(this)
            .setTitle("数据统计")
            .setMessage("总点数：$total\n基站点：$base\n测量点：$measure\n控制点：$control\n输入点：$input")
            .setPositiveButton("确定", null)
            .show()
    }

    /** 判断是否为基站点（fixType 含 BASE） */
    private fun isBasePoint(point: SurveyPoint): Boolean {
        // Matches anywhere in fixType, ignoring case, so any fix type containing BASE counts.
        return point.fixType.contains("BASE", ignoreCase = true)
    }

    // ---- 测后基站平移 ----

    /**
     * 测后基站平移对话框。
     * 选择已测控制点并输入真值，或直接输入平移量，计算 Δ 后平移所有点。
     */
    private fun showBaseShiftDialog() {
        // With no points there is nothing to pick as a control point and nothing to shift, so the
        // dialog is not built.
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
            // Position 0 computes the shift from a control point and position 1 takes typed
            // deltas; computeShift and the mode listener both rely on these positions.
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
        // Labels are built in allPoints order, so the selected position doubles as an index into
        // allPoints in computeShift.
        val ctrlSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@PointLibraryActivity,
                android.R.layout.simple_spinner_dropdown_item,
                ctrlLabels
            )
        }

        // --- 输入框列表 ---
        fun makeField(hint: String) = EditText(this).apply {
            // Each field is a signed decimal number entry, since both true values and shifts may
            // be negative.
            this.hint = hint
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        // Three true-value fields are used in control-point mode and three delta fields in manual
        // mode; all six are always passed to computeShift, which reads only the set for the active
        // mode.
        val etTrueN = makeField("控制点真值 北坐标 N")
        val etTrueE = makeField("控制点真值 东坐标 E")
        val etTrueH = makeField("控制点真值 高程 H（可选）")
        val etDeltaN = makeField("平移量 ΔN（米）")
        val etDeltaE = makeField("平移量 ΔE（米）")
        val etDeltaH = makeField("平移量 ΔH（米，可选）")

        // Shows the shift that would be applied, updated on each edit; it starts with dashes until
        // the first computation.
        val tvPreview = TextView(this).apply {
            text = "ΔN: —   ΔE: —   ΔH: —"
            setPadding(0, 8, 0, 0)
            setTextColor(getColor(com.fenritor.bluetooth.R.color.primary))
        }

        // Control-point widgets come before the delta fields so hiding them in manual mode leaves
        // the delta fields directly under the mode picker.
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
            // Runs the same computeShift as the Apply button, so the preview and the applied
            // values cannot differ for the same inputs.
            val shift = computeShift(modeSpinner, ctrlSpinner, etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH)
            tvPreview.text = shift?.let { "ΔN: %.4f   ΔE: %.4f   ΔH: %.3f".format(it.first, it.second, it.third) }
                ?: "请输入完整的平移量或真值"
        }

        // One watcher instance is shared by all six fields; it ignores which field changed and
        // recomputes from all of them.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                refreshShiftPreview()
            }
        }
        listOf(etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH).forEach { field ->
            field.addTextChangedListener(watcher)
        }

        // --- 模式切换逻辑 ---
        modeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A Spinner also reports its initial selection, which sets the first visibility state
            // and preview without a user tap.
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Manual mode hides the control point and true-value fields; the delta fields stay
                // visible in both modes, but control-point mode ignores them.
                val manualMode = pos == 1
                listOf(ctrlSpinner, etTrueN, etTrueE, etTrueH).forEach {
                    it.visibility = if (manualMode) View.GONE else View.VISIBLE
                }
                refreshShiftPreview()
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        // Picking another control point changes the base coordinates the true values are compared
        // with, so the preview is recomputed.
        ctrlSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                refreshShiftPreview()
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        // The Apply button closes this dialog and hands the widgets to
        // showBaseShiftDialogLambda30, which opens a second confirmation before anything is
        // written.
        AlertDialog.Builder(this)
            .setTitle("测后基站平移")
            .setMessage("流程：1.在测区找一个控制点并测量 2.输入其真值坐标 3.计算平移量 4.应用到全部点")
            .setView(root)
            .setPositiveButton("应用") { dialog, which ->
                showBaseShiftDialogLambda30(this, modeSpinner, ctrlSpinner, etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH, dialog, which)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    // ==== from PointLibraryActivity.3.kt ====

    // ==================== 批量基点平移 ====================

    /**
     * 基点平移对话框的确定按钮：计算平移量，确认后应用到全部点
     */
    private fun showBaseShiftDialogLambda30(activity: PointLibraryActivity, modeSpinner: Spinner, pointSpinner: Spinner, etTrueN: EditText, etTrueE: EditText, etTrueH: EditText, etDeltaN: EditText, etDeltaE: EditText, etDeltaH: EditText, dialog: DialogInterface, which: Int) {
                    // Recomputes from the current field contents rather than reusing the preview
                    // text; on incomplete input it only shows a toast, and the first dialog has
                    // already closed.
                    val shift = activity.computeShift(modeSpinner, pointSpinner, etTrueN, etTrueE, etTrueH, etDeltaN, etDeltaE, etDeltaH)
                    if (shift == null) {
                        Toast.makeText(activity, "请输入完整的真值坐标或平移量", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val (dn, de, dh) = shift
                    // The confirmation states how many points will move, taken from allPoints at
                    // the time it is shown, together with the three deltas.
                    AlertDialog.Builder(activity)
                        .setTitle("确认应用平移")
                        .setMessage("将全部 ${activity.allPoints.size} 个点平移\n" +
                                "ΔN: %.4f   ΔE: %.4f   ΔH: %.3f\n".format(dn, de, dh) +
                                "此操作不可撤销！")
                        .setPositiveButton("应用") { _, _ ->
                            activity.lifecycleScope.launch {
                                // applyShiftToAllPoints suspends until every update has been
                                // written; only then is the toast shown and the list reloaded from
                                // the database.
                                activity.applyShiftToAllPoints(dn, de, dh)
                                Toast.makeText(activity, "已平移 ${activity.allPoints.size} 个点", Toast.LENGTH_SHORT).show()
                                activity.refreshPoints()
                            }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }

    /**
     * 解析平移量（真值模式需要当前选中校准点的基准点坐标）
     */
    private fun computeShift(modeSpinner: Spinner, pointSpinner: Spinner, etTrueN: EditText, etTrueE: EditText, etTrueH: EditText, etDeltaN: EditText, etDeltaE: EditText, etDeltaH: EditText): Triple<Double, Double, Double>? {
                    // Control-point mode example: a point at N 1000.0000, E 2000.0000, H 50.000
                    // with true N 1000.1200, E 1999.9500 and blank H gives (0.1200, -0.0500,
                    // 0.000). Manual mode example: ΔN 0.5 with the others blank gives (0.5, 0.0,
                    // 0.0).
                    return if (modeSpinner.selectedItemPosition == 0) {
                        // 模式1：选择校准点，输入真值，自动计算与该点基准坐标的差值
                        val sp = allPoints.getOrNull(pointSpinner.selectedItemPosition) ?: return null
                        val tn = etTrueN.text.toString().trim().toDoubleOrNull() ?: return null
                        val te = etTrueE.text.toString().trim().toDoubleOrNull() ?: return null
                        // A blank or invalid true height falls back to the point's own elevation,
                        // which makes ΔH exactly zero.
                        val th = etTrueH.text.toString().trim().toDoubleOrNull() ?: sp.elevation
                        Triple(tn - sp.north, te - sp.east, th - sp.elevation)
                    } else {
                        // 模式2：直接输入平移量
                        val dn = etDeltaN.text.toString().trim().toDoubleOrNull() ?: 0.0
                        val de = etDeltaE.text.toString().trim().toDoubleOrNull() ?: 0.0
                        val dh = etDeltaH.text.toString().trim().toDoubleOrNull() ?: 0.0
                        // Blank manual fields read as zero, and an all-zero shift is reported as
                        // null so nothing is applied.
                        if (dn == 0.0 && de == 0.0 && dh == 0.0) return null
                        Triple(dn, de, dh)
                    }
                }

    /**
     * 以CSV文本分享点数据
     */
    private fun sharePoints(points: List<SurveyPoint>) {
        // Builds the same CSV layout as the file export and sends it as plain text through the
        // system share sheet.
        if (points.isEmpty()) {
            Toast.makeText(this, "没有可分享的点", Toast.LENGTH_SHORT).show()
            return
        }

        val csv = StringBuilder()
        // Columns are name, code, N, E, H first, the order parseCsv reads back; reimporting shared
        // text gives plane points unless the first row's N and E fall inside latitude/longitude
        // ranges.
        csv.appendLine("点名,编码,N,E,H,精度,定位类型,时间")
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        for (p in points) {
            // Only name and code go through csvField; the numbers and fixType are written as they
            // are.
            csv.appendLine("${csvField(p.name)},${csvField(p.code)},${p.north},${p.east},${p.elevation},${p.accuracy},${p.fixType},${fmt.format(Date(p.timestamp))}")
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "测量点数据（${points.size}个）")
            putExtra(Intent.EXTRA_TEXT, csv.toString())
        }
        // Starting the chooser can throw when no app can receive the text, which is caught and
        // reported with a toast.
        try {
            startActivity(Intent.createChooser(shareIntent, "分享点数据"))
        } catch (e: Exception) {
            Toast.makeText(this, "没有可用的分享应用", Toast.LENGTH_SHORT).show()
        }
    }

    //========== 标签页 ==========
    private fun setupTabs() {
        // Uses the same literal key as KEY_TAB. getTabAt returns null for a position the layout
        // lacks, and select() then does nothing, but switchTab still receives the saved value.
        val savedTab = prefs.getInt("point_manager_tab", 0)
        binding.tlTab.getTabAt(savedTab)?.select()
        switchTab(savedTab)

        binding.tlTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                switchTab(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Stores every tab change, shows one content area and hides the other, and leaves the modes of
     * the tab being hidden so their flags and bars do not linger unseen.
     */
    private fun switchTab(position: Int) {
        currentTab = position
        prefs.edit().putInt("point_manager_tab", position).apply()
        binding.tabCoord.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding.tabStakeout.visibility = if (position == 1) View.VISIBLE else View.GONE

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
        // Grid layout puts three cells on a row; the same adapter inflates the matching item
        // layout.
        binding.rvPoints.layoutManager = if (displayMode == 1) {
            GridLayoutManager(this, 3)
        } else {
            LinearLayoutManager(this)
        }
        binding.rvPoints.adapter = pointAdapter

        // The stakeout list is always a single column because its rows are moved up and down by
        // position in sort mode.
        binding.rvStakeout.layoutManager = LinearLayoutManager(this)
        binding.rvStakeout.adapter = stakeoutAdapter
    }

    //========== 按钮 ==========
    private fun setupButtons() {
        // 导入
        binding.btnImport.setOnClickListener { showImportFormatDialog() }

        // 导出
        binding.btnExport.setOnClickListener {
            // Only an entirely empty library blocks export; an empty filter result still exports
            // every point through getExportPoints.
            if (allPoints.isEmpty()) {
                Toast.makeText(this, "点库为空，无法导出", Toast.LENGTH_SHORT).show()
            } else {
                // The suggested file name carries a timestamp in local time, so repeated exports
                // do not propose the same name.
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
            // Menu items are told apart by their title text, so a changed title must also be
            // changed in the when branches.
            val popup = android.widget.PopupMenu(this, binding.btnBatchHeight)
            popup.menu.add("设置高程")
            popup.menu.add("设置高差")
            popup.setOnMenuItemClickListener { item ->
                when (item.title.toString()) {
                    "设置高程" -> showBatchSetHeightDialog()
                    "设置高差" -> showBatchSetDiffDialog()
                }
                true
            }
            popup.show()
        }

        // The code dialog checks the selection itself and only shows a toast when nothing is
        // ticked, without entering selection mode.
        binding.btnBatchCode.setOnClickListener { showBatchSetCodeDialog() }

    }

    //========== 搜索 ==========
    private fun setupSearch() {
        // Each tap on the label moves to the next of the three search fields, wrapping after the
        // remark, and re-filters with the unchanged keyword.
        val directions = arrayOf("点名", "代码", "备注")
        binding.tvSearchDirection.setOnClickListener {
            searchDirection = (searchDirection + 1) % 3
            binding.tvSearchDirection.text = directions[searchDirection]
            binding.etSearch.hint = "搜索${directions[searchDirection]}"
            applyFilterAndSort()
        }
        binding.etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Filtering runs on every keystroke, so the list follows the text as it is typed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = applyFilterAndSort()
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        // 放样搜索
        binding.etStakeoutSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The stakeout search only matches target names, through applyStakeoutFilter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = applyStakeoutFilter()
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
    }
    // ==== from PointLibraryActivity.4.kt ====

    private fun setupFilterChips() {
        // If several type chips are ever checked, control wins over measurement, and measurement
        // over input; with none checked all types are shown.
        binding.chipGroupFilter.setOnCheckedStateChangeListener { _, _ ->
            filterMode = when {
                binding.chipControl.isChecked -> 3
                binding.chipMeasure.isChecked -> 1
                binding.chipInput.isChecked -> 2
                else -> 0
            }
            applyFilterAndSort()
        }
    }

    private fun setupMultiSelect() {
        // Checking adds only the currently filtered ids, while unchecking clears every selected
        // id, including ones outside the current filter. Setting isChecked from code also fires
        // this listener.
        binding.cbSelectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selectedIds.addAll(filteredPoints.map { it.id }) else selectedIds.clear()
            pointAdapter.notifyDataSetChanged()
            updateSelectedCount()
        }
        binding.btnBatchDelete.setOnClickListener {
            // An empty selection stops before the confirmation; deletion moves points to the
            // recycle bin, as batchDeleteSelected shows.
            if (selectedIds.isEmpty()) { Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            AlertDialog.Builder(this).setTitle("确认批量删除").setMessage("确定要删除选中的${selectedIds.size}个点吗？")
                .setPositiveButton("删除") { _, _ -> batchDeleteSelected() }.setNegativeButton("取消", null).show()
        }
        // Offers a CSV file of the ticked points or a share of their text. The popup is the
        // AppCompat one, while the other popups use the platform class.
        binding.btnBatchExport.setOnClickListener { v ->
            if (selectedIds.isEmpty()) { Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            val popup = androidx.appcompat.widget.PopupMenu(this, v)
            popup.menu.add("导出 CSV"); popup.menu.add("分享")
            popup.setOnMenuItemClickListener { item ->
                when (item.title.toString()) {
                    "导出 CSV" -> {
                        val t = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        batchExportLauncher.launch("selected_points_$t.csv")
                    }
                    "分享" -> sharePoints(allPoints.filter { it.id in selectedIds })
                }
                true
            }
            popup.show()
        }
        binding.btnCancelMulti.setOnClickListener { exitMultiSelectMode() }
    }

    /**
     * Links the stakeout tab's buttons; sort moves are only acted on while isSortMode is true.
     */
    private fun setupStakeout() {
        binding.btnStakeoutAdd.setOnClickListener { showStakeoutAddMenu() }
        binding.btnStakeoutSort.setOnClickListener { enterSortMode() }
        binding.btnStakeoutReset.setOnClickListener { resetStakeoutState() }
        binding.btnStakeoutMulti.setOnClickListener { enterStakeoutMultiMode() }
        binding.btnMoveUp.setOnClickListener { moveSort(up = true) }
        binding.btnMoveDown.setOnClickListener { moveSort(up = false) }
        binding.btnSortDone.setOnClickListener { exitSortMode() }

        // Same rule as the point list: checking adds the filtered targets, unchecking empties the
        // whole selection.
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

    /**
     * The query runs on the IO dispatcher; the list is replaced on the main thread, then the code
     * chips are rebuilt from the new data before filtering, so the chips reflect every loaded
     * code.
     */
    private fun loadPointsFromDatabase() {
        lifecycleScope.launch {
            val points =
                withContext(Dispatchers.IO) { SurveyDatabase.getInstance(this@PointLibraryActivity).surveyPointDao().getAllList() }
            allPoints.clear(); allPoints.addAll(points)
            updateCodeChips()
            applyFilterAndSort()
        }
    }

    /**
     * The order comes from getSortedAll, which is the order moveSort rearranges and then saves.
     */
    internal fun loadStakeoutTargets() {
        lifecycleScope.launch {
            val targets =
                withContext(Dispatchers.IO) { SurveyDatabase.getInstance(this@PointLibraryActivity).stakeoutTargetDao().getSortedAll() }
            allStakeouts.clear(); allStakeouts.addAll(targets)
            applyStakeoutFilter()
        }
    }

    /**
     * Any non-blank fixType counts as measured, base fixes included; a blank one marks a typed or
     * imported point.
     */
    private fun isMeasurePoint(point: SurveyPoint): Boolean = point.fixType.isNotBlank()

    /**
     * A control point is labelled as control even when it also has a fix type.
     */
    private fun pointTypeText(point: SurveyPoint): String =
        when {
            point.isControlPoint -> "控制点"
            isMeasurePoint(point) -> "测量点"
            else -> "输入点"
        }

    /**
     * Latitude/longitude text is shown only in coordinate type 1 and only when the point has a
     * non-zero latitude or longitude; for example an imported plane point with both at 0.0 keeps
     * its N/E text even in latitude/longitude mode.
     */
    private fun pointCoordText(point: SurveyPoint): Triple<String, String, String> {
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
    // ==== from PointLibraryActivity.5.kt ====

    private fun stakeoutCoordText(target: StakeoutTarget): Triple<String, String, String> {
        // Latitude/longitude mode converts the target's plane coordinates back through the active
        // transform; with no transform or a failed conversion the row shows N/E instead, so rows
        // may mix both forms.
        return if (coordType == 1 && transformConfig != null) {
            try {
                val blh = CoordinateTransformer.fullInverseTransform(
                    target.north, target.east, target.elevation,
                    transformConfig!!, this
                )
                Triple(
                    "B: %.8f".format(blh[0]),
                    "L: %.8f".format(blh[1]),
                    "H: %.3f".format(blh[2])
                )
            } catch (e: Exception) {
                Triple("N: %.4f".format(target.north), "E: %.4f".format(target.east), "H: %.3f".format(target.elevation))
            }
        } else {
            Triple("N: %.4f".format(target.north), "E: %.4f".format(target.east), "H: %.3f".format(target.elevation))
        }
    }

    private fun locateOnMap(target: StakeoutTarget) {
        // 将放样目标点的经纬度传给地图页；无转换参数或转换失败时经纬度置 0
        val intent = Intent(this, MapActivity::class.java).apply {
            if (transformConfig != null) {
                try {
                    val blh = CoordinateTransformer.fullInverseTransform(
                        target.north, target.east, target.elevation,
                        transformConfig!!, this@PointLibraryActivity
                    )
                    putExtra("latitude", blh[0])
                    putExtra("longitude", blh[1])
                } catch (e: Exception) {
                    putExtra("latitude", 0.0)
                    putExtra("longitude", 0.0)
                }
            } else {
                putExtra("latitude", 0.0)
                putExtra("longitude", 0.0)
            }
            // Altitude, fix type, accuracy and HDOP are sent whether or not the latitude/longitude
            // conversion succeeded.
            putExtra("altitude", target.elevation)
            putExtra("fixType", "STAKEOUT_TARGET")
            putExtra("accuracy", 0.0)
            putExtra("hdop", 0.0)
        }
        startActivity(intent)
    }

    /**
     * All three tests must pass. Example: with base points hidden, search direction 0, keyword
     * "p1", filter mode 2 and no code chip, a typed point named "P12" is kept, while a measured
     * "P1" and a base point are dropped.
     */
    private fun applyFilterAndSort() {
        val keyword = binding.etSearch.text.toString().trim()

        var result = allPoints.filter { point ->
            // 隐藏基准点
            if (hideBasePoint && isBasePoint(point)) return@filter false
            // 搜索方向
            val codeMatch = when (searchDirection) {
                // Despite its name this holds the search-box match for whichever field
                // searchDirection chooses, ignoring case.
                1 -> keyword.isEmpty() || point.code.contains(keyword, ignoreCase = true)
                2 -> keyword.isEmpty() || point.remark.contains(keyword, ignoreCase = true)
                else -> keyword.isEmpty() || point.name.contains(keyword, ignoreCase = true)
            }
            // 筛选类型
            val typeMatch = when (filterMode) {
                0 -> true
                1 -> isMeasurePoint(point)
                // Filter 2 keeps every point with a blank fixType, so control points entered by
                // hand also appear under input points.
                2 -> !isMeasurePoint(point)
                3 -> point.isControlPoint
                else -> true
            }
            // 筛选编码
            val codeFilterMatch = filterCode.isEmpty() || point.code == filterCode
            codeMatch && typeMatch && codeFilterMatch
        }

        // 排序
        result = when (sortMode) {
            // Name order is plain string order, so "P10" sorts before "P2".
            0 -> result.sortedBy { it.name }  // 名称
            // Lowest accuracy value first; Kotlin's sortedBy is stable, so equal values keep their
            // previous relative order.
            2 -> result.sortedBy { it.accuracy }  // 精度
            else -> if (isTimeDesc) result.sortedByDescending { it.timestamp } else result.sortedBy { it.timestamp }
        }

        // filteredPoints is cleared and refilled, and a fresh copy is submitted, since ListAdapter
        // ignores a list that is the same instance as the one it already has.
        filteredPoints.clear()
        filteredPoints.addAll(result)
        pointAdapter.submitList(filteredPoints.toList())

        // The count line describes the whole library, not the filtered result.
        updatePointCount()
    }

    private fun updateCodeChips() {
        binding.chipGroupCode.removeAllViews()
        // Each non-empty code gets one chip, sorted alphabetically; duplicates collapse through
        // distinct.
        val codes = allPoints.map { it.code }.filter { it.isNotEmpty() }.distinct().sorted()
        codes.forEach { code ->
            val chip = Chip(this).apply {
                text = code
                isCheckable = true
                setOnClickListener {
                    // A checkable chip has already toggled when its click listener runs, so
                    // isChecked is the new state: unchecking clears the code filter, checking sets
                    // it to this chip's code.
                    filterCode = if (isChecked) code else ""
                    applyFilterAndSort()
                }
            }
            binding.chipGroupCode.addView(chip)
        }
    }



    // 当前排序方式定义: 0=按名称, 1=按时间, 2=按精度
    private fun showSortDialog() {
        // Option positions equal the sortMode values; picking one re-sorts immediately and closes
        // the dialog.
        val options = arrayOf("按名称排序", "按时间排序", "按精度排序")
        AlertDialog.Builder(this)
            .setTitle("排序方式")
            .setSingleChoiceItems(options, sortMode) { dialog, which ->
                sortMode = which
                applyFilterAndSort()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== 多选模式 ====================

    private fun enterMultiSelectMode() {
        // Starts from an empty selection and rebinds every row so each row switches to
        // toggle-on-tap behaviour.
        isMultiSelectMode = true
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.VISIBLE
        binding.cbSelectAll.isChecked = false
        pointAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    /**
     * Rebinding all rows restores the detail dialog on tap and the action menu on long press.
     */
    internal fun exitMultiSelectMode() {
        isMultiSelectMode = false
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.GONE
        binding.cbSelectAll.isChecked = false
        pointAdapter.notifyDataSetChanged()
    }

    private fun updateSelectedCount() {
        binding.tvSelectedCount.text = "已选${selectedIds.size}个"
    }

    /**
     * Soft-deletes only ids still present in allPoints. The toast reads the count before
     * exitMultiSelectMode empties the set; swapping those two steps would report zero.
     */
    private fun batchDeleteSelected() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // 移入回收站而非永久删除
                selectedIds.forEach { id ->
                    allPoints.find { it.id == id }?.let { point ->
                        surveyPointDao.softDeleteById(point.id)
                    }
                }
            }
            Toast.makeText(this@PointLibraryActivity, "已删除${selectedIds.size}个点（可在回收站恢复）", Toast.LENGTH_SHORT).show()
            exitMultiSelectMode()
            refreshPoints()
        }
    }

    /**
     * Sets one absolute elevation on every ticked point; the input type has no sign flag, unlike
     * the height-difference dialog.
     */
    private fun showBatchSetHeightDialog() {
        if (selectedIds.isEmpty()) {
            Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show()
            return
        }
        val et = EditText(this).apply {
            hint = "请输入新的高程值（米）"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        AlertDialog.Builder(this)
            .setTitle("批量设置高程（${selectedIds.size}个点）")
            .setMessage("修改高程后，测量点会转换为输入点")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val h = et.text.toString().toDoubleOrNull()
                if (h == null) {
                    Toast.makeText(this, "请输入有效高程", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // Measured and control points keep their latitude, longitude and plane
                        // coordinates, with both elevation and altitude set to h. Typed points,
                        // when a transform is active, also get latitude, longitude and altitude
                        // recomputed from N, E and the new h.
                        selectedIds.forEach { id ->
                            allPoints.find { it.id == id }?.let { point ->
                                var lat = point.latitude
                                var lon = point.longitude
                                var northing = point.north
                                var easting = point.east
                                var height = h
                                // 输入点：由 NEZ 坐标反算经纬度，保持坐标一致性
                                if (isInputPoint(point) && transformConfig != null) {
                                    val blh = CoordinateTransformer.fullInverseTransform(
                                        point.north, point.east, h, transformConfig!!, this@PointLibraryActivity
                                    )
                                    lat = blh[0]
                                    lon = blh[1]
                                    northing = point.north
                                    easting = point.east
                                    height = blh[2]
                                }
                                val updated = point.copy(elevation = h, altitude = height, latitude = lat, longitude = lon, north = northing, east = easting)
                                surveyPointDao.update(updated)
                            }
                        }
                    }
                    // Counted before exitMultiSelectMode clears the selection, then the list is
                    // reloaded from the database.
                    Toast.makeText(this@PointLibraryActivity, "已更新${selectedIds.size}个点的高程", Toast.LENGTH_SHORT).show()
                    exitMultiSelectMode()
                    refreshPoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Adds a signed difference instead of setting a value. Example: elevation 12.300 with
     * difference -0.5 becomes 11.800, and altitude moves by the same amount unless recomputed
     * through the transform.
     */
    private fun showBatchSetDiffDialog() {
        if (selectedIds.isEmpty()) {
            Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show()
            return
        }
        val et = EditText(this).apply {
            hint = "请输入高差值（米，可为负）"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        AlertDialog.Builder(this)
            .setTitle("批量设置高差（${selectedIds.size}个点）")
            .setMessage("修改高差后，测量点会转换为输入点")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val diff = et.text.toString().toDoubleOrNull()
                if (diff == null) {
                    Toast.makeText(this, "请输入有效高差", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // Same split as the height dialog: typed points with an active transform
                        // get latitude, longitude and altitude from the inverse transform at the
                        // new elevation; the rest only shift elevation and altitude by diff.
                        selectedIds.forEach { id ->
                            allPoints.find { it.id == id }?.let { point ->
                                val newElev = point.elevation + diff
                                var newHeight = point.altitude + diff
                                var lat = point.latitude
                                var lon = point.longitude
                                var northing = point.north
                                var easting = point.east
                                // 输入点：由 NEZ 坐标反算经纬度，保持坐标一致性
                                if (isInputPoint(point) && transformConfig != null) {
                                    val blh = CoordinateTransformer.fullInverseTransform(
                                        point.north, point.east, newElev, transformConfig!!, this@PointLibraryActivity
                                    )
                                    lat = blh[0]
                                    lon = blh[1]
                                    northing = point.north
                                    easting = point.east
                                    newHeight = blh[2]
                                }
                                val updated = point.copy(elevation = newElev, altitude = newHeight, latitude = lat, longitude = lon, north = northing, east = easting)
                                surveyPointDao.update(updated)
                            }
                        }
                    }
                    Toast.makeText(this@PointLibraryActivity, "已更新${selectedIds.size}个点", Toast.LENGTH_SHORT).show()
                    exitMultiSelectMode()
                    refreshPoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    // ==== from PointLibraryActivity.6.kt ====

    private fun showBatchSetCodeDialog() {
        // An empty entry is accepted and stored as the code, which clears the codes of all ticked
        // points. The selection stays active afterwards, since this path does not leave
        // multi-select mode.
        if (selectedIds.isEmpty()) {
            Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show()
            return
        }
        val et = EditText(this).apply {
            hint = "请输入新的编码"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        AlertDialog.Builder(this)
            .setTitle("批量修改代码（${selectedIds.size}个点）")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val code = et.text.toString()
                lifecycleScope.launch {
                    // Apply the new code to every selected point, then reload the list
                    withContext(Dispatchers.IO) {
                        val dao = SurveyDatabase.getInstance(this@PointLibraryActivity).surveyPointDao()
                        for (id in selectedIds) {
                            dao.updateCode(id, code)
                        }
                    }
                    refreshPoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The choice is kept in importAsCass before the picker opens, because importFileFromUri only
     * receives the uri.
     */
    private fun showImportFormatDialog() {
        val options = arrayOf("CSV文件", "CASS .dat文件")
        AlertDialog.Builder(this)
            .setTitle("选择导入格式")
            .setItems(options) { _, which ->
                when (which) {
                    // CSV mode offers CSV, plain text and any type; CASS mode accepts any type
                    // since .dat files carry no consistent MIME type.
                    0 -> { importAsCass = false; importLauncher.launch(arrayOf("text/csv", "text/plain", "*/*")) }
                    1 -> { importAsCass = true; importLauncher.launch(arrayOf("*/*")) }
                }
            }
            .show()
    }

    private fun importFileFromUri(uri: Uri) {
        val fileName = uri.lastPathSegment ?: uri.toString()
        // The parser is picked by the option chosen in the format dialog, or by a .dat
        // file-name suffix.
        val isCass = importAsCass || fileName.endsWith(".dat", ignoreCase = true)
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    // The whole file is read into memory as lines; when no stream can be opened
                    // the list is empty and the user is told no points were found.
                    val lines = contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readLines() }
                        ?: emptyList()
                    if (isCass) parseCassDat(lines) else parseCsv(lines)
                }
                if (result.isEmpty()) {
                    Toast.makeText(this@PointLibraryActivity, "未找到有效的点数据", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    // Parsed points are inserted as new rows, with no check against names already
                    // in the library.
                    SurveyDatabase.getInstance(this@PointLibraryActivity).surveyPointDao().insertAll(result)
                }
                Toast.makeText(this@PointLibraryActivity, "成功导入${result.size}个点", Toast.LENGTH_SHORT).show()
                refreshPoints()
            } catch (e: Exception) {
                Toast.makeText(this@PointLibraryActivity, "导入失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Skips the first line as a header, so a file with fewer than two lines gives no points. The
     * format is chosen once from the first data row. Example: "P1,C,30.5,114.2,20" is read as
     * latitude/longitude, "P1,C,3380000.1,512000.2,20" as north/east.
     */
    fun parseCsv(lines: List<String>): List<SurveyPoint> {
        val points = mutableListOf<SurveyPoint>()
        if (lines.size < 2) return points
        
        // Detect CSV format: check if first data line looks like lat/lon (small numbers) or N/E (large numbers)
        val firstDataLine = lines[1].trim()
        val firstFields = firstDataLine.split(",")
        var isLatLonFormat = false
        // Rows with fewer than four fields, or with non-numeric third and fourth fields, leave the
        // plane format selected.
        if (firstFields.size >= 4) {
            // Check if 3rd field (possible lat) is in range -90 to 90 and 4th field (possible lon) is in range -180 to 180
            try {
                val val3 = firstFields[2].trim().toDouble()
                val val4 = firstFields[3].trim().toDouble()
                // If both values are within typical lat/lon ranges, assume lat/lon format
                isLatLonFormat = val3 in -90.0..90.0 && val4 in -180.0..180.0
            } catch (e: Exception) {
                isLatLonFormat = false
            }
        }
        
        for (i in 1 until lines.size) {
            val line = lines[i].trim()
            if (line.isEmpty()) continue
            val parts = line.split(",")
            // Rows with fewer than five fields are skipped, and a row whose numbers fail to parse
            // is dropped by the catch below without stopping the import.
            if (parts.size >= 5) {
                try {
                    val name = parts[0].trim()
                    val code = parts[1].trim()
                    if (isLatLonFormat) {
                        // Lat/Lon format: name,code,lat,lon,alt
                        val lat = parts[2].trim().toDouble()
                        val lon = parts[3].trim().toDouble()
                        val alt = parts[4].trim().toDouble()
                        // In latitude/longitude mode the same three values are written both to the
                        // geodetic fields and to north, east and elevation.
                        points.add(SurveyPoint(
                            name = name, code = code,
                            latitude = lat, longitude = lon, altitude = alt,
                            north = lat, east = lon, elevation = alt,
                            timestamp = System.currentTimeMillis()
                        ))
                    } else {
                        // N/E format: name,code,north,east,height
                        val north = parts[2].trim().toDouble()
                        val east = parts[3].trim().toDouble()
                        val height = parts[4].trim().toDouble()
                        points.add(SurveyPoint(
                            name = name, code = code,
                            north = north, east = east, elevation = height,
                            timestamp = System.currentTimeMillis()
                        ))
                    }
                } catch (e: Exception) { /* skip invalid */ }
            }
        }
        return points
    }

    /**
     * No header is skipped here; a text header row fails to parse its numbers and is dropped by
     * the catch. Example: "P1,7,K1,3380000.1,512000.2,20" gives code K1, and "P1,7,,..." gives
     * code 7.
     */
    fun parseCassDat(lines: List<String>): List<SurveyPoint> {
        val points = mutableListOf<SurveyPoint>()
        
        // CASS DAT lines:
        //   6+ fields: name,id,code,north,east,height (empty code falls back to id)
        //   5 fields:  name,code,north,east,height
        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue
            val parts = trimmed.split(",")
            try {
                // Lines with one to four fields match no branch and are ignored; extra fields
                // beyond the sixth are ignored too.
                when {
                    parts.size >= 6 -> {
                        val name = parts[0].trim()
                        val code = parts[2].trim().ifEmpty { parts[1].trim() }
                        val north = parts[3].trim().toDouble()
                        val east = parts[4].trim().toDouble()
                        val height = parts[5].trim().toDouble()
                        points.add(SurveyPoint(
                            name = name, code = code,
                            north = north, east = east, elevation = height,
                            timestamp = System.currentTimeMillis()
                        ))
                    }
                    parts.size == 5 -> {
                        val name = parts[0].trim()
                        val code = parts[1].trim()
                        val north = parts[2].trim().toDouble()
                        val east = parts[3].trim().toDouble()
                        val height = parts[4].trim().toDouble()
                        points.add(SurveyPoint(
                            name = name, code = code,
                            north = north, east = east, elevation = height,
                            timestamp = System.currentTimeMillis()
                        ))
                    }
                }
            } catch (e: Exception) { /* skip invalid */ }
        }
        return points
    }

    /**
     * A filter that hides everything means the whole library is exported rather than an empty
     * file.
     */
    private fun getExportPoints(): List<SurveyPoint> {
        return if (filteredPoints.isNotEmpty()) filteredPoints.toList() else allPoints.toList()
    }

    /**
     * Builds the complete CSV text in memory on the IO dispatcher, then writes it as UTF-8 bytes.
     * A null output stream leaves the block early.
     */
    private fun exportCsvToUri(uri: Uri, points: List<SurveyPoint>) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Same header and column order as sharePoints, so exported files and shared
                    // text have one layout.
                    val header = "点名,编码,N,E,H,精度,定位类型,时间\n"
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val sb = StringBuilder(header)
                    for (p in points) {
                        sb.append("${csvField(p.name)},${csvField(p.code)},${p.north},${p.east},${p.elevation},${p.accuracy},${p.fixType},${sdf.format(Date(p.timestamp))}\n")
                    }
                    val out = contentResolver.openOutputStream(uri) ?: return@withContext
                    out.write(sb.toString().toByteArray(Charsets.UTF_8))
                    out.close()
                }
                Toast.makeText(this@PointLibraryActivity, "成功导出${points.size}个点", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@PointLibraryActivity, "导出失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Small secondary-colour caption placed above a spinner or group of fields in the hand-built
     * dialogs.
     */
    private fun fieldLabel(text: String): TextView = android.widget.TextView(this).apply {
        this.text = text; setPadding(0, 12, 0, 2); setTextColor(getColor(R.color.text_secondary)); textSize = 13f
    }

    /** 将 DMS 格式（如 "26:45:38.84" 或 "26°45'38.84""）转为十进制度 */
    fun parseDms(s: String): Double? {
        val cleaned = s.trim().replace("°", ":").replace("'", ":")
            .replace("\"", "").replace("’", ":").replace("”", "")
        val parts = cleaned.split(":").map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.isEmpty()) return null
        val values = parts.mapNotNull { it.toDoubleOrNull() }
        if (values.size != parts.size) return null
        return when (values.size) {
            1 -> values[0]
            2 -> values[0] + values[1] / 60.0
            3 -> values[0] + values[1] / 60.0 + values[2] / 3600.0
            else -> null
        }
    }

    // ==== from PointLibraryActivity.7.kt ====

    private fun showAddPointDialog() {
        // Builds the add-point form in code. The point type and coordinate format spinners decide
        // how the two coordinate fields are read when the user saves.
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)

        // 点类型下拉
        val typeSpinner = Spinner(this)
        // Position 0 is a typed input point and position 1 a control point; the save reads
        // isControl from position 1.
        val typeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            arrayOf("输入点", "控制点"))
        typeSpinner.adapter = typeAdapter

        // 坐标格式下拉
        val coordSpinner = Spinner(this)
        // Positions 0, 1 and 2 are plane, decimal latitude/longitude and degree-minute-second; the
        // listener and the save check these positions.
        val coordAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            arrayOf("平面坐标(N,E,H)", "经纬度(B,L,H)十进制", "经纬度(B,L,H)度分秒"))
        coordSpinner.adapter = coordAdapter

        layout.addView(fieldLabel("点类型"))
        layout.addView(typeSpinner)
        layout.addView(fieldLabel("坐标格式"))
        layout.addView(coordSpinner)

        // 文本输入字段
        val etName = EditText(this).apply { hint = "点名" }
        val etCode = EditText(this).apply { hint = "编码" }
        val etCoord1 = EditText(this).apply { hint = "北坐标 N"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etCoord2 = EditText(this).apply { hint = "东坐标 E"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etElevation = EditText(this).apply { hint = "高程 H"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etRemark = EditText(this).apply { hint = "备注" }

        layout.addView(etName)
        layout.addView(etCode)
        layout.addView(etCoord1)
        layout.addView(etCoord2)
        layout.addView(etElevation)
        layout.addView(etRemark)

        // 坐标格式切换提示
        coordSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Switches the keyboard and hints of both coordinate fields to match the chosen
            // format.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only position 0 uses plane hints. Both latitude/longitude formats share the B/L
                // hints.
                // DMS text such as 26:45:38.84 needs a text keyboard.
                val coordInput = if (position == 2) InputType.TYPE_CLASS_TEXT
                    else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                etCoord1.inputType = coordInput; etCoord2.inputType = coordInput
                when (position) {
                    0 -> {
                        etCoord1.hint = "北坐标 N"
                        etCoord2.hint = "东坐标 E"
                        etElevation.hint = "高程 H"
                    }
                    else -> {
                        etCoord1.hint = "纬度 B"
                        etCoord2.hint = "经度 L"
                        etElevation.hint = "高程 H"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        AlertDialog.Builder(this)
            .setTitle("添加点")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim()
                if (name.isEmpty()) {
                    Toast.makeText(this, "点名不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Only the control flag comes from the type spinner; the point's measured or typed
                // status is left to addPoint.
                val isControl = typeSpinner.selectedItemPosition == 1
                val code = etCode.text.toString().trim()
                val remark = etRemark.text.toString().trim()
                val coord1Str = etCoord1.text.toString().trim()
                val coord2Str = etCoord2.text.toString().trim()
                // A blank or invalid height is saved as 0.0 rather than rejected.
                val elevation = etElevation.text.toString().trim().toDoubleOrNull() ?: 0.0

                // Both coordinates are required. An empty field parses to null and stops the save;
                // DMS text (position 2) is parsed by addPoint instead.
                val v1 = coord1Str.toDoubleOrNull()
                val v2 = coord2Str.toDoubleOrNull()
                // In degree-minute-second mode the numeric parse may fail, so 0.0 stands in for v1
                // and v2 while the raw strings go along for addPoint.
                if ((v1 == null || v2 == null) && coordSpinner.selectedItemPosition != 2) {
                    Toast.makeText(this, "请输入有效的坐标值", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                lifecycleScope.launch {
                    // addPoint suspends, so it runs in the lifecycle scope, which is cancelled if
                    // the activity is destroyed first.
                    addPoint(name, coordSpinner, code, v1 ?: 0.0, v2 ?: 0.0, elevation, isControl, remark, coord1Str, coord2Str)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Adds six pre-filled fields to the container in a fixed order and returns them as one holder
     * for the edit dialog to read on save.
     */
    private fun buildPointInputLayout(
        container: LinearLayout,
        initialName: String, initialCode: String,
        initialNorth: String, initialEast: String,
        initialElevation: String, initialRemark: String
    ): PointInputFields {
        val etName = EditText(this).apply { hint = "点名"; setText(initialName) }
        val etCode = EditText(this).apply { hint = "编码"; setText(initialCode) }
        val etNorth = EditText(this).apply { hint = "北坐标 N"; setText(initialNorth); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etEast = EditText(this).apply { hint = "东坐标 E"; setText(initialEast); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etElevation = EditText(this).apply { hint = "高程 H"; setText(initialElevation); inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etRemark = EditText(this).apply { hint = "备注"; setText(initialRemark) }
        container.addView(etName)
        container.addView(etCode)
        container.addView(etNorth)
        container.addView(etEast)
        container.addView(etElevation)
        container.addView(etRemark)
        return PointInputFields(etName, etCode, etNorth, etEast, etElevation, etRemark)
    }

    /**
     * Public entry for reloading the point list from the database; the stakeout list is not
     * reloaded here.
     */
    fun refreshPoints() {
        loadPointsFromDatabase()
    }

    /**
     * Lists the stored geodetic values, plane values and fix details; its buttons lead to stakeout
     * or editing for this point.
     */
    private fun showPointDetailDialog(item: SurveyPoint) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val timeStr = dateFormat.format(Date(item.timestamp))

        val message = buildString {
            appendLine("点名: ${item.name}")
            appendLine("编码: ${item.code}")
            if (item.remark.isNotEmpty()) appendLine("备注: ${item.remark}")
            appendLine()
            appendLine("--- WGS84坐标 ---")
            appendLine("纬度: ${String.format("%.8f", item.latitude)}")
            appendLine("经度: ${String.format("%.8f", item.longitude)}")
            appendLine("海拔: ${String.format("%.3f", item.altitude)} m")
            appendLine()
            appendLine("--- 平面坐标 ---")
            appendLine("N: ${String.format("%.4f", item.north)}")
            appendLine("E: ${String.format("%.4f", item.east)}")
            appendLine("H: ${String.format("%.3f", item.elevation)}")
            appendLine()
            appendLine("--- 定位信息 ---")
            // An empty fix type is shown as an input point, the same rule isMeasurePoint uses.
            appendLine("定位类型: ${item.fixType.ifEmpty { "输入点" }}")
            appendLine("卫星数: ${item.satellites}")
            appendLine("HDOP: ${String.format("%.1f", item.hdop)}")
            appendLine("精度: ${String.format("%.3f", item.accuracy)} m")
            if (item.isControlPoint) appendLine("\n★ 控制点")
            append("\n采集时间: $timeStr")
        }

        AlertDialog.Builder(this)
            .setTitle(item.name)
            .setMessage(message)
            .setPositiveButton("放样") { _, _ ->
                startStakeoutSurveyPoint(item)
            }
            .setNeutralButton("编辑") { _, _ ->
                showEditPointDialog(item)
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    /**
     * 显示点操作对话框
     * @param item 点实体
     */
    private fun showPointActionsDialog(item: SurveyPoint) {
        // The option order is the index the when branch below acts on, so an option added in the
        // middle must be matched there.
        val actions = arrayOf(
            "查看详情",
            "编辑",
            "放样",
            "导出单个点",
            "删除"
        )

        AlertDialog.Builder(this)
            .setTitle(item.name)
            .setItems(actions) { _, which ->
                when (which) {
                    0 -> showPointDetailDialog(item)
                    1 -> showEditPointDialog(item)
                    2 -> startStakeoutSurveyPoint(item)
                    3 -> exportSinglePoint(item)
                    4 -> deletePoint(item)
                }
            }
            .show()
    }

    // ==== from PointLibraryActivity.8.kt ====

    private var pendingExportPoint: SurveyPoint? = null
    // 文件选择器需在 Activity 启动前注册
    private val exportPointLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        val point = pendingExportPoint
        // The CreateDocument result only carries a uri, so the point chosen before launch is taken
        // from pendingExportPoint.
        if (uri != null && point != null) exportCsvToUri(uri, listOf(point))
    }

    // ----------- 编辑点位 -----------
    private fun showEditPointDialog(point: SurveyPoint) {
        // 构建对话框布局
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        // Numbers are pre-filled rounded to four and three decimals, so saving without touching a
        // field stores the rounded value, for example a north of 3380000.123456 becomes
        // 3380000.1235.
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
                // EditPointDone receives the updated copy and runs in the lifecycle scope.
                EditPointDone(this@PointLibraryActivity, name, updatedPoint).run()
                    }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Asks first, then soft-deletes the point through deletePointRecord so it can be restored from
     * the recycle bin.
     */
    private fun deletePoint(point: SurveyPoint) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定要删除点 \"${point.name}\" 吗？删除后可在回收站恢复")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch { deletePointRecord(point)}

            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Opens the AR stakeout screen with plane coordinates only; unlike startStakeout, no stakeout
     * count is written and no id list is passed.
     */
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
        pendingExportPoint = point
        exportPointLauncher.launch(fileName)
    }

    // ----------- 统计更新 -----------
    private fun updatePointCount() {
        // Total and control counts cover the whole library, not the filtered view.
        val total = allPoints.size
        val control = allPoints.count { it.isControlPoint }
        // Days are compared as yyyyMMdd strings turned into numbers, which sort in calendar order,
        // so any timestamp on or after today's local date counts as today.
        val todayStart = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(Date()).toLong()
        val todayCount = allPoints.count { java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(Date(it.timestamp)).toLong() >= todayStart }
        binding.tvPointCount.text = "共${total}个 | 控制点${control} | 今日${todayCount}"
    }

    // ----------- 待放样点搜索 -----------
    private fun applyStakeoutFilter() {
        // Stakeout search only looks at names, ignoring case; an empty query shows every target.
        val query = binding.etStakeoutSearch.text.toString().trim()
        val list = if (query.isEmpty()) {
            allStakeouts.toList()
        } else {
            allStakeouts.filter { it.name.contains(query, ignoreCase = true) }
        }
        filteredStakeouts.clear()
        filteredStakeouts.addAll(list)
        // Submits a fresh copy so the adapter diffs against its previous list instead of ignoring
        // the submission.
        stakeoutAdapter.submitList(filteredStakeouts.toList())
        binding.tvStakeoutCount.text = "共${filteredStakeouts.size}个点"
    }

    // ----------- 多选模式 -----------
    private fun enterStakeoutMultiMode() {
        // Starts from an empty selection and rebinds every row so taps toggle selection instead of
        // opening the options menu.
        isStakeoutMultiMode = true
        selectedStakeoutIds.clear()
        binding.stakeoutMultiSelectBar.visibility = View.VISIBLE
        binding.cbStakeoutSelectAll.isChecked = false
        stakeoutAdapter.notifyDataSetChanged()
        updateStakeoutSelectedCount()
    }
    private fun exitStakeoutMultiMode() {
        // Rebinds every row so taps open the per-target options menu again.
        isStakeoutMultiMode = false
        selectedStakeoutIds.clear()
        binding.stakeoutMultiSelectBar.visibility = View.GONE
        binding.cbStakeoutSelectAll.isChecked = false
        stakeoutAdapter.notifyDataSetChanged()
    }
    private fun updateStakeoutSelectedCount() {
        binding.tvStakeoutSelectedCount.text = "已选${selectedStakeoutIds.size}个"
    }
    /**
     * Deletes on the IO dispatcher, reports the count before exitStakeoutMultiMode clears it, then
     * reloads the targets.
     */
    private fun batchDeleteStakeout() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { batchDeleteStakeoutTargets() }
            Toast.makeText(this@PointLibraryActivity, "已删除${selectedStakeoutIds.size}个待放样点", Toast.LENGTH_SHORT).show()
            exitStakeoutMultiMode()
            loadStakeoutTargets()
        }
    }

    // ----------- 排序（简化：点击选中后上移/下移） -----------
    private fun enterSortMode() {
        // Entering sort mode clears the search text, and the watcher then re-filters, so
        // filteredStakeouts holds every target and moves act on the full order.
        isSortMode = true
        sortTargetId = -1L
        binding.sortBar.visibility = View.VISIBLE
        // 清除搜索，显示全量
        binding.etStakeoutSearch.setText("")
        // Rows bound before sort mode keep their click action until they are bound again.
        stakeoutAdapter.notifyDataSetChanged()
        Toast.makeText(this, "点击选中要调整的点，再使用上移/下移", Toast.LENGTH_SHORT).show()
    }
    private fun exitSortMode() {
        isSortMode = false
        sortTargetId = -1L
        binding.sortBar.visibility = View.GONE
        stakeoutAdapter.notifyDataSetChanged()
    }
    /**
     * Example: with [A, B, C] and B chosen, moving up swaps indices 1 and 0 to give [B, A, C]. A
     * move past either end is ignored without a message.
     */
    private fun moveSort(up: Boolean) {
        if (!isSortMode) return
        val index = filteredStakeouts.indexOfFirst { it.id == sortTargetId }
        if (index < 0) {
            Toast.makeText(this, "请先点击选中一个点", Toast.LENGTH_SHORT).show()
            return
        }
        val newIndex = if (up) index - 1 else index + 1
        if (newIndex < 0 || newIndex >= filteredStakeouts.size) return
        // 交换
        val list = filteredStakeouts
        val temp = list[index]
        list[index] = list[newIndex]
        // The swap changes filteredStakeouts itself, so several quick moves build on each other
        // before any reload arrives.
        list[newIndex] = temp
        // 保存排序
        // The save works on a snapshot, so a further move cannot change the list under it.
        val snapshot = list.toList()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { moveSortUpdate(snapshot) }
            // The swapped list is shown right away; the reload afterwards replaces it with the
            // stored order.
            stakeoutAdapter.submitList(list.toList())
            // Reloads so the next move compares against the stored sortIndex values.
            loadStakeoutTargets()
        }
    }
    // ==== from PointLibraryActivity.9.kt ====

    private fun showStakeoutAddMenu() {
        // Entries are told apart by title text in the listener, so a renamed entry must be renamed
        // in both places.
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
            true
        }
        menu.show()
    }

    /**
     * A null target opens an empty add form; a non-null one opens an edit form filled with its
     * name, code and coordinates rounded to four and three decimals.
     */
    private fun showAddStakeoutDialog(target: StakeoutTarget?) {
        val isEdit = target != null
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        val etName = EditText(this).apply { hint = "点名"; setText(target?.name ?: "") }
        val etCode = EditText(this).apply { hint = "编码"; setText(target?.designCode ?: "") }
        val etNorth = EditText(this).apply {
            hint = "北坐标 N"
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
        // Name, north and east are required; an unparsable north or east stops the save with its
        // own message, while a blank or invalid height becomes 0.0.
        val name = etName.text.toString().trim(); val n = etNorth.text.toString().trim(); val e = etEast.text.toString().trim()
        if (name.isEmpty() || n.isEmpty() || e.isEmpty()) { Toast.makeText(activity, "点名和坐标不能为空", Toast.LENGTH_SHORT).show(); return }
        val nv = n.toDoubleOrNull() ?: run { Toast.makeText(activity, "北坐标无效", Toast.LENGTH_SHORT).show(); return }
        val ev = e.toDoubleOrNull() ?: run { Toast.makeText(activity, "东坐标无效", Toast.LENGTH_SHORT).show(); return }
        val hv = etElevation.text.toString().trim().toDoubleOrNull() ?: 0.0
        val code = etCode.text.toString().trim()
        activity.lifecycleScope.launch {
            // isEdit is true only when target is non-null (saveStakeout relies on that).
            activity.saveStakeout(isEdit, name, target, nv, ev, hv, code)
        }
    }

    private fun showPickFromLibraryDialog() {
        // Only points passing the current point-library filters can be chosen, since the list
        // comes from filteredPoints.
        if (filteredPoints.isEmpty()) { Toast.makeText(this, "坐标库中没有可选择的点", Toast.LENGTH_SHORT).show(); return }
        val names = filteredPoints.map { it.name }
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

    /**
     * Unlike the library pick, the range is matched against allPoints, ignoring the current
     * filters.
     */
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
                val inRange = allPoints.filter(matcher)
                if (inRange.isEmpty()) { Toast.makeText(activity, "点名范围内没有找到点", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                activity.lifecycleScope.launch { addChosenPoints(activity, inRange) }
            }
            .setNegativeButton("取消", null).show()
    }

    /** 解析点名范围表达式，返回点的匹配函数 */
    private fun parseRangeMatcher(spec: String): (SurveyPoint) -> Boolean {
        // A blank spec or a lone "*" matches every point. Otherwise a point matches if any
        // comma-separated part matches, case-sensitively. Example: "P3-P5" matches P4 but not P10
        // or Q4; "1-5" matches K3 but not K12; "P*" matches names starting with P and "*3" names
        // ending in 3.
        val trimmed = spec.trim()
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
                    // Star checks run before the dash check, so a part such as "A-*" is a prefix
                    // pattern, not a range.
                    part.startsWith("*") && part.endsWith("*") -> name.contains(part.drop(1).dropLast(1))
                    part.endsWith("*") -> name.startsWith(part.dropLast(1))
                    part.startsWith("*") -> name.endsWith(part.drop(1))
                    part.contains("-") -> {
                        // limit = 2 splits only at the first dash: "1-2-3" gives "1" and "2-3",
                        // the second is not a number, and the part is handled as a name range.
                        val bounds = part.split("-", limit = 2).map { it.trim() }
                        val lowNum = bounds[0].toIntOrNull()
                        val highNum = bounds[1].toIntOrNull()
                        if (lowNum != null && highNum != null) {
                            // 数字区间：与点名末尾数字比较
                            val tail = name.takeLastWhile { it.isDigit() }.toIntOrNull()
                            // Bounds may be given in either order, since the range is built from
                            // their minimum and maximum. A name with no trailing digits never
                            // matches.
                            tail != null && tail in minOf(lowNum, highNum)..maxOf(lowNum, highNum)
                        } else {
                            // 点名区间（如 P3-P5）：前缀相同且末尾数字在区间内
                            val prefix = bounds[0].dropLastWhile { it.isDigit() }
                            val lowTail = bounds[0].takeLastWhile { it.isDigit() }.toIntOrNull()
                            val highTail = bounds[1].takeLastWhile { it.isDigit() }.toIntOrNull()
                            val nameTail = name.takeLastWhile { it.isDigit() }.toIntOrNull()
                            // The name with its trailing digits removed must equal the first
                            // bound's prefix exactly, so "P3-P5" rejects "PA4".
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

    // ==== from PointLibraryActivity.10.kt ====

    private class PointInputFields(
        val name: EditText,
        val code: EditText,
        val north: EditText,
        val east: EditText,
        val elevation: EditText,
        val remark: EditText
    )

    /**
     * Lets the user tap a point on a grid around a typed center, then opens a second dialog for
     * name, code and height before the target is saved.
     */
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
            // Width -1 is MATCH_PARENT; the height is 420 dp turned into pixels by dp().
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
                // Reads the last tap recorded by the grid callback.
                val picked = pickCache
                if (picked == null) {
                    Toast.makeText(this, "请先在网格上点击选点", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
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
                        if (name.isEmpty()) { Toast.makeText(this, "请输入点名", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                        lifecycleScope.launch {
                            // MapPickInsertWork reads the code and the height (blank gives 0.0) from the fields.
                            MapPickAddedDone(this@PointLibraryActivity, name, pickN, pickE, et2, et3).run()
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
     * Converts dp to pixels and truncates, for example 420 at density 2.625 gives 1102.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density).toInt()

    // === 放样 ===

    private fun startStakeout(target: StakeoutTarget) {
        // The count and time are stored before the stakeout screen opens, so the increment is
        // recorded even if the user leaves that screen at once.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { prepareStakeoutTarget(target) }

            // All target ids are sent in the full allStakeouts order, ignoring the search filter.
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
        // Asks for confirmation only when at least one target has a non-zero stakeout count.
        val hasDone = allStakeouts.any { it.stakeoutCount > 0 }
        if (!hasDone) { Toast.makeText(this, "没有需要重置的放样记录", Toast.LENGTH_SHORT).show(); return }
        AlertDialog.Builder(this).setTitle("重置放样状态")
            .setMessage("确定要重置所有待放样点的放样次数吗？")
            .setPositiveButton("重置") { _, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { resetStakeoutCounts() }
                    Toast.makeText(this@PointLibraryActivity, "已重置放样状态", Toast.LENGTH_SHORT).show()
                    loadStakeoutTargets()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    // === 删除 ===

    private fun deleteStakeoutTarget(target: StakeoutTarget) {
        // Stakeout targets are deleted outright through stakeoutDao.delete, unlike points, which
        // go to the recycle bin.
        AlertDialog.Builder(this).setTitle("确认删除")
            .setMessage("确定要删除待放样点 \"${target.name}\" 吗？")
            .setPositiveButton("删除") { _, _ -> lifecycleScope.launch { deleteStakeoutRecord(target) } }
            .setNegativeButton("取消", null).show()
    }

    // ==== from PointLibraryActivity.11.kt ====

    inner class PointLibraryAdapter : ListAdapter<SurveyPoint, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<SurveyPoint>() {
            /**
             * Rows are matched by id and compared by equality, which for a copyable model type
             * compares every field, so an edited field rebinds that row.
             */
            override fun areItemsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem == newItem
        }
    ) {
        // The item layout is chosen when a holder is created, from the displayMode in force at
        // that moment.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutRes = if (displayMode == 1) R.layout.item_survey_point_grid else R.layout.item_survey_point
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        // Views are looked up with safe calls because the list and grid item layouts need not
        // contain the same ids.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val point = getItem(position)
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            // Common fields
            holder.itemView.findViewById<TextView>(R.id.tv_point_name)?.text = point.name
            // Control points get a distinct name colour so they stand out in the list.
            holder.itemView.findViewById<TextView>(R.id.tv_point_name)?.setTextColor(
                if (point.isControlPoint) getColor(R.color.status_disconnected) else getColor(R.color.text_primary)
            )
            holder.itemView.findViewById<TextView>(R.id.tv_point_type)?.let {
                it.text = pointTypeText(point)
                it.visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.tv_code)?.text = point.code

            // Coordinate fields
            val coordText = pointCoordText(point)
            holder.itemView.findViewById<TextView>(R.id.tv_north)?.text = coordText.first
            holder.itemView.findViewById<TextView>(R.id.tv_east)?.text = coordText.second
            holder.itemView.findViewById<TextView>(R.id.tv_height)?.text = coordText.third

            // Quality
            holder.itemView.findViewById<TextView>(R.id.tv_accuracy)?.text =
                String.format("精度: %.2fm", point.accuracy)
            // A zero or negative HDOP leaves the field blank instead of printing 0.0.
            holder.itemView.findViewById<TextView>(R.id.tv_pdop)?.text =
                if (point.hdop > 0) String.format("HDOP: %.1f", point.hdop) else ""

            // Time
            holder.itemView.findViewById<TextView>(R.id.tv_timestamp)?.text = timeFormat.format(Date(point.timestamp))

            // Column visibility
            holder.itemView.findViewById<TextView>(R.id.tv_north)?.visibility =
                if (showColumns.contains("north")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_east)?.visibility =
                if (showColumns.contains("east")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_height)?.visibility =
                if (showColumns.contains("height")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_code)?.visibility =
                if (showColumns.contains("code")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_accuracy)?.visibility =
                if (showColumns.contains("accuracy")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_timestamp)?.visibility =
                if (showColumns.contains("time")) View.VISIBLE else View.GONE

            // Click handling
            if (isMultiSelectMode) {
                // The click listener is installed per bind, so it reflects the mode at bind time;
                // this is why mode changes rebind every row.
                holder.itemView.setOnClickListener {
                    if (selectedIds.contains(point.id)) selectedIds.remove(point.id) else selectedIds.add(point.id)
                    // Only this row is rebound to repaint its background. The position is the
                    // holder's current one at the time of the tap.
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos)
                    updateSelectedCount()
                }
                // Long press is turned off while selecting so it cannot open the action dialog.
                holder.itemView.setOnLongClickListener(null)
                // Selected rows take the highlight colour; the background is set on every bind
                // because holders are reused for other points.
                holder.itemView.setBackgroundColor(
                    if (selectedIds.contains(point.id)) getColor(R.color.surface_variant) else getColor(R.color.card_background)
                )
            } else {
                // Outside selection mode a tap shows details and a long press opens the action
                // list.
                holder.itemView.setOnClickListener {
                    showPointDetailDialog(point)
                }
                holder.itemView.setOnLongClickListener {
                    showPointActionsDialog(point)
                    true
                }
                holder.itemView.setBackgroundColor(getColor(R.color.card_background))
            }
        }
    }

    /**
     * Rebound when the transform configuration arrives or a stakeout mode changes, because its
     * text and click handlers depend on both.
     */
    inner class StakeoutTargetAdapter : ListAdapter<StakeoutTarget, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<StakeoutTarget>() {
            override fun areItemsTheSame(oldItem: StakeoutTarget, newItem: StakeoutTarget) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: StakeoutTarget, newItem: StakeoutTarget) = oldItem == newItem
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stakeout_target, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val target = getItem(position)
            val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_name)?.text = target.name
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_code)?.text = target.designCode

            val coordText = stakeoutCoordText(target)
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_north)?.text = coordText.first
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_east)?.text = coordText.second
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_height)?.text = coordText.third

            // A count above zero marks a target as staked out, which changes the icon tint, the
            // status text and its colour.
            val staked = target.stakeoutCount > 0
            val stakeoutIcon = holder.itemView.findViewById<ImageView>(R.id.iv_stakeout_type)
            stakeoutIcon?.imageTintList = ColorStateList.valueOf(
                if (staked) Color.parseColor("#4CAF50") else Color.parseColor("#FF212121")
            )
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_status)?.text =
                if (staked) "放样${target.stakeoutCount}次" else "未放样"
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_status)?.setTextColor(
                if (staked) getColor(R.color.primary) else getColor(R.color.text_secondary)
            )
            // A stakeout time of 0 means none was recorded, shown as an empty field.
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_time)?.text =
                if (target.stakeoutTime > 0) timeFormat.format(Date(target.stakeoutTime)) else ""

            // In sort mode a tap only chooses the row to move; the full rebind moves the highlight
            // off the previously chosen row.
            if (isSortMode) {
                holder.itemView.setOnClickListener {
                    sortTargetId = target.id
                    notifyDataSetChanged()
                }
                holder.itemView.setBackgroundColor(
                    if (target.id == sortTargetId) getColor(R.color.surface_variant) else getColor(R.color.card_background)
                )
            } else if (isStakeoutMultiMode) {
                // Only the tapped row is rebound, using its current position, to repaint its
                // background.
                holder.itemView.setOnClickListener {
                    if (selectedStakeoutIds.contains(target.id)) selectedStakeoutIds.remove(target.id)
                    else selectedStakeoutIds.add(target.id)
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos)
                    updateStakeoutSelectedCount()
                }
                holder.itemView.setBackgroundColor(
                    if (selectedStakeoutIds.contains(target.id)) getColor(R.color.surface_variant) else getColor(R.color.card_background)
                )
            } else {
                holder.itemView.setOnClickListener {
                    // The option positions 0 to 3 are the indices the when branch below acts on:
                    // start stakeout, edit, locate on map and delete.
                    val options = arrayOf("\u653e\u6837", "\u7f16\u8f91", "\u56fe\u4e0a\u5b9a\u4f4d", "\u5220\u9664")
                    AlertDialog.Builder(this@PointLibraryActivity)
                        .setTitle(target.name)
                        .setItems(options) { _, which ->
                            when (which) {
                                0 -> startStakeout(target)
                                1 -> showAddStakeoutDialog(target)
                                2 -> locateOnMap(target)
                                3 -> deleteStakeoutTarget(target)
                            }
                        }
                        .show()
                }
                holder.itemView.setBackgroundColor(getColor(R.color.card_background))
            }
        }
    }


    // ==== helpers joined in ====

    private suspend fun loadActiveTransformConfig(): TransformConfig? {
        // A missing id is stored as -1, meaning no active configuration; a stored id may still
        // find no row, which also gives null.
        val activeId = transformPrefs.getLong("active_config_id", -1)
        if (activeId == -1L) return null
        val dao = SurveyDatabase.getInstance(this).transformConfigDao()
        return dao.getById(activeId)
    }

    /** Neither measured nor control: entered by hand. */
    private fun isInputPoint(point: SurveyPoint): Boolean = !isMeasurePoint(point) && !point.isControlPoint

    /** Shifts every loaded point by (dn, de, dh) and stores it. */
    private suspend fun applyShiftToAllPoints(dn: Double, de: Double, dh: Double) {
        // Shifts every point in allPoints, including any hidden by filters; only north, east and
        // elevation move, while latitude, longitude and altitude stay as stored.
        withContext(Dispatchers.IO) {
            allPoints.forEach { p ->
                surveyPointDao.update(p.copy(north = p.north + dn, east = p.east + de, elevation = p.elevation + dh))
            }
        }
    }

    // Soft-deletes the point on the IO dispatcher, then reports it and reloads the list
    private suspend fun deletePointRecord(point: SurveyPoint) {
        // The row is soft-deleted off the main thread; the toast and reload run back on the
        // caller's main-thread coroutine.
        withContext(Dispatchers.IO) {
            surveyPointDao.softDeleteById(point.id)
        }
        Toast.makeText(this, "已移入回收站 ${point.name}", Toast.LENGTH_SHORT).show()
        refreshPoints()
    }

    private suspend fun deleteStakeoutRecord(target: StakeoutTarget) {
        // Removes the row, then reloads the targets so the list and counts match the database.
        withContext(Dispatchers.IO) {
            stakeoutDao.delete(target)
        }
        Toast.makeText(this, "已删除 ${target.name}", Toast.LENGTH_SHORT).show()
        loadStakeoutTargets()
    }

    /** Adds the chosen points as stakeout targets, skipping names already in the list. */
    private suspend fun addChosenPoints(activity: PointLibraryActivity, chosen: List<SurveyPoint>) {
        // Names are taken from allStakeouts as loaded, so a target added since the last reload is
        // not yet counted as existing. The two Ref.IntRef boxes are mutable counters the worker
        // fills in for the toast.
        val existingNames = allStakeouts.map { it.name }.toSet()
        val skipped = Ref.IntRef()
        val added = Ref.IntRef()
        withContext(Dispatchers.IO) { PickFromLibraryInsertWork(activity, chosen, existingNames, skipped, added).run() }
        Toast.makeText(activity, "已加入${added.element}个，跳过${skipped.element}个已存在", Toast.LENGTH_SHORT).show()
        loadStakeoutTargets()
    }

    /** Counts one more stakeout of the target, stamped now. */
    private suspend fun prepareStakeoutTarget(target: StakeoutTarget) {
        // Writes a copy with the count raised by one and the time set to now; startStakeout calls
        // it on the IO dispatcher before opening the stakeout screen.
        stakeoutDao.update(target.copy(stakeoutCount = target.stakeoutCount + 1, stakeoutTime = System.currentTimeMillis()))
    }
}
