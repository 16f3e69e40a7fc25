/*
 * Shows, searches and manages the area measurements saved under the project named in the
 * "rtk_settings" preferences, and exports them as CSV or KML. loadAreas reads that project's areas
 * from the database on the IO dispatcher into allAreas. applyFilter then narrows them by the
 * search text into filteredAreas, which the adapter displays. A multi-select mode keeps the chosen
 * ids in selectedIds for batch delete and batch export. Each export first records its target in a
 * pending field, then starts a document picker. The picker's callback reads that field, clears it,
 * and writes the file off the main thread.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import com.fenritor.bluetooth.databinding.ActivityAreaManageBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenritor.bluetooth.survey.ui.fragment.csvField

class AreaManageActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAreaManageBinding

    companion object {
        /**
         * Intent key for an area's id; a new measurement is launched without it, continuing one
         * passes the tapped area's id.
         */
        const val EXTRA_AREA_ID = "area_id"
    }

    private val prefs by lazy { getSharedPreferences("rtk_settings", MODE_PRIVATE) }
    private val database by lazy { SurveyDatabase.getInstance(this) }
    /**
     * allAreas holds every area loaded for the project; filteredAreas is the subset matching the
     * search, newest first, and is what select-all and export read.
     */
    private val allAreas = mutableListOf<AreaMeasurement>()
    private val filteredAreas = mutableListOf<AreaMeasurement>()
    private val areaAdapter = AreaAdapter()

    private var isMultiSelectMode = false
    /**
     * Selected ids survive search changes, so ids hidden by the current query stay selected.
     */
    private val selectedIds = mutableSetOf<Long>()

    /**
     * Read from preferences on every access, so each loadAreas uses the current value, while the
     * toolbar title is set once in setupToolbar.
     */
    private val currentProject: String
        get() = prefs.getString("current_project", "默认工程") ?: "默认工程"

    /**
     * A finished measurement screen reporting RESULT_OK triggers a reload; onResume reloads as
     * well.
     */
    private val areaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            loadAreas()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAreaManageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupButtons()
        setupSearch()
        setupMultiSelect()
        // Setup must run before loadAreas, since applyFilter reads the search field and writes to
        // the bound views.
        loadAreas()
    }

    override fun onResume() {
        super.onResume()
        loadAreas()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "面库管理 (${currentProject})"
        }
        binding.toolbar.setNavigationOnClickListener {
            // While selecting, the up arrow leaves multi-select mode instead of closing the
            // screen.
            if (isMultiSelectMode) exitMultiSelectMode()
            else onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        binding.rvAreas.layoutManager = LinearLayoutManager(this)
        binding.rvAreas.adapter = areaAdapter
    }

    private fun setupButtons() {
        binding.btnNewArea.setOnClickListener {
            val intent = Intent(this, AreaMeasureActivity::class.java)
            areaLauncher.launch(intent)
        }

        binding.btnMultiSelect.setOnClickListener {
            enterMultiSelectMode()
        }
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke refilters allAreas in memory; the database is not queried again.
                applyFilter()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupMultiSelect() {
        binding.cbSelectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Select-all adds only the ids of the rows currently shown; unchecking clears
                // every selection, including hidden ones.
                selectedIds.addAll(filteredAreas.map { it.id })
            } else {
                selectedIds.clear()
            }
            // Every row's background depends on selectedIds, so all rows are rebound.
            areaAdapter.notifyDataSetChanged()
            updateSelectedCount()
        }

        binding.btnBatchDelete.setOnClickListener {
            if (selectedIds.isEmpty()) {
                Toast.makeText(this, "未选择任何面", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            AlertDialog.Builder(this)
                .setTitle("确认批量删除")
                .setMessage("确定要删除选中的${selectedIds.size}个面吗？")
                .setPositiveButton("删除") { _, _ -> batchDeleteSelected() }
                .setNegativeButton("取消", null)
                .show()
        }

        binding.btnBatchExport.setOnClickListener {
            if (selectedIds.isEmpty()) {
                Toast.makeText(this, "未选择任何面", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val fileName = "selected_areas_${sdf.format(Date())}.csv"
            // pendingCsvArea stays null here, so the launcher callback falls back to
            // getExportAreas.
            exportCsvLauncher.launch(fileName)
        }

        binding.btnCancelMulti.setOnClickListener {
            exitMultiSelectMode()
        }
    }

    private fun loadAreas() {
        lifecycleScope.launch {
            val areas = withContext(Dispatchers.IO) {
                // The project name string itself is passed as the lookup key.
                database.areaMeasurementDao().getByProjectId(currentProject)
            }
            allAreas.clear()
            allAreas.addAll(areas)
            applyFilter()
        }
    }

    private fun applyFilter() {
        val query = binding.etSearch.text.toString().trim()
        val result = allAreas.filter {
            // An empty query keeps every area; matching is a case-insensitive substring test on
            // the name.
            query.isEmpty() || it.name.contains(query, ignoreCase = true)
        }.sortedByDescending { it.timestamp }

        filteredAreas.clear()
        filteredAreas.addAll(result)
        // A copy is submitted because ListAdapter skips diffing when it is handed the same list
        // instance again, which would hide later changes to filteredAreas.
        areaAdapter.submitList(filteredAreas.toList())
        // The count and the empty hint use allAreas, so a search that matches nothing shows
        // neither a zero total nor the hint.
        binding.tvAreaCount.text = "共${allAreas.size}个面"
        binding.tvEmptyHint.visibility = if (allAreas.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun enterMultiSelectMode() {
        isMultiSelectMode = true
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.VISIBLE
        // If the box was checked, this fires its listener, which clears selectedIds again and
        // rebinds the rows.
        binding.cbSelectAll.isChecked = false
        areaAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    private fun exitMultiSelectMode() {
        isMultiSelectMode = false
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.GONE
        binding.cbSelectAll.isChecked = false
        areaAdapter.notifyDataSetChanged()
    }

    private fun updateSelectedCount() {
        binding.tvSelectedCount.text = "已选${selectedIds.size}个"
    }

    private fun batchDeleteSelected() {
        // Ids are copied before the coroutine starts, because exitMultiSelectMode clears
        // selectedIds before the delete loop has finished.
        val ids = selectedIds.toList()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                for (id in ids) {
                    // Each id is deleted in its own call, one after another on the IO dispatcher.
                    database.areaMeasurementDao().deleteById(id)
                }
            }
            Toast.makeText(this@AreaManageActivity, "已删除${ids.size}个面", Toast.LENGTH_SHORT).show()
            // Multi-select mode is left before reloading, so the refreshed rows bind with normal
            // click handlers.
            exitMultiSelectMode()
            loadAreas()
        }
    }

    private fun showAreaActions(area: AreaMeasurement) {
        val options = arrayOf(
            "编辑名称",
            "继续测量/编辑边界",
            "导出CSV",
            "导出KML",
            "删除"
        )
        AlertDialog.Builder(this)
            .setTitle(area.name)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showRenameDialog(area)
                    1 -> continueMeasurement(area)
                    2 -> exportCsv(area)
                    3 -> exportKml(area)
                    4 -> deleteArea(area)
                }
            }
            .show()
    }

    private fun showRenameDialog(area: AreaMeasurement) {
        val et = EditText(this)
        et.setText(area.name)
        AlertDialog.Builder(this)
            .setTitle("重命名面")
            .setView(et)
            .setPositiveButton("保存") { _, _ ->
                val name = et.text.toString().trim().ifEmpty { area.name }
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // copy keeps the id, so the update replaces the existing row.
                        database.areaMeasurementDao().update(area.copy(name = name))
                    }
                    loadAreas()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun continueMeasurement(area: AreaMeasurement) {
        val intent = Intent(this, AreaMeasureActivity::class.java)
        intent.putExtra(EXTRA_AREA_ID, area.id)
        areaLauncher.launch(intent)
    }

    private fun deleteArea(area: AreaMeasurement) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除面 '${area.name}'？")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        database.areaMeasurementDao().delete(area)
                    }
                    Toast.makeText(this@AreaManageActivity, "已删除", Toast.LENGTH_SHORT).show()
                    loadAreas()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun exportCsv(area: AreaMeasurement) {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val fileName = "area_${area.name}_${sdf.format(Date())}.csv"
        // Set before launch so the picker callback writes this area alone rather than the
        // selection.
        pendingCsvArea = area
        exportCsvLauncher.launch(fileName)
    }

    // Area whose row asked for 导出CSV; null for the batch export
    private var pendingCsvArea: AreaMeasurement? = null

    /**
     * CSV export for one area and batch export share this launcher. A row's export writes the
     * tapped area alone; the batch export takes getExportAreas() when the picker returns.
     */
    private val exportCsvLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let { exportCsvToUri(it, listOfNotNull(pendingCsvArea).ifEmpty { getExportAreas() }) }
        // Cleared even when the picker is cancelled and uri is null, so a later batch export is
        // not mistaken for this row's export.
        pendingCsvArea = null
    }

    private fun getExportAreas(): List<AreaMeasurement> {
        return if (selectedIds.isNotEmpty()) {
            // Results come from filteredAreas in its newest-first order. Selected ids hidden by
            // the search are left out.
            filteredAreas.filter { it.id in selectedIds }
        } else {
            // With nothing selected, every visible area is exported.
            filteredAreas.toList()
        }
    }

    private fun exportCsvToUri(uri: Uri, areas: List<AreaMeasurement>) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val sb = StringBuilder()
                    sb.appendLine("面名称,点名,北坐标,东坐标,高程,面积,周长")
                    for (area in areas) {
                        // An area without points still gets one row with blank point columns, so
                        // its area and perimeter are written.
                        if (area.points.isEmpty()) {
                            sb.appendLine("${csvField(area.name)},,,,,${area.area},${area.perimeter}")
                        } else {
                            for (pt in area.points) {
                                // Area and perimeter repeat on every point row of the same area.
                                sb.appendLine("${csvField(area.name)},${csvField(pt.name)},${pt.north},${pt.east},${pt.elevation},${area.area},${area.perimeter}")
                            }
                        }
                    }
                    // use closes the stream even if the write throws; the exception passes out of
                    // withContext to the catch below, which shows the failure toast on the main
                    // thread.
                    contentResolver.openOutputStream(uri)?.use { out ->
                        out.write(sb.toString().toByteArray(Charsets.UTF_8))
                    }
                }
                Toast.makeText(this@AreaManageActivity, "导出成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AreaManageActivity, "导出失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Area waiting for the KML document picker to return
    private var pendingKmlArea: AreaMeasurement? = null

    // Registered up front: launchers may not be registered once the activity is started
    private val exportKmlLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/vnd.google-earth.kml+xml")) { uri ->
        val area = pendingKmlArea ?: return@registerForActivityResult
        // Cleared before the uri check, so a cancelled picker also resets it.
        pendingKmlArea = null
        uri?.let {
            lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        val sb = StringBuilder()
                        sb.appendLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                        sb.appendLine("<kml xmlns=\"http://www.opengis.net/kml/2.2\">")
                        sb.appendLine("<Document>")
                        sb.appendLine("<name>${escapeXml(area.name)}</name>")
                        appendAreaPlacemark(sb, area)
                        sb.appendLine("</Document>")
                        sb.appendLine("</kml>")
                        contentResolver.openOutputStream(it)?.use { out ->
                            out.write(sb.toString().toByteArray(Charsets.UTF_8))
                        }
                    }
                    Toast.makeText(this@AreaManageActivity, "KML导出成功", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(this@AreaManageActivity, "KML导出失败：${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun exportKml(area: AreaMeasurement) {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val fileName = "area_${area.name}_${sdf.format(Date())}.kml"
        pendingKmlArea = area
        exportKmlLauncher.launch(fileName)
    }

    // Shoelace formula on a local equirectangular projection (metres per degree)
    private fun calculateArea(points: List<SurveyPoint>): Double {
        // Fewer than three points enclose no polygon, so the result is zero.
        if (points.size < 3) return 0.0
        val R = 111320.0
        // Longitudes are scaled by the cosine of the first point's latitude, so the flat
        // projection suits small areas near that latitude.
        val lat0 = Math.toRadians(points[0].latitude)
        val coords = points.map { pt ->
            doubleArrayOf(pt.latitude * R, pt.longitude * R * Math.cos(lat0))
        }
        var area = 0.0
        val n = coords.size
        for (i in 0 until n) {
            // j wraps to 0 on the last point, closing the polygon. Example at lat0 = 0 with points
            // (0,0), (0,0.001), (0.001,0) in degrees: coords are (0,0), (0,111.32), (111.32,0).
            // The only nonzero term is −111.32 × 111.32 = −12392.14, and abs/2 gives about 6196.07
            // m².
            val j = (i + 1) % n
            area += coords[i][0] * coords[j][1]
            area -= coords[j][0] * coords[i][1]
        }
        // The sign depends on point order, clockwise or counter-clockwise, and the absolute value
        // removes it.
        return Math.abs(area) / 2.0
    }

    inner class AreaAdapter : ListAdapter<AreaMeasurement, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<AreaMeasurement>() {
            /**
             * Rows are matched by id; a matched row is rebound only when equals finds its contents
             * changed.
             */
            override fun areItemsTheSame(oldItem: AreaMeasurement, newItem: AreaMeasurement): Boolean {
                return oldItem.id == newItem.id
            }
            override fun areContentsTheSame(oldItem: AreaMeasurement, newItem: AreaMeasurement): Boolean {
                return oldItem == newItem
            }
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The survey-point row layout is reused for areas, so its fields are repurposed below.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_survey_point, parent, false)
            // The holder keeps no view references; views are looked up by id on each bind.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val area = getItem(position)
            val sdf = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            holder.itemView.findViewById<TextView>(R.id.tv_point_name).text = area.name
            holder.itemView.findViewById<TextView>(R.id.tv_code).text = "${area.points.size}个边界点"
            holder.itemView.findViewById<TextView>(R.id.tv_north).text = "面积: %.2f m²".format(area.area)
            // 1 mu = 666.667 m²
            holder.itemView.findViewById<TextView>(R.id.tv_east).text = "%.4f 亩".format(area.area / 666.667)
            holder.itemView.findViewById<TextView>(R.id.tv_height).text = "周长: %.2f m".format(area.perimeter)
            // Cleared because a recycled row could still hold text from an earlier bind.
            holder.itemView.findViewById<TextView>(R.id.tv_accuracy).text = ""
            holder.itemView.findViewById<TextView>(R.id.tv_timestamp).text = sdf.format(Date(area.timestamp))

            // Listeners are reassigned on every bind, because rows are recycled and the mode can
            // change; mode switches call notifyDataSetChanged so all rows pick up the right
            // handlers.
            if (isMultiSelectMode) {
                holder.itemView.setOnClickListener {
                    if (selectedIds.contains(area.id)) {
                        selectedIds.remove(area.id)
                    } else {
                        selectedIds.add(area.id)
                    }
                    // Only this row, at its current position, is rebound. The select-all checkbox
                    // is not updated from here.
                    val pos = holder.bindingAdapterPosition
                    // The position is read at click time, since the row may have moved since bind;
                    // a holder that is no longer in the adapter reports NO_POSITION and is
                    // skipped.
                    if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos)
                    updateSelectedCount()
                }
                // Removes a long-click handler that a recycled row may keep from normal mode, so
                // the actions dialog cannot open while selecting.
                holder.itemView.setOnLongClickListener(null)
                val bgColor = if (selectedIds.contains(area.id)) {
                    (getColor(R.color.primary) and 0x00FFFFFF) or 0x15000000
                } else {
                    getColor(R.color.card_background)
                }
                holder.itemView.setBackgroundColor(bgColor)
            } else {
                holder.itemView.setOnClickListener {
                    // A plain tap reopens the area for measurement, and the long-press below opens
                    // the full actions menu.
                    continueMeasurement(area)
                }
                holder.itemView.setOnLongClickListener {
                    showAreaActions(area)
                    // Returning true consumes the long press, so a normal click does not follow
                    // it.
                    true
                }
                holder.itemView.setBackgroundColor(getColor(R.color.card_background))
            }
        }
    }
}
