package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.ui.AntennaParameterActivity
import com.fenritor.bluetooth.survey.ui.AreaManageActivity
import com.fenritor.bluetooth.survey.ui.LineManageActivity
import com.fenritor.bluetooth.survey.ui.PointLibraryActivity
import com.fenritor.bluetooth.survey.ui.ProjectManagerActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.HorizontalCurve
import com.fenritor.bluetooth.survey.model.RoadData
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.VerticalCurve
import com.fenritor.bluetooth.survey.ui.CadStakeoutActivity
import com.fenritor.bluetooth.ui.MapActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 工程页 - 功能宫格入口
 */
class ProjectFragment : Fragment() {

    internal val prefs by lazy { requireContext().getSharedPreferences("rtk_settings", android.content.Context.MODE_PRIVATE) }
    internal val database by lazy { SurveyDatabase.getInstance(requireContext()) }
    /**
     * Falls back to "默认工程" when no project has been chosen yet.
     */
    internal val currentProject get() = prefs.getString("current_project", "默认工程") ?: "默认工程"
    
    internal val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    internal val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    // CSV导入
    private val openCsvLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { importCsv(it) }
    }

    // DXF导入
    private val openDxfImportLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { importDxf(it) }
    }

    // 数据备份导入
    private val openBackupLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { restoreFromUri(it) }
    }

    /**
     * Assigned in initFunctions from onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var functionItems: List<FunctionItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_grid_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupGrid, which passes functionItems to the adapter; the lateinit list
        // is unset until then.
        initFunctions()
        setupGrid()
    }

    private fun initFunctions() {
        val ctx = requireContext()
        functionItems = listOf(
            FunctionItem("工程管理", R.drawable.ic_project_manage) {
                startActivity(Intent(ctx, ProjectManagerActivity::class.java))
            },
            FunctionItem("坐标系参数", R.drawable.ic_coord_system) {
                // CoordSystemParamsActivity is not in the build yet (its view model and tab
                // fragments are missing), so it is looked up by name, as RoadStakeoutFragment
                // does for the road design entry.
                try {
                    startActivity(Intent(ctx, Class.forName("com.fenritor.bluetooth.survey.ui.CoordSystemParamsActivity")))
                } catch (_: Exception) {
                    Toast.makeText(ctx, "坐标系参数入口未找到", Toast.LENGTH_SHORT).show()
                }
            },
            FunctionItem("点管理", R.drawable.ic_point_manage) {
                startActivity(Intent(ctx, PointLibraryActivity::class.java))
            },
            FunctionItem("线管理", R.drawable.ic_line_manage) {
                startActivity(Intent(ctx, LineManageActivity::class.java))
            },
            FunctionItem("面管理", R.drawable.ic_area_manage) {
                startActivity(Intent(ctx, AreaManageActivity::class.java))
            },
            FunctionItem("道路编辑", R.drawable.ic_road_edit) {
                showRoadEditDialog()
            },
            FunctionItem("影像图库", R.drawable.ic_image_library) {
                showImageLibraryDialog()
            },
            FunctionItem("代码管理", R.drawable.ic_code_manage) {
                showCodeManagerDialog()
            },
            FunctionItem("图层管理", R.drawable.ic_layer_manage) {
                showLayerManageDialog()
            },
            FunctionItem("天线高", R.drawable.ic_rtk) {
                showAntennaHeightDialog()
            },
            FunctionItem("导入", R.drawable.ic_import_data) {
                showImportDialog()
            },
            FunctionItem("导出", R.drawable.ic_export_data) {
                showExportDialog()
            },
            FunctionItem("数据备份", R.drawable.ic_more) {
                showDataBackupDialog()
            }
        )
    }

    private fun setupGrid() {
        // Returns without building the grid when the fragment has no view.
        val recycler = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        // Four columns, so the 13 entries fill three full rows and one item on a fourth.
        recycler.layoutManager = GridLayoutManager(requireContext(), 4)
        recycler.adapter = FunctionGridAdapter(functionItems, SetupGridItemAction)
    }

    internal fun showProjectManageDialog() {
        val ctx = requireContext()
        // Read before the coroutine starts, so the pre-checked item reflects the project that was
        // current when the dialog was opened.
        val current = currentProject
        viewLifecycleOwner.lifecycleScope.launch {
            val projects = database.projectDao().getAllList()
            val names = projects.map { it.name }.toTypedArray()
            
            // If the current name is not among the loaded projects, indexOf gives -1 and no item
            // is pre-checked.
            AlertDialog.Builder(ctx)
                .setTitle("切换工程")
                .setSingleChoiceItems(names, names.indexOf(current)) { dialog, which ->
                    val selected = names[which]
                    // apply() writes to disk asynchronously, but the in-memory value is visible to
                    // the next currentProject read at once.
                    prefs.edit().putString("current_project", selected).apply()
                    Toast.makeText(ctx, "已切换到: $selected", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
                .setNeutralButton("新建") { _, _ ->
                    showNewProjectDialog()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    internal fun showNewProjectDialog() {
        val ctx = requireContext()
        // Converts dp to px, e.g. density 2.0 gives pad16 = 32 px and pad16 / 2 = 16 px.
        val dp = resources.displayMetrics.density
        val pad16 = (16 * dp).toInt()
        
        val etName = android.widget.EditText(ctx).apply { hint = "工程名称" }
        
        val tvCoordLabel = android.widget.TextView(ctx).apply {
            text = "坐标系"
            setPadding(0, pad16, 0, 0)
        }
        val spinnerCoord = android.widget.Spinner(ctx).apply {
            // Entries follow CoordSystem.values() order, so the selected position maps straight
            // back to the enum on confirm.
            val items = CoordSystem.values().map { it.displayName }
            adapter = android.widget.ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, items)
        }
        
        val tvProjLabel = android.widget.TextView(ctx).apply {
            text = "投影类型"
            setPadding(0, pad16 / 2, 0, 0)
        }
        val spinnerProj = android.widget.Spinner(ctx).apply {
            // Same order as ProjectionType.values(), which the positive button relies on to turn
            // the position back into the enum.
            val items = ProjectionType.values().map { it.displayName }
            adapter = android.widget.ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, items)
        }
        
        val tvMeridianLabel = android.widget.TextView(ctx).apply {
            text = "中央子午线(度)"
            setPadding(0, pad16 / 2, 0, 0)
        }
        val etMeridian = android.widget.EditText(ctx).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            hint = "如：114.0"
            // Pre-filled from the meridian stored under the current project's name, not the
            // project being created.
            setText(prefs.getString("project_meridian_${currentProject}", ""))
        }
        
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(pad16, pad16, pad16, 0)
            addView(etName)
            addView(tvCoordLabel)
            addView(spinnerCoord)
            addView(tvProjLabel)
            addView(spinnerProj)
            addView(tvMeridianLabel)
            addView(etMeridian)
        }
        
        AlertDialog.Builder(ctx)
            .setTitle("新建工程")
            .setView(android.widget.ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("确定") { _, _ ->
                val name = etName.text.toString().trim()
                // A blank or whitespace-only name closes the dialog without creating anything or
                // showing a message.
                if (name.isNotEmpty()) {
                    val coordIndex = (spinnerCoord as android.widget.Spinner ).selectedItemPosition
                    // getOrElse covers a position outside the enum range, such as INVALID_POSITION
                    // (-1), by falling back to WGS84.
                    val coordSystem = CoordSystem.values().getOrElse(coordIndex) { CoordSystem.WGS84 }
                    
                    val projIndex = (spinnerProj as android.widget.Spinner ).selectedItemPosition
                    // Positions outside the enum range fall back to the first projection.
                    val projectionType = ProjectionType.values().getOrElse(projIndex) { ProjectionType.GAUSS }
                    
                    // Blank or non-numeric text gives null, which is stored as the project's
                    // central meridian.
                    val meridian = (etMeridian as android.widget.EditText ).text.toString().toDoubleOrNull()
                    
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Names are compared as exact strings, so "A" and "a" count as different projects.
                        if (database.projectDao().getAllList().any { it.name == name }) { Toast.makeText(ctx, "工程 '$name' 已存在", Toast.LENGTH_SHORT).show(); return@launch }
                        val project = com.fenritor.bluetooth.survey.model.Project(
                            id = java.util.UUID.randomUUID().toString(),
                            name = name
                        )
                        database.projectDao().insert(project)
                        database.projectDao().setActive(project.id)
                        // The new project becomes current only after the insert call returns; if
                        // the insert throws, the current project stays unchanged. The project row
                        // has no coordinate fields, so they are kept under name-suffixed keys.
                        prefs.edit().putString("current_project", name)
                            .putString("active_project_id", project.id)
                            .putString("project_coord_$name", coordSystem.name)
                            .putString("project_projection_$name", projectionType.name)
                            .apply()
                        // The per-project meridian key is written only when the text parsed as a
                        // number.
                        meridian?.let { m ->
                            prefs.edit().putString("project_meridian_$name", m.toString()).apply()
                        }
                        Toast.makeText(ctx, "工程已创建: $name (${coordSystem.displayName})", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    @SuppressLint("UseKtx")
    fun showDeleteProjectDialog() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            val all = database.projectDao().getAllList()
            val projects = all.map { it.name }.sorted().toMutableList()
            // Deletion needs at least two projects because the current one can never be removed.
            if (projects.size <= 1) { Toast.makeText(ctx, "至少保留一个工程", Toast.LENGTH_SHORT).show(); return@launch }
            val ss = projects.toTypedArray()
            AlertDialog.Builder(ctx)
                .setTitle("删除工程")
                .setItems(ss) { _, w ->
                    val toRemove = ss[w]
                    // Blocking the active project keeps current_project pointing at a name still in
                    // the list.
                    if (toRemove == currentProject) { Toast.makeText(ctx, "不能删除当前活动工程，请先切换", Toast.LENGTH_SHORT).show(); return@setItems }
                    AlertDialog.Builder(ctx)
                        .setTitle("确认删除")
                        .setMessage("确定要删除工程 '$toRemove' 及其所有数据吗？此操作不可恢复！")
                        .setPositiveButton("删除") { _, _ ->
                            viewLifecycleOwner.lifecycleScope.launch {
                                // The project row goes first; deleteProject then clears its records
                                // and name-suffixed keys off the main thread.
                                all.filter { it.name == toRemove }.forEach { withContext(Dispatchers.IO) { database.projectDao().delete(it) } }
                                deleteProject(toRemove, ctx)
                            }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
                .setNegativeButton("取消", null)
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


    // ── 线路增删改 ──────────────────────────────────────────

    private fun showSelectTwoPointsDialog(prefill: StakeoutLine?) {
        val ctx = requireContext()
        // The context and project are read before launching, so the coroutine uses the values from
        // when the call was made. It is cancelled if the view is destroyed.
        val project = currentProject
        viewLifecycleOwner.lifecycleScope.launch {
            SelectTwoPointsDialogTask(ctx, this@ProjectFragment, prefill, project).run()
        }
    }


    fun saveLine(name: String, sn: Double, se: Double, sh: Double, en: Double, ee: Double, eh: Double, existingId: Long) {
        val ctx = requireContext()
        val project = currentProject
        viewLifecycleOwner.lifecycleScope.launch {
            saveStakeoutLine(existingId, project, name, sn, se, en, ee, sh, eh, ctx)
        }
    }

    fun showLineDetail(line: StakeoutLine) {
        val ctx = requireContext()
        val len = lineLength(line)
        val az = lineAzimuth(line)
        val info = """
            名称：${line.name}
            起点：N=${"%.4f".format(line.startNorth)}  E=${"%.4f".format(line.startEast)}  H=${"%.3f".format(line.startElevation)}
            终点：N=${"%.4f".format(line.endNorth)}  E=${"%.4f".format(line.endEast)}  H=${"%.3f".format(line.endElevation)}
            长度：${"%.3f".format(len)}m
            方位角：${"%.2f".format(az)}°
        """.trimIndent()
        AlertDialog.Builder(ctx)
            .setTitle("线段详情")
            .setMessage(info)
            .setPositiveButton("编辑") { _, _ -> showAddLineDialogWithCoords(line) }
            .setNeutralButton("删除") { _, _ ->
                AlertDialog.Builder(ctx).setTitle("确认删除")
                    .setMessage("确定删除线段 '${line.name}'？")
                    .setPositiveButton("删除") { _, _ ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            deleteLineAndNotify(ctx, this@ProjectFragment, line)
                        }
                    }
                    .setNegativeButton("取消", null).show()
            }
            .setNegativeButton("关闭", null).show()
    }

    /**
     * This is the plan (horizontal) distance only; the elevation difference is ignored.
     */
    fun lineLength(line: StakeoutLine): Double {
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        return sqrt(dn * dn + de * de)
    }

    fun lineAzimuth(line: StakeoutLine): Double {
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        // atan2 takes the east offset first, so 0° is north and angles run clockwise. For example
        // dn=0, de=10 gives 90°, and dn=-10, de=0 gives 180°.
        var az = Math.toDegrees(atan2(de, dn))
        // atan2 returns values in (-180°, 180°], so negatives are shifted to keep the result in
        // [0, 360). A zero-length line gives 0°.
        if (az < 0) az += 360.0
        return az
    }

    // ── 道路数据编辑 ────────────────────────────────────────

    private fun showRoadEditDialog() {
        val ctx = requireContext()
        val project = currentProject
        viewLifecycleOwner.lifecycleScope.launch {
            RoadEditDialogTask(ctx, this@ProjectFragment, project).run()
        }
    }


    // ── 添加道路对话框 ──────────────────────────────────────

    fun showAddRoadDialog() {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        val padding = (16 * dp).toInt()
        val etName = EditText(ctx).apply { hint = "道路名称" }
        val etChainage = EditText(ctx).apply { hint = "起始桩号(如：0.0 表示K0+000)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
        val tvHCurves = TextView(ctx).apply { text = "平曲线数据（每行一个: 半径,缓和曲线长,曲线长,方位角,左偏0/右偏1）"; setPadding(0, padding, 0, 0) }
        val etHCurves = EditText(ctx).apply { hint = "如: 500,80,200,45.0,0\n2000,0,150,90.0,1"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3 }
        val tvVCurves = TextView(ctx).apply { text = "竖曲线数据（每行一个: 桩号,高程,半径,前坡%,后坡%）"; setPadding(0, padding / 2, 0, 0) }
        val etVCurves = EditText(ctx).apply { hint = "如: 200,25.5,5000,2.0,-1.5\n500,30.0,8000,-1.5,3.0"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3 }
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(padding, padding, padding, 0); addView(etName); addView(etChainage); addView(tvHCurves); addView(etHCurves); addView(tvVCurves); addView(etVCurves) }
        AlertDialog.Builder(ctx).setTitle("添加道路").setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { "道路_${System.currentTimeMillis() % 10000}" }
                // A blank or invalid start chainage defaults to 0.0, which is K0+000.
                val startChainage = etChainage.text.toString().toDoubleOrNull() ?: 0.0
                val hCurves = parseHorizontalCurves(etHCurves.text.toString())
                val vCurves = parseVerticalCurves(etVCurves.text.toString())
                val road = RoadData(0, currentProject, name, startChainage, hCurves, vCurves)
                viewLifecycleOwner.lifecycleScope.launch {
                    saveRoadAndNotify(ctx, name, hCurves, vCurves, road)
                }
            }.setNegativeButton("取消", null).show()
    }

    private fun parseHorizontalCurves(text: String): List<HorizontalCurve> {
        val result = mutableListOf<HorizontalCurve>()
        // The index i counts every non-blank line, including ones dropped below. A skipped line
        // still uses up a number, so names can jump, as in HC1 then HC3.
        text.trim().lines().filter { it.isNotBlank() }.forEachIndexed { i, line ->
            val parts = line.split(",").map { it.trim() }
            // Lines with fewer than five fields are dropped without notice. Fields past the fifth
            // are ignored, and any field that won't parse becomes 0.0.
            if (parts.size >= 5) result.add(HorizontalCurve(
                id = i.toLong(), name = "HC${i + 1}",
                startAzimuth = parts[3].toDoubleOrNull() ?: 0.0,
                radius = parts[0].toDoubleOrNull() ?: 0.0,
                spiralLength = parts[1].toDoubleOrNull() ?: 0.0,
                length = parts[2].toDoubleOrNull() ?: 0.0,
                isLeft = parts[4].toIntOrNull() == 0
            ))
        }
        return result
    }

    private fun parseVerticalCurves(text: String): List<VerticalCurve> {
        val result = mutableListOf<VerticalCurve>()
        text.trim().lines().filter { it.isNotBlank() }.forEach { line ->
            val parts = line.split(",").map { it.trim() }
            // Grades are stored as typed, so 2.0 in the input is kept as 2.0.
            if (parts.size >= 5) result.add(VerticalCurve(
                chainage = parts[0].toDoubleOrNull() ?: 0.0,
                elevation = parts[1].toDoubleOrNull() ?: 0.0,
                radius = parts[2].toDoubleOrNull() ?: 0.0,
                grade1 = parts[3].toDoubleOrNull() ?: 0.0,
                grade2 = parts[4].toDoubleOrNull() ?: 0.0
            ))
        }
        return result
    }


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
                            deleteRoad(ctx, road)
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
            "${it.radius},${it.spiralLength},${it.length},${it.startAzimuth},${if (it.isLeft) 0 else 1}"
        }
        val vCurvesText = road.verticalCurves.joinToString("\n") {
            "${it.chainage},${it.elevation},${it.radius},${it.grade1},${it.grade2}"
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
                    finishRoadUpdate(ctx, name, updatedRoad)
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
        val json = prefs.getString("code_library", null)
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
        prefs.edit().putString("code_library", arr.toString()).apply()
        // 同步默认码
        val defaultCode = codes.find { it.isDefault }
        // With no code flagged as default, the previously stored default_code is left unchanged.
        if (defaultCode != null) {
            prefs.edit().putString("default_code", defaultCode.name).apply()
        }
    }

    private fun showCodeManagerDialog() {
        val ctx = requireContext()
        val codes = getCodeLibrary()
        val defaultCode = prefs.getString("default_code", "")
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


    /** 弹框 */
    private fun showAddCodeDialog(codes: MutableList<SurveyCode>) {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        // Converts 16dp to pixels, for example 32 px at density 2.0.
        val p = (16 * dp).toInt()

        val etName = EditText(ctx).apply { hint = "代码名称" }
        val spinnerCategory = Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf("点", "线", "面"))
        }

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(p, p, p, 0)
            addView(etName)
            addView(TextView(ctx).apply { text = "类别"; setPadding(0, p, 0, 0) })
            addView(spinnerCategory)
        }

        AlertDialog.Builder(ctx)
            .setTitle("添加代码")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val name = etName.text.toString().trim()
                // The name is trimmed first, so a name of only spaces is rejected.
                if (name.isEmpty()) {
                    Toast.makeText(ctx, "代码名称不能为空", Toast.LENGTH_SHORT).show()
                    // The dialog still closes after this return, so the entered text is lost.
                    return@setPositiveButton
                }
                // The match is exact and case-sensitive, on the trimmed name.
                if (codes.any { it.name == name }) {
                    Toast.makeText(ctx, "代码 '$name' 已存在", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // This array must list the categories in the same order as the spinner adapter,
                // because the selected position is used as the index.
                val category = arrayOf("点", "线", "面")[spinnerCategory.selectedItemPosition]
                codes.add(SurveyCode(name, category))
                saveCodeLibrary(codes)
                Toast.makeText(ctx, "代码 '$name' 已添加", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showCodeActionDialog(codes: MutableList<SurveyCode>, idx: Int) {
        val ctx = requireContext()
        // idx is read when the dialog opens and used again on confirm, so the list must not be
        // reordered or shrunk in between.
        val code = codes[idx]
        val options = mutableListOf( "设为默认", "编辑", "删除")
        AlertDialog.Builder(ctx)
            .setTitle("操作 - ${code.name}")
            .setItems(options.toTypedArray()) { _, which ->
                when (which) {

                    0 -> {
                        // Clear every flag before setting this one, so that at most one code is
                        // marked default.
                        codes.forEach { it.isDefault = false }
                        codes[idx].isDefault = true
                        saveCodeLibrary(codes)
                        Toast.makeText(ctx, "已设为默认: ${code.name}", Toast.LENGTH_SHORT).show()
                    }

                    1 -> showEditCodeDialog(codes, idx)

                    2 -> {
                        AlertDialog.Builder(ctx)
                            .setTitle("确认删除")
                            .setMessage("确定删除代码 '${code.name}'？")
                            .setPositiveButton("删除") { _, _ ->
                                codes.removeAt(idx)
                                saveCodeLibrary(codes)
                                Toast.makeText(ctx, "已删除", Toast.LENGTH_SHORT).show()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
            }
            .show()
    }

    private fun showEditCodeDialog(codes: MutableList<SurveyCode>, idx: Int) {
        val ctx = requireContext()
        val code = codes[idx]
        val dp = resources.displayMetrics.density
        val p = (16 * dp).toInt()

        val etName = EditText(ctx).apply { setText(code.name) }
        val spinnerCategory = Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf("点", "线", "面"))
            // The category is matched by exact string against the same three labels, in the same
            // order.
            setSelection(arrayOf("点", "线", "面").indexOf(code.category))
        }

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(p, p, p, 0)
            addView(TextView(ctx).apply { text = "代码名称" })
            addView(etName)
            addView(TextView(ctx).apply { text = "类别"; setPadding(0, p / 2, 0, 0) })
            addView(spinnerCategory)
        }

        AlertDialog.Builder(ctx)
            .setTitle("编辑代码")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim()
                if (name.isEmpty()) {
                    Toast.makeText(ctx, "代码名称不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                codes[idx] = code.copy(name = name, category = arrayOf("点", "线", "面")[spinnerCategory.selectedItemPosition])
                saveCodeLibrary(codes)
                Toast.makeText(ctx, "已更新", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }


    /** 导入项目csv文件 */
    private fun importCsv(uri: Uri) {
        val ctx = requireContext()
        val currentProject = currentProject
        // Runs in the view's lifecycle scope, so the import is cancelled if the view is destroyed.
        // The context and project are read before launching.
        viewLifecycleOwner.lifecycleScope.launch {
            importCsvInBackground(currentProject, ctx, uri)
        }
    }


    // ====== 天线高设置 ======
    private fun showAntennaHeightDialog() {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        // 16dp converted to pixels for this screen's density.
        val dlgPadding = (16 * dp).toInt()

        val currentHeight = prefs.getString("antenna_height", "2.0") ?: "2.0"
        val currentType = prefs.getString("antenna_type", "杆高") ?: "杆高"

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
                    prefs.edit()
                        .putString("antenna_height", height)
                        .putString("antenna_type", type)
                        .apply()
                    Toast.makeText(ctx, "天线高已设置: ${height}m ($type)", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(ctx, "请输入有效的天线高度", Toast.LENGTH_SHORT).show()
                }
            }
            // The antenna library (phase-centre offsets) has no other entry point.
            .setNeutralButton("天线参数") { _, _ ->
                startActivity(Intent(ctx, AntennaParameterActivity::class.java))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ====== 图层管理 ======
    private fun showLayerManageDialog() {
        val ctx = requireContext()
        val project = currentProject
        val scope = viewLifecycleOwner.lifecycleScope
        // The queries run on the view's lifecycle and are cancelled if the view is destroyed
        // first.
        scope.launch {
            val ptCount = withContext(Dispatchers.IO) {
                // A database error shows as a count of 0, so the dialog still opens.
                try { countSurveyPoints(this@ProjectFragment, project) } catch (_: Exception) { 0 }
            }
            val tgCount = withContext(Dispatchers.IO) {
                try { countStakeoutTargets(this@ProjectFragment, project) } catch (_: Exception) { 0 }
            }
            val lnCount = withContext(Dispatchers.IO) {
                try { lineCount(project) } catch (_: Exception) { 0 }
            }
            val rdCount = withContext(Dispatchers.IO) {
                try { countRoads(this@ProjectFragment, project) } catch (_: Exception) { 0 }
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
            val checked = BooleanArray(5) { i -> prefs.getBoolean(layerKeys[i], defaultVisible[i]) }

            AlertDialog.Builder(ctx)
                .setTitle("图层管理")
                .setMultiChoiceItems(layerNames, checked) { _, which, isChecked ->
                    prefs.edit().putBoolean(layerKeys[which], isChecked).apply()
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
        val project = currentProject
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch {
            try {
                // A null read becomes an exception so it reaches the same failure toast.
                val content = withContext(Dispatchers.IO) { readDxfContent(uri) }
                    ?: throw Exception("无法读取文件")
                val doc = withContext(Dispatchers.IO) { parseDxf(content) }

                val targets = mutableListOf<StakeoutTarget>()
                val points = mutableListOf<SurveyPoint>()
                var ptIdx = 0

                // 从preferences读取坐标对齐参数
                val dx = prefs.getString("dxf_align_dx", "0")?.toDoubleOrNull() ?: 0.0
                val dy = prefs.getString("dxf_align_dy", "0")?.toDoubleOrNull() ?: 0.0
                val rot = prefs.getString("dxf_align_rot", "0")?.toDoubleOrNull() ?: 0.0
                val scale = prefs.getString("dxf_align_scale", "1")?.toDoubleOrNull() ?: 1.0

                for (entity in doc.entities) {
                    when (entity) {
                        is com.fenritor.bluetooth.survey.cad.DxfPoint -> {
                            val (n, e) = transformDxfCoord(entity.x, entity.y, dx, dy, rot, scale)
                            // Incremented before use, so numbering starts at DXF_P1.
                            ptIdx++
                            targets.add(StakeoutTarget(
                                projectId = project,
                                name = "DXF_P$ptIdx",
                                north = n,
                                east = e,
                                elevation = entity.z,
                                designCode = entity.layer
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
                                name = label,
                                north = n,
                                east = e,
                                elevation = 0.0,
                                designCode = entity.layer
                            ))
                            // Each text entity is stored twice, as a stakeout target and as a
                            // survey point, both at altitude 0.
                            points.add(SurveyPoint(
                                projectId = project,
                                name = label,
                                north = n,
                                east = e,
                                altitude = 0.0,
                                code = entity.layer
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
                withContext(Dispatchers.IO) { saveDxfItems(targets, points) }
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

    private fun showImageLibraryDialog() {
        val ctx = requireContext()
        
        val options = arrayOf("在线地图", "离线地图", "CAD底图")
        
        AlertDialog.Builder(ctx)
            .setTitle("影像图库")
            .setItems(options) { _, which ->
                when (which) {
                    // Branch indices follow the order of options. Reordering the array means
                    // renumbering these branches.
                    0 -> { 
                        // 在线地图
                        val intent = Intent(ctx, MapActivity::class.java) 
                        startActivity(intent)
                    }
                    1 -> {
                        // 离线地图
                        AlertDialog.Builder(ctx)
                            .setTitle("离线地图")
                            .setMessage("""
                                离线地图使用说明：
                                
                                1. 下载MBTiles或目录格式的离线瓦片包
                                2. 将文件放入: ${ctx.getExternalFilesDir(null)?.absolutePath}/maps/
                                3. 支持的格式: MBTiles, 瓦片目录(TMS/XYZ)
                                
                                离线地图功能开发中，敬请期待。
                            """.trimIndent())
                            .setPositiveButton("确定", null)
                            .show() 
                    }
                    2 -> { 
                        // CAD底图
                        val intent = Intent(ctx, CadStakeoutActivity::class.java) 
                        startActivity(intent) 
                    }
                    else -> {}
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }
    
    private fun showDataBackupDialog() {
        val ctx = requireContext()
        
        val options = arrayOf("备份数据", "恢复数据", "清除数据")
        
        AlertDialog.Builder(ctx)
            .setTitle("数据备份")
            .setItems(options) { _, which ->
                when (which) {
                    // Indices match the order of options above.
                    0 -> backupData()
                    1 -> restoreData()
                    2 -> {
                        // Clearing cannot be undone, so it sits behind a second confirmation
                        // dialog.
                        AlertDialog.Builder(ctx)
                            .setTitle("清除数据")
                            .setMessage("确定要清除所有数据吗？此操作不可恢复！")
                            .setPositiveButton("确定") { _, _ ->
                                clearData()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                    else -> {}
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }
    
    private fun backupData() {
        val ctx = requireContext()

        // Work runs in the view lifecycle scope and is cancelled when the fragment's view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            backupData(ctx)
        }
    }
    
    private fun restoreData() {
        val ctx = requireContext()
        
        AlertDialog.Builder(ctx)
            .setTitle("恢复数据")
            .setMessage("请选择备份文件")
            .setPositiveButton("从文件选择") { _, _ ->
                try { 
                    openBackupLauncher.launch(arrayOf("application/json", "*/*"))
                } catch (e: Exception) {
                    // 备用：尝试从本地备份恢复
                    restoreFromLocalBackup()
                }
            }
            .setNeutralButton("从本地备份") { _, _ ->
                restoreFromLocalBackup()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun restoreFromLocalBackup() {
        val ctx = requireContext()
        val backupDir = File(ctx.getExternalFilesDir(null), "backup")
        
        // listFiles returns null when the backup directory does not exist or cannot be read, so
        // both null and empty arrays lead to the "no backup found" toast.
        val backupFiles = backupDir.listFiles { f: File -> f.name.endsWith(".json") }
        if (backupFiles != null && backupFiles.isNotEmpty()) {
            // 按修改时间排序，最新的在前
            val sortedFiles = backupFiles.sortedByDescending { it.lastModified() }
            val fileNames = sortedFiles.map { f: File -> f.name }.toTypedArray()
            
            AlertDialog.Builder(ctx)
                .setTitle("选择备份文件恢复")
                .setItems(fileNames) { _, which ->
                    try {
                        // The try covers reading the file and starting the restore.
                        // restoreFromJsonContent only launches a coroutine, so the success toast
                        // appears as soon as that coroutine is started.
                        val json = sortedFiles[which].readText()
                        restoreFromJsonContent(json)
                        Toast.makeText(ctx, "已从备份恢复: ${fileNames[which]}", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(ctx, "恢复失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            Toast.makeText(ctx, "没有找到备份文件", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun restoreFromUri(uri: Uri) {
        // The context is captured before launching so the toasts do not depend on the fragment
        // still being attached later.
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The URI is read on the IO dispatcher to keep the main thread free. A null result
                // is turned into an exception so both failures share the toast at 176.
                val json = withContext(Dispatchers.IO) {
                    readRestoreContent(uri)
                }
                if (json != null) {
                    restoreFromJsonContent(json)
                    Toast.makeText(ctx, "数据已从备份恢复", Toast.LENGTH_SHORT).show()
                } else {
                    throw Exception("无法读取文件")
                }
            } catch (e: Exception) {
                Toast.makeText(ctx, "恢复失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    private fun restoreFromJsonContent(json: String) {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            restoreFromJsonContent(json, ctx)
        }
    }
    
    private fun clearData() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            // Files are deleted on the IO dispatcher first. Preferences are cleared on the main
            // thread only after that finishes, and apply() writes them to disk asynchronously.
            withContext(Dispatchers.IO) {
                clearAllData()
            }
            // 清除 SharedPreferences
            prefs.edit().clear().apply()
            // Preference stores are cleared by name. A store under any other name is left intact.
            requireContext().getSharedPreferences("ntrip_config", Context.MODE_PRIVATE).edit().clear().apply()
            requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE).edit().clear().apply()

            Toast.makeText(ctx, "所有数据已清除", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun showImportDialog() {
        val ctx = requireContext()
        val importTypes = arrayOf("CSV坐标文件", "DXF文件", "其他格式")
        
        AlertDialog.Builder(ctx)
            .setTitle("导入数据")
            .setItems(importTypes) { _, which ->
                when (which) {
                    0 -> {
                        try {
                            openCsvLauncher.launch(arrayOf("text/csv", "text/comma-separated-values", "application/csv", "*/*"))
                        } catch (e: Exception) {
                            Toast.makeText(ctx, "无法打开文件选择器: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> {
                        try {
                            openDxfImportLauncher.launch(arrayOf("application/dxf", "image/vnd.dxf", "*/*"))
                        } catch (e: Exception) {
                            Toast.makeText(ctx, "无法打开文件选择器: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    2 -> {
                        val formats = arrayOf("SurvCE原始数据", "Leica原始数据", "Topcon原始数据")
                        AlertDialog.Builder(ctx)
                            .setTitle("其他格式导入")
                            .setItems(formats) { _, fWhich ->
                                Toast.makeText(ctx, "${formats[fWhich]}导入功能开发中，请先转换为CSV格式", Toast.LENGTH_SHORT).show()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                    else -> {}
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun showExportDialog() {
        val ctx = requireContext()
        
        val exportTypes = arrayOf("CSV格式", "DXF格式", "KML格式")
        
        AlertDialog.Builder(ctx)
            .setTitle("导出数据")
            .setItems(exportTypes) { _, which ->
                when (which) {
                    // Indices match the order of exportTypes above.
                    0 -> exportCsv()
                    1 -> exportDxf()
                    2 -> exportKml()
                    else -> {}
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun exportCsv() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            exportCsv(ctx)
        }
    }
    
    private fun exportDxf() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            exportDxfTask(ctx, this@ProjectFragment)
        }
    }
    
    private fun exportKml() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            exportKmlTask(ctx, this@ProjectFragment)
        }
    }


    private data class SurveyCode(
        val name: String,
        val category: String,
        var isDefault: Boolean = false
    )

    // 将SurveyPoint转换为备份JSON对象
    internal fun toBackupJson(point: SurveyPoint): JSONObject {
        /**
         * JSONObject.put with a null value leaves the key out, so a null field reads back as the
         * parser's default.
         */
        return JSONObject().apply {
            // These key names must match the ones read in surveyPointFromBackupJson; a key renamed
            // on one side only silently restores its default.
            put("id", point.id)
            put("projectId", point.projectId)
            put("name", point.name)
            put("code", point.code)
            put("latitude", point.latitude)
            put("longitude", point.longitude)
            put("altitude", point.altitude)
            put("north", point.north)
            put("east", point.east)
            put("elevation", point.elevation)
            // Storing the enum by name keeps backups independent of constant order.
            put("coordSystem", point.coordSystem.name)
            put("fixType", point.fixType)
            put("satellites", point.satellites)
            put("hdop", point.hdop)
            put("accuracy", point.accuracy)
            put("timestamp", point.timestamp)
            put("isControlPoint", point.isControlPoint)
            put("remark", point.remark)
        }
    }

    // 将StakeoutTarget转换为备份JSON对象
    internal fun toBackupJson(target: StakeoutTarget): JSONObject {
        return JSONObject().apply {
            put("id", target.id)
            put("projectId", target.projectId)
            put("name", target.name)
            put("north", target.north)
            put("east", target.east)
            put("elevation", target.elevation)
            put("designCode", target.designCode)
        }
    }

    // 将StakeoutLine转换为备份JSON对象
    internal fun toBackupJson(line: StakeoutLine): JSONObject {
        return JSONObject().apply {
            put("id", line.id)
            put("projectId", line.projectId)
            put("name", line.name)
            put("startNorth", line.startNorth)
            put("startEast", line.startEast)
            put("endNorth", line.endNorth)
            put("endEast", line.endEast)
            put("startElevation", line.startElevation)
            put("endElevation", line.endElevation)
        }
    }

    // 将RoadData转换为备份JSON对象
    internal fun toBackupJson(road: RoadData): JSONObject {
        return JSONObject().apply {
            put("id", road.id)
            put("projectId", road.projectId)
            put("name", road.name)
            put("startChainage", road.startChainage)
            // The curve lists are stored as a Gson-encoded string rather than a nested JSON array,
            // so roadDataFromBackupJson must read them with optString and then parse them with
            // Gson.
            put("horizontalCurves", Gson().toJson(road.horizontalCurves))
            put("verticalCurves", Gson().toJson(road.verticalCurves))
        }
    }

    // 将AreaMeasurement转换为备份JSON对象
    internal fun toBackupJson(area: AreaMeasurement): JSONObject {
        return JSONObject().apply {
            put("id", area.id)
            put("projectId", area.projectId)
            put("name", area.name)
            // The points are stored as a Gson string in the same way and read back with optString
            // plus Gson.
            put("points", Gson().toJson(area.points))
            // The area and perimeter are stored as computed values and restored as they are, not
            // recalculated from the points.
            put("area", area.area)
            put("perimeter", area.perimeter)
            put("timestamp", area.timestamp)
        }
    }

    // 从备份JSON对象解析为SurveyPoint
    /**
     * 从JSON解析SurveyPoint
     */
    internal fun surveyPointFromBackupJson(json: JSONObject): SurveyPoint {
        // Every field falls back to a default when absent or of the wrong type, so backups missing
        // newer keys still load.
        return SurveyPoint(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            code = json.optString("code", ""),
            latitude = json.optDouble("latitude", 0.0),
            longitude = json.optDouble("longitude", 0.0),
            altitude = json.optDouble("altitude", 0.0),
            north = json.optDouble("north", 0.0),
            east = json.optDouble("east", 0.0),
            elevation = json.optDouble("elevation", 0.0),
            coordSystem = try {
                // valueOf throws on any name that is not a CoordSystem constant, so renaming a
                // constant makes older backups restore as WGS84 instead of failing.
                CoordSystem.valueOf(json.optString("coordSystem", "WGS84"))
            } catch (e: Exception) {
                CoordSystem.WGS84
            },
            fixType = json.optString("fixType", ""),
            satellites = json.optInt("satellites", 0),
            hdop = json.optDouble("hdop", 0.0),
            accuracy = json.optDouble("accuracy", 0.0),
            timestamp = json.optLong("timestamp", System.currentTimeMillis()),
            isControlPoint = json.optBoolean("isControlPoint", false),
            remark = json.optString("remark", "")
        )
    }

    // 从备份JSON对象解析为StakeoutTarget
    /**
     * 从JSON解析StakeoutTarget
     */
    internal fun stakeoutTargetFromBackupJson(json: JSONObject): StakeoutTarget {
        return StakeoutTarget(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            north = json.optDouble("north", 0.0),
            east = json.optDouble("east", 0.0),
            elevation = json.optDouble("elevation", 0.0),
            designCode = json.optString("designCode", "")
        )
    }

    // 从备份JSON对象解析为StakeoutLine
    /**
     * 从JSON解析StakeoutLine
     */
    internal fun stakeoutLineFromBackupJson(json: JSONObject): StakeoutLine {
        return StakeoutLine(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            startNorth = json.optDouble("startNorth", 0.0),
            startEast = json.optDouble("startEast", 0.0),
            endNorth = json.optDouble("endNorth", 0.0),
            endEast = json.optDouble("endEast", 0.0),
            startElevation = json.optDouble("startElevation", 0.0),
            endElevation = json.optDouble("endElevation", 0.0)
        )
    }

    // 从备份JSON对象解析为RoadData
    /**
     * 从JSON解析RoadData
     */
    internal fun roadDataFromBackupJson(json: JSONObject): RoadData {
        val gson = Gson()
        // An anonymous TypeToken subclass keeps the generic element type at runtime; without it
        // Gson would not build HorizontalCurve and VerticalCurve elements.
        val hType = object : TypeToken<List<HorizontalCurve>>() {}.type
        val vType = object : TypeToken<List<VerticalCurve>>() {}.type
        return RoadData(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            startChainage = json.optDouble("startChainage", 0.0),
            horizontalCurves = try {
                // A malformed curve string yields an empty list, so one bad field does not stop
                // the whole record from restoring.
                gson.fromJson(json.optString("horizontalCurves", "[]"), hType)
            } catch (e: Exception) {
                emptyList()
            },
            verticalCurves = try {
                gson.fromJson(json.optString("verticalCurves", "[]"), vType)
            } catch (e: Exception) {
                emptyList()
            }
        )
    }

    // 从备份JSON对象解析为AreaMeasurement
    /**
     * 从JSON解析AreaMeasurement
     */
    internal fun areaMeasurementFromBackupJson(json: JSONObject): AreaMeasurement {
        val gson = Gson()
        val pType = object : TypeToken<List<SurveyPoint>>() {}.type
        return AreaMeasurement(
            id = json.optLong("id", 0),
            projectId = json.optString("projectId", "默认工程"),
            name = json.optString("name", ""),
            points = try {
                // Bad point data degrades to an empty polygon instead of throwing.
                gson.fromJson(json.optString("points", "[]"), pType)
            } catch (e: Exception) {
                emptyList()
            },
            area = json.optDouble("area", 0.0),
            perimeter = json.optDouble("perimeter", 0.0),
            timestamp = json.optLong("timestamp", System.currentTimeMillis())
        )
    }
}
