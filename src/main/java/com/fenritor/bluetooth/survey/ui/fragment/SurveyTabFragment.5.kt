/*
 * Collects survey parameters from the user and starts the matching screens, storing the chosen
 * values in SharedPreferences before each launch. For control point surveys, typed fields are
 * turned into strings and numbers with fallback defaults, saved under "control_survey", and passed
 * as Intent extras to FunctionHostActivity. For area stakeout, a scrollable dialog is built in
 * code from boundary point rows and mode choices. Its inputs are written under "area_stakeout"
 * only once at least three complete points exist, and then AreaStakeoutActivity is started.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenritor.bluetooth.survey.ui.AreaStakeoutActivity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity

class SurveyTabFragment : Fragment() {

    /**
     * The EditText parameters are read once at the top. From then on, the same names refer to the
     * resulting strings.
     */
    private fun onControlParamsConfirmed(
        etPointName: EditText, etDuration: EditText,
        etInterval: EditText, etCutOff: EditText,
        etEpochCount: EditText, ctx: Context,
        fragment: SurveyTabFragment, modeName: String
        , dialogOnClick: DialogInterface, which: Int
    ) {
        // Blank fields fall back to text defaults here. Text that is not a number falls back again
        // in each toIntOrNull call below. For example, a duration of "abc" is stored and sent as
        // 60, and a blank one becomes "60" and then 60.
        val etPointName = etPointName.text.toString().ifEmpty { "CP01" }
        val etDuration = etDuration.text.toString().ifEmpty { "60" }
        val etInterval = etInterval.text.toString().ifEmpty { "5" }
        val etCutOff = etCutOff.text.toString().ifEmpty { "15" }
        val etEpochCount = etEpochCount.text.toString().ifEmpty { "0" }
            // Save all parameters before launching
            val ctrlPrefs = ctx.getSharedPreferences("control_survey", Context.MODE_PRIVATE)
            // The values are saved and "active" is set to true before the activity starts. apply()
            // writes asynchronously, so the Intent extras also carry the values the next screen
            // needs.
            ctrlPrefs.edit().apply {
                putString("mode", modeName)
                putString("point_name", etPointName)
                putInt("duration_min", etDuration.toIntOrNull() ?: 60)
                putInt("interval_sec", etInterval.toIntOrNull() ?: 5)
                putInt("cutoff_deg", etCutOff.toIntOrNull() ?: 15)
                putInt("epoch_count", etEpochCount.toIntOrNull() ?: 0)
                putBoolean("active", true)
                apply()
            }
            // Launch via FunctionHostActivity
            val intent = Intent(ctx, FunctionHostActivity::class.java).apply {
                // FunctionHostActivity is told which fragment to host by its class name.
                putExtra("fragment_class", ControlPointSurveyFragment::class.java.name)
                putExtra("title", "控制点测量-$modeName")
                putExtra("control_mode", modeName)
                putExtra("point_name", etPointName)
                putExtra("epoch_count", etEpochCount.toIntOrNull() ?: 0)
                putExtra("interval_sec", etInterval.toIntOrNull() ?: 5)
            }
            // The launch goes through the passed fragment rather than this instance.
            fragment.startActivity(intent)
    }

    private fun showAreaStakeoutDialog() {
        val ctx = requireContext()
        val scrollView = ScrollView(ctx)
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // Info
        layout.addView(TextView(ctx).apply {
            text = "请输入目标面的边界点坐标（至少3个点）"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.text_secondary))
        })

        // Boundary point rows
        val pointInputs = mutableListOf<Triple<EditText, EditText, EditText>>()
        // The dialog always opens with three empty rows, the minimum that the positive button
        // accepts.
        for (i in 1..3) {
            addBoundaryPointInput(layout, ctx, i, pointInputs)
        }

        // "添加" button
        val btnAddPoint = TextView(ctx).apply {
            text = "+ 添加边界点"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.primary_variant))
            setPadding(0, dpToPx(12), 0, dpToPx(4))
            setOnClickListener {
                // New rows are numbered from the current list size, so a fourth row gets index 4.
                val nextIndex = pointInputs.size + 1
                addBoundaryPointInput(layout, ctx, nextIndex, pointInputs)
                // The scroll is posted so it runs after the new row has been laid out.
                scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }
            }
        }
        layout.addView(btnAddPoint)

        // "从点库选择" button
        val btnFromLib = TextView(ctx).apply {
            text = "从点库选择边界点"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.primary_variant))
            setPadding(0, dpToPx(4), 0, dpToPx(8))
            setOnClickListener {
                // The point list, layout and scroll view are passed so the selection dialog works
                // on the same rows.
                showPointLibrarySelectionDialog(pointInputs, layout, scrollView)
            }
        }
        layout.addView(btnFromLib)

        // Stake mode
        layout.addView(TextView(ctx).apply {
            text = "放样模式"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.text_primary))
            setPadding(0, dpToPx(12), 0, dpToPx(4))
        })
        val modeItems = arrayOf("进入/离开判定", "偏距显示", "面积实时显示")
        // A local var captured by the click listeners. The positive button reads its value when
        // pressed, with 0 as the default.
        var checkedMode = 0
        for ((index, item) in modeItems.withIndex()) {
            layout.addView(RadioButton(ctx).apply {
                text = item
                id = index
                isChecked = (index == 0)
                setOnClickListener { checkedMode = index }
            })
        }

        scrollView.addView(layout)

        AlertDialog.Builder(ctx)
            .setTitle("面放样设置")
            .setView(scrollView)
            .setPositiveButton("开始放样") { _, _ ->
                // Validate and collect points
                val points = mutableListOf<String>()
                val editor = ctx.getSharedPreferences("area_stakeout", Context.MODE_PRIVATE).edit()
                // Earlier area stakeout data is cleared from the editor. The clear is committed
                // only together with the new points in apply().
                editor.clear()

                pointInputs.forEachIndexed { idx, (nEt, eEt, hEt) ->
                    val n = nEt.text.toString()
                    val e = eEt.text.toString()
                    val h = hEt.text.toString()
                    // Rows missing N or E are skipped. Keys use the row index, so the saved
                    // indices can have gaps: if rows 1, 3 and 4 are filled, the keys are point_0,
                    // point_2 and point_3, and point_count is 3.
                    if (n.isNotEmpty() && e.isNotEmpty()) {
                        points.add("P${idx + 1}(N:$n, E:$e${if (h.isNotEmpty()) ", H:$h" else ""})")
                        editor.putString("point_${idx}_n", n)
                        editor.putString("point_${idx}_e", e)
                        if (h.isNotEmpty()) {
                            editor.putString("point_${idx}_h", h)
                        }
                    }
                }

                // On failure the editor is never applied, so the stored data stays unchanged. The
                // AlertDialog still closes after its button is pressed.
                if (points.size < 3) {
                    Toast.makeText(ctx, "面放样至少需要3个边界点", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                editor.putInt("point_count", points.size)
                // Stores the index into modeItems: 0 for enter/leave, 1 for offset, 2 for area.
                editor.putInt("mode", checkedMode)
                editor.putBoolean("active", true)
                editor.apply()

                startActivity(Intent(ctx, AreaStakeoutActivity::class.java))
            }
            .setNegativeButton("取消", null)
            .show()
    }

}
