package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This excerpt is one part of a larger fragment class. It holds the dialogs and row builders
// for choosing survey points, boundary point inputs, and cross-section or long-section surveys.
// Members declared in other parts and used here:
//   private fun showLongSectionDialog()
//   private fun dpToPx(dp: Int): Int
class SurveyTabFragment: Fragment() {

    private fun showPointLibrarySelectionDialog(
        pointInputs: List<Triple<EditText, EditText, EditText>>,
        layout: LinearLayout,
        scrollView: ScrollView
    ) {
        // The context is taken here, while the fragment is still attached, because requireContext
        // throws once it is detached; the coroutine below then uses this captured value instead of
        // asking again after the load.
        val ctx = requireContext()

        // 在IO线程加载数据，避免阻塞UI线程
        // 使用 lifecycleScope 确保 Fragment 销毁时自动取消协程
        lifecycleScope.launch {
            // withContext suspends this coroutine until the load finishes on the IO pool; the code
            // below runs only after allPoints is fully available.
            val allPoints: List<SurveyPoint> = withContext(Dispatchers.IO) {
                loadAllPoints(this@SurveyTabFragment)
            }

            if (allPoints.isNotEmpty()) {
                // Each label shows the name and the north and east values to three decimals, and
                // adds H only when elevation is not exactly 0.0. For example, name P1 with north
                // 3021.5, east 500.25 and elevation 12.3456 gives "P1 N:3021.500 E:500.250
                // H:12.346", while the same point at elevation 0.0 ends after the E value.
                val pointNames = allPoints.map { pt ->
                    val name = "${pt.name} N:${"%.3f".format(pt.north)} E:${"%.3f".format(pt.east)}" + if (pt.elevation != 0.0) " H:${"%.3f".format(pt.elevation)}" else ""
                    name
                }.toTypedArray()
                // All entries start as false, one per point, so index i in checkedItems,
                // pointNames and allPoints refers to the same point when the selection is handled.
                val checkedItems = BooleanArray(allPoints.size)

                // UI线程显示对话框
                withContext(Dispatchers.Main) {
                    showPointSelection(ctx, pointNames, checkedItems, allPoints, pointInputs, this@SurveyTabFragment, layout, scrollView)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // This branch runs only when the load returns an empty list, so no selection
                    // dialog opens with zero entries.
                    showEmptyPointsMessage(ctx)
                }
            }
        }
    }

    /**
     * Each call appends one label and one N/E/H row to layout, and one matching Triple to
     * pointInputs. The list order therefore follows the on-screen row order, while index is used
     * only in the label text and is not checked against the list size.
     */
    internal fun addBoundaryPointInput(
        layout: LinearLayout,
        ctx: Context,
        index: Int,
        pointInputs: MutableList<Triple<EditText, EditText, EditText>>
    ) {
        // Label
        val pointLabel = TextView(ctx).apply {
            text = "边界点 $index"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            setPadding(0, dpToPx(8), 0, dpToPx(4))
        }
        layout.addView(pointLabel)

        // Horizontal layout for N, E, H inputs
        val rowLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            // The row fills the width so that the three weighted fields below can split it.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // N Input
        val tilN = TextInputLayout(ctx).apply {
            hint = "N(北坐标)"
            // A width of 0 with weight 1f, repeated for all three fields, gives each field an
            // equal third of the row.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        // The EditText is created from the TextInputLayout's own context and added as its child,
        // so the layout uses it as its edit text and shows the hint on it.
        val etN = EditText(tilN.context)
        tilN.addView(etN)
        rowLayout.addView(tilN)

        // E Input
        val tilE = TextInputLayout(ctx).apply {
            hint = "E(东坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etE = EditText(tilE.context)
        tilE.addView(etE)
        rowLayout.addView(tilE)

        // H Input
        val tilH = TextInputLayout(ctx).apply {
            hint = "H(高程)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etH = EditText(tilH.context)
        tilH.addView(etH)
        rowLayout.addView(tilH)

        layout.addView(rowLayout)
        // The Triple is always in N, E, H order. No input type is set on the fields, so any reader
        // of pointInputs must parse free text.
        pointInputs.add(Triple(etN, etE, etH))
    }

    /**
     * 显示断面测量主对话框
     */
    private fun showSectionSurveyDialog() {
        // The array order sets the indices that the when block below maps to dialogs: 0 opens the
        // cross-section dialog and 1 opens the long-section dialog.
        val items = arrayOf("横断面测量", "纵断面测量")
        val ctx = requireContext()

        // 创建自定义布局
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(8))
        }

        // descriptions[i] is read for each index of items, so the two arrays must keep the same
        // length and order.
        val descriptions = arrayOf("沿线路横截面方向测量地形起伏", "沿线路纵截面方向测量地形起伏")

        for (i in items.indices) {
            val itemLayout = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, dpToPx(8), 0, dpToPx(8))
            }

            val title = TextView(ctx).apply {
                text = items[i]
                textSize = 16f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            }
            itemLayout.addView(title)

            val desc = TextView(ctx).apply {
                text = descriptions[i]
                textSize = 13f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
                setPadding(0, dpToPx(4), 0, 0)
            }
            itemLayout.addView(desc)

            layout.addView(itemLayout)
        }

        // setItems dismisses the dialog when an entry is tapped and passes its position as which;
        // an index outside 0 and 1 matches no branch and does nothing.
        AlertDialog.Builder(ctx)
            .setTitle("断面测量 - 选择断面类型")
            .setItems(items) { _, which ->
                when (which) {
                    0 -> showCrossSectionDialog()
                    1 -> showLongSectionDialog()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示横断面测量设置对话框
     */
    private fun showCrossSectionDialog() {
        // The five fields start with default text. The mileages are text such as "0+000" and are
        // not numbers, so any reading of these fields has to parse that format itself.
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // 起点里程
        val tilStartMileage = TextInputLayout(ctx).apply {
            hint = "起点里程（m）"
        }
        val etStartMileage = EditText(tilStartMileage.context).apply {
            setText("0+000")
        }
        tilStartMileage.addView(etStartMileage)
        layout.addView(tilStartMileage)

        // 终点里程
        val tilEndMileage = TextInputLayout(ctx).apply {
            hint = "终点里程（m）"
        }
        val etEndMileage = EditText(tilEndMileage.context).apply {
            setText("1+000")
        }
        tilEndMileage.addView(etEndMileage)
        layout.addView(tilEndMileage)

        // 断面间距
        val tilInterval = TextInputLayout(ctx).apply {
            hint = "断面间距（m）"
        }
        val etInterval = EditText(tilInterval.context).apply {
            setText("20")
        }
        tilInterval.addView(etInterval)
        layout.addView(tilInterval)

        // 断面宽度
        val tilWidth = TextInputLayout(ctx).apply {
            hint = "断面宽度（m）"
        }
        val etWidth = EditText(tilWidth.context).apply {
            setText("50")
        }
        tilWidth.addView(etWidth)
        layout.addView(tilWidth)

        // 测点间距
        val tilPointInterval = TextInputLayout(ctx).apply {
            hint = "测点间距（m）"
        }
        val etPointInterval = EditText(tilPointInterval.context).apply {
            setText("5")
        }
        tilPointInterval.addView(etPointInterval)
        layout.addView(tilPointInterval)

        // 说明
        val info = TextView(ctx).apply {
            text = "横断面测量：沿线路法线方向测量地形截面"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(12), 0, 0)
        }
        layout.addView(info)

        // The EditText views are passed to createStartListener rather than their current text, so
        // the listener can reach whatever the user has typed by the time the start button is
        // pressed.
        AlertDialog.Builder(ctx)
            .setTitle("横断面测量设置")
            .setView(layout)
            .setPositiveButton("开始测量",
                createStartListener(etStartMileage, etEndMileage, etInterval, etWidth, etPointInterval, ctx, this@SurveyTabFragment))
            .setNegativeButton("取消", null)
            .show()
    }
}
