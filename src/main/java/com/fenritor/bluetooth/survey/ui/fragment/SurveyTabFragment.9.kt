/*
 * Supports the inverse computation on the survey tab: it lets the user pick a stored point and can
 * save the computed segment as a stakeout line. The picker loads points on the IO dispatcher, then
 * on the main thread shows either a no-points dialog or a picker, and returns the chosen
 * north/east through a callback. Saving opens a dialog with an editable name and a summary. On
 * confirm it writes a StakeoutLine for the current project, with both elevations set to zero.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.StakeoutLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SurveyTabFragment : Fragment() {

    // Loads all points off the main thread, then lets the user pick one; the picked point's N/E is passed on.
    private fun showPointPickerForInverse(onSelected: (Double, Double) -> Unit) {
        val ctx = requireContext()
        lifecycleScope.launch {
            val allPoints = withContext(Dispatchers.IO) { loadAllPoints() }
            // With no points, the flow stops after the notice, so the picker never opens empty.
            if (allPoints.isEmpty()) {
                withContext(Dispatchers.Main) { showNoPointsDialog(ctx) }
                return@launch
            }
            // Labels are built in allPoints order and show coordinates rounded to three decimals.
            val pointNames = allPoints.map { "${it.name} N:${String.format("%.3f", it.north)} E:${String.format("%.3f", it.east)}" }.toTypedArray()
            withContext(Dispatchers.Main) { showPointPickerDialog(ctx, pointNames, allPoints, onSelected) }
        }
    }

    private fun saveInverseAsLine(ctx: Context, n1: Double, e1: Double, n2: Double, e2: Double, dist: Double, azimuth: Double) {
        // The azimuth is zero-padded to width five with one decimal, so dist 12.34 and azimuth 7.2
        // give a name ending "_12.3m_007.2".
        val defaultName = String.format("反算_%.1fm_%05.1f", dist, azimuth)
        
        val etName = EditText(ctx).apply {
            hint = "线段名称"
            setText(defaultName)
            setSingleLine()
        }
        
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
            addView(etName)
        }
        
        val info = TextView(ctx).apply {
            text = String.format("起点(%.4f, %.4f) → 终点(%.4f, %.4f)\n长度 %.4fm  方位角 %.4f°\n高程默认 0，可在「线管理」中修改", n1, e1, n2, e2, dist, azimuth)
            textSize = 12f
            setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(8), 0, 0)
        }
        container.addView(info)
        
        AlertDialog.Builder(ctx)
            .setTitle("保存为放样线段")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                // An empty name falls back to the generated default name
                val name = etName.text.toString().trim().ifEmpty { defaultName }
                // The default project name is used both when the key is absent and when getString
                // returns null.
                val projectName = getPrefs().getString("current_project", "默认工程") ?: "默认工程"
                val line = StakeoutLine(
                    projectName = projectName,
                    lineName = name,
                    startNorth = n1,
                    startEast = e1,
                    endNorth = n2,
                    endEast = e2,
                    startElevation = 0.0,
                    endElevation = 0.0
                )
                // The save runs in the fragment's lifecycle scope, so it is cancelled if that
                // lifecycle is destroyed first.
                lifecycleScope.launch { saveStakeoutLine(ctx, name, this@SurveyTabFragment, line) }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun dpToPx(dp: Int): Int {
        // The conversion truncates toward zero, so 20dp at density 2.625 gives 52px, not 53.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
