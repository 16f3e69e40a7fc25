/*
 * Moves survey points between the database and files, in both directions. For import, a file
 * chosen with the system document picker or the in-app explorer is read as text on the IO
 * dispatcher. It is parsed into previewPoints and only written to the database when the confirm
 * button is pressed. For export, a destination URI is taken from the create-document dialog first;
 * the points for the selected scope are then loaded, serialized in currentFormat and written as
 * UTF-8. The selection fields are shared between the callbacks and reset after each success or
 * format change, and database and stream work runs in lifecycleScope on Dispatchers.IO.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityDataTransferBinding
import com.fenritor.bluetooth.survey.data.DataFormat
import com.fenritor.bluetooth.survey.data.PointExporter
import com.fenritor.bluetooth.survey.data.PointImporter
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 数据导入导出 Activity
 *
 * 导入来源：SAF 选择器（外部存储）/ 应用内置文件浏览器
 * 导出目标：SAF 保存对话框（用户选择位置）
 */
class DataTransferActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDataTransferBinding
    /**
     * The lazy delegate defers getInstance until the first database access, which happens inside a
     * coroutine started from onCreate.
     */
    private val database by lazy { SurveyDatabase.getInstance(this) }

    // 当前模式：true=导入, false=导出
    private var isImportMode = true

    // 当前选择的格式
    private var currentFormat = DataFormat.CSV

    // 当前选中的导入文件
    private var pickedUri: Uri? = null
    /**
     * pickedUri and pickedPath exclude each other: each picker callback sets one and nulls the
     * other, so at most one import source is recorded.
     */
    private var pickedPath: String? = null

    // 当前选择的导出目标
    private var outputUri: Uri? = null

    // 当前项目ID
    var activeProjectId: String = "默认工程"

    // 解析出的导入预览
    private var previewPoints: List<SurveyPoint> = emptyList()

    // ==================== ActivityResult 注册 ====================

    private val openFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            pickedUri  = uri
            pickedPath = null
            // lastPathSegment can be null for some content URIs, so the label falls back to the
            // whole URI string.
            binding.tvImportFile.text = "SAF: ${uri.lastPathSegment ?: uri.toString()}"
            previewImport(uri = uri)
        }
    }

    /**
     * The explorer returns the chosen path as the "file_path" string extra; a cancelled result or
     * a missing extra leaves the previous selection and preview untouched.
     */
    private val explorerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val path = result.data?.getStringExtra("file_path")
            if (path != null) {
                pickedPath = path
                pickedUri  = null
                binding.tvImportFile.text = "文件: $path"
                previewImport(file = File(path))
            }
        }
    }

    /**
     * The returned URI is only remembered here; nothing is written to it until doExport runs.
     */
    private val createFileLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("*/*")
    ) { uri ->
        if (uri != null) {
            outputUri = uri
            binding.tvExportFile.text = "保存到: ${uri.lastPathSegment ?: uri.toString()}"
        }
    }

    // ==================== onCreate ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDataTransferBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These setup calls must follow setContentView, because each one reads or wires views
        // through binding.
        setupToolbar()
        setupFormatDropdown()
        setupModeToggle()
        setupImportButtons()
        setupExportButtons()
        loadActiveProject()
        refreshExportCount()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "数据导入导出"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    // ==================== 格式选择 ====================

    private fun setupFormatDropdown() {
        // Labels are built in DataFormat.values() order, so the item position pos passed to the
        // click listener maps back to the enum constant with the same index.
        val formatNames = DataFormat.values().map { "${it.displayName} (*.${it.ext})" }
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, formatNames)
        binding.actvFormat.setAdapter(adapter)
        // Passing false to setText suppresses filtering, so the dropdown keeps offering every
        // format.
        binding.actvFormat.setText(formatNames[0], false)

        // A format change clears both the import selection and the export target, because the
        // picker MIME type and the suggested output name both come from currentFormat.
        binding.actvFormat.setOnItemClickListener { _, _, pos, _ ->
            currentFormat = DataFormat.values()[pos]
            // 格式变化时清空已选文件和预览
            pickedUri = null; pickedPath = null; outputUri = null
            binding.tvImportFile.text = "未选择文件"
            binding.tvExportFile.text = "未选择保存位置"
            binding.tvImportPreview.visibility = View.GONE
            previewPoints = emptyList()
        }
    }

    // ==================== 模式切换 ====================

    private fun setupModeToggle() {
        // Import starts checked, matching the initial isImportMode = true; unchecked events also
        // reach the listeners below but are ignored.
        binding.toggleMode.check(binding.btnImport.id)

        binding.btnImport.addOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                isImportMode = true
                binding.layoutImport.visibility = View.VISIBLE
                binding.layoutExport.visibility = View.GONE
            }
        }

        binding.btnExport.addOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                isImportMode = false
                binding.layoutImport.visibility = View.GONE
                binding.layoutExport.visibility = View.VISIBLE
                // Recounting on entry to export mode makes the figure include any points imported
                // since the last count.
                refreshExportCount()
            }
        }
    }

    // ==================== 导入逻辑 ====================

    private fun setupImportButtons() {
        // SAF 选择器
        binding.btnPickSaf.setOnClickListener {
            openFileLauncher.launch(arrayOf(currentFormat.mime, "*/*"))
        }

        // 应用内置浏览器
        binding.btnPickExplorer.setOnClickListener {
            // getExternalFilesDir(null) returns null when shared storage is unavailable, in which
            // case start_dir is put as a null string.
            val intent = Intent(this, FileExplorerActivity::class.java).apply {
                // 默认从应用外部存储根目录开始
                putExtra(
                    "start_dir",
                    getExternalFilesDir(null)?.absolutePath
                )
            }
            explorerLauncher.launch(intent)
        }

        // 确认导入
        binding.btnDoImport.setOnClickListener {
            doImport()
        }
    }

    /**
     * Callers pass exactly one of uri or file. Read exceptions, a null stream and both arguments
     * being null all end as null text and the "cannot read" toast.
     */
    private fun previewImport(uri: Uri? = null, file: File? = null) {
        lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) {
                try {
                    if (uri != null) {
                        contentResolver.openInputStream(uri)?.use { it.bufferedReader(Charsets.UTF_8).readText() }
                    } else {
                        file?.readText()
                    }
                } catch (e: Exception) { null }
            }

            if (text == null) {
                Toast.makeText(this@DataTransferActivity, "无法读取文件", Toast.LENGTH_SHORT).show()
                return@launch
            }

            // The name decides the parse format. The File name wins, then the URI's last segment,
            // then "import.csv", so an unrecognised source is treated as CSV.
            val fileName = file?.name ?: (uri?.lastPathSegment ?: "import.csv")
            // Points are tagged with activeProjectId at parse time, so the project in effect at
            // preview is the one they are inserted under.
            previewPoints = PointImporter.parseAuto(text, fileName, activeProjectId)

            binding.tvImportPreview.visibility = View.VISIBLE
            binding.tvImportPreview.text =
                "预览：识别到 ${previewPoints.size} 个点（格式: ${DataFormat.fromFileName(fileName)?.displayName ?: "CSV"}）"
        }
    }

    private fun doImport() {
        if (previewPoints.isEmpty()) {
            Toast.makeText(this, "请先选择并预览文件", Toast.LENGTH_SHORT).show()
            return
        }
        // Clearing the preview before inserting means a second tap shows the "pick a file
        // first" toast instead of inserting the same points again.
        val points = previewPoints
        previewPoints = emptyList()
        // The snapshot in points is inserted on IO; the log, toast and label resets then run back
        // on the main thread.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                database.surveyPointDao().insertAll(points)
            }
            log("导入完成：共 ${points.size} 个点 → 工程[$activeProjectId]")
            Toast.makeText(this@DataTransferActivity,
                "成功导入 ${points.size} 个点", Toast.LENGTH_SHORT).show()
            // Only the source and its labels are reset here, since previewPoints was already
            // emptied before launching.
            pickedUri = null; pickedPath = null
            binding.tvImportFile.text = "未选择文件"
            binding.tvImportPreview.visibility = View.GONE
        }
    }

    // ==================== 导出逻辑 ====================

    private fun setupExportButtons() {
        // 导出范围
        binding.rgScope.setOnCheckedChangeListener { _, _ -> refreshExportCount() }

        // 选择保存位置
        binding.btnPickOutput.setOnClickListener {
            // The dialog is seeded with the format's default file name; the user may rename it or
            // change location.
            createFileLauncher.launch(PointExporter.defaultFileName(currentFormat))
        }

        // 执行导出
        binding.btnDoExport.setOnClickListener {
            doExport()
        }
    }

    /**
     * If a project is marked active, its name replaces the default ID; a null result keeps "默认工程".
     */
    private fun loadActiveProject() {
        lifecycleScope.launch {
            val p = withContext(Dispatchers.IO) { database.projectDao().getActive() }
            if (p != null) activeProjectId = p.name
        }
    }

    /**
     * The checked radio button picks the query: control points, points of activeProjectId, or
     * every point when neither is checked. The scope label is derived from the same id afterwards.
     */
    private fun refreshExportCount() {
        lifecycleScope.launch {
            val count = withContext(Dispatchers.IO) {
                when (binding.rgScope.checkedRadioButtonId) {
                    R.id.rb_control -> database.surveyPointDao().getControlPointCount()
                    R.id.rb_project -> database.surveyPointDao().getCountByProjectId(activeProjectId)
                    else            -> database.surveyPointDao().getCount()
                }
            }
            val scope = when (binding.rgScope.checkedRadioButtonId) {
                R.id.rb_control -> "控制点"
                R.id.rb_project -> "工程[$activeProjectId]"
                else            -> "全部点"
            }
            binding.tvExportCount.text = "将导出：$scope 共 $count 个点"
        }
    }

    /**
     * Export needs a destination first; without one it stops with a toast before any query runs.
     */
    private fun doExport() {
        val uri = outputUri
        if (uri == null) {
            Toast.makeText(this, "请先选择保存位置", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                val points = withContext(Dispatchers.IO) {
                    when (binding.rgScope.checkedRadioButtonId) {
                        // The control scope loads every point and filters in memory on
                        // isControlPoint, unlike the count, which uses a dedicated query.
                        R.id.rb_control -> database.surveyPointDao().getAllList()
                            .filter { it.isControlPoint }
                        R.id.rb_project -> database.surveyPointDao()
                            .getByProjectId(activeProjectId)
                        else            -> database.surveyPointDao().getAllList()
                    }
                }

                // Returning here skips the reset below, so the chosen destination stays selected
                // for another attempt.
                if (points.isEmpty()) {
                    Toast.makeText(this@DataTransferActivity, "没有可导出的点", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // The whole export is built as one string and written as a single UTF-8 byte
                // array.
                val text = PointExporter.export(points, currentFormat)
                withContext(Dispatchers.IO) {
                    contentResolver.openOutputStream(uri)?.use { os ->
                        os.write(text.toByteArray(Charsets.UTF_8))
                    }
                }

                log("导出完成：共 ${points.size} 个点 → ${currentFormat.displayName}")
                Toast.makeText(this@DataTransferActivity,
                    "成功导出 ${points.size} 个点", Toast.LENGTH_SHORT).show()
                // Clearing the destination means every export needs a freshly chosen location.
                outputUri = null
                binding.tvExportFile.text = "未选择保存位置"

            } catch (e: Exception) {
                // Failures from the query, serialization or write all land here and are shown both
                // as a toast and in the log.
                Toast.makeText(this@DataTransferActivity,
                    "导出失败：${e.message}", Toast.LENGTH_SHORT).show()
                log("导出失败：${e.message}")
            }
        }
    }

    // ==================== 工具 ====================

    private fun log(msg: String) {
        // Entries are prepended with a local HH:mm:ss timestamp, so the newest line is on top; for
        // example "[14:03:22] 导出完成：…" comes before older lines.
        binding.tvLog.visibility = View.VISIBLE
        val ts = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val prev = binding.tvLog.text.toString()
        binding.tvLog.text = "[$ts] $msg\n$prev"
    }
}
