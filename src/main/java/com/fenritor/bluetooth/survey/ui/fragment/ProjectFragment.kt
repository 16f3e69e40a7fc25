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
import com.fenritor.bluetooth.survey.ui.AreaManageActivity
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsActivity
import com.fenritor.bluetooth.survey.ui.LineManageActivity
import com.fenritor.bluetooth.survey.ui.PointLibraryActivity
import com.fenritor.bluetooth.survey.ui.ProjectManagerActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 工程页 - 功能宫格入口
 */
class ProjectFragment : Fragment() {

    private val prefs by lazy { requireContext().getSharedPreferences("rtk_settings", android.content.Context.MODE_PRIVATE) }
    private val database by lazy { SurveyDatabase.getInstance(requireContext()) }
    /**
     * Falls back to "默认工程" when no project has been chosen yet.
     */
    private val currentProject get() = prefs.getString("current_project", "默认工程") ?: "默认工程"
    
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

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
                startActivity(Intent(ctx, CoordSystemParamsActivity::class.java))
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
        recycler.adapter = FunctionGridAdapter(functionItems) { }
    }

    private fun showProjectManageDialog() {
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

    private fun showNewProjectDialog() {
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
                    // Positions outside the enum range fall back to NONE.
                    val projectionType = ProjectionType.values().getOrElse(projIndex) { ProjectionType.NONE }
                    
                    // Blank or non-numeric text gives null, which is stored as the project's
                    // central meridian.
                    val meridian = (etMeridian as android.widget.EditText ).text.toString().toDoubleOrNull()
                    
                    viewLifecycleOwner.lifecycleScope.launch {
                        database.projectDao().insert(
                            com.fenritor.bluetooth.survey.model.Project(
                                name = name,
                                coordSystem = coordSystem,
                                projectionType = projectionType,
                                centralMeridian = meridian
                            )
                        )
                        // The new project becomes current only after the insert call returns; if
                        // the insert throws, the current project stays unchanged.
                        prefs.edit().putString("current_project", name).apply()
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

}
