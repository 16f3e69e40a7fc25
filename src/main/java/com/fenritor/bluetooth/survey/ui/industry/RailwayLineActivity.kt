/*
 * Shows the stored railway alignments as list rows, opens a stakeout screen when a row is tapped,
 * and offers edit or delete on long press. Each alignment's element list is kept as plain text in
 * its remark field. parseElements turns that text into RailwayElement objects, both to count
 * elements for each row and to reject a save when no line is valid. Reads, saves and deletes all
 * go through IndustryViewModel inside lifecycleScope coroutines. The list is redrawn whenever the
 * observed flow emits, and binding must be set in onCreate before that observation starts.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityIndustryListBinding
import com.fenritor.bluetooth.survey.industry.IndustryEngine
import com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.fragment.RailwayStakeoutFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 铁路线形管理界面
 * 管理铁路几何线形（直线、缓和曲线、圆曲线），支持线形编辑和里程放样
 */
class RailwayLineActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIndustryListBinding
    private val viewModel: IndustryViewModel by viewModels()

    /**
     * Built when the activity is constructed; the lambdas run only later, on clicks. A tap passes
     * FunctionHostActivity the stakeout fragment's class name, a title and the row id as the
     * railway id.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item ->
            // 点击进入铁路放样
            val intent = Intent(this, FunctionHostActivity::class.java)
            intent.putExtra("fragment_class", RailwayStakeoutFragment::class.java.name)
            intent.putExtra("title", "铁路放样-${item.title}")
            intent.putExtra("arg_railway_id", item.id)
            startActivity(intent)
        },
        onItemLongClick = { item ->
            showLineContextMenu(item.id, item.title)
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so it must be assigned before setContentView and before
        // observeLines reads binding.tvEmpty, or the access throws.
        binding = ActivityIndustryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "铁路线形"
        }
        // Sends the toolbar arrow through the back dispatcher, so it acts the same as the system
        // back gesture.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // FAB 新建
        binding.fabAdd.setOnClickListener {
            showLineEditDialog(null)
        }

        observeLines()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Uses the same back path as the toolbar listener above.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    // ====================== 数据观察 ======================

    private fun observeLines() {
        // The coroutine is tied to the activity lifecycle and is cancelled when the activity is
        // destroyed. collectLatest drops an unfinished block if a newer list arrives.
        lifecycleScope.launch {
            viewModel.observeRailwayLines().collectLatest { lines ->
                if (lines.isEmpty()) {
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "暂无铁路线形\n点击右下角 + 新建"
                    // Clearing the adapter removes stale rows, for example after the last
                    // alignment is deleted.
                    adapter.submitList(emptyList())
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    // The elements are parsed again from remark on every emission. For example,
                    // start (1000, 2000) with azimuth 45 gives "起点(1000.00, 2000.00)  方位角 45.0°
                    // 三次抛物线". Any spiralModel other than "clothoid" gets the cubic-parabola label.
                    val items = lines.map { line ->
                        val elementCount = parseElements(line.remark).size
                        IndustryListItem(
                            id = line.id,
                            iconRes = R.drawable.ic_industry_railway,
                            title = line.name,
                            subtitle = "起点(%.2f, %.2f)  方位角 %.1f°  %s".format(
                                line.startNorth, line.startEast, line.startAzimuth,
                                if (line.spiralModel == "clothoid") "回旋线" else "三次抛物线"
                            ),
                            detail = "轨距 %.3fm  设计速度 %.0fkm/h  线元 %d 段".format(
                                line.gauge, line.designSpeed, elementCount
                            )
                        )
                    }
                    adapter.submitList(items)
                }
            }
        }
    }

    /**
     * 解析线元文本，每行格式: type,length,radius,spiralLength
     * 字段不足或类型未知的行被忽略，无法解析的数值按 0 处理
     */
    private fun parseElements(text: String): List<IndustryEngine.RailwayElement> {
        // Text that is empty or only whitespace yields no elements, which makes the save path
        // reject it.
        if (text.isBlank()) return emptyList()
        // For example, "spiral,50,500,50" becomes RailwayElement(0, "spiral", 50.0, 500.0, 50.0).
        // "curve,1,2,3" and "straight,100" are dropped. "circle,abc,500,0" keeps length 0.0.
        // Fields after the fourth are ignored.
        return text.lines().mapNotNull { line ->
            val parts = line.trim().split(",")
            if (parts.size >= 4) {
                // Only the type field is trimmed before it is compared with the three accepted
                // names, and the names are case-sensitive.
                val type = parts[0].trim()
                if (listOf("straight", "spiral", "circle").contains(type)) {
                    IndustryEngine.RailwayElement(
                        0,
                        type,
                        parts[1].toDoubleOrNull() ?: 0.0,
                        parts[2].toDoubleOrNull() ?: 0.0,
                        parts[3].toDoubleOrNull() ?: 0.0
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    // ====================== 线形对话框 ======================

    /**
     * 显示线形编辑对话框
     * @param line 已有线形实体，null 则新建
     */
    private fun showLineEditDialog(line: RailwayLineEntity?) {
        val ctx = this
        // The whole form is built in code inside one vertical layout, so the order of the addView
        // calls is the on-screen order.
        val dialogView = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val etName   = addField(ctx, dialogView, "线形名称", "如: 京沪线-K100段")
        // Only the north and east fields carry the signed flag, so only those keyboards offer a
        // minus sign.
        val etStartN = addField(ctx, dialogView, "起点北坐标 N", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etStartE = addField(ctx, dialogView, "起点东坐标 E", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etAzimuth = addField(ctx, dialogView, "起点方位角(°)", "如: 45.0", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etElevation = addField(ctx, dialogView, "起点高程(m)", "如: 50.0", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etGauge   = addField(ctx, dialogView, "轨距(m)", "标准轨 1.435", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etSpeed   = addField(ctx, dialogView, "设计速度(km/h)", "如: 200", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        // 缓和曲线模型选择
        val tvModelLabel = TextView(ctx).apply {
            text = "缓和曲线模型"
            textSize = 14f
            setPadding(0, dpToPx(8), 0, dpToPx(4))
        }
        dialogView.addView(tvModelLabel)
        // Index 0 means cubic_parabola and index 1 means clothoid. The prefill below and the save
        // handler depend on this same order.
        val spinnerModel = Spinner(ctx).apply {
            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item,
                arrayOf("三次抛物线 (cubic_parabola)", "回旋线 (clothoid)"))
        }
        dialogView.addView(spinnerModel)

        // 线元文本（多行）
        val tvElementsLabel = TextView(ctx).apply {
            text = "线元列表（每行: type,length,radius,spiralLength）"
            textSize = 14f
            setPadding(0, dpToPx(12), 0, dpToPx(4))
        }
        dialogView.addView(tvElementsLabel)
        val etElements = EditText(ctx).apply {
            hint = "straight,100,0,0\nspiral,50,500,50\ncircle,200,500,0\nspiral,50,500,50\nstraight,80,0,0"
            minLines = 5
            gravity = Gravity.TOP
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        // Turning the wrapper's floating hint off lets the EditText's own multi-line example show
        // inside the box.
        val tilElements = TextInputLayout(ctx).apply { isHintEnabled = false }
        tilElements.addView(etElements)
        dialogView.addView(tilElements)

        // 填充已有数据
        if (line != null) {
            etName.setText(line.name)
            // Doubles are written back with toString, so 1.435 shows as "1.435" and 200.0 as
            // "200.0".
            etStartN.setText(line.startNorth.toString())
            etStartE.setText(line.startEast.toString())
            etAzimuth.setText(line.startAzimuth.toString())
            etElevation.setText(line.startElevation.toString())
            etGauge.setText(line.gauge.toString())
            etSpeed.setText(line.designSpeed.toString())
            spinnerModel.setSelection(if (line.spiralModel == "clothoid") 1 else 0)
            etElements.setText(line.remark)
        } else {
            // A new alignment starts with azimuth 0, elevation 0, standard gauge 1.435 m, 200 km/h
            // and the same five-element example used as the hint.
            etAzimuth.setText("0")
            etElevation.setText("0")
            etGauge.setText("1.435")
            etSpeed.setText("200")
            // 默认示例线形
            etElements.setText(
                "straight,100,0,0\n" +
                "spiral,50,500,50\n" +
                "circle,200,500,0\n" +
                "spiral,50,500,50\n" +
                "straight,80,0,0"
            )
        }

        // The form is wrapped in a ScrollView because the fields plus the multi-line box can be
        // taller than the dialog.
        AlertDialog.Builder(ctx)
            .setTitle(if (line == null) "新建铁路线形" else "编辑铁路线形")
            .setView(ScrollView(ctx).apply { addView(dialogView) })
            .setPositiveButton("保存") { _, _ ->
                val elementsText = etElements.text.toString()
                // A save needs at least one valid element. Invalid lines are skipped here, but the
                // raw text is stored unchanged, so those lines stay in remark.
                val elements = parseElements(elementsText)
                if (elements.isEmpty()) {
                    Toast.makeText(ctx, "线元列表格式错误，至少需要1段", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // Copying the existing entity keeps its id and any fields not on the form, so the
                // save updates that alignment. A new entity starts from the constructor defaults.
                val base = line?.copy() ?: RailwayLineEntity()
                // Fallbacks: a blank name becomes "新建铁路线", unparsable coordinates become 0.0, and
                // a gauge that is blank, "0" or "-1" becomes 1.435. An unparsable speed becomes
                // 200.0, while a negative speed is kept.
                val newLine = base.copy(
                    name = etName.text.toString().trim().ifEmpty { "新建铁路线" },
                    startNorth = etStartN.text.toString().toDoubleOrNull() ?: 0.0,
                    startEast = etStartE.text.toString().toDoubleOrNull() ?: 0.0,
                    startAzimuth = etAzimuth.text.toString().toDoubleOrNull() ?: 0.0,
                    startElevation = etElevation.text.toString().toDoubleOrNull() ?: 0.0,
                    spiralModel = if (spinnerModel.selectedItemPosition == 1) "clothoid" else "cubic_parabola",
                    gauge = etGauge.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 1.435,
                    designSpeed = etSpeed.text.toString().toDoubleOrNull() ?: 200.0,
                    remark = elementsText
                )

                lifecycleScope.launch {
                    // The toast follows saveRailwayLine in the same coroutine, so it appears only
                    // after that call returns.
                    viewModel.saveRailwayLine(newLine)
                    Toast.makeText(ctx, if (line == null) "已创建" else "已更新", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The field name goes in the TextInputLayout's floating label and the example goes in the
     * EditText's hint. The caller gets the EditText back to read when saving. inputType defaults
     * to plain text.
     */
    private fun addField(ctx: RailwayLineActivity, layout: LinearLayout, label: String, hint: String, inputType: Int = InputType.TYPE_CLASS_TEXT): EditText {
        val til = TextInputLayout(ctx).apply {
            this.hint = label
            isHintEnabled = true
        }
        val et = EditText(ctx).apply {
            this.hint = hint
            this.inputType = inputType
        }
        til.addView(et)
        layout.addView(til)
        return et
    }

    /**
     * Item 0 edits and item 1 deletes. Delete asks for a second confirmation before it calls the
     * view model.
     */
    private fun showLineContextMenu(lineId: Long, lineName: String) {
        val items = arrayOf("编辑", "删除")
        AlertDialog.Builder(this)
            .setTitle(lineName)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> { // 编辑
                        lifecycleScope.launch {
                            // The entity is fetched by id in a coroutine. If getRailwayLine
                            // returns null, no dialog opens.
                            viewModel.getRailwayLine(lineId)?.let { showLineEditDialog(it) }
                        }
                    }
                    1 -> { // 删除
                        AlertDialog.Builder(this)
                            .setTitle("删除确认")
                            .setMessage("确定删除「$lineName」？")
                            .setPositiveButton("删除") { _, _ ->
                                lifecycleScope.launch {
                                    viewModel.deleteRailwayLine(lineId)
                                    Toast.makeText(this@RailwayLineActivity, "已删除", Toast.LENGTH_SHORT).show()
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
     * The result is truncated, not rounded. At density 2.75, 3 dp gives 8.25, which becomes 8 px,
     * and 20 dp gives 55 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
