/*
 * Shows the towers of one electric line, picked by an id from the launching intent, in a list
 * whose rows are rebuilt from the view model on every refresh. A long press flips a tower's staked
 * flag and reloads the list. A tap, or the menu's second option, opens a host activity with the
 * stakeout fragment, and the first option regenerates all towers after a confirmation. Every data
 * step runs in a lifecycleScope coroutine. Generation needs the line from loadLineAndTowers first,
 * and stakeout will not start while the line has no towers.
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
import com.fenritor.bluetooth.survey.model.industry.ElectricLineEntity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.fragment.ElectricTowerStakeoutFragment
import kotlinx.coroutines.launch

/**
 * 电力线 - 塔位管理列表
 *
 * 功能：
 * - 展示某条线路下的所有塔位
 * - 支持单独标记/取消标记已放样点
 * - 支持按线路重新生成塔位
 * - 列表 Item 点击 → 进入 ElectricTowerStakeoutFragment 实时放样界面
 * - FAB → 生成塔位 / 开始放样
 */
class ElectricTowerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIndustryListBinding
    private val viewModel: IndustryViewModel by viewModels()

    /**
     * -1 means no id was passed; onCreate finishes the activity for any negative value, so later
     * queries only run with a real id.
     */
    private var lineId: Long = -1L
    /**
     * Null until the coroutine in loadLineAndTowers finishes; while it is null, generateTowers
     * refuses to run and the stakeout title falls back to an empty name.
     */
    private var line: ElectricLineEntity? = null

    /**
     * The callbacks read lineId when clicked, not when the adapter is built, so they see the value
     * set in onCreate.
     */
    private val adapter = IndustryListAdapter(
        onItemClick = { item -> startStakeout(item.id) },
        onItemLongClick = { item ->
            // 切换"已放样"状态
            lifecycleScope.launch {
                // The list item carries only an id and display text, so the full tower entity is
                // fetched again to copy it with isStaked inverted; a tower that is gone ends the
                // coroutine silently.
                val towers = viewModel.getTowers(lineId)
                val tower = towers.firstOrNull { it.id == item.id } ?: return@launch
                val updated = tower.copy(isStaked = !tower.isStaked)
                viewModel.updateTower(updated)
                // refreshTowerList starts its own coroutine, so the toast below can appear before
                // the list is redrawn.
                refreshTowerList()
                val msg = if (updated.isStaked) "已标记 ${tower.name} 为已放样" else "已取消 ${tower.name} 放样标记"
                Toast.makeText(this@ElectricTowerActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndustryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lineId = intent.getLongExtra("extra_line_id", -1L)
        val lineName = intent.getStringExtra("extra_line_name") ?: "塔位列表"

        // A missing extra yields the default -1 and ends up here.
        if (lineId < 0) {
            Toast.makeText(this, "线路ID无效", Toast.LENGTH_SHORT).show()
            finish(); return
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = lineName
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ElectricTowerActivity)
            adapter = this@ElectricTowerActivity.adapter
        }

        binding.fabAdd.setOnClickListener { showActionMenu() }

        loadLineAndTowers()
    }

    private fun loadLineAndTowers() {
        lifecycleScope.launch {
            line = viewModel.getElectricLine(lineId)
            refreshTowerList()

            // 若该线路没有塔位，提示生成
            val towers = viewModel.getTowers(lineId)
            if (towers.isEmpty() && line != null) {
                // LENGTH_INDEFINITE keeps the prompt visible until the user taps the action or it
                // is dismissed.
                Snackbar.make(
                    binding.root,
                    "当前线路暂无塔位，是否按档距自动生成？",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction("生成") { generateTowers() }.show()
            }
        }
    }

    private fun refreshTowerList() {
        lifecycleScope.launch {
            val towers = viewModel.getTowers(lineId)
            if (towers.isEmpty()) {
                binding.tvEmpty.visibility = View.VISIBLE
                binding.tvEmpty.text = "暂无塔位\n点击右下角 + 生成或放样"
                // The empty list is submitted so rows from an earlier load do not stay on screen.
                adapter.submitList(emptyList())
            } else {
                binding.tvEmpty.visibility = View.GONE
                adapter.submitList(towers.map { t ->
                    IndustryListItem(
                        id = t.id,
                        iconRes = R.drawable.ic_industry_electric,
                        title = "${t.name} (${t.towerType})",
                        subtitle = String.format("N=%.3f  E=%.3f  桩号=%.1fm", t.north, t.east, t.chainage),
                        detail = if (t.isStaked) "✓ 已放样" else "未放样"
                    )
                })
            }
        }
    }

    private fun showActionMenu() {
        // The array order must match the when branches below: index 0 generates, index 1 starts
        // stakeout with no target tower.
        val options = arrayOf("生成塔位（按档距自动分配）", "开始放样（实时反算最近塔位）")
        AlertDialog.Builder(this)
            .setTitle("选择操作")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> generateTowers()
                    1 -> startStakeout(null)
                }
            }.show()
    }

    private fun generateTowers() {
        val l = line ?: run { Toast.makeText(this, "线路数据未加载", Toast.LENGTH_SHORT).show(); return }
        AlertDialog.Builder(this)
            .setTitle("生成塔位")
            .setMessage(
                ("将根据起终点和标称档距（%.0fm）自动分配塔位。\n" +
                "现有塔位将被覆盖。").format(l.spanLength)
            )
            .setPositiveButton("生成") { _, _ ->
                lifecycleScope.launch {
                    val count = viewModel.regenerateTowers(l)
                    Toast.makeText(this@ElectricTowerActivity, "已生成 $count 座塔位", Toast.LENGTH_SHORT).show()
                    refreshTowerList()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * 跳转到 ElectricTowerStakeoutFragment 实时放样界面
     * @param targetTowerId 若非 null，定向到某座塔位
     */
    private fun startStakeout(targetTowerId: Long?) {
        lifecycleScope.launch {
            val towers = viewModel.getTowers(lineId)
            // This guard covers both the tap path and the menu path.
            if (towers.isEmpty()) {
                Toast.makeText(this@ElectricTowerActivity, "请先生成塔位", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val intent = Intent(this@ElectricTowerActivity, FunctionHostActivity::class.java).apply {
                // The host activity gets the fragment class name along with its arguments; the
                // target tower extra is added only when a row was tapped.
                putExtra("fragment_class", ElectricTowerStakeoutFragment::class.java.name)
                putExtra("title", "塔位放样-${line?.name ?: ""}")
                putExtra("arg_line_id", lineId)
                if (targetTowerId != null) {
                    putExtra("arg_target_tower_id", targetTowerId)
                }
            }
            startActivity(intent)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The action bar Up button uses the same back dispatcher as the toolbar's navigation
        // listener, so both behave like Back.
        onBackPressedDispatcher.onBackPressed(); return true
    }
}
