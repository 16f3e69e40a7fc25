/*
 * Lists the electric lines from a live data stream, opens the tower list for a tapped line, and
 * offers a form dialog to create or edit a line plus a confirmed delete. onCreate sets up the
 * toolbar, the RecyclerView adapter and the add button, then starts observeLines, which turns each
 * emitted line list into list items with a per-line tower count. Saving and deleting go through
 * IndustryViewModel in lifecycleScope, and the adapter is only refreshed from the observed stream,
 * never directly after a save or delete. The long-press edit path loads the line again by id and
 * then reuses the creation dialog.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityIndustryListBinding
import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 电力巡检 - 线路管理列表页
 *
 * 展示所有电力线路，支持：
 * - 新建线路（输入起终点+档距+电压+线材）
 * - 点击进入该线路下的铁塔列表
 * - 长按编辑/删除
 */
class ElectricLineActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything reads it; every later use relies on that order.
     */
    private lateinit var binding: ActivityIndustryListBinding
    /**
     * Activity-scoped ViewModel from the viewModels() delegate, created lazily on first access and
     * kept across configuration changes.
     */
    private val viewModel: IndustryViewModel by viewModels()

    /**
     * Built at field initialisation, but its lambdas only run on user clicks, after onCreate has
     * attached it to the RecyclerView.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item ->
            // 进入该线路的铁塔列表
            val intent = Intent(this, ElectricTowerActivity::class.java).apply {
                // ElectricTowerActivity has to read these same companion keys to know which line
                // it belongs to.
                putExtra(EXTRA_LINE_ID, item.id)
                putExtra(EXTRA_LINE_NAME, item.title)
            }
            startActivity(intent)
        },
        onItemLongClick = { item ->
            showLineContextMenu(item.id, item.title)
        }
    )

    /**
     * Extra keys shared with the tower screen; changing a value breaks that hand-off.
     */
    companion object {
        const val EXTRA_LINE_ID = "extra_line_id"
        const val EXTRA_LINE_NAME = "extra_line_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndustryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar navigation icon and onSupportNavigateUp both go to the back dispatcher, so
        // up behaves like back.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "电力线路"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        binding.fabAdd.setOnClickListener {
            showLineEditDialog(null)
        }

        // Called last, so the adapter is already attached when the first list arrives.
        observeLines()
    }

    private fun observeLines() {
        // The collection runs until the activity is destroyed, so it also receives changes made
        // from the dialogs.
        lifecycleScope.launch {
            // collectLatest cancels an unfinished mapping when a newer list arrives, so a slower
            // older pass does not get submitted after a newer one.
            viewModel.observeElectricLines().collectLatest { lines ->
                if (lines.isEmpty()) {
                    // An empty list shows the hint text and clears the adapter so no old rows
                    // remain.
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "暂无电力线路\n点击右下角 + 新建"
                    adapter.submitList(emptyList())
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    // 查询每条线路的铁塔数
                    val items = lines.map { line ->
                        val towerCount = viewModel.getTowers(line.id).size
                        IndustryListItem(
                            id = line.id,
                            iconRes = R.drawable.ic_industry_electric,
                            title = line.name,
                            subtitle = "起点(${String.format("%.2f", line.startNorth)}, ${String.format("%.2f", line.startEast)}) → 终点(${String.format("%.2f", line.endNorth)}, ${String.format("%.2f", line.endEast)})",
                            detail = "档距 ${String.format("%.0f", line.spanLength)}m | 塔位 $towerCount | ${String.format("%.0f", line.voltageLevel)}kV | ${line.wireType}"
                        )
                    }
                    adapter.submitList(items)
                }
            }
        }
    }

    /** 线路新建/编辑对话框 */
    private fun showLineEditDialog(existing: ElectricLineEntity?) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Padding in dp goes through dpToPx so the spacing scales with screen density.
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val etName = addField(container, "线路名称", "如: 10kV北郊线")
        // Coordinates accept signed decimals because north/east values may be negative.
        val etStartN = addField(container, "起点北坐标 N", "米", android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etStartE = addField(container, "起点东坐标 E", "米", android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etEndN = addField(container, "终点北坐标 N", "米", android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etEndE = addField(container, "终点东坐标 E", "米", android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etSpan = addField(container, "标称档距(m)", "如: 100", android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etVoltage = addField(container, "电压等级(kV)", "如: 10", android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etWire = addField(container, "导线类型", "如: LGJ-240")

        // Editing pre-fills from the entity; Double.toString shows 100.0 rather than 100.
        if (existing != null) {
            etName.setText(existing.name)
            etStartN.setText(existing.startNorth.toString())
            etStartE.setText(existing.startEast.toString())
            etEndN.setText(existing.endNorth.toString())
            etEndE.setText(existing.endEast.toString())
            etSpan.setText(existing.spanLength.toString())
            etVoltage.setText(existing.voltageLevel.toString())
            etWire.setText(existing.wireType)
        } else {
            // New lines start with default span, voltage and wire values, which match the
            // fallbacks used on save.
            etSpan.setText("100")
            etVoltage.setText("10")
            etWire.setText("LGJ-240")
        }

        // 提示信息
        val tvInfo = TextView(this).apply {
            text = "保存后可在塔位列表中根据起终点+档距自动生成塔位序列"
            textSize = 12f
            setTextColor(ContextCompat.getColor(this@ElectricLineActivity, R.color.text_secondary))
            setPadding(0, dpToPx(12), 0, 0)
        }
        container.addView(tvInfo)

        // The form sits in a ScrollView so all eight fields stay reachable on short screens.
        AlertDialog.Builder(this)
            .setTitle(if (existing == null) "新建电力线路" else "编辑电力线路")
            .setView(ScrollView(this).apply { addView(container) })
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { "新建电力线" }
                // Empty or unparseable coordinates become 0.0, which feeds the all-zero check
                // below.
                val startN = etStartN.text.toString().toDoubleOrNull() ?: 0.0
                val startE = etStartE.text.toString().toDoubleOrNull() ?: 0.0
                val endN = etEndN.text.toString().toDoubleOrNull() ?: 0.0
                val endE = etEndE.text.toString().toDoubleOrNull() ?: 0.0
                // Any span that is not a positive number becomes 100.0, e.g. "0" or "abc" both
                // give 100.0.
                val span = etSpan.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 100.0
                // Voltage has no range check, so "0" is saved as 0.0.
                val voltage = etVoltage.text.toString().toDoubleOrNull() ?: 10.0
                val wire = etWire.text.toString().trim().ifEmpty { "LGJ-240" }

                // Only the case where all four coordinates are zero is rejected; start (0,0) to
                // end (0,5) passes, and the return skips saving.
                if (startN == 0.0 && startE == 0.0 && endN == 0.0 && endE == 0.0) {
                    Toast.makeText(this, "请输入起终点坐标", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // Copying from the existing entity keeps its id and any fields not set here; a new
                // line starts from the ElectricLineEntity defaults.
                val line = (existing?.copy() ?: ElectricLineEntity()).copy(
                    name = name,
                    startNorth = startN, startEast = startE,
                    endNorth = endN, endEast = endE,
                    spanLength = span, voltageLevel = voltage, wireType = wire
                )
                // The toast appears only after saveElectricLine returns; the list itself updates
                // through the observed stream.
                lifecycleScope.launch {
                    viewModel.saveElectricLine(line)
                    Toast.makeText(this@ElectricLineActivity, if (existing == null) "已创建" else "已更新", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The label becomes the floating TextInputLayout hint and the hint text becomes the EditText
     * placeholder; the EditText is returned so the save handler can read it.
     */
    private fun addField(container: LinearLayout, label: String, hint: String, inputType: Int = android.text.InputType.TYPE_CLASS_TEXT): EditText {
        val til = TextInputLayout(this).apply {
            this.hint = label
            isHintEnabled = true
        }
        val et = EditText(this).apply {
            this.hint = hint
            this.inputType = inputType
        }
        til.addView(et)
        container.addView(til)
        return et
    }

    /** 长按上下文菜单 */
    private fun showLineContextMenu(lineId: Long, lineName: String) {
        // Array indices must match the when branches below: 0 edits, 1 deletes.
        val options = arrayOf("编辑", "删除")
        AlertDialog.Builder(this)
            .setTitle(lineName)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> { // 编辑
                        // The line is fetched again by id; if the lookup returns null, no dialog
                        // opens.
                        lifecycleScope.launch {
                            val line = viewModel.getElectricLine(lineId)
                            if (line != null) showLineEditDialog(line)
                        }
                    }
                    1 -> { // 删除
                        // Deletion needs a second confirmation dialog before deleteElectricLine
                        // runs.
                        AlertDialog.Builder(this)
                            .setTitle("删除确认")
                            .setMessage("确定删除「$lineName」？\n该线路下所有塔位将一并删除。")
                            .setPositiveButton("删除") { _, _ ->
                                lifecycleScope.launch {
                                    viewModel.deleteElectricLine(lineId)
                                    Toast.makeText(this@ElectricLineActivity, "已删除", Toast.LENGTH_SHORT).show()
                                }
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
            }
            .show()
    }

    /**
     * Truncates, e.g. at density 1.5, 20dp becomes 30px and 8dp becomes 12px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Returning true tells the framework up navigation was handled here.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed(); return true
    }
}
