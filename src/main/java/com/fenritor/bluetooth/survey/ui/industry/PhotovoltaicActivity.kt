/*
 * Lists photovoltaic arrays from the view model's observed stream. Each array becomes a list row
 * with a formatted origin, azimuth and layout subtitle, plus a detail line showing the grid and
 * pile count. Tapping a row opens PvPileListActivity with the array's id and name, and
 * long-pressing opens an edit/delete menu. Creating and editing share one dialog built in code,
 * whose parsed values are saved through the view model. The activity never touches the adapter
 * after a save; the list changes only through what observePvArrays emits.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.content.Intent
import android.os.Bundle
import android.text.InputType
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
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 光伏阵列列表页 — 展示所有光伏阵列，支持增删改、跳转桩位详情。
 */
class PhotovoltaicActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra keys under which the tapped array's id (a Long) and its title are sent to
         * PvPileListActivity.
         */
        const val EXTRA_ARRAY_ID = "extra_array_id"
        const val EXTRA_ARRAY_NAME = "extra_array_name"
    }

    private lateinit var binding: ActivityIndustryListBinding
    private val viewModel: IndustryViewModel by viewModels()

    /**
     * Created when the activity is constructed; its click lambdas capture the activity but only
     * run after onCreate has attached the adapter to the RecyclerView.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item ->
            val intent = Intent(this, PvPileListActivity::class.java)
            intent.putExtra(EXTRA_ARRAY_ID, item.id)
            intent.putExtra(EXTRA_ARRAY_NAME, item.title)
            startActivity(intent)
        },
        onItemLongClick = { item -> showArrayContextMenu(item.id, item.title) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndustryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "光伏阵列"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        binding.fabAdd.setOnClickListener { showArrayEditDialog(null) }

        observeArrays()
    }

    private fun observeArrays() {
        lifecycleScope.launch {
            // collectLatest cancels the mapping of an older list when a newer one arrives, so only
            // the latest emission reaches submitList.
            viewModel.observePvArrays().collectLatest { arrays ->
                if (arrays.isEmpty()) {
                    // An empty result still submits emptyList so that rows from the previous
                    // emission are cleared, not just hidden behind the empty text.
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "暂无光伏阵列\n点击右下角 + 新建"
                    adapter.submitList(emptyList())
                    return@collectLatest
                }
                binding.tvEmpty.visibility = View.GONE
                val items = arrays.map { arr ->
                    val pileCount = viewModel.getPiles(arr.id).size
                    IndustryListItem(
                        id = arr.id,
                        iconRes = R.drawable.ic_industry_pv,
                        title = arr.name,
                        subtitle = String.format(
                            "起点(%.2f, %.2f)  方位角 %.1f°  %s布置",
                            arr.originNorth, arr.originEast, arr.azimuth,
                            if (arr.layoutMode == "diamond") "菱形" else "矩形"
                        ),
                        detail = String.format(
                            "%d行×%d列  行距%.1fm  列距%.1fm  桩位 %d",
                            arr.rowCount, arr.colCount,
                            arr.rowSpacing, arr.colSpacing, pileCount
                        )
                    )
                }
                adapter.submitList(items)
            }
        }
    }

    private fun showArrayEditDialog(existing: PhotovoltaicArrayEntity?) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // Padding is given in dp and converted, so the dialog spacing looks the same on screens of
        // different density.
        layout.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))

        val etName = addField(this, layout, "阵列名称", "如: 北区1号阵列")
        // Only the origin fields accept a minus sign; azimuth, spacing and tilt take unsigned
        // decimals, and the row and column counts take digits only.
        val etOriginN = addField(this, layout, "起点北坐标 N", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etOriginE = addField(this, layout, "起点东坐标 E", "米", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val etAzimuth = addField(this, layout, "方位角(°)", "阵列方向", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etRow = addField(this, layout, "行数", "如: 10", InputType.TYPE_CLASS_NUMBER)
        val etCol = addField(this, layout, "列数", "如: 20", InputType.TYPE_CLASS_NUMBER)
        val etRowSpacing = addField(this, layout, "行间距(m)", "如: 4.0", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etColSpacing = addField(this, layout, "列间距(m)", "如: 1.5", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val etTilt = addField(this, layout, "倾角(°)", "如: 30", InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        // Layout mode spinner
        val layoutLabel = TextView(this)
        layoutLabel.text = "布置方式"
        layoutLabel.textSize = 14f
        layoutLabel.setPadding(0, dpToPx(8), 0, dpToPx(4))
        layout.addView(layoutLabel)

        // Position 0 means rect and 1 means diamond; the pre-fill selection and the save handler
        // both rely on this order.
        val layoutSpinner = Spinner(this)
        layoutSpinner.adapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_dropdown_item,
            arrayOf("矩形 (rect)", "菱形 (diamond)"))
        layout.addView(layoutSpinner)

        // Pre-fill if editing
        if (existing != null) {
            etName.setText(existing.name)
            etOriginN.setText(existing.originNorth.toString())
            etOriginE.setText(existing.originEast.toString())
            etAzimuth.setText(existing.azimuth.toString())
            etRow.setText(existing.rowCount.toString())
            etCol.setText(existing.colCount.toString())
            etRowSpacing.setText(existing.rowSpacing.toString())
            etColSpacing.setText(existing.colSpacing.toString())
            etTilt.setText(existing.tiltAngle.toString())
            layoutSpinner.setSelection(if (existing.layoutMode == "diamond") 1 else 0)
        } else {
            // A new array starts with the same values the save handler falls back to, except the
            // origin, which is left blank and therefore saves as 0.0.
            etAzimuth.setText("0")
            etRow.setText("10")
            etCol.setText("20")
            etRowSpacing.setText("4.0")
            etColSpacing.setText("1.5")
            etTilt.setText("30")
        }

        AlertDialog.Builder(this)
            .setTitle(if (existing == null) "新建光伏阵列" else "编辑光伏阵列")
            .setView(ScrollView(this).also { it.addView(layout) })
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { "新建光伏阵列" }
                // Unparseable text, including an empty field, falls back to 0.0 here.
                val originN = etOriginN.text.toString().toDoubleOrNull() ?: 0.0
                val originE = etOriginE.text.toString().toDoubleOrNull() ?: 0.0
                val azimuth = etAzimuth.text.toString().toDoubleOrNull() ?: 0.0
                // Counts below 1 are raised to 1, so 0 becomes 1. Text that is not an integer,
                // such as an empty field, falls back to 10 rows or 20 columns.
                val row = etRow.text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 10
                val col = etCol.text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 20
                // Spacings must be positive: 0 or a negative value is dropped and the default of
                // 4.0 or 1.5 is used instead.
                val rowSpacing = etRowSpacing.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 4.0
                val colSpacing = etColSpacing.text.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: 1.5
                val tilt = etTilt.text.toString().toDoubleOrNull() ?: 30.0
                val mode = if (layoutSpinner.selectedItemPosition == 1) "diamond" else "rect"

                // Copying the existing entity keeps its id and any fields not listed here, so the
                // saved entity carries the same id when editing. A new array starts from the
                // entity's default values.
                val arr = (existing?.copy() ?: PhotovoltaicArrayEntity()).copy(
                    name = name,
                    originNorth = originN,
                    originEast = originE,
                    azimuth = azimuth,
                    rowCount = row,
                    colCount = col,
                    rowSpacing = rowSpacing,
                    colSpacing = colSpacing,
                    tiltAngle = tilt,
                    layoutMode = mode
                )
                lifecycleScope.launch {
                    // The toast appears only after savePvArray returns; if the activity's scope is
                    // cancelled first, neither the rest of the save nor the toast happens.
                    viewModel.savePvArray(arr)
                    Toast.makeText(this@PhotovoltaicActivity,
                        if (existing == null) "已创建" else "已更新",
                        Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Wraps an EditText in a TextInputLayout, adds it to the given layout and returns the EditText
     * so its text can be read later. The field name goes on the layout's floating label, while the
     * example text goes on the EditText's own hint.
     */
    private fun addField(
        ctx: PhotovoltaicActivity,
        layout: LinearLayout,
        label: String,
        hint: String,
        inputType: Int = InputType.TYPE_CLASS_TEXT
    ): EditText {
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

    private fun showArrayContextMenu(arrayId: Long, arrayName: String) {
        val options = arrayOf("编辑", "删除")
        AlertDialog.Builder(this)
            .setTitle(arrayName)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> lifecycleScope.launch {
                        // The array is reloaded by id because the list row holds only display
                        // text; if the lookup returns null, no dialog is shown.
                        val arr = viewModel.getPvArray(arrayId)
                        if (arr != null) showArrayEditDialog(arr)
                    }
                    // Deleting needs a second confirmation, and its message warns that the array's
                    // piles are removed along with it.
                    1 -> AlertDialog.Builder(this)
                        .setTitle("删除确认")
                        .setMessage("确定删除「$arrayName」？\n该阵列下所有桩位将一并删除。")
                        .setPositiveButton("删除") { _, _ ->
                            lifecycleScope.launch {
                                viewModel.deletePvArray(arrayId)
                                Toast.makeText(this@PhotovoltaicActivity, "已删除", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
            .show()
    }

    /**
     * The result is truncated toward zero: with density 2.75, 20 dp gives 55 px and 8 dp gives 22
     * px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Both the up button and the toolbar's navigation listener go through the back dispatcher, so
     * they behave the same as a back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
