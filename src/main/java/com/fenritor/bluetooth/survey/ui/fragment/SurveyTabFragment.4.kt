/*
 * Builds, in code, the parameter dialogs that a survey fragment shows before it starts excavation
 * stakeout or control point measurement. The excavation dialog reads a depth and an optional
 * design bottom elevation. It writes them to the "excavation" shared preferences and also passes
 * them as extras when it starts LineStakeoutActivity. Control point survey takes two steps: a list
 * of modes whose choice opens a form of observation settings. That form's confirm button is handed
 * to ControlSurveyStartListener together with the form's input fields.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.ui.LineStakeoutActivity

class SurveyTabFragment : Fragment() {

    /**
     * 开挖参数设置对话框
     */
    fun showExcavationParamsDialog(selectedLine: StakeoutLine) {
        // requireContext throws if the fragment is not attached, so this must only be called while
        // the fragment is attached.
        val ctx = requireContext()

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val info = TextView(ctx).apply {
            // Elevation is shown to three decimals, e.g. 12.3456 becomes "12.346 m".
            text = "开挖线: ${selectedLine.name}\n起点高程: %.3f m".format(selectedLine.startElevation)
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
        }
        layout.addView(info)

        // 开挖深度
        val tilDepth = TextInputLayout(ctx).apply { hint = "开挖深度 (m，正数)" }
        val etDepth = EditText(tilDepth.context).apply {
            setText("2.0")
            // Only decimal input is allowed, with no sign flag, so the keyboard offers no minus
            // sign for the depth.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                    android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        tilDepth.addView(etDepth)
        layout.addView(tilDepth)

        // 设计底高程（可选）
        val tilBottomElev = TextInputLayout(ctx).apply { hint = "设计底高程 (m，可选，留空自动推算)" }
        val etBottomElev = EditText(tilBottomElev.context).apply {
            // The signed flag is added because a bottom elevation may be below zero.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                    android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        tilBottomElev.addView(etBottomElev)
        layout.addView(tilBottomElev)

        AlertDialog.Builder(ctx)
            .setTitle("基坑开挖参数")
            .setView(layout)
            .setPositiveButton("开始放样") { _, _ ->
                val depth = etDepth.text.toString().toDoubleOrNull() ?: 2.0
                // A blank or unparsable entry becomes NaN, which marks the bottom elevation as
                // absent in both places it is stored below.
                val bottomElevText = etBottomElev.text.toString().trim()
                val bottomElev = bottomElevText.toDoubleOrNull() ?: Double.NaN

                // 保存开挖模式到SharedPreferences
                ctx.getSharedPreferences("excavation", Context.MODE_PRIVATE).edit().apply {
                    // The same line id, mode flag and depth are also sent as intent extras, so the
                    // preferences and the extras carry matching values.
                    putLong("selected_line_id", selectedLine.id)
                    putBoolean("excavation_mode", true)
                    // Depth is stored as a Float here but sent as a Double extra, so values with
                    // many digits can differ slightly between the two.
                    putFloat("excavation_depth", depth.toFloat())
                    if (!bottomElev.isNaN()) {
                        putFloat("design_bottom_elev", bottomElev.toFloat())
                    } else {
                        // Removing the key keeps a bottom elevation saved by an earlier run from
                        // being read again when the field is left blank.
                        remove("design_bottom_elev")
                    }
                    // apply() writes asynchronously, so the activity started next may read the
                    // preferences before this write reaches disk.
                    apply()
                }

                // 打开LineStakeoutActivity
                Intent(ctx, LineStakeoutActivity::class.java).apply {
                    putExtra("line_id", selectedLine.id)
                    putExtra("excavation_mode", true)
                    putExtra("excavation_depth", depth)
                    // When no elevation was entered the extra is left out entirely, so the
                    // activity must handle the key being missing.
                    if (!bottomElev.isNaN()) {
                        putExtra("design_bottom_elev", bottomElev)
                    }
                    // Inside this apply block, this is the Intent, and startActivity resolves to
                    // the fragment's method.
                    startActivity(this)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * First step of control point survey: the chosen mode name goes on to the parameter form.
     */
    private fun showControlSurveyDialog() {
        val surveyModes = arrayOf("静态测量", "快速静态", "动态测量")
        AlertDialog.Builder(requireContext())
            .setTitle("控制点测量 - 选择测量模式")
            .setItems(surveyModes) { _, which ->
                val selectedMode = surveyModes[which]
                // which is the index into surveyModes, and the Chinese mode string itself is what
                // the next dialog compares against.
                showControlSurveyParamsDialog(selectedMode)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showControlSurveyParamsDialog(modeName: String) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val tilPointName = TextInputLayout(ctx).apply {
            hint = "控制点点名"
            isHintEnabled = true
        }
        val etPointName = EditText(tilPointName.context).apply { setText("CP01") }
        tilPointName.addView(etPointName)
        layout.addView(tilPointName)

        val tilDuration = TextInputLayout(ctx).apply {
            hint = "观测时长（分钟）"
            isHintEnabled = true
        }
        val etDuration = EditText(tilDuration.context).apply {
            // The default duration in minutes depends on the mode: 60 for static, 20 for rapid
            // static, and 5 for any other name, dynamic included.
            setText(when (modeName) { "静态测量" -> "60"; "快速静态" -> "20"; else -> "5" })
        }
        tilDuration.addView(etDuration)
        layout.addView(tilDuration)

        val tilInterval = TextInputLayout(ctx).apply {
            hint = "采样间隔（秒）"
            isHintEnabled = true
        }
        val etInterval = EditText(tilInterval.context).apply { setText("5") }
        tilInterval.addView(etInterval)
        layout.addView(tilInterval)

        val tilCutOff = TextInputLayout(ctx).apply {
            hint = "截止高度角（度）"
            isHintEnabled = true
        }
        val etCutOff = EditText(tilCutOff.context).apply { setText("15") }
        tilCutOff.addView(etCutOff)
        layout.addView(tilCutOff)

        val tilEpochCount = TextInputLayout(ctx).apply {
            hint = "历元数（0=按时长自动）"
            isHintEnabled = true
        }
        // By the hint above, 0 means the epoch count is derived from the duration.
        val etEpochCount = EditText(tilEpochCount.context).apply { setText("0") }
        tilEpochCount.addView(etEpochCount)
        layout.addView(tilEpochCount)

        val modeInfo = TextView(ctx).apply {
            // The mode is matched by exact string, so a name outside the first two cases gets the
            // short-observation text.
            text = when (modeName) {
                "静态测量" -> "当前模式：$modeName（长时间观测，精度最高）"
                "快速静态" -> "当前模式：$modeName（中等时长，精度较高）"
                else -> "当前模式：$modeName（短时间观测，效率高）"
            }
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, R.color.primary_variant))
            setPadding(0, dpToPx(12), 0, 0)
        }
        layout.addView(modeInfo)

        val statsInfo = TextView(ctx).apply {
            text = "测量完成后将显示：历元数、均值、标准差"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(8), 0, 0)
        }
        layout.addView(statsInfo)

        // The listener receives the EditText views themselves rather than their current text,
        // along with the context, this fragment and the mode name.
        AlertDialog.Builder(ctx)
            .setTitle("控制点测量参数设置")
            .setView(layout)
            .setPositiveButton("开始测量", ControlSurveyStartListener(
                etPointName, etDuration, etInterval, etCutOff, etEpochCount, ctx, this, modeName))
            .setNegativeButton("取消", null)
            .show()
    }

}
