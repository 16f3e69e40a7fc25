/*
 * Manages the stakeout lines stored for the current project. It lists them, filters them by name
 * and sorts them, and lets the user add, edit, delete, import, export and open a line for
 * stakeout. allLines holds the rows as last loaded from the database. applyFilterAndSort builds
 * filteredLines from allLines and the search text, and the adapter shows a copy of filteredLines.
 * Each write (save, single delete, batch delete, import) runs on the IO dispatcher and then calls
 * loadLines, so the screen is rebuilt from the database rather than patched in place. Multi-select
 * mode shares selectedIds with the adapter, which rebinds rows to switch their click handling and
 * background.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityLineManageBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.ui.fragment.LineStakeoutFragment
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenritor.bluetooth.survey.ui.fragment.csvField

class LineManageActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLineManageBinding
    /**
     * Opened lazily, on first use, from the same preference file that holds the current project
     * name.
     */
    private val prefs by lazy { getSharedPreferences("rtk_settings", Context.MODE_PRIVATE) }
    internal val db by lazy { SurveyDatabase.getInstance(this) }
    /**
     * Read anew on each access, so a project change saved in preferences takes effect at the next
     * load. A missing value falls back to a fixed default name. The name itself serves as the
     * project id in queries and in new rows.
     */
    internal val currentProject: String
        get() = prefs.getString("current_project", "默认工程") ?: "默认工程"

    /**
     * Every line of the current project as last loaded; loadLines clears and refills it.
     */
    private val allLines = mutableListOf<StakeoutLine>()
    /**
     * The rows now shown, in display order. Select-all reads it, and so does the export fallback
     * in exportLines.
     */
    private val filteredLines = mutableListOf<StakeoutLine>()
    private val lineAdapter = LineAdapter()
    private var isMultiSelectMode = false
    private var sortMode = SORT_NAME
    /**
     * Ids of the rows checked in multi-select mode. Entering and leaving the mode both clear it.
     */
    internal val selectedIds = mutableSetOf<Long>()

    /**
     * A cancelled pick returns a null uri, so nothing is written. exportLines is read only when
     * the result arrives, so the rows follow the filter at that moment.
     */
    private val exportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        uri?.let { exportCsvToUri(it, exportLines) }
    }

    private val batchExportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        uri?.let {
            // The selection is matched against allLines, so ids that are no longer loaded drop
            // out. The list is built before exitMultiSelectMode clears selectedIds.
            val selected = allLines.filter { line -> line.id in selectedIds }
            exportCsvToUri(it, selected)
            exitMultiSelectMode()
        }
    }

    /**
     * A cancelled pick yields null and is ignored.
     */
    private val importLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri?.let { importCsvFromUri(it) }
    }

    companion object {
        const val EXTRA_LINE_ID = "line_id"
        /**
         * These values double as item indexes in the sort dialog: 0, 1 and 2 follow the order of
         * its options. SORT_TIME orders by id, not by any stored time.
         */
        private const val SORT_NAME = 0
        private const val SORT_TIME = 1
        private const val SORT_LENGTH = 2
    }

    /**
     * binding must be inflated before any setup call, since each of them reads views from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLineManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        setupButtons()
        setupSearch()
        setupMultiSelect()
        loadLines()
    }

    /**
     * Reloads every time the activity returns to the foreground. On first start this load runs
     * alongside the one started in onCreate.
     */
    override fun onResume() {
        super.onResume()
        loadLines()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "线库管理 ($currentProject)"
        }
        // In multi-select mode the up arrow leaves that mode instead of closing the screen.
        binding.toolbar.setNavigationOnClickListener {
            if (isMultiSelectMode) exitMultiSelectMode() else onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        binding.rvLines.layoutManager = LinearLayoutManager(this)
        binding.rvLines.adapter = lineAdapter
    }

    private fun setupButtons() {
        binding.btnAddLine.setOnClickListener { showAddLineDialog() }
        binding.btnSort.setOnClickListener { showSortDialog() }
        binding.btnMultiSelect.setOnClickListener { enterMultiSelectMode() }
        binding.btnImport.setOnClickListener {
            // The last type is a wildcard, so any file can be chosen; parsing then decides which
            // rows are usable.
            importLauncher.launch(arrayOf("text/csv", "text/plain", "*/*"))
        }
        binding.btnExport.setOnClickListener {
            // Checks allLines rather than the filtered list, matching the fallback in exportLines,
            // which exports every line when the filter shows none.
            if (allLines.isEmpty()) {
                Toast.makeText(this, "线库为空，无法导出", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A timestamp goes into the suggested file name, so repeated exports propose different
            // names; the user can still edit it.
            val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            exportLauncher.launch("survey_lines_$ts.csv")
        }
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Refilters on every keystroke. The query is read back from the view inside
            // applyFilterAndSort, not taken from s.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                applyFilterAndSort()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupMultiSelect() {
        // Checking adds only the ids that pass the current filter. Unchecking clears every
        // selection, including ids hidden by the filter. Setting isChecked to false in
        // enterMultiSelectMode and exitMultiSelectMode also fires this when the box was checked.
        binding.cbSelectAll.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedIds.addAll(filteredLines.map { it.id })
            else selectedIds.clear()
            // Every row is rebound so that its background matches the new selection.
            lineAdapter.notifyDataSetChanged()
            updateSelectedCount()
        }
        binding.btnBatchDelete.setOnClickListener {
            if (selectedIds.isEmpty()) {
                Toast.makeText(this, "未选择任何线段", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            AlertDialog.Builder(this)
                .setTitle("确认批量删除")
                .setMessage("确定要删除选中的${selectedIds.size}条线段吗？")
                .setPositiveButton("删除") { _, _ -> batchDeleteSelected() }
                .setNegativeButton("取消", null)
                .show()
        }
        binding.btnBatchExport.setOnClickListener {
            if (selectedIds.isEmpty()) {
                Toast.makeText(this, "未选择任何线段", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            batchExportLauncher.launch("selected_lines_$ts.csv")
        }
        binding.btnCancelMulti.setOnClickListener { exitMultiSelectMode() }
    }

    /**
     * The query runs on the IO dispatcher. The launch resumes on the main thread, where allLines
     * is replaced, so both lists are changed only there. The coroutine belongs to the activity's
     * lifecycle and is cancelled when the activity is destroyed.
     */
    internal fun loadLines() {
        lifecycleScope.launch {
            val lines = withContext(Dispatchers.IO) {
                db.stakeoutLineDao().getByProjectId(currentProject)
            }
            allLines.clear()
            allLines.addAll(lines)
            applyFilterAndSort()
        }
    }

    private fun applyFilterAndSort() {
        // An empty or whitespace-only query matches every row. Otherwise a row matches when its
        // name contains the query, ignoring case.
        val query = binding.etSearch.text.toString().trim()
        var result = allLines.filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
        result = when (sortMode) {
            // Longest first. Length is the plan distance from lineLength, so elevation plays no
            // part.
            SORT_LENGTH -> result.sortedByDescending { lineLength(it) }
            // Highest id first.
            SORT_TIME -> result.sortedByDescending { it.id }
            else -> result.sortedBy { it.name }
        }
        filteredLines.clear()
        filteredLines.addAll(result)
        // A copy is submitted because ListAdapter diffs against the list it already holds. Passing
        // filteredLines itself, which is cleared and refilled here, would hand it the same object
        // again.
        lineAdapter.submitList(filteredLines.toList())
        // The count shows all loaded lines, not only those passing the filter.
        binding.tvLineCount.text = "共${allLines.size}条线段"
    }

    private fun showSortDialog() {
        // The option order must match SORT_NAME, SORT_TIME and SORT_LENGTH. The chosen index is
        // stored straight into sortMode, and sortMode marks the checked option when the dialog
        // opens.
        val options = arrayOf("按名称排序", "按ID排序", "按长度排序")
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

    /**
     * Every row is rebound so that a click toggles its selection instead of opening its details.
     */
    private fun enterMultiSelectMode() {
        isMultiSelectMode = true
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.VISIBLE
        binding.cbSelectAll.isChecked = false
        lineAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    /**
     * The rows are not refiltered. They are only rebound, so they get back their detail and
     * long-press handlers and the plain background.
     */
    private fun exitMultiSelectMode() {
        isMultiSelectMode = false
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.GONE
        binding.cbSelectAll.isChecked = false
        lineAdapter.notifyDataSetChanged()
    }

    private fun updateSelectedCount() {
        binding.tvSelectedCount.text = "已选${selectedIds.size}条"
    }

    private fun batchDeleteSelected() {
        lifecycleScope.launch {
            // Only ids still present in allLines are deleted. Each row is deleted in its own
            // call. The rows are picked on the main thread, where allLines is reloaded.
            val selected = allLines.filter { it.id in selectedIds }
            withContext(Dispatchers.IO) {
                selected.forEach {
                    db.stakeoutLineDao().delete(it)
                }
            }
            // The count comes from selectedIds, which is read before exitMultiSelectMode clears
            // it.
            Toast.makeText(this@LineManageActivity, "已删除${selectedIds.size}条线段", Toast.LENGTH_SHORT).show()
            exitMultiSelectMode()
            // Runs only after every delete has returned, because withContext suspends until the IO
            // block ends.
            loadLines()
        }
    }

    /**
     * Builds the add or edit form in code. With prefill set, the fields start with its values: N
     * and E at four decimals, H at three. Saving keeps its id, so an unchanged edit stores those
     * rounded values.
     */
    private fun showAddLineDialog(prefill: StakeoutLine? = null) {
        val ctx = this
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }
        val etName = EditText(ctx).apply {
            hint = "线段名称"
            setText(prefill?.name ?: "")
        }
        val etStartN = EditText(ctx).apply {
            hint = "起点北坐标 N"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(prefill?.let { String.format("%.4f", it.startNorth) } ?: "")
        }
        val etStartE = EditText(ctx).apply {
            hint = "起点东坐标 E"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(prefill?.let { String.format("%.4f", it.startEast) } ?: "")
        }
        val etStartH = EditText(ctx).apply {
            hint = "起点高程 H"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(prefill?.let { String.format("%.3f", it.startElevation) } ?: "")
        }
        val etEndN = EditText(ctx).apply {
            hint = "终点北坐标 N"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(prefill?.let { String.format("%.4f", it.endNorth) } ?: "")
        }
        val etEndE = EditText(ctx).apply {
            hint = "终点东坐标 E"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(prefill?.let { String.format("%.4f", it.endEast) } ?: "")
        }
        val etEndH = EditText(ctx).apply {
            hint = "终点高程 H"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(prefill?.let { String.format("%.3f", it.endElevation) } ?: "")
        }
        layout.addView(etName)
        layout.addView(etStartN)
        layout.addView(etStartE)
        layout.addView(etStartH)
        layout.addView(etEndN)
        layout.addView(etEndE)
        layout.addView(etEndH)
        val isEdit = prefill != null
        // The neutral button passes prefill on, so picking two points while editing keeps the
        // line's id and name.
        AlertDialog.Builder(ctx)
            .setTitle(if (isEdit) "编辑线段" else "添加线段")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { "线段_${System.currentTimeMillis() % 10000}" }
                // Blank or unparsable coordinates become 0.0 rather than blocking the save. A
                // blank name was just replaced by one ending in the clock's milliseconds mod
                // 10000; for example, 123456789 gives 6789.
                val sN = etStartN.text.toString().toDoubleOrNull() ?: 0.0
                val sE = etStartE.text.toString().toDoubleOrNull() ?: 0.0
                val sH = etStartH.text.toString().toDoubleOrNull() ?: 0.0
                val eN = etEndN.text.toString().toDoubleOrNull() ?: 0.0
                val eE = etEndE.text.toString().toDoubleOrNull() ?: 0.0
                val eH = etEndH.text.toString().toDoubleOrNull() ?: 0.0
                // id 0 marks a new row. For an edit, the existing id is passed to insert.
                saveLine(StakeoutLine(
                    id = prefill?.id ?: 0,
                    projectId = currentProject, name = name,
                    startNorth = sN, startEast = sE, endNorth = eN, endEast = eE,
                    startElevation = sH, endElevation = eH
                ))
            }
            .setNeutralButton("从点库选两点") { _, _ -> showSelectTwoPointsDialog(prefill) }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Needs at least two points in the project. The second list leaves out the chosen start, so a
     * line cannot start and end at the same point.
     */
    private fun showSelectTwoPointsDialog(prefill: StakeoutLine?) {
        lifecycleScope.launch {
            val points = withContext(Dispatchers.IO) {
                db.surveyPointDao().getByProjectId(currentProject)
            }
            if (points.size < 2) {
                Toast.makeText(this@LineManageActivity, "当前工程点库不足2个点", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val names = points.map { "${it.name}  N=${String.format("%.3f", it.north)} E=${String.format("%.3f", it.east)}" }.toTypedArray()
            // First selection: start point
            AlertDialog.Builder(this@LineManageActivity)
                .setTitle("选择起点")
                .setItems(names) { _, startIdx ->
                    // Second selection: end point
                    val endCandidates = points.filterIndexed { i, _ -> i != startIdx }
                    val endNames = endCandidates.map { "${it.name}  N=${String.format("%.3f", it.north)} E=${String.format("%.3f", it.east)}" }.toTypedArray()
                    AlertDialog.Builder(this@LineManageActivity)
                        .setTitle("选择终点")
                        .setItems(endNames) { _, endIdx ->
                            val sp = points[startIdx]
                            // endIdx indexes endCandidates, not points. With four points and start
                            // index 1, endIdx 1 picks points[2].
                            val ep = endCandidates[endIdx]
                            // An edit keeps its old name. A new line is named after its start and
                            // end points, joined by a hyphen.
                            val name = prefill?.name ?: "${sp.name}-${ep.name}"
                            saveLine(StakeoutLine(
                                id = prefill?.id ?: 0,
                                projectId = currentProject, name = name,
                                startNorth = sp.north, startEast = sp.east,
                                startElevation = sp.elevation,
                                endNorth = ep.north, endEast = ep.east,
                                endElevation = ep.elevation
                            ))
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * The toast and the reload wait until the insert has returned.
     */
    private fun saveLine(line: StakeoutLine) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { db.stakeoutLineDao().insert(line) }
            Toast.makeText(this@LineManageActivity, "线段 '${line.name}' 已保存", Toast.LENGTH_SHORT).show()
            loadLines()
        }
    }

    private fun deleteLine(line: StakeoutLine) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除线段 '${line.name}'？")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    // line is the instance captured when the row was bound, and that instance is
                    // what gets deleted.
                    withContext(Dispatchers.IO) { db.stakeoutLineDao().delete(line) }
                    loadLines()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showLineDetailDialog(line: StakeoutLine) {
        val length = lineLength(line)
        val azimuth = lineAzimuth(line)
        val info = """
            名称：${line.name}
            起点：N=${String.format("%.4f", line.startNorth)}  E=${String.format("%.4f", line.startEast)}  H=${String.format("%.3f", line.startElevation)}
            终点：N=${String.format("%.4f", line.endNorth)}  E=${String.format("%.4f", line.endEast)}  H=${String.format("%.3f", line.endElevation)}
            长度：${String.format("%.3f", length)} m
            方位角：${String.format("%.2f", azimuth)}°
        """.trimIndent()
        AlertDialog.Builder(this)
            .setTitle("线段详情")
            .setMessage(info)
            .setPositiveButton("编辑") { _, _ -> showAddLineDialog(line) }
            .setNeutralButton("放样") { _, _ -> startLineStakeout(line) }
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun startLineStakeout(line: StakeoutLine) {
        // The host activity learns which fragment to show from its class name. The line itself is
        // passed only as its id, under EXTRA_LINE_ID.
        val intent = Intent(this, FunctionHostActivity::class.java).apply {
            putExtra("fragment_class", LineStakeoutFragment::class.java.name)
            putExtra(EXTRA_LINE_ID, line.id)
            putExtra("title", "线放样 - ${line.name}")
        }
        startActivity(intent)
    }

    /**
     * Horizontal distance between the two ends; elevations are ignored. A run of 3 north and 4
     * east gives 5.
     */
    internal fun lineLength(line: StakeoutLine): Double {
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        return sqrt(dn * dn + de * de)
    }

    /**
     * Azimuth in degrees, clockwise from north. atan2 takes east before north, so due east (dn 0,
     * de 10) gives 90. Negative results wrap into the range 0 to 360: dn -10 and de -10 give -135,
     * which becomes 225. A zero-length line gives 0.
     */
    internal fun lineAzimuth(line: StakeoutLine): Double {
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        var az = Math.toDegrees(atan2(de, dn))
        if (az < 0) az += 360.0
        return az
    }

    /**
     * Exports the filtered rows in display order. When the filter leaves none, every loaded line
     * is exported instead.
     */
    private val exportLines: List<StakeoutLine> get() = if (filteredLines.isNotEmpty()) filteredLines.toList() else allLines.toList()

    /**
     * Writes a UTF-8 header row and then one row per line, and use closes the writer and the
     * stream. An exception thrown inside the IO block is rethrown by withContext and caught here
     * on the main thread, where the toast is shown.
     */
    private fun exportCsvToUri(uri: Uri, lines: List<StakeoutLine>) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    contentResolver.openOutputStream(uri)?.use { os ->
                        OutputStreamWriter(os, "UTF-8").use { writer ->
                            writer.write("线段名称,起点北坐标N,起点东坐标E,起点高程H,终点北坐标N,终点东坐标E,终点高程H\n")
                            // Values are written with full Double precision. A name holding a comma
                            // or quote is quoted.
                            lines.forEach { l ->
                                writer.write("${csvField(l.name)},${l.startNorth},${l.startEast},${l.startElevation},${l.endNorth},${l.endEast},${l.endElevation}\n")
                            }
                        }
                    }
                }
                Toast.makeText(this@LineManageActivity, "成功导出${lines.size}条线段", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@LineManageActivity, "导出失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Splits one CSV record into fields. A quote opens a quoted field only when it comes first,
     * after any spaces, which are dropped. Inside a quoted field, commas are kept and a doubled
     * quote stands for one quote. For example, "a,""b""",1 splits into a,"b" and 1. The last field
     * is always added, so n separating commas give n+1 fields, and an empty line gives one empty
     * field.
     */
    private fun splitCsvLine(line: String): List<String> {
        val out = mutableListOf<String>()
        val sb = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            if (inQuotes) {
                if (c == '"') {
                    if (i + 1 < line.length && line[i + 1] == '"') { sb.append('"'); i++ } else inQuotes = false
                } else sb.append(c)
            } else if (c == '"' && sb.isBlank()) {
                sb.setLength(0)
                inQuotes = true
            } else if (c == ',') {
                out.add(sb.toString()); sb.setLength(0)
            } else sb.append(c)
            i++
        }
        out.add(sb.toString())
        return out
    }

    /**
     * The first line is taken as a header and skipped, so fewer than two lines means there is no
     * data. Fields are trimmed, and a row needs at least seven; any extra fields are ignored. If a
     * start or end N or E fails to parse, the row is skipped without notice. Elevations fall back
     * to 0.0, and a blank name gets one built from the row's index. Rows are built without an id
     * and added as new lines; they are not matched against existing ones.
     */
    private fun importCsvFromUri(uri: Uri) {
        lifecycleScope.launch {
            try {
                val lines = withContext(Dispatchers.IO) {
                    // A null stream from the resolver gives an empty list, which is then reported
                    // as too little content.
                    contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readLines() } ?: emptyList()
                }
                if (lines.size < 2) {
                    Toast.makeText(this@LineManageActivity, "文件内容不足", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val imported = mutableListOf<StakeoutLine>()
                for (i in 1 until lines.size) {
                    val parts = splitCsvLine(lines[i]).map { it.trim() }
                    if (parts.size >= 7) {
                        try {
                            imported.add(StakeoutLine(
                                projectId = currentProject,
                                name = parts[0].ifEmpty { "导入线_$i" },
                                startNorth = parts[1].toDouble(), startEast = parts[2].toDouble(),
                                endNorth = parts[4].toDouble(), endEast = parts[5].toDouble(),
                                startElevation = parts[3].toDoubleOrNull() ?: 0.0,
                                endElevation = parts[6].toDoubleOrNull() ?: 0.0
                            ))
                        } catch (_: Exception) { }
                    }
                }
                if (imported.isEmpty()) {
                    Toast.makeText(this@LineManageActivity, "未解析到有效线段", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // Inserting starts only after the whole file has been read and parsed, so a read
                // error inserts nothing.
                withContext(Dispatchers.IO) { insertImported(imported) }
                Toast.makeText(this@LineManageActivity, "成功导入${imported.size}条线段", Toast.LENGTH_SHORT).show()
                loadLines()
            } catch (e: Exception) {
                Toast.makeText(this@LineManageActivity, "导入失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ===== Adapter =====
    inner class LineAdapter : ListAdapter<StakeoutLine, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<StakeoutLine>() {
            /**
             * Rows are matched by id and redrawn when equals finds any difference.
             */
            override fun areItemsTheSame(oldItem: StakeoutLine, newItem: StakeoutLine) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: StakeoutLine, newItem: StakeoutLine) = oldItem == newItem
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Reuses the survey point row layout. Its views are filled with line values below, so
            // their ids do not describe what they show.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_survey_point, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        // Listeners and background are set on every bind because the same holder serves both
        // modes. Changing mode calls notifyDataSetChanged to force these rebinds.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val line = getItem(position)
            val len = lineLength(line)
            val az = lineAzimuth(line)

            holder.itemView.findViewById<TextView>(R.id.tv_point_name).text = line.name
            holder.itemView.findViewById<TextView>(R.id.tv_code).text =
                "L=${String.format("%.2f", len)}m  Az=${String.format("%.1f", az)}°"
            holder.itemView.findViewById<TextView>(R.id.tv_north).text = "SN: ${String.format("%.3f", line.startNorth)}"
            holder.itemView.findViewById<TextView>(R.id.tv_east).text = "SE: ${String.format("%.3f", line.startEast)}"
            holder.itemView.findViewById<TextView>(R.id.tv_height).text = "EN: ${String.format("%.3f", line.endNorth)}"
            holder.itemView.findViewById<TextView>(R.id.tv_accuracy).text = "EE: ${String.format("%.3f", line.endEast)}"
            holder.itemView.findViewById<TextView>(R.id.tv_timestamp).text = "SH: ${String.format("%.3f", line.startElevation)}"

            if (isMultiSelectMode) {
                // The listener toggles the line captured at bind time.
                holder.itemView.setOnClickListener {
                    // Toggles membership, then redraws only this row using the holder's current
                    // adapter position.
                    if (line.id in selectedIds) selectedIds.remove(line.id) else selectedIds.add(line.id)
                    val pos = holder.adapterPosition
                    if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos)
                    updateSelectedCount()
                }
                // Long press is turned off while selecting.
                holder.itemView.setOnLongClickListener(null)
                // A selected row keeps the primary colour's RGB, with its alpha replaced by 0x15,
                // which is about 8% opaque.
                holder.itemView.setBackgroundColor(
                    if (line.id in selectedIds) getColor(R.color.primary).let { (it and 0xFFFFFF) or 0x15000000 }
                    else getColor(R.color.card_background)
                )
            } else {
                // Opens the details of the line captured at bind time.
                holder.itemView.setOnClickListener { showLineDetailDialog(line) }
                holder.itemView.setOnLongClickListener {
                    val options = arrayOf("编辑", "删除", "放样")
                    AlertDialog.Builder(this@LineManageActivity)
                        .setTitle(line.name)
                        .setItems(options) { _, which ->
                            when (which) {
                                0 -> showAddLineDialog(line)
                                1 -> deleteLine(line)
                                2 -> startLineStakeout(line)
                            }
                        }
                        .show()
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
                holder.itemView.setBackgroundColor(getColor(R.color.card_background))
            }
        }
    }
}
