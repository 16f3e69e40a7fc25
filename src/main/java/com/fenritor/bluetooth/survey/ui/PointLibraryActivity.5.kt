package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.fenritor.bluetooth.databinding.ActivityPointLibraryBinding
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.ui.MapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPointLibraryBinding
    private lateinit var pointRepository: PointRepository

    internal val allPoints = mutableListOf<SurveyPoint>()
    private val filteredPoints = mutableListOf<SurveyPoint>()
    private val pointAdapter = PointLibraryAdapter()

    private var sortMode = 0 // 0=名称, 1=时间, 2=精度
    private var isTimeDesc = false // 时间排序切换倒序/顺序
    private var filterCode = ""

    private var searchDirection = 0 // 0=点名, 1=编码, 2=备注
    private var filterMode = 0 // 0=全部, 1=测量点, 2=仅输入, 3=控制点
    private var coordType = 0      // 0=NEZ, 1=BLH
    internal var transformConfig: TransformConfig? = null
    private var hideBasePoint = false

    // 多选模式
    private var isMultiSelectMode = false
    internal val selectedIds = mutableSetOf<Long>()

    private fun stakeoutCoordText(target: StakeoutTarget): Triple<String, String, String> {
        // BLH is shown only when BLH display is chosen and a transform config exists. Otherwise
        // NEZ is shown.
        return if (coordType == 1 && transformConfig != null) {
            try {
                val blh = CoordinateTransformer.fullInverseTransform(
                    target.north, target.east, target.elevation,
                    transformConfig!!, this
                )
                Triple(
                    "B: %.8f".format(blh[0]),
                    "L: %.8f".format(blh[1]),
                    "H: %.3f".format(blh[2])
                )
            } catch (e: Exception) {
                // If the inverse transform throws, the NEZ text is shown instead, with no error to
                // the user.
                Triple("N: %.4f".format(target.north), "E: %.4f".format(target.east), "H: %.3f".format(target.elevation))
            }
        } else {
            Triple("N: %.4f".format(target.north), "E: %.4f".format(target.east), "H: %.3f".format(target.elevation))
        }
    }

    private fun locateOnMap(target: StakeoutTarget) {
        // 将放样目标点的经纬度传给地图页；无转换参数或转换失败时经纬度置 0
        val intent = Intent(this, MapActivity::class.java).apply {
            if (transformConfig != null) {
                try {
                    val blh = CoordinateTransformer.fullInverseTransform(
                        target.north, target.east, target.elevation,
                        transformConfig!!, this@PointLibraryActivity
                    )
                    putExtra("latitude", blh[0])
                    putExtra("longitude", blh[1])
                } catch (e: Exception) {
                    putExtra("latitude", 0.0)
                    putExtra("longitude", 0.0)
                }
            } else {
                putExtra("latitude", 0.0)
                putExtra("longitude", 0.0)
            }
            // Altitude is the target's grid elevation, not a transformed height.
            putExtra("altitude", target.elevation)
            putExtra("fixType", "STAKEOUT_TARGET")
            // A stakeout target is not a measured fix, so accuracy and hdop are sent as zero.
            putExtra("accuracy", 0.0)
            putExtra("hdop", 0.0)
        }
        startActivity(intent)
    }

    private fun applyFilterAndSort() {
        val keyword = binding.etSearch.text.toString().trim()

        var result = allPoints.filter { point ->
            // 隐藏基准点
            if (hideBasePoint && isBasePoint(point)) return@filter false
            // 搜索方向
            val codeMatch = when (searchDirection) {
                // An empty keyword matches every point in all three search directions.
                1 -> keyword.isEmpty() || point.code.contains(keyword, ignoreCase = true)
                2 -> keyword.isEmpty() || point.remark.contains(keyword, ignoreCase = true)
                else -> keyword.isEmpty() || point.name.contains(keyword, ignoreCase = true)
            }
            // 筛选类型
            val typeMatch = when (filterMode) {
                0 -> true
                1 -> isMeasurePoint(point)
                // "Input only" is the exact complement of measured points.
                2 -> !isMeasurePoint(point)
                3 -> point.isControlPoint
                else -> true
            }
            // 筛选编码
            val codeFilterMatch = filterCode.isEmpty() || point.code == filterCode
            codeMatch && typeMatch && codeFilterMatch
        }

        // 排序
        result = when (sortMode) {
            // Any sortMode other than 0 or 2 sorts by time. isTimeDesc picks the direction.
            0 -> result.sortedBy { it.name }  // 名称
            2 -> result.sortedBy { it.accuracy }  // 精度
            else -> if (isTimeDesc) result.sortedByDescending { it.timestamp } else result.sortedBy { it.timestamp }
        }

        filteredPoints.clear()
        filteredPoints.addAll(result)
        // The adapter gets its own copy. Later clear() calls on filteredPoints do not touch the
        // list it is showing.
        pointAdapter.submitList(filteredPoints.toList())

        updatePointCount()
    }

    private fun updateCodeChips() {
        binding.chipGroupCode.removeAllViews()
        // Blank codes get no chip. Duplicates collapse to one chip, and chips appear in sorted
        // order.
        val codes = allPoints.map { it.code }.filter { it.isNotEmpty() }.distinct().sorted()
        codes.forEach { code ->
            val chip = Chip(this).apply {
                text = code
                isCheckable = true
                setOnClickListener {
                    // Unchecking a chip clears the code filter, so every code shows again.
                    filterCode = if (isChecked) code else ""
                    applyFilterAndSort()
                }
            }
            binding.chipGroupCode.addView(chip)
        }
    }



    // 当前排序方式定义: 0=按名称, 1=按时间, 2=按精度
    private fun showSortDialog() {
        val options = arrayOf("按名称排序", "按时间排序", "按精度排序")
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

    // ==================== 多选模式 ====================

    private fun enterMultiSelectMode() {
        isMultiSelectMode = true
        // Entering the mode always starts from an empty selection.
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.VISIBLE
        binding.cbSelectAll.isChecked = false
        // Every row is redrawn so that selection controls appear or disappear.
        pointAdapter.notifyDataSetChanged()
        updateSelectedCount()
    }

    internal fun exitMultiSelectMode() {
        isMultiSelectMode = false
        selectedIds.clear()
        binding.multiSelectBar.visibility = View.GONE
        binding.cbSelectAll.isChecked = false
        pointAdapter.notifyDataSetChanged()
    }

    private fun updateSelectedCount() {
        binding.tvSelectedCount.text = "已选${selectedIds.size}个"
    }

    private fun batchDeleteSelected() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // 移入回收站而非永久删除
                selectedIds.forEach { id ->
                    allPoints.find { it.id == id }?.let { point ->
                        pointRepository.softDeletePoint(point)
                    }
                }
            }
            // The count is read before exitMultiSelectMode() clears selectedIds. Moving the toast
            // after that call would always report zero.
            Toast.makeText(this@PointLibraryActivity, "已删除${selectedIds.size}个点（可在回收站恢复）", Toast.LENGTH_SHORT).show()
            exitMultiSelectMode()
            refreshPoints()
        }
    }

    private fun showBatchSetHeightDialog() {
        // With nothing selected the dialog is never opened.
        if (selectedIds.isEmpty()) {
            Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show()
            return
        }
        val et = EditText(this).apply {
            hint = "请输入新的高程值（米）"
            // This keypad allows digits and a decimal point but no minus sign. The
            // height-difference dialog below adds the signed flag.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        AlertDialog.Builder(this)
            .setTitle("批量设置高程（${selectedIds.size}个点）")
            .setMessage("修改高程后，测量点会转换为输入点")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val h = et.text.toString().toDoubleOrNull()
                if (h == null) {
                    Toast.makeText(this, "请输入有效高程", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // This runs off the main thread and reads selectedIds and allPoints, so
                        // neither should change until the coroutine returns.
                        selectedIds.forEach { id ->
                            allPoints.find { it.id == id }?.let { point ->
                                var lat = point.latitude
                                var lon = point.longitude
                                var northing = point.northing
                                var easting = point.easting
                                // Measured points keep height equal to the typed value. Input
                                // points with a transform take height from the inverse transform
                                // of their unchanged N/E and the new elevation.
                                var height = h
                                // 输入点：由 NEZ 坐标反算经纬度，保持坐标一致性
                                if (isInputPoint(point) && transformConfig != null) {
                                    val blh = CoordinateTransformer.fullInverseTransform(
                                        point.northing, point.easting, h, transformConfig!!, this@PointLibraryActivity
                                    )
                                    lat = blh[0]
                                    lon = blh[1]
                                    northing = point.northing
                                    easting = point.easting
                                    height = blh[2]
                                }
                                val updated = point.copy(elevation = h, height = height, latitude = lat, longitude = lon, northing = northing, easting = easting)
                                pointRepository.updatePoint(updated)
                            }
                        }
                    }
                    // Toast first for the same reason: exitMultiSelectMode() below empties
                    // selectedIds.
                    Toast.makeText(this@PointLibraryActivity, "已更新${selectedIds.size}个点的高程", Toast.LENGTH_SHORT).show()
                    exitMultiSelectMode()
                    refreshPoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showBatchSetDiffDialog() {
        // This guard matches the one in the height dialog: no selection, no dialog.
        if (selectedIds.isEmpty()) {
            Toast.makeText(this, "未选择任何点", Toast.LENGTH_SHORT).show()
            return
        }
        val et = EditText(this).apply {
            hint = "请输入高差值（米，可为负）"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        AlertDialog.Builder(this)
            .setTitle("批量设置高差（${selectedIds.size}个点）")
            .setMessage("修改高差后，测量点会转换为输入点")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val diff = et.text.toString().toDoubleOrNull()
                if (diff == null) {
                    Toast.makeText(this, "请输入有效高差", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        selectedIds.forEach { id ->
                            allPoints.find { it.id == id }?.let { point ->
                                val newElev = point.elevation + diff
                                var newHeight = point.height + diff
                                var lat = point.latitude
                                var lon = point.longitude
                                var northing = point.northing
                                var easting = point.easting
                                // 输入点：由 NEZ 坐标反算经纬度，保持坐标一致性
                                if (isInputPoint(point) && transformConfig != null) {
                                    val blh = CoordinateTransformer.fullInverseTransform(
                                        point.northing, point.easting, newElev, transformConfig!!, this@PointLibraryActivity
                                    )
                                    lat = blh[0]
                                    lon = blh[1]
                                    northing = point.northing
                                    easting = point.easting
                                    // For input points the shifted height comes from the transform
                                    // rather than point.height + diff.
                                    newHeight = blh[2]
                                }
                                val updated = point.copy(elevation = newElev, height = newHeight, latitude = lat, longitude = lon, northing = northing, easting = easting)
                                pointRepository.updatePoint(updated)
                            }
                        }
                    }
                    // Must stay ahead of exitMultiSelectMode(), which clears the set this count
                    // reads.
                    Toast.makeText(this@PointLibraryActivity, "已更新${selectedIds.size}个点", Toast.LENGTH_SHORT).show()
                    exitMultiSelectMode()
                    refreshPoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
