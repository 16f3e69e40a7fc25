/*
 * Collects settings for cross-section and longitudinal-section surveys and for a CORS position
 * shift through dialogs, then stores them and launches FunctionHostActivity. Section settings go
 * to the "section_survey" preferences with active set to true, and the same values travel as
 * intent extras. The CORS menu offers three routes. The automatic route saves a reference point on
 * its first call, and on later calls turns the latitude/longitude difference into north/east
 * metres, writes them to "cors_shift" and then calls syncShiftToActiveConfig. The manual route
 * pre-fills any stored shift and passes the fields to onManualShiftConfirmed.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sqrt

class SurveyTabFragment : Fragment() {

    companion object {
        /**
         * Keys for the CORS reference point in the getPrefs() store, kept as Float values.
         */
        private const val CORS_REF_LAT = "cors_ref_lat"
        private const val CORS_REF_LON = "cors_ref_lon"
    }

    // Positive-button handler of the cross-section settings dialog
    private fun onCrossSectionConfirmed(etStartMileage: EditText, etEndMileage: EditText,
                                         etInterval: EditText, etWidth: EditText,
                                         etPointInterval: EditText, ctx: android.content.Context, dialog: DialogInterface, which: Int) {
        // Blank fields fall back to fixed default strings, so no stored value or extra is ever
        // empty. The text is kept as typed and is not parsed here.
        val startMileage = etStartMileage.text.toString().ifEmpty { "0+000" }
        val endMileage = etEndMileage.text.toString().ifEmpty { "1+000" }
        val interval = etInterval.text.toString().ifEmpty { "20" }
        val width = etWidth.text.toString().ifEmpty { "50" }
        val pointInterval = etPointInterval.text.toString().ifEmpty { "5" }
        
        // Every value is stored as a string, and "type" records which survey kind wrote them. The
        // same store is used by the longitudinal dialog.
        val prefs = ctx.getSharedPreferences("section_survey", android.content.Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString("type", "cross")
            putString("start_mileage", startMileage)
            putString("end_mileage", endMileage)
            putString("interval", interval)
            putString("width", width)
            putString("point_interval", pointInterval)
            putBoolean("active", true)
            apply()
        }
        
        // The host activity gets the fully qualified fragment class name and a title, plus the
        // same parameters already saved to preferences.
        val intent = Intent(ctx, FunctionHostActivity::class.java).apply {
            putExtra("fragment_class", CrossSectionSurveyFragment::class.java.name)
            putExtra("title", "横断面测量")
            putExtra("start_mileage", startMileage)
            putExtra("end_mileage", endMileage)
            putExtra("interval", interval)
            putExtra("width", width)
            putExtra("point_interval", pointInterval)
        }
        startActivity(intent)
    }
    
    private fun showLongSectionDialog() {
        val ctx = requireContext()
        // The form is built in code: each EditText sits inside a TextInputLayout, which shows the
        // hint as a floating label.
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }
        
        val tilStartMileage = TextInputLayout(ctx)
        tilStartMileage.hint = "起点里程（m）"
        // Each EditText is created from its TextInputLayout's context so it picks up that
        // wrapper's theme.
        val etStartMileage = EditText(tilStartMileage.context)
        etStartMileage.setText("0+000")
        tilStartMileage.addView(etStartMileage)
        layout.addView(tilStartMileage)
        
        val tilEndMileage = TextInputLayout(ctx)
        tilEndMileage.hint = "终点里程（m）"
        val etEndMileage = EditText(tilEndMileage.context)
        etEndMileage.setText("1+000")
        tilEndMileage.addView(etEndMileage)
        layout.addView(tilEndMileage)
        
        val tilInterval = TextInputLayout(ctx)
        tilInterval.hint = "测点间距（m）"
        val etInterval = EditText(tilInterval.context)
        etInterval.setText("10")
        tilInterval.addView(etInterval)
        layout.addView(tilInterval)
        
        val tilOffset = TextInputLayout(ctx)
        tilOffset.hint = "偏距（m，正为右侧）"
        val etOffset = EditText(tilOffset.context)
        etOffset.setText("0")
        tilOffset.addView(etOffset)
        layout.addView(tilOffset)
        
        val info = TextView(ctx)
        info.text = "纵断面测量：沿线路中线方向测量地形纵截面"
        info.textSize = 13f
        info.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
        info.setPadding(0, dpToPx(12), 0, 0)
        layout.addView(info)
        
        AlertDialog.Builder(ctx)
            .setTitle("纵断面测量设置")
            .setView(layout)
            .setPositiveButton("开始测量") { _, _ ->
                val startMileage = etStartMileage.text.toString().ifEmpty { "0+000" }
                val endMileage = etEndMileage.text.toString().ifEmpty { "1+000" }
                val interval = etInterval.text.toString().ifEmpty { "10" }
                val offset = etOffset.text.toString().ifEmpty { "0" }
                
                val prefs = ctx.getSharedPreferences("section_survey", android.content.Context.MODE_PRIVATE)
                prefs.edit().apply {
                    putString("type", "longitudinal")
                    putString("start_mileage", startMileage)
                    putString("end_mileage", endMileage)
                    putString("interval", interval)
                    putString("offset", offset)
                    putBoolean("active", true)
                    apply()
                }
                
                val intent = Intent(ctx, FunctionHostActivity::class.java).apply {
                    putExtra("fragment_class", LongSectionSurveyFragment::class.java.name)
                    putExtra("title", "纵断面测量")
                    putExtra("start_mileage", startMileage)
                    putExtra("end_mileage", endMileage)
                    putExtra("interval", interval)
                    putExtra("offset", offset)
                }
                startActivity(intent)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== CORS Shift Dialog ====================

    private fun showCorsShiftDialog() {
        // The position of each item must match a branch of the when below, so reordering the array
        // needs a matching change there.
        val items = arrayOf("自动获取CORS位置", "手动输入平移量", "查看/清除CORS参考点")
        AlertDialog.Builder(requireContext()).setTitle("CORS平移")
            .setItems(items) { _, which ->
                when (which) {
                    0 -> autoCorsShift()
                    1 -> showManualCorsShiftDialog()
                    2 -> showCorsRefPointInfo()
                }
            }.show()
    }

    private fun autoCorsShift() {
        val ctx = requireContext()
        // The method returns silently when getCurrentRtkPosition yields null.
        val pos = getCurrentRtkPosition() ?: return
        // The stored Float is widened to Double, so it keeps only Float precision.
        val refLat = getPrefs().getFloat(CORS_REF_LAT, 0.0f).toDouble()
        val refLon = getPrefs().getFloat(CORS_REF_LON, 0.0f).toDouble()
        // A reading of 0.0 for both coordinates counts as no reference saved, because 0.0f is the
        // default when the key is absent.
        if (refLat == 0.0 && refLon == 0.0) {
            getPrefs().edit().apply { putFloat(CORS_REF_LAT, pos.latitude.toFloat()); putFloat(CORS_REF_LON, pos.longitude.toFloat()); apply() }
            Toast.makeText(ctx, "已保存当前位置为CORS参考点\nLat=${"%.8f".format(pos.latitude)}\nLon=${"%.8f".format(pos.longitude)}\n下次测量时将自动计算平移量", Toast.LENGTH_LONG).show()
        } else {
            // This uses a flat approximation of about 111320 m per degree of latitude. For
            // example, a latitude change of 0.00001° gives ΔN ≈ 1.1132 m.
            val deltaN = (pos.latitude - refLat) * 111320.0
            // A degree of longitude shrinks by cos(latitude). At refLat 60° (cos = 0.5), a change
            // of 0.00001° gives ΔE ≈ 0.5566 m.
            val deltaE = (pos.longitude - refLon) * 111320.0 * cos(Math.toRadians(refLat))
            // The shift goes into its own "cors_shift" store, the same one the manual dialog
            // reads, and is flagged active.
            ctx.getSharedPreferences("cors_shift", android.content.Context.MODE_PRIVATE).edit().apply {
                putFloat("delta_n", deltaN.toFloat()); putFloat("delta_e", deltaE.toFloat()); putBoolean("active", true); apply()
            }
            // This runs only after the shift has been queued for saving, so it follows the new
            // values.
            syncShiftToActiveConfig()
            // The reported total is the horizontal distance sqrt(ΔN² + ΔE²). For example, ΔN = 3
            // and ΔE = 4 give 5.0000 m.
            AlertDialog.Builder(ctx).setTitle("CORS平移计算结果")
                .setMessage("""
                    |参考点: ${"%.8f".format(refLat)}, ${"%.8f".format(refLon)}
                    |当前点: ${"%.8f".format(pos.latitude)}, ${"%.8f".format(pos.longitude)}
                    |
                    |ΔN = ${"%.4f".format(deltaN)} m
                    |ΔE = ${"%.4f".format(deltaE)} m
                    |平移量 = ${"%.4f".format(sqrt(deltaN.pow(2) + deltaE.pow(2)))} m
                    |
                    |平移已自动应用
                """.trimMargin()).setPositiveButton("确定", null).show()
        }
    }

    private fun showManualCorsShiftDialog() {
        val ctx = requireContext()
        // The layout is inflated with no parent because AlertDialog attaches it through setView.
        val view = android.view.LayoutInflater.from(ctx).inflate(R.layout.dialog_base_shift, null)
        val etShiftX = view.findViewById<android.widget.EditText>(R.id.etShiftX)
        val etShiftY = view.findViewById<android.widget.EditText>(R.id.etShiftY)
        val prefs = ctx.getSharedPreferences("cors_shift", android.content.Context.MODE_PRIVATE)
        // These are the north/east shifts written by either the automatic or the manual route,
        // read with a default of 0f.
        val curN = prefs.getFloat("delta_n", 0f)
        val curE = prefs.getFloat("delta_e", 0f)
        // Fields are pre-filled only when some shift is non-zero, using Float's string form; for
        // example, 1.5f shows as "1.5". The X field receives ΔN and the Y field receives ΔE.
        if (curN != 0f || curE != 0f) { etShiftX.setText("$curN"); etShiftY.setText("$curE") }
        AlertDialog.Builder(ctx).setTitle("手动输入CORS平移量").setView(view)
            .setPositiveButton("应用") { di, i ->
                onManualShiftConfirmed(etShiftX, etShiftY, ctx, di, i)
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
