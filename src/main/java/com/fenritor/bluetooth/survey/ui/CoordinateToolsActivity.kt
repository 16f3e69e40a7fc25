/*
 * Hosts a screen listing five survey calculators: resection, grid-to-ground conversion, spatial
 * distance, polygon area and center point. Each entry opens an AlertDialog whose input fields are
 * built in code. When the user confirms, the dialog parses the fields to doubles, calls
 * CoordinateToolEngine, and shows the result in a second dialog. Any exception raised while
 * parsing or computing is caught and shown as a short Toast with the exception message. The list
 * is a RecyclerView whose adapter only forwards taps to each item's stored action, so all tool
 * logic stays in this activity.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityCoordinateToolsBinding
import com.fenritor.bluetooth.survey.tools.CoordinateToolEngine
import com.fenritor.bluetooth.survey.tools.CoordinateToolEngine.KnownPoint
import com.fenritor.bluetooth.survey.tools.CoordinateToolEngine.PolygonPoint

/**
 * The activity holds no calculation state; each dialog keeps its own EditText references in local
 * variables that its confirm lambda captures.
 */
class CoordinateToolsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCoordinateToolsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before setupTools runs, because setupTools reads
        // binding.recyclerView.
        binding = ActivityCoordinateToolsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // The toolbar arrow and onSupportNavigateUp both go through the back dispatcher, so any
        // registered back callbacks apply to both.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        setupTools()
    }

    /**
     * Each ToolItem carries its own action lambda, so adding a tool needs only a new entry here
     * and a dialog method.
     */
    private fun setupTools() {
        val tools = listOf(
            ToolItem("后方交会", "3已知点+距离 → 未知点坐标", R.drawable.ic_point_correction) {
                showResectionDialog()
            },
            ToolItem("网格→地面转换", "投影缩放因子转换", R.drawable.ic_coord_transform) {
                showGridGroundDialog()
            },
            ToolItem("空间距离计算", "3D距离/水平距离/坡度/方位角", R.drawable.ic_perimeter_area) {
                showSpatialDistanceDialog()
            },
            ToolItem("面积计算", "多边形面积（鞋带公式）", R.drawable.ic_perimeter_area) {
                showAreaDialog()
            },
            ToolItem("中心点计算", "质心 / 包围盒中心", R.drawable.ic_point_survey) {
                showCenterPointDialog()
            }
        )

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter's click callback simply runs the item's stored action, so the adapter never
        // needs to know which dialog belongs to which row.
        binding.recyclerView.adapter = ToolListAdapter(tools) { it.action() }
    }

    // ===== 后方交会对话框 =====

    private fun showResectionDialog() {
        // Fields are stacked vertically in the order addField is called, and the layout is wrapped
        // in a ScrollView below because nine fields can be taller than the dialog.
        val scrollLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // Local helper that wraps a numeric EditText in a TextInputLayout hint and appends it to
        // scrollLayout; the input type allows a decimal point and a leading minus sign.
        fun addField(label: String): EditText {
            val til = com.google.android.material.textfield.TextInputLayout(this).apply {
                hint = label
            }
            val et = EditText(this).apply {
                inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                        android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            til.addView(et); scrollLayout.addView(til)
            return et
        }

        // 已知点1
        val tv1 = TextView(this).apply { text = "已知点1"; textSize = 14f; setPadding(0, dpToPx(4), 0, dpToPx(4)) }
        scrollLayout.addView(tv1)
        // Each known point gets north, east and a measured distance, in that order, and the three
        // triples are passed to the engine in matching pairs.
        val p1N = addField("点1 N坐标"); val p1E = addField("点1 E坐标"); val d1 = addField("到点1距离(m)")

        val tv2 = TextView(this).apply { text = "已知点2"; textSize = 14f; setPadding(0, dpToPx(8), 0, dpToPx(4)) }
        scrollLayout.addView(tv2)
        val p2N = addField("点2 N坐标"); val p2E = addField("点2 E坐标"); val d2 = addField("到点2距离(m)")

        val tv3 = TextView(this).apply { text = "已知点3"; textSize = 14f; setPadding(0, dpToPx(8), 0, dpToPx(4)) }
        scrollLayout.addView(tv3)
        val p3N = addField("点3 N坐标"); val p3E = addField("点3 E坐标"); val d3 = addField("到点3距离(m)")

        AlertDialog.Builder(this)
            .setTitle("后方交会（三边交会）")
            .setView(ScrollView(this).apply { addView(scrollLayout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    val p1 = KnownPoint("P1", p1N.text.toString().toDouble(), p1E.text.toString().toDouble())
                    val p2 = KnownPoint("P2", p2N.text.toString().toDouble(), p2E.text.toString().toDouble())
                    val p3 = KnownPoint("P3", p3N.text.toString().toDouble(), p3E.text.toString().toDouble())
                    val result = CoordinateToolEngine.resection(
                        p1, d1.text.toString().toDouble(),
                        p2, d2.text.toString().toDouble(),
                        p3, d3.text.toString().toDouble()
                    )
                    // A null return from resection is reported with the message that the three
                    // points are collinear; any other failure reaches the catch block instead.
                    if (result == null) {
                        Toast.makeText(this, "三点共线，无法交会", Toast.LENGTH_SHORT).show()
                    } else {
                        AlertDialog.Builder(this)
                            .setTitle("交会结果")
                            .setMessage(
                                ("未知点坐标：\n" +
                                        "N: %.4f\nE: %.4f\nH: %.4f\n\n" +
                                        "残差RMS: %.4f m\n" +
                                        "点1残差: %+.4f m\n点2残差: %+.4f m\n点3残差: %+.4f m")
                                            .format(result.north, result.east, result.elevation,
                                        result.rms, result.residuals[0], result.residuals[1], result.residuals[2])
                            )
                            .setPositiveButton("关闭", null)
                            .show()
                    }
                } catch (e: Exception) {
                    // Because the catch covers the whole confirm lambda, errors raised inside the
                    // engine call land here as well as parse errors.
                    Toast.makeText(this, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ===== 网格→地面转换 =====

    private fun showGridGroundDialog() {
        // The five coordinate fields come first, and the two optional distance fields below the
        // note are used only to derive a scale factor.
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }
        fun addField(label: String): EditText {
            val til = com.google.android.material.textfield.TextInputLayout(this).apply { hint = label }
            val et = EditText(this).apply {
                inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            til.addView(et); layout.addView(til)
            return et
        }

        val gridN = addField("网格N坐标")
        val gridE = addField("网格E坐标")
        val originN = addField("基准点N坐标")
        val originE = addField("基准点E坐标")
        val scale = addField("组合缩放因子（网格/地面）")
        // The scale field starts at 1.0, so leaving it untouched gives a conversion without
        // scaling.
        scale.setText("1.0")

        val tvNote = TextView(this).apply {
            text = "或由已知距离反算缩放因子"
            textSize = 13f
            setPadding(0, dpToPx(12), 0, dpToPx(4))
        }
        layout.addView(tvNote)

        val gridDist = addField("网格距离（可选）")
        val groundDist = addField("地面距离（可选）")

        AlertDialog.Builder(this)
            .setTitle("网格→地面坐标转换")
            .setView(ScrollView(this).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // The scale field is parsed before the optional distances are checked, so it
                    // must still hold a valid number even when both distances are supplied.
                    val sf = scale.text.toString().toDouble()
                    val gd = gridDist.text.toString().toDoubleOrNull()
                    val gnd = groundDist.text.toString().toDoubleOrNull()
                    // The derived factor is used only when both optional distances parse and the
                    // grid distance is positive; for example, a grid distance of 0 or a blank
                    // ground field falls back to the typed factor sf.
                    val finalScale = if (gd != null && gnd != null && gd > 0)
                        CoordinateToolEngine.calcScaleFactor(gd, gnd) else sf
                    val result = CoordinateToolEngine.gridToGround(
                        gridN.text.toString().toDouble(), gridE.text.toString().toDouble(),
                        originN.text.toString().toDouble(), originE.text.toString().toDouble(),
                        finalScale
                    )
                    AlertDialog.Builder(this)
                        .setTitle("转换结果")
                        .setMessage(
                            ("地面坐标：\n" +
                                    "N: %.4f\nE: %.4f\n\n" +
                                    "缩放因子: %.6f\n" +
                                    "网格距离: %.3f m\n" +
                                    "地面距离: %.3f m")
                                        .format(result.groundNorth, result.groundEast,
                                            result.scaleFactor, result.gridDistance, result.groundDistance)
                        )
                        .setPositiveButton("关闭", null).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ===== 空间距离计算 =====

    private fun showSpatialDistanceDialog() {
        // Each point takes north, east and height, so the engine works in three dimensions.
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }
        fun addField(label: String): EditText {
            val til = com.google.android.material.textfield.TextInputLayout(this).apply { hint = label
            }
            val et = EditText(this).apply {
                inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            til.addView(et); layout.addView(til); return et
        }

        val tv1 = TextView(this).apply { text = "点1"; textSize = 14f }; layout.addView(tv1)
        val n1 = addField("点1 N"); val e1 = addField("点1 E"); val h1 = addField("点1 H")
        val tv2 = TextView(this).apply { text = "点2"; textSize = 14f; setPadding(0, dpToPx(8), 0, 0) }; layout.addView(tv2)
        val n2 = addField("点2 N"); val e2 = addField("点2 E"); val h2 = addField("点2 H")

        AlertDialog.Builder(this)
            .setTitle("空间距离计算")
            .setView(ScrollView(this).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Arguments are passed in the order N, E, H for point 1 and then point 2;
                    // swapping the points changes the sign of the vertical distance and slope in
                    // the result.
                    val result = CoordinateToolEngine.spatialDistance(
                        n1.text.toString().toDouble(), e1.text.toString().toDouble(), h1.text.toString().toDouble(),
                        n2.text.toString().toDouble(), e2.text.toString().toDouble(), h2.text.toString().toDouble()
                    )
                    AlertDialog.Builder(this)
                        .setTitle("距离结果")
                        .setMessage(
                            "水平距离: %.4f m\n垂直距离: %+.4f m\n空间距离: %.4f m\n坡度: %+.2f°\n方位角: %.2f°"
                                .format(result.horizontalDistance, result.verticalDistance,
                                    result.spatialDistance, result.slope, result.azimuth)
                        )
                        .setPositiveButton("关闭", null).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ===== 面积计算 =====

    private fun showAreaDialog() {
        // The input is free text rather than numeric so that commas and newlines can be typed,
        // with one N,E pair per line.
        val etInput = EditText(this).apply {
            hint = "每行输入 N,E（至少3点）\n如：\n100.5,200.3\n105.2,208.1\n98.7,210.5"
            minLines = 6
            gravity = android.view.Gravity.TOP
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        AlertDialog.Builder(this)
            .setTitle("面积计算")
            .setView(ScrollView(this).apply {
                setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
                addView(etInput)
            })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Each line is trimmed and split on commas; a line with fewer than two parts,
                    // such as a blank line, is skipped, while a line like "100.5,abc" throws and
                    // is reported through the catch.
                    val points = etInput.text.toString().lines()
                        .mapNotNull { line ->
                            val parts = line.trim().split(",")
                            // Only the first two parts are used, so a line such as "100.5,200.3,5"
                            // becomes the point (100.5, 200.3).
                            if (parts.size >= 2) PolygonPoint(
                                parts[0].toDouble(), parts[1].toDouble()
                            ) else null
                        }
                    // The three-point minimum is checked after skipped lines are removed, so two
                    // valid lines plus blank ones are still rejected.
                    if (points.size < 3) {
                        Toast.makeText(this, "至少需要3个点", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    val area = CoordinateToolEngine.polygonArea(points)
                    // The engine's area is shown in square metres and also divided by 666.67 for
                    // the mu line and by 10000 for the hectare line; an area of 2000 gives about
                    // 2.999985 and 0.200000.
                    AlertDialog.Builder(this)
                        .setTitle("面积结果")
                        .setMessage(
                            ("点数: ${points.size}\n" +
                                    "面积: %.4f m²\n" +
                                    "%.6f 亩\n" +
                                    "%.6f 公顷")
                                        .format(area, area / 666.67, area / 10000.0)
                        )
                        .setPositiveButton("关闭", null).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ===== 中心点计算 =====

    private fun showCenterPointDialog() {
        // Same line-per-point text input as the area dialog, but any number of points from one
        // upward is accepted.
        val etInput = EditText(this).apply {
            hint = "每行输入 N,E\n如：\n100.5,200.3\n105.2,208.1\n98.7,210.5"
            minLines = 6
            gravity = android.view.Gravity.TOP
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        AlertDialog.Builder(this)
            .setTitle("中心点计算")
            .setView(ScrollView(this).apply {
                setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
                addView(etInput)
            })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Parsing follows the area dialog: short lines are skipped and malformed
                    // numbers throw into the catch.
                    val points = etInput.text.toString().lines()
                        .mapNotNull { line ->
                            val parts = line.trim().split(",")
                            if (parts.size >= 2) PolygonPoint(
                                parts[0].toDouble(), parts[1].toDouble()
                            ) else null
                        }
                    // Only an empty list is rejected here, since the centroid and bounding-box
                    // center exist for a single point.
                    if (points.isEmpty()) {
                        Toast.makeText(this, "请输入至少1个点", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    val result = CoordinateToolEngine.centerPoint(points)
                    // A null result from centerPoint is shown as a generic failure message rather
                    // than an input error.
                    if (result == null) {
                        Toast.makeText(this, "计算失败", Toast.LENGTH_SHORT).show()
                    } else {
                        AlertDialog.Builder(this)
                            .setTitle("中心点结果")
                            .setMessage(
                                "点数: ${points.size}\n\n" +
                                        "质心:\nN: %.4f\nE: %.4f\n\n".format(result.centroidNorth, result.centroidEast) +
                                        "包围盒中心:\nN: %.4f\nE: %.4f".format(result.bboxCenterNorth, result.bboxCenterEast)
                            )
                            .setPositiveButton("关闭", null).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Converts density-independent pixels using the screen density and truncates toward zero; at
     * density 2.75, 20 dp gives 55 px, and at density 1.5, 5 dp gives 7 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Returning true marks the up navigation as handled after the back dispatcher has run.
     */
    override fun onSupportNavigateUp(): Boolean { onBackPressedDispatcher.onBackPressed(); return true }

    /**
     * The name and desc fields are shown as row text, iconRes is a drawable resource id, and
     * action is the lambda run when the row is tapped.
     */
    data class ToolItem(val name: String, val desc: String, val iconRes: Int, val action: () -> Unit)

    /**
     * The adapter shows a fixed list given at construction; it has no method to change items, so
     * the row count never changes after creation.
     */
    private class ToolListAdapter(
        private val items: List<ToolItem>,
        private val onItemClick: (ToolItem) -> Unit
    ) : RecyclerView.Adapter<ToolListAdapter.ViewHolder>() {

        /**
         * Rows are inflated from item_tool_list without being attached to the parent, which is
         * what RecyclerView expects from this method.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tool_list, parent, false)
            return ViewHolder(view)
        }

        /**
         * Rows are recycled, so every bind resets the icon, both texts and the click listener from
         * the item at this position.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.ivIcon.setImageResource(item.iconRes)
            holder.tvName.text = item.name
            holder.tvDesc.text = item.desc
            // The listener is replaced on each bind, so a recycled row always triggers the action
            // of the item it currently shows.
            holder.itemView.setOnClickListener { onItemClick(item) }
        }

        override fun getItemCount() = items.size

        /**
         * The child views are looked up once per holder and reused across binds; item_tool_list
         * must contain views with the ids ivIcon, tvName and tvDesc.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
            val tvName: TextView = itemView.findViewById(R.id.tvName)
            val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        }
    }
}
