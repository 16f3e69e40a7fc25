/*
 * Builds three survey dialogs for a fragment and saves their input to SharedPreferences. The
 * base-shift dialog reads any saved north/east offset from the "base_shift" store. It can derive a
 * new offset from the current RTK fix against a reference point kept in getPrefs(). On apply it
 * writes the offset, marks it active and calls syncShiftToActiveConfig. The slope dialog stores
 * four numbers under "slope_stakeout" and opens FunctionHostActivity hosting
 * SlopeStakeoutFragment, while the excavation path loads stakeout lines off the main thread and
 * then shows either a chooser or an empty-state message.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.cos

class SurveyTabFragment : Fragment() {

    /**
     * 设置基站对空平移量
     */
    private fun showBaseShiftDialog() {
        val ctx = requireContext()

        val dialogView = android.view.LayoutInflater.from(ctx).inflate(R.layout.dialog_base_shift, null)
        val etShiftX = dialogView.findViewById<android.widget.EditText>(R.id.etShiftX)
        val etShiftY = dialogView.findViewById<android.widget.EditText>(R.id.etShiftY)

        // 回显已有平移量
        val currentPrefs = ctx.getSharedPreferences("base_shift", android.content.Context.MODE_PRIVATE)
        val curN = currentPrefs.getFloat("delta_n", 0f)
        val curE = currentPrefs.getFloat("delta_e", 0f)
        // Fields are pre-filled only when a non-zero offset is stored; a stored 0,0 leaves both
        // blank.
        if (curN != 0f || curE != 0f) {
            etShiftX.setText("${curN}")
            etShiftY.setText("${curE}")
        }

        // Null listeners are passed here and real ones are attached after show(). A listener set
        // through getButton replaces the default handler, so a click no longer closes the dialog
        // until dismiss() is called, which lets the neutral button fill the fields while the
        // dialog stays open.
        val dialog = AlertDialog.Builder(ctx)
            .setTitle("基站平移")
            .setView(dialogView)
            .setPositiveButton("应用", null)
            .setNegativeButton("取消", null)
            .setNeutralButton("使用当前位置", null)
            .show()

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
            // With no current fix the click does nothing and the dialog stays open.
            val pos = getCurrentRtkPosition() ?: return@setOnClickListener
            val refLat = getPrefs().getFloat("base_ref_lat", 0f).toDouble()
            val refLon = getPrefs().getFloat("base_ref_lon", 0f).toDouble()

            // A reference of exactly 0,0 counts as unset. The first tap therefore stores the
            // current fix as the reference and fills nothing, and later taps compute the offset
            // from it.
            if (refLat == 0.0 && refLon == 0.0) {
                getPrefs().edit().apply {
                    putFloat("base_ref_lat", pos.latitude.toFloat())
                    putFloat("base_ref_lon", pos.longitude.toFloat())
                    apply()
                }
                android.widget.Toast.makeText(ctx, "已保存当前位置为基站参考点\n下次测量时将自动计算平移量", android.widget.Toast.LENGTH_SHORT).show()
            } else {
                // Example: a latitude gain of 0.00001 gives deltaN = 0.00001 × 111320 = 1.1132. At
                // a reference latitude of 60°, cos is 0.5, so a longitude gain of 0.00001 gives
                // deltaE = 0.5566; the east term shrinks with the cosine of the reference
                // latitude.
                val deltaLat = pos.latitude - refLat
                val deltaLon = pos.longitude - refLon
                val deltaN = deltaLat * 111320.0
                val deltaE = deltaLon * 111320.0 * cos(Math.toRadians(refLat))
                etShiftX.setText(String.format("%.4f", deltaN))
                etShiftY.setText(String.format("%.4f", deltaE))
                android.widget.Toast.makeText(ctx, "已自动填入平移量\nΔN=%.4fm, ΔE=%.4fm".format(deltaN, deltaE), android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            // Empty or non-numeric input becomes 0.0, and the shift is still stored and flagged
            // active, so applying blank fields writes a zero offset.
            val x = etShiftX.text.toString().toDoubleOrNull() ?: 0.0
            val y = etShiftY.text.toString().toDoubleOrNull() ?: 0.0
            val shiftPrefs = ctx.getSharedPreferences("base_shift", android.content.Context.MODE_PRIVATE)
            shiftPrefs.edit().apply {
                putFloat("delta_n", x.toFloat())
                putFloat("delta_e", y.toFloat())
                putBoolean("active", true)
                apply()
            }
            // apply() updates the in-memory preferences at once, so reads in the same process
            // already see the new offset when this runs.
            syncShiftToActiveConfig()
            android.widget.Toast.makeText(ctx, "基站平移已应用\nΔN=%.4fm, ΔE=%.4fm".format(x, y), android.widget.Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
    }

    /**
     * 边坡放样
     */
    private fun showSlopeStakeoutDialog() {
        val ctx = requireContext()

        // 创建参数输入对话框
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val tilSlopeRatio = TextInputLayout(ctx).apply {
            hint = "坡率 (1:m)"
        }
        // Each EditText is built with its TextInputLayout's context and added as that layout's
        // child, so the layout's hint labels it.
        val etSlopeRatio = EditText(tilSlopeRatio.context).apply {
            setText("1.5")
        }
        tilSlopeRatio.addView(etSlopeRatio)
        layout.addView(tilSlopeRatio)

        val tilRoadWidth = TextInputLayout(ctx).apply {
            hint = "路面宽度 (m)"
        }
        val etRoadWidth = EditText(tilRoadWidth.context).apply {
            setText("10")
        }
        tilRoadWidth.addView(etRoadWidth)
        layout.addView(tilRoadWidth)

        val tilRoadHeight = TextInputLayout(ctx).apply {
            hint = "路面设计高程 (m)"
        }
        val etRoadHeight = EditText(tilRoadHeight.context).apply {
            setText("0")
        }
        tilRoadHeight.addView(etRoadHeight)
        layout.addView(tilRoadHeight)

        val tilSlopeHeight = TextInputLayout(ctx).apply {
            hint = "边坡高度 (m)"
        }
        val etSlopeHeight = EditText(tilSlopeHeight.context).apply {
            setText("5")
        }
        tilSlopeHeight.addView(etSlopeHeight)
        layout.addView(tilSlopeHeight)

        val info = TextView(ctx).apply {
            text = "边坡放样：根据坡率和路面参数计算边坡桩位"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(12), 0, 0)
        }
        layout.addView(info)

        AlertDialog.Builder(ctx)
            .setTitle("边坡放样参数")
            .setView(layout)
            .setPositiveButton("开始放样") { _, _ ->
                val ratio = etSlopeRatio.text.toString().toDoubleOrNull() ?: 1.5
                // Unparseable input falls back to the same defaults pre-filled above (1.5, 10, 0,
                // 5), so a cleared field behaves as if left unchanged.
                val width = etRoadWidth.text.toString().toDoubleOrNull() ?: 10.0
                val roadHeight = etRoadHeight.text.toString().toDoubleOrNull() ?: 0.0
                val slopeHeight = etSlopeHeight.text.toString().toDoubleOrNull() ?: 5.0

                // 保存边坡参数
                val slopePrefs = ctx.getSharedPreferences("slope_stakeout", android.content.Context.MODE_PRIVATE)
                // The four values are stored as floats with active set to true, and the stakeout
                // screen is started right after without waiting for the asynchronous write.
                slopePrefs.edit().apply {
                    putFloat("slope_ratio", ratio.toFloat())
                    putFloat("road_width", width.toFloat())
                    putFloat("road_height", roadHeight.toFloat())
                    putFloat("slope_height", slopeHeight.toFloat())
                    putBoolean("active", true)
                    apply()
                }

                // 跳转到放样页面
                val intent = android.content.Intent(ctx, com.fenritor.bluetooth.survey.ui.FunctionHostActivity::class.java)
                // The host activity is told which fragment to show by its fully qualified class
                // name, plus a title string.
                intent.putExtra("fragment_class",
                    com.fenritor.bluetooth.survey.ui.fragment.SlopeStakeoutFragment::class.java.name)
                intent.putExtra("title", "边坡放样")
                startActivity(intent)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    /**
     * 开挖方量
     */
    private fun showExcavationDialog() {
        // The context is taken before the coroutine starts, so the later steps reuse it rather
        // than asking the fragment again after resuming.
        val ctx = requireContext()

        // lifecycleScope ties this work to the fragment's lifecycle, so a pending load is
        // cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            // The line load runs on the IO dispatcher so it does not block the UI thread.
            val lines: List<StakeoutLine> = withContext(Dispatchers.IO) {
                showExcavationDialog_lines()
            }

            if (lines.isNotEmpty()) {
                // Labels read name then id in parentheses and keep the order of lines, so items[i]
                // matches lines[i].
                val items = lines.map { "${it.name} (${it.id})" }.toTypedArray()
                // Both dialog paths switch to the main dispatcher before touching UI.
                withContext(Dispatchers.Main) {
                    showLineChooser(ctx, items, lines)
                }
            } else {
                withContext(Dispatchers.Main) {
                    showNoStakeoutLines(ctx)
                }
            }
        }
    }


}
