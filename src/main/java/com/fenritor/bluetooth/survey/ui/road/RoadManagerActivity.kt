package com.fenritor.bluetooth.survey.ui.road

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.databinding.ActivityRoadManagerBinding
import com.fenritor.bluetooth.databinding.ItemRoadBinding
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.road.RoadStakeoutEngine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 道路管理：道路列表，新建/编辑/删除道路，点击进入道路设计（RoadDesignActivity），
 * 菜单进入道路坐标计算（RoadCoordinateActivity）。
 */
class RoadManagerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRoadManagerBinding
    private val viewModel by lazy { RoadDesignViewModel.getInstance(application) }
    private val adapter = RoadAdapter()
    private val roads = mutableListOf<RoadEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoadManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "道路设计"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.rvRoads.layoutManager = LinearLayoutManager(this)
        binding.rvRoads.adapter = adapter
        binding.fabAdd.setOnClickListener { showRoadEditDialog(null) }

        lifecycleScope.launch {
            viewModel.roadDao.getAll().collectLatest { list ->
                roads.clear(); roads.addAll(list); adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_COORDINATE, Menu.NONE, "坐标计算")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_COORDINATE) {
            startActivity(Intent(this, RoadCoordinateActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openDesign(road: RoadEntity) {
        startActivity(Intent(this, RoadDesignActivity::class.java)
            .putExtra(RoadDesignActivity.EXTRA_ROAD_ID, road.id))
    }

    private fun showRoadMenu(road: RoadEntity) {
        AlertDialog.Builder(this)
            .setTitle(road.name)
            .setItems(arrayOf("道路设计", "坐标计算", "编辑", "删除")) { _, which ->
                when (which) {
                    0 -> openDesign(road)
                    1 -> startActivity(Intent(this, RoadCoordinateActivity::class.java)
                        .putExtra(RoadCoordinateActivity.EXTRA_ROAD_ID, road.id))
                    2 -> showRoadEditDialog(road)
                    3 -> AlertDialog.Builder(this)
                        .setTitle("删除确认")
                        .setMessage("确定删除「${road.name}」？")
                        .setPositiveButton("删除") { _, _ ->
                            lifecycleScope.launch { viewModel.deleteRoad(road.id) }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
            .show()
    }

    /** 新建/编辑道路：名称、起止桩号、起点坐标、起点方位角与高程 */
    private fun showRoadEditDialog(existing: RoadEntity?) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }
        fun addField(label: String, value: String, number: Boolean = true): EditText {
            val til = TextInputLayout(this).apply { hint = label }
            val et = EditText(til.context).apply {
                setText(value)
                inputType = if (number) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED else InputType.TYPE_CLASS_TEXT
            }
            til.addView(et)
            container.addView(til)
            return et
        }
        val road = existing ?: RoadEntity()
        val etName = addField("道路名称", existing?.name ?: "", number = false)
        val etStartCh = addField("起点桩号", RoadStakeoutEngine.formatChainage(road.startChainage), number = false)
        val etEndCh = addField("终点桩号", RoadStakeoutEngine.formatChainage(road.endChainage), number = false)
        val etN = addField("起点北坐标 N", road.startNorth.toString())
        val etE = addField("起点东坐标 E", road.startEast.toString())
        val etAz = addField("起点方位角 (°)", road.startAzimuth.toString())
        val etH = addField("起点高程", road.startElevation.toString())

        AlertDialog.Builder(this)
            .setTitle(if (existing == null) "新建道路" else "编辑道路")
            .setView(ScrollView(this).apply { addView(container) })
            .setPositiveButton("保存") { _, _ ->
                // A blank name keeps the entity's default name; unparsable numbers keep the old value.
                val saved = road.copy(
                    name = etName.text.toString().trim().ifEmpty { road.name },
                    startChainage = RoadStakeoutEngine.parseChainage(etStartCh.text.toString()) ?: road.startChainage,
                    endChainage = RoadStakeoutEngine.parseChainage(etEndCh.text.toString()) ?: road.endChainage,
                    startNorth = etN.text.toString().toDoubleOrNull() ?: road.startNorth,
                    startEast = etE.text.toString().toDoubleOrNull() ?: road.startEast,
                    startAzimuth = etAz.text.toString().toDoubleOrNull() ?: road.startAzimuth,
                    startElevation = etH.text.toString().toDoubleOrNull() ?: road.startElevation,
                    updateTime = System.currentTimeMillis()
                )
                lifecycleScope.launch {
                    viewModel.saveRoad(saved)
                    Toast.makeText(this@RoadManagerActivity, "已保存", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    inner class RoadAdapter : RecyclerView.Adapter<RoadAdapter.VH>() {
        inner class VH(val b: ItemRoadBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemRoadBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = roads[position]
            holder.b.tvRoadName.text = r.name
            holder.b.tvRoadInfo.text = "${RoadStakeoutEngine.formatChainage(r.startChainage)} ~ " +
                "${RoadStakeoutEngine.formatChainage(r.endChainage)}  起点(%.3f, %.3f)  方位角 %.4f°"
                    .format(r.startNorth, r.startEast, r.startAzimuth)
            holder.itemView.setOnClickListener { openDesign(r) }
            holder.itemView.setOnLongClickListener { showRoadMenu(r); true }
        }

        override fun getItemCount() = roads.size
    }

    companion object {
        private const val MENU_COORDINATE = 1
    }
}
