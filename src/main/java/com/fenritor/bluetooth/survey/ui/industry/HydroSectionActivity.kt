/*
 * Shows the stored hydro river sections as a list and lets the user create, edit, inspect, delete
 * or open each one for field survey. A view-model flow drives the list. Each time it emits, the
 * sections' stored point JSON is parsed with parsePoints and the wetted area is computed through
 * IndustryEngine for the row text. The edit and detail dialogs are plain AlertDialogs, and saves
 * and deletes go back through the view model. Tapping a row and the detail dialog's survey button
 * both start FunctionHostActivity with the same three extras, so the two places must stay in step.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityIndustryListBinding
import com.fenritor.bluetooth.survey.industry.IndustryEngine
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.fragment.HydroSectionSurveyFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 水利断面列表页。
 */
class HydroSectionActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before observeSections starts, because the collector writes to tvEmpty
     * and the list through it.
     */
    lateinit var binding: ActivityIndustryListBinding
    internal val viewModel: IndustryViewModel by viewModels()
    private val gson = Gson()

    /**
     * Rows carry only an id and display strings, so every action passes the id on and reloads the
     * entity when it needs the full record.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item ->
            val intent = Intent(this, FunctionHostActivity::class.java).apply {
                // The host receives the fragment as a class-name string together with the section
                // id, and the fragment reads the id under this key.
                putExtra("fragment_class", HydroSectionSurveyFragment::class.java.name)
                putExtra("title", "断面采集-${item.title}")
                putExtra("arg_section_id", item.id)
            }
            startActivity(intent)
        },
        onItemLongClick = { item ->
            showSectionContextMenu(item.id, item.title)
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndustryListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "水利断面"
        }
        // Routes the toolbar arrow through the back dispatcher, the same path onSupportNavigateUp
        // takes.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Passing null puts the dialog in create mode, with default field values and a fresh
        // entity.
        binding.fabAdd.setOnClickListener { showSectionEditDialog(null) }

        // Called after the adapter is attached, so the first emission has a list to fill.
        observeSections()
    }

    private fun observeSections() {
        lifecycleScope.launch {
            // collectLatest cancels the mapping of an older emission when a newer one arrives, and
            // every emission re-parses the JSON of all sections.
            viewModel.observeHydroSections().collectLatest { sections ->
                if (sections.isEmpty()) {
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "暂无水利断面\n点击右下角 + 新建"
                    // Submitting an empty list clears rows left over from before the last section
                    // was deleted.
                    adapter.submitList(emptyList())
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    adapter.submitList(sections.map { sec ->
                        val pts = parsePoints(sec.surveyedPointsJson)
                        // With no surveyed points the engine is skipped and the area shows as
                        // 0.00; the detail dialog calls the engine even then.
                        val area = if (pts.isNotEmpty()) {
                            IndustryEngine.calcSectionArea(pts, sec.designWaterLevel)
                        } else 0.0
                        IndustryListItem(
                            id = sec.id,
                            iconRes = R.drawable.ic_industry_hydro,
                            title = sec.name,
                            subtitle = "河道: ${sec.riverName.ifEmpty { "未命名" }}  桩号: " + "%.0fm".format(sec.chainage),
                            detail = "设计水位 %.2fm | 采集 %d 点 | 过水面积 %.2f m²".format(sec.designWaterLevel, pts.size, area)
                        )
                    })
                }
            }
        }
    }

    /**
     * Expects a JSON array of number arrays, such as [[-3.5,21.2],[0,20.0]]. A blank string or
     * "[]" returns early. Any failure inside the try, including an element with fewer than two
     * numbers, yields an empty list rather than a partial one.
     */
    internal fun parsePoints(json: String): List<IndustryEngine.HydroPoint> {
        if (json.isBlank() || json == "[]") return emptyList()
        return try {
            // JvmSuppressWildcards keeps the element type as a plain double array, so Gson builds
            // DoubleArray elements.
            val type = object : TypeToken<List<@JvmSuppressWildcards DoubleArray>>() {}.type
            gson.fromJson<List<DoubleArray>>(json, type).map {
                // The first two numbers of each element are passed in order to HydroPoint, and any
                // further numbers are ignored.
                IndustryEngine.HydroPoint(it[0], it[1])
            }
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Null means create; otherwise the form is prefilled. Because copy starts from the existing
     * entity, its id and every field absent from the form, such as the surveyed points JSON, are
     * kept when saving.
     */
    internal fun showSectionEditDialog(existing: HydroSectionEntity?) {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }
        val etName = addField(this, layout, "断面名称", "如: 断面1")
        val etRiver = addField(this, layout, "河道名称", "如: 长江")
        // Chainage, water level, bed elevation, width and slope get no signed flag, so the
        // keyboard offers no minus sign there; only the four coordinates accept negatives.
        val etChainage = addField(this, layout, "断面桩号(m)", "沿河道距离", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etStartN = addField(this, layout, "起点北坐标(左岸)", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etStartE = addField(this, layout, "起点东坐标(左岸)", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etEndN = addField(this, layout, "终点北坐标(右岸)", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etEndE = addField(this, layout, "终点东坐标(右岸)", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etWaterLevel = addField(this, layout, "设计水位(m)", "如: 25.5", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etBedElev = addField(this, layout, "设计河底高程(m)", "如: 20.0", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etBedWidth = addField(this, layout, "河底宽度(m)", "如: 10", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etSlope = addField(this, layout, "边坡坡率(1:m)", "如: 1.5", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        if (existing != null) {
            etName.setText(existing.name)
            etRiver.setText(existing.riverName)
            // toString shows whole doubles with a trailing .0, for example 10.0.
            etChainage.setText(existing.chainage.toString())
            etStartN.setText(existing.startNorth.toString())
            etStartE.setText(existing.startEast.toString())
            etEndN.setText(existing.endNorth.toString())
            etEndE.setText(existing.endEast.toString())
            etWaterLevel.setText(existing.designWaterLevel.toString())
            etBedElev.setText(existing.designBedElevation.toString())
            etBedWidth.setText(existing.bedWidth.toString())
            etSlope.setText(existing.bankSlopeRatio.toString())
        } else {
            // These defaults match the fallbacks used on save for width and slope.
            etChainage.setText("0")
            etBedWidth.setText("10")
            etSlope.setText("1.5")
        }

        AlertDialog.Builder(this)
            .setTitle(if (existing == null) "新建水利断面" else "编辑水利断面")
            .setView(ScrollView(this).apply { addView(layout) })
            .setPositiveButton("保存") { _, _ ->
                val sec = (existing ?: HydroSectionEntity()).copy(
                    name = etName.text.toString().trim().ifEmpty { "断面1" },
                    riverName = etRiver.text.toString().trim(),
                    chainage = etChainage.text.toString().toDoubleOrNull() ?: 0.0,
                    startNorth = etStartN.text.toString().toDoubleOrNull() ?: 0.0,
                    startEast = etStartE.text.toString().toDoubleOrNull() ?: 0.0,
                    endNorth = etEndN.text.toString().toDoubleOrNull() ?: 0.0,
                    endEast = etEndE.text.toString().toDoubleOrNull() ?: 0.0,
                    designWaterLevel = etWaterLevel.text.toString().toDoubleOrNull() ?: 0.0,
                    designBedElevation = etBedElev.text.toString().toDoubleOrNull() ?: 0.0,
                    bedWidth = etBedWidth.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 10.0,
                    bankSlopeRatio = etSlope.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 1.5,
                )
                // The list refreshes through the observed flow and not here. The toast shows only
                // after saving returns, and it is skipped if the activity's scope is cancelled
                // first.
                lifecycleScope.launch {
                    viewModel.saveHydroSection(sec)
                    Toast.makeText(this@HydroSectionActivity, if (existing == null) "已创建" else "已更新", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Each call appends one labelled field to the layout, so the order of the calls sets the order
     * of the form. The label becomes the floating hint and the hint argument the inner
     * placeholder.
     */
    private fun addField(ctx: Context, layout: LinearLayout, label: String, hint: String, inputType: Int = InputType.TYPE_CLASS_TEXT): EditText {
        val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
        val et = EditText(ctx).apply { this.hint = hint; this.inputType = inputType }
        til.addView(et)
        layout.addView(til)
        return et
    }

    private fun showSectionContextMenu(sectionId: Long, sectionName: String) {
        // The when below matches on position, so these entries and its branches must be reordered
        // together.
        val items = arrayOf("编辑", "查看详情", "删除")
        AlertDialog.Builder(this)
            .setTitle(sectionName)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> lifecycleScope.launch {
                        // If the section is gone by the time the lookup returns, nothing is shown.
                        viewModel.getHydroSection(sectionId)?.let { showSectionEditDialog(it) }
                    }
                    1 -> lifecycleScope.launch {
                        viewModel.getHydroSection(sectionId)?.let { showSectionDetailDialog(it) }
                    }
                    // Deleting needs a second confirmation dialog.
                    2 -> AlertDialog.Builder(this)
                        .setTitle("删除确认")
                        .setMessage("确定删除「$sectionName」？")
                        .setPositiveButton("删除") { _, _ ->
                            lifecycleScope.launch {
                                viewModel.deleteHydroSection(sectionId)
                                Toast.makeText(this@HydroSectionActivity, "已删除", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
            .show()
    }

    /**
     * Design points come from the section's parameters and surveyed points from its stored JSON.
     * The area uses the surveyed points against the design water level, and only the first ten
     * surveyed points are listed.
     */
    internal fun showSectionDetailDialog(sec: HydroSectionEntity) {
        val designPts = IndustryEngine.generateDesignSection(sec)
        val surveyedPts = parsePoints(sec.surveyedPointsJson)
        val area = IndustryEngine.calcSectionArea(surveyedPts, sec.designWaterLevel)
        val sb = StringBuilder()
        sb.appendLine("【设计断面参数】")
        sb.appendLine("设计水位: %.2f m".format(sec.designWaterLevel))
        sb.appendLine("河底高程: %.2f m".format(sec.designBedElevation))
        sb.appendLine("河底宽度: %.2f m".format(sec.bedWidth))
        sb.appendLine("边坡坡率: 1:%.2f".format(sec.bankSlopeRatio))
        sb.appendLine()
        sb.appendLine("【设计断面点】")
        // The + flag always prints the sign, so offsets on each side of the reference point can be
        // told apart.
        for (p in designPts) sb.appendLine("  偏距 %+.2f  高程 %.2f".format(p.offset, p.elevation))
        sb.appendLine()
        sb.appendLine("【已采集点】${surveyedPts.size} 个")
        for (p in surveyedPts.take(10)) sb.appendLine("  偏距 %+.2f  高程 %.2f".format(p.offset, p.elevation))
        // The total is printed only when the listing was cut short.
        if (surveyedPts.size > 10) sb.appendLine("  ... 共 ${surveyedPts.size} 个点")
        sb.appendLine()
        sb.appendLine("【过水面积】%.4f m²".format(area))

        AlertDialog.Builder(this)
            .setTitle(sec.name)
            .setMessage(sb.toString())
            .setPositiveButton("关闭", null)
            .setNeutralButton("开始采集") { _, _ ->
                val intent = Intent(this, FunctionHostActivity::class.java).apply {
                    putExtra("fragment_class", HydroSectionSurveyFragment::class.java.name)
                    putExtra("title", "断面采集-${sec.name}")
                    putExtra("arg_section_id", sec.id)
                }
                startActivity(intent)
            }
            .show()
    }

    /**
     * The result is truncated, not rounded: 20 dp at a density of 2.625 gives 52.5, which becomes
     * 52 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onSupportNavigateUp(): Boolean { onBackPressedDispatcher.onBackPressed(); return true }
}
