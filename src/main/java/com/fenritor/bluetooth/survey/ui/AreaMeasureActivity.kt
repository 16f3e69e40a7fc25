/*
 * Collects the vertices of a field boundary from the live RTK position and works out the enclosed
 * area and perimeter on a flat local approximation of latitude and longitude. The area is shown in
 * square metres, mu and hectares, and can be saved to the area library in the database. The
 * ordered list boundaryPoints is the shared state: every add, delete, insert or move edits it,
 * sends a fresh copy to the adapter, and recalculates once there are at least three points.
 * Starting with an area_id extra loads a stored area for editing, and saving writes an
 * AreaMeasurement and closes the screen.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenritor.bluetooth.databinding.ActivityAreaMeasureBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 面积测量Activity
 * 不依赖地图平台，使用RTK定位数据
 * 支持走边法采集边界点
 */
class AreaMeasureActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before any other method touches a view.
     */
    private lateinit var binding: ActivityAreaMeasureBinding

    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }

    private val database: SurveyDatabase by lazy { SurveyDatabase.getInstance(this) }

    /**
     * Private preferences file "rtk_settings"; only the "current_project" key is read here.
     */
    private val prefs by lazy {
        getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)
    }

    /** 当前工程名 */
    private fun getCurrentProject(): String =
        prefs.getString("current_project", "默认工程") ?: "默认工程"

    /**
     * Polygon vertices in walking order; the order decides both the shoelace area and the
     * perimeter, so moving a point changes the shape.
     */
    private val boundaryPoints = mutableListOf<SurveyPoint>()
    /**
     * 0 means a new area; a positive value is the id of the loaded area and is written back as the
     * id on save.
     */
    private var currentAreaId: Long = 0
    /**
     * Last computed or loaded area in m², saved exactly as stored, without being recalculated.
     */
    private var currentArea: Double = 0.0
    private var currentPerimeter: Double = 0.0

    /**
     * An inner class, so its long-press menu can edit boundaryPoints and call calculateArea
     * directly.
     */
    private val pointAdapter = BoundaryPointAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAreaMeasureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupButtons()
        updateEmptyHint()

        // 检查是否需要加载已有面积
        val areaId = intent.getLongExtra("area_id", -1L)
        // The missing-extra default of -1 and any id of 0 or below skip loading, so the screen
        // starts empty.
        if (areaId > 0) {
            loadAreaFromDatabase(areaId)
        }

        observeViewModel()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // Runs before the asynchronous load finishes, so currentAreaId is still 0 here;
            // loadAreaFromDatabase sets the edit title afterwards.
            title = if (currentAreaId > 0) "编辑面" else "面积测量"
        }
        binding.toolbar.setNavigationOnClickListener {
            // Returns RESULT_OK even without a save, so the caller refreshes either way.
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun setupRecyclerView() {
        binding.rvBoundaryPoints.apply {
            layoutManager = LinearLayoutManager(this@AreaMeasureActivity)
            adapter = pointAdapter
        }
    }

    private fun setupButtons() {
        binding.btnAddCurrentPoint.setOnClickListener { addCurrentPoint() }
        binding.btnCalculateArea.setOnClickListener { calculateArea() }
        binding.btnSaveArea.setOnClickListener { saveAreaToDatabase() }
    }

    private fun observeViewModel() {
        // The collector lives in lifecycleScope and stops when the activity is destroyed;
        // collectLatest drops a subtitle update that is still running when a new state arrives.
        lifecycleScope.launch {
            viewModel.rtkState.collectLatest { state ->
                updateRtkStatus(state)
            }
        }
    }

    private fun updateRtkStatus(state: RtkState) {
        val fixStatus = state.rtkStatus
        supportActionBar?.subtitle = if (fixStatus != null) {
            // The fix name and satellite count are spliced in by the string template, so the only
            // format argument is accuracy; for example 0.0123 shows as "精度:0.01m".
            String.format("${fixStatus.fixType.displayName} | 卫星:${fixStatus.satellitesUsed} | 精度:%.2fm", fixStatus.accuracy)
        } else "无定位"
    }

    /**
     * The DAO query runs on the IO dispatcher and the UI is updated back on the main thread; a
     * null result leaves the screen unchanged.
     */
    private fun loadAreaFromDatabase(areaId: Long) {
        lifecycleScope.launch {
            val area = withContext(Dispatchers.IO) {
                database.areaMeasurementDao().getById(areaId)
            } ?: return@launch

            currentAreaId = area.id
            boundaryPoints.clear()
            boundaryPoints.addAll(area.points)
            currentArea = area.area
            currentPerimeter = area.perimeter

            // A new list is submitted so DiffUtil compares it against the previous snapshot rather
            // than the same mutable list.
            pointAdapter.submitList(boundaryPoints.toList())
            updateEmptyHint()
            updateAreaDisplay()

            supportActionBar?.title = "编辑面 - ${area.name}"
            Toast.makeText(this@AreaMeasureActivity, "已加载面：${area.name}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 走边法 - 添加当前位置
     */
    private fun addCurrentPoint() {
        // Takes the latest snapshot of the state flow without waiting for a new fix.
        val state = viewModel.rtkState.value
        val pos = state.position

        // Exactly 0,0 counts as "no fix", the same test the insert-after menu uses.
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            Toast.makeText(this, "当前无有效定位", Toast.LENGTH_SHORT).show()
            return
        }

        // The name is B plus a two-digit 1-based index, so a third point is B03. north and east
        // hold degrees, which calculateArea converts to metres.
        val newPoint = SurveyPoint(
            projectId = getCurrentProject(),
            name = String.format("B%02d", boundaryPoints.size + 1),
            latitude = pos.latitude,
            longitude = pos.longitude,
            altitude = pos.altitude,
            north = pos.latitude,
            east = pos.longitude,
            elevation = pos.altitude,
            fixType = state.rtkStatus?.fixType?.displayName ?: "",
            satellites = state.rtkStatus?.satellitesUsed ?: 0,
            hdop = state.rtkStatus?.hdop ?: 0.0,
            accuracy = state.rtkStatus?.accuracy ?: 0.0
        )

        boundaryPoints.add(newPoint)
        pointAdapter.submitList(boundaryPoints.toList())
        updateEmptyHint()

        // Once a third point exists, the area updates automatically with each new point.
        if (boundaryPoints.size >= 3) {
            calculateArea()
        }

        Toast.makeText(this, "已添加: ${newPoint.name}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shoelace公式计算面积
     */
    private fun calculateArea() {
        if (boundaryPoints.size < 3) {
            Toast.makeText(this, "至少需要3个边界点", Toast.LENGTH_SHORT).show()
            return
        }

        // 将经纬度转换为近似平面坐标（米），每度约111320米
        val cosLat = kotlin.math.cos(Math.toRadians(boundaryPoints[0].north))

        // [0] is north in metres and [1] is east in metres; for example 0.0001° of latitude is
        // 11.132 m, and at 60° latitude (cos 0.5) 0.0001° of longitude is 5.566 m.
        val coords = boundaryPoints.map { point ->
            doubleArrayOf(
                point.north * 111320.0,
                point.east * 111320.0 * cosLat
            )
        }

        // Shoelace公式
        var area = 0.0
        val n = coords.size
        // Shoelace sum with j wrapping to 0 so the last edge closes the ring; a 10 m square
        // (0,0),(0,10),(10,10),(10,0) sums to -200, giving 100 m².
        for (i in 0 until n) {
            val j = (i + 1) % n
            area += coords[i][0] * coords[j][1]
            area -= coords[j][0] * coords[i][1]
        }
        // The absolute value makes clockwise and counter-clockwise walks give the same positive
        // area.
        area = kotlin.math.abs(area) / 2.0

        // 计算周长
        var perimeter = 0.0
        // Adds up every edge, including the closing edge from the last point back to the first.
        for (i in 0 until n) {
            val j = (i + 1) % n
            val dx = coords[j][0] - coords[i][0]
            val dy = coords[j][1] - coords[i][1]
            perimeter += kotlin.math.sqrt(dx * dx + dy * dy)
        }

        currentArea = area
        currentPerimeter = perimeter
        updateAreaDisplay()
    }

    private fun updateAreaDisplay() {
        binding.tvAreaSqm.text = String.format("%.2f m²", currentArea)
        // One mu is taken as 666.667 m², so 1000 m² shows as 1.5000 亩; one hectare is 10000 m².
        val mu = currentArea / 666.667
        binding.tvAreaMu.text = String.format("%.4f 亩", mu)
        val ha = currentArea / 10000.0
        binding.tvAreaHectare.text = String.format("%.6f 公顷", ha)
        binding.tvPerimeter.text = String.format("周长: %.2f m", currentPerimeter)
    }

    /**
     * 保存面积到数据库
     */
    private fun saveAreaToDatabase() {
        if (boundaryPoints.size < 3) {
            Toast.makeText(this, "至少需要3个边界点才能保存", Toast.LENGTH_SHORT).show()
            return
        }

        lifecycleScope.launch {
            // When editing, the stored name is read again as the default; otherwise the suffix is
            // the current milliseconds mod 10000, a value from 0 to 9999.
            val defaultName = if (currentAreaId > 0) {
                val existing = withContext(Dispatchers.IO) {
                    database.areaMeasurementDao().getById(currentAreaId)
                }
                existing?.name ?: "面_${System.currentTimeMillis() % 10000}"
            } else {
                "面_${System.currentTimeMillis() % 10000}"
            }

            val inputField = EditText(this@AreaMeasureActivity).apply {
                setText(defaultName)
            }

            AlertDialog.Builder(this@AreaMeasureActivity)
                .setTitle("保存到面库")
                .setView(inputField)
                .setPositiveButton("保存") { _, _ ->
                    val name = inputField.text.toString().trim().ifEmpty { defaultName }
                    lifecycleScope.launch {
                        // The points are copied when Save is pressed, so edits made while the
                        // dialog is open are included.
                        val areaEntity = AreaMeasurement(
                            id = currentAreaId,
                            projectId = getCurrentProject(),
                            name = name,
                            points = boundaryPoints.toList(),
                            area = currentArea,
                            perimeter = currentPerimeter,
                            timestamp = System.currentTimeMillis()
                        )
                        withContext(Dispatchers.IO) {
                            database.areaMeasurementDao().insert(areaEntity)
                        }
                        Toast.makeText(this@AreaMeasureActivity, "面 '$name' 已保存到面库", Toast.LENGTH_SHORT).show()
                        // Closes with RESULT_OK only after the database write has returned.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    private fun updateEmptyHint() {
        binding.tvEmptyHint.visibility = if (boundaryPoints.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 边界点适配器
     */
    inner class BoundaryPointAdapter : ListAdapter<SurveyPoint, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<SurveyPoint>() {
            /**
             * Rows are matched by id and redrawn when any field differs, which includes renaming.
             */
            override fun areItemsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem == newItem
        }
    ) {
        // Each row is a plain TextView built in code; the padding values are raw pixels.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context).apply {
                textSize = 13f
                setPadding(32, 16, 32, 16)
                setTextColor(ContextCompat.getColor(
                    parent.context, com.fenritor.bluetooth.R.color.text_primary))
            }
            return object : RecyclerView.ViewHolder(textView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val point = getItem(position)
            (holder.itemView as TextView).text =
                "%s  N: %.6f  E: %.6f  H: %.3f".format(
                    point.name, point.north, point.east, point.elevation
                )

            // 长按弹出编辑菜单
            holder.itemView.setOnLongClickListener {
                // Reads the row's current position when it is pressed rather than the one captured
                // at bind time, since the list may have shifted since binding; the dialog title
                // still uses the point bound then.
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                // The index of each entry is the value of which in the handler below.
                val options = arrayOf("删除", "插入点后", "上移", "下移")
                AlertDialog.Builder(this@AreaMeasureActivity)
                    .setTitle(point.name)
                    .setItems(options) { _, which ->
                        when (which) {
                            // After a delete the other names are not renumbered; with fewer than
                            // three points left, the shown area keeps its earlier value.
                            0 -> {
                                boundaryPoints.removeAt(position)
                                pointAdapter.submitList(boundaryPoints.toList())
                                updateEmptyHint()
                                if (boundaryPoints.size >= 3) calculateArea()
                            }
                            // Needs a valid current fix; without one the menu closes silently and
                            // nothing changes.
                            1 -> {
                                // 在当前位置后插入（使用当前定位）
                                val state = viewModel.rtkState.value
                                val pos = state.position
                                if (pos != null && !(pos.latitude == 0.0 && pos.longitude == 0.0)) {
                                    val newPoint = SurveyPoint(
                                        projectId = getCurrentProject(),
                                        name = String.format("B%02d", boundaryPoints.size + 1),
                                        latitude = pos.latitude,
                                        longitude = pos.longitude,
                                        altitude = pos.altitude,
                                        north = pos.latitude,
                                        east = pos.longitude,
                                        elevation = pos.altitude,
                                        fixType = state.rtkStatus?.fixType?.displayName ?: "",
                                        satellites = state.rtkStatus?.satellitesUsed ?: 0,
                                        hdop = state.rtkStatus?.hdop ?: 0.0,
                                        accuracy = state.rtkStatus?.accuracy ?: 0.0
                                    )
                                    // The point goes right after the pressed row, and then every
                                    // point is renamed B01, B02 and so on in list order.
                                    boundaryPoints.add(position + 1, newPoint)
                                    // 重新命名
                                    boundaryPoints.forEachIndexed { i, p ->
                                        boundaryPoints[i] = p.copy(name = String.format("B%02d", i + 1))
                                    }
                                    pointAdapter.submitList(boundaryPoints.toList())
                                    if (boundaryPoints.size >= 3) calculateArea()
                                }
                            }
                            // Swaps with the previous point; the names move with the points, so
                            // the labels are no longer in sequence.
                            2 -> {
                                if (position > 0) {
                                    val temp = boundaryPoints[position]
                                    boundaryPoints[position] = boundaryPoints[position - 1]
                                    boundaryPoints[position - 1] = temp
                                    pointAdapter.submitList(boundaryPoints.toList())
                                    if (boundaryPoints.size >= 3) calculateArea()
                                }
                            }
                            3 -> {
                                // Swaps with the next point; the last row has nothing to swap
                                // with, so nothing happens.
                                if (position < boundaryPoints.size - 1) {
                                    val temp = boundaryPoints[position]
                                    boundaryPoints[position] = boundaryPoints[position + 1]
                                    boundaryPoints[position + 1] = temp
                                    pointAdapter.submitList(boundaryPoints.toList())
                                    if (boundaryPoints.size >= 3) calculateArea()
                                }
                            }
                        }
                    }
                    .show()
                // Returning true consumes the long press so no normal click follows.
                true
            }
        }
    }
}
