/*
 * Builds two survey dialogs and one helper on a fragment. The coordinate inverse dialog reads two
 * N/E points, either typed, picked through showPointPickerForInverse, or filled from
 * getCurrentRtkPosition, and shows distance, azimuth, deltas and grade in a second dialog that can
 * hand the result to saveInverseAsLine. The CORS info dialog reads a reference point from
 * getPrefs() and a shift from the "cors_shift" preferences, and can clear both.
 * applyManualCorsShift writes the shift that dialog reports. Every path that changes the shift
 * calls syncShiftToActiveConfig afterwards.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Keeps no fields, so each dialog's state lives in local views captured by its click lambdas.
 */
class SurveyTabFragment : Fragment() {


    /**
     * 显示坐标反算对话框
     * 输入两个已知点N/E坐标，计算距离、方位角、坡度
     */
    private fun showCoordInverseDialog() {
        // requireContext throws if the fragment is not attached, so this dialog may only be opened
        // while the fragment is attached.
        val ctx = requireContext()

        // The whole form is built in code; dpToPx converts the padding so spacing follows screen
        // density.
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                dpToPx(20),
                dpToPx(16),
                dpToPx(20),
                dpToPx(8)
            )
        }

        // 第一点
        layout.addView(TextView(ctx).apply {
            text = "第一个点"
            textSize = 15f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.text_primary)
            )
            setPadding(
                0,
                0,
                0,
                dpToPx(4)
            )
        })

        val row1 = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        // A width of 0 with weight 1 makes the N and E inputs split the row equally.
        val tilN1 = TextInputLayout(ctx).apply {
            hint = "N(北坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        // The EditText is created from the TextInputLayout's context and then added to it, so the
        // layout wraps the field and shows the hint.
        val etN1 = EditText(tilN1.context)
        tilN1.addView(etN1)
        row1.addView(tilN1)

        val tilE1 = TextInputLayout(ctx).apply {
            hint = "E(东坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etE1 = EditText(tilE1.context)
        tilE1.addView(etE1)
        row1.addView(tilE1)
        layout.addView(row1)

        // 从点库选择第一个点
        val btnSelectP1 = TextView(ctx).apply {
            text = "从点库选择"
            textSize = 13f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.primary_variant)
            )
            setPadding(
                0,
                dpToPx(4),
                0,
                dpToPx(12)
            )
            // The picker reports a point through the callback, which writes both values with four
            // decimals into this point's fields.
            setOnClickListener {
                showPointPickerForInverse { pointN, pointE ->
                    etN1.setText(String.format("%.4f", pointN))
                    etE1.setText(String.format("%.4f", pointE))
                }
            }
        }
        layout.addView(btnSelectP1)

        // 第二点
        layout.addView(TextView(ctx).apply {
            text = "第二个点"
            textSize = 15f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.text_primary)
            )
            setPadding(
                0,
                dpToPx(8),
                0,
                dpToPx(4)
            )
        })

        val row2 = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        val tilN2 = TextInputLayout(ctx).apply {
            hint = "N(北坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etN2 = EditText(tilN2.context)
        tilN2.addView(etN2)
        row2.addView(tilN2)

        val tilE2 = TextInputLayout(ctx).apply {
            hint = "E(东坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etE2 = EditText(tilE2.context)
        tilE2.addView(etE2)
        row2.addView(tilE2)
        layout.addView(row2)

        // 从点库选择第二个点
        val btnSelectP2 = TextView(ctx).apply {
            text = "从点库选择"
            textSize = 13f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.primary_variant)
            )
            setPadding(
                0,
                dpToPx(4),
                0,
                dpToPx(8)
            )
            setOnClickListener {
                showPointPickerForInverse { pointN, pointE ->
                    etN2.setText(String.format("%.4f", pointN))
                    etE2.setText(String.format("%.4f", pointE))
                }
            }
        }
        layout.addView(btnSelectP2)

        // This button fills only the point-1 fields; point 2 must still be typed or picked.
        val btnCurrentPos = TextView(ctx).apply {
            text = "使用当前RTK位置作为点1"
            textSize = 13f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.primary_variant)
            )
            setPadding(
                0,
                dpToPx(4),
                0,
                dpToPx(8)
            )
            setOnClickListener {
                // With no position, the tap does nothing and the fields keep their text.
                val pos = getCurrentRtkPosition() ?: return@setOnClickListener
                etN1.setText(String.format("%.4f", pos.latitude))
                etE1.setText(String.format("%.4f", pos.longitude))
            }
        }
        layout.addView(btnCurrentPos)

        AlertDialog.Builder(ctx)
            .setTitle("坐标反算")
            .setView(layout)
            .setPositiveButton("计算") { _, _ ->
                val n1 = etN1.text.toString().toDoubleOrNull()
                val e1 = etE1.text.toString().toDoubleOrNull()
                val n2 = etN2.text.toString().toDoubleOrNull()
                val e2 = etE2.text.toString().toDoubleOrNull()

                // Point 1 is checked first, so with both points missing only the point-1 message
                // appears and the dialog closes without a result.
                if (n1 == null || e1 == null) {
                    Toast.makeText(ctx, "请输入第一个点坐标", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                if (n2 == null || e2 == null) {
                    Toast.makeText(ctx, "请输入第二个点坐标", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // 计算距离
                val dn = n2 - n1
                // Deltas run from point 1 to point 2, so swapping the points flips every sign and
                // turns the azimuth by 180°.
                val de = e2 - e1
                // Plane distance: for (100,100) to (103,104), dn=3 and de=4, so the distance is 5.
                val distance = sqrt(dn.pow(2) + de.pow(2))

                // 计算方位角
                var azimuth = Math.toDegrees(atan2(de, dn))
                // atan2(de, dn) measures the angle clockwise from north in (-180, 180]; adding 360
                // maps it to [0, 360). Example: dn=-3, de=-4 gives -126.87°, which becomes
                // 233.130102°. Equal points give 0.
                if (azimuth < 0) azimuth += 360.0

                // 坡度
                val grade = if (dn != 0.0) (de / dn) * 100 else Double.POSITIVE_INFINITY

                // The grade shown is de/dn×100, so the example above gives 133.3333%. When dn is 0
                // the grade is infinite and prints as "∞".
                val result = """
                    |坐标反算结果：
                    |
                    |距离 = ${String.format("%.4f", distance)} m
                    |方位角 = ${String.format("%.6f", azimuth)}°
                    |ΔN = ${String.format("%.4f", dn)} m
                    |ΔE = ${String.format("%.4f", de)} m
                    |坡率 = ${if (grade.isInfinite()) "∞" else String.format("%.4f", grade)}%
                """.trimMargin()

                // The values shown are rounded, but the unrounded doubles from this calculation
                // are passed on when the result is saved.
                AlertDialog.Builder(ctx)
                    .setTitle("坐标反算结果")
                    .setMessage(result)
                    .setPositiveButton("确定", null)
                    .setNeutralButton("保存为线段") { _, _ ->
                        saveInverseAsLine(ctx, n1, e1, n2, e2, distance, azimuth)
                    }
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示CORS参考点信息
     */
    private fun showCorsRefPointInfo() {
        val ctx = requireContext()
        // The values are stored as floats and widened here, so the reference point keeps only
        // float precision.
        val refLat = getPrefs().getFloat("cors_ref_lat", 0f).toDouble()
        val refLon = getPrefs().getFloat("cors_ref_lon", 0f).toDouble()
        // Mode 0 is MODE_PRIVATE. These shift keys are shared with applyManualCorsShift.
        val shiftPrefs = ctx.getSharedPreferences("cors_shift", 0)
        val isActive = shiftPrefs.getBoolean("active", false)
        val deltaN = shiftPrefs.getFloat("delta_n", 0f).toDouble()
        val deltaE = shiftPrefs.getFloat("delta_e", 0f).toDouble()

        // A stored 0,0, or no keys at all, counts as no reference point.
        val message = if (refLat == 0.0 && refLon == 0.0) {
            "未设置CORS参考点"
        } else {
            """
            |参考点坐标: ${String.format("%.8f", refLat)}, ${String.format("%.8f", refLon)}
            |当前平移: ΔN=${String.format("%.4f", deltaN)}m, ΔE=${String.format("%.4f", deltaE)}m
            |状态: ${if (isActive) "已启用" else "未启用"}
            """.trimMargin()
        }

        // The neutral button clears without asking for confirmation.
        AlertDialog.Builder(ctx)
            .setTitle("CORS参考点信息")
            .setMessage(message)
            .setPositiveButton("确定", null)
            .setNeutralButton("清除参考点") { _, _ ->
                getPrefs().edit().remove("cors_ref_lat").remove("cors_ref_lon").apply()
                // clear() removes the shift values and the active flag together, so the shift
                // reads as 0 and inactive afterwards.
                shiftPrefs.edit().clear().apply()
                // Runs after both edits, so it sees the cleared values. apply() updates the
                // in-memory preferences at once.
                syncShiftToActiveConfig()
                Toast.makeText(ctx, "CORS参考点已清除", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * 应用手动CORS平移
     */
    private fun applyManualCorsShift(etShiftX: EditText,etShiftY: EditText,ctx: Context,di: DialogInterface, which: Int) {
        // Empty or invalid text becomes 0.0, so a blank field applies no shift on that axis rather
        // than being rejected.
        val deltaN = etShiftX.text.toString().toDoubleOrNull() ?: 0.0
        val deltaE = etShiftY.text.toString().toDoubleOrNull() ?: 0.0
        // Same "cors_shift" store and keys that showCorsRefPointInfo reads and clears.
        val shiftPrefs = ctx.getSharedPreferences("cors_shift", 0)
        shiftPrefs.edit().apply {
            putFloat("delta_n", deltaN.toFloat())
            putFloat("delta_e", deltaE.toFloat())
            // The shift is marked active even when both deltas are 0.
            putBoolean("active", true)
            apply()
        }
        // Called after the values are written so that it reads the new shift.
        syncShiftToActiveConfig()
        Toast.makeText(ctx, "CORS平移已应用\nΔN=${String.format("%.4f", deltaN)}m, ΔE=${String.format("%.4f", deltaE)}m", Toast.LENGTH_SHORT).show()
    }
}
