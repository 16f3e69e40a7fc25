/*
 * Lists the piles of one photovoltaic array, whose id comes from the launching intent. The user
 * can toggle each pile's staked flag, regenerate the pile grid or open a stakeout screen. Every
 * data access goes through IndustryViewModel inside lifecycleScope coroutines, and each change is
 * followed by refreshPileList, which re-reads the piles and rebuilds the adapter list. onCreate
 * must set arrayId before loadArrayAndPiles runs, and generatePiles works only once array has been
 * loaded.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityIndustryListBinding
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicArrayEntity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.fragment.PvPileStakeoutFragment
import kotlinx.coroutines.launch

/**
 * 光伏桩位列表 Activity
 * - 展示阵列下所有桩位（中心点坐标 + 放样状态）
 * - FAB 两选项：生成桩位 / 开始放样（实时反算最近桩位）
 * - 点击桩位条目：切换放样状态
 */
class PvPileListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIndustryListBinding
    private val viewModel: IndustryViewModel by viewModels()

    var arrayId: Long = -1L
    /**
     * Stays null until loadArrayAndPiles finishes, or if the view model returns no array;
     * generatePiles refuses to run while it is null, and the stakeout title then uses an empty
     * name.
     */
    private var array: PhotovoltaicArrayEntity? = null

    /**
     * A short click toggles the pile's staked flag, while a long press opens stakeout aimed at
     * that pile; the FAB menu opens stakeout with no target.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item ->
            // 切换放样标记
            lifecycleScope.launch {
                // The pile is re-read by id because the list item holds only display text; if the
                // pile no longer exists, the click does nothing.
                val pile = viewModel.getPiles(arrayId).find { it.id == item.id } ?: return@launch
                // The flag is flipped on a copy, so a pile with isStaked false is saved as true,
                // and the toast reports the new value.
                val updated = pile.copy(isStaked = !pile.isStaked)
                viewModel.updatePile(updated)
                // refreshPileList starts its own coroutine, so it re-reads the piles only after
                // updatePile has returned here.
                refreshPileList()
                Toast.makeText(
                    this@PvPileListActivity,
                    if (updated.isStaked) "已标记 ${pile.name} 为已放样" else "已取消 ${pile.name} 放样标记",
                    Toast.LENGTH_SHORT
                ).show()
            }
        },
        onItemLongClick = { item ->
            startStakeout(item.id)
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndustryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The -1 default makes a missing extra fail the check on the next line.
        arrayId = intent.getLongExtra("extra_array_id", -1L)
        val arrayName = intent.getStringExtra("extra_array_name") ?: "桩位列表"
        // Returning here skips the toolbar setup and the load, so no query ever runs with a
        // negative array id.
        if (arrayId < 0) { Toast.makeText(this, "阵列ID无效", Toast.LENGTH_SHORT).show(); finish(); return }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = arrayName
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        binding.fabAdd.setOnClickListener { showActionMenu() }

        loadArrayAndPiles()
    }

    private fun loadArrayAndPiles() {
        lifecycleScope.launch {
            // array is assigned before the snackbar check below reads it.
            array = viewModel.getPvArray(arrayId)
            refreshPileList()

            // 首次进入若无桩位则提示生成
            val piles = viewModel.getPiles(arrayId)
            // The prompt appears only when the array loaded, because generatePiles needs it; the
            // indefinite snackbar stays until the user acts or it is dismissed.
            if (piles.isEmpty() && array != null) {
                Snackbar.make(binding.root, "当前阵列暂无桩位，是否按行列间距生成？", Snackbar.LENGTH_INDEFINITE)
                    .setAction("生成") { generatePiles() }
                    .show()
            }
        }
    }

    fun refreshPileList() {
        lifecycleScope.launch {
            val piles = viewModel.getPiles(arrayId)
            // An empty result also clears the adapter, so rows from an earlier load do not remain.
            if (piles.isEmpty()) {
                binding.tvEmpty.visibility = View.VISIBLE
                binding.tvEmpty.text = "暂无桩位\n点击右下角 + 生成或放样"
                adapter.submitList(emptyList())
            } else {
                binding.tvEmpty.visibility = View.GONE
                // Coordinates are shown to three decimals, so a north value of 12.3456 displays as
                // N=12.346; the detail line shows the row, the column and the staked state.
                val items = piles.map { p ->
                    IndustryListItem(
                        id = p.id,
                        iconRes = R.drawable.ic_industry_pv,
                        title = p.name,
                        subtitle = String.format("N=%.3f  E=%.3f", p.north, p.east),
                        detail = String.format(
                            "行%d 列%d  %s",
                            p.row, p.col,
                            if (p.isStaked) "\u2713 已放样" else "未放样"
                        )
                    )
                }
                adapter.submitList(items)
            }
        }
    }

    private fun showActionMenu() {
        val items = arrayOf(
            "生成桩位（按行列间距）",
            "开始放样（实时反算最近桩位）"
        )
        AlertDialog.Builder(this)
            .setTitle("选择操作")
            .setItems(items) { _, which ->
                when (which) {
                    // The indexes follow the order of items: 0 generates piles and 1 starts
                    // stakeout without a target pile.
                    0 -> generatePiles()
                    1 -> startStakeout(null)
                }
            }
            .show()
    }

    private fun generatePiles() {
        val arr = array ?: run {
            Toast.makeText(this, "阵列数据未加载", Toast.LENGTH_SHORT).show(); return
        }
        // Regeneration runs only after this confirmation, which warns that existing piles are
        // overwritten; the toast reports the count returned by regeneratePiles.
        AlertDialog.Builder(this)
            .setTitle("生成桩位")
            .setMessage(
                String.format(
                    "将按 %d行×%d列 间距(%.2f/%.2fm) 生成桩位网格。\n现有桩位将被覆盖。",
                    arr.rowCount, arr.colCount, arr.rowSpacing, arr.colSpacing
                )
            )
            .setPositiveButton("生成") { _, _ ->
                lifecycleScope.launch {
                    val count = viewModel.regeneratePiles(arr)
                    Toast.makeText(this@PvPileListActivity, "已生成 $count 个桩位", Toast.LENGTH_SHORT).show()
                    refreshPileList()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun startStakeout(targetPileId: Long?) {
        lifecycleScope.launch {
            val piles = viewModel.getPiles(arrayId)
            // Stakeout is blocked when the array has no piles, so the stakeout fragment is never
            // opened for an empty array.
            if (piles.isEmpty()) {
                Toast.makeText(this@PvPileListActivity, "请先生成桩位", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val intent = Intent(this@PvPileListActivity, FunctionHostActivity::class.java).apply {
                putExtra("fragment_class", PvPileStakeoutFragment::class.java.name)
                putExtra("title", "桩位放样-${array?.name ?: ""}")
                putExtra("arg_array_id", arrayId)
                // This extra is added only for a long-pressed pile, so a launch from the menu
                // carries no target id.
                if (targetPileId != null) putExtra("arg_target_pile_id", targetPileId)
            }
            startActivity(intent)
        }
    }

    /**
     * Up navigation goes through the same back dispatcher as the toolbar listener, and returning
     * true marks it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
