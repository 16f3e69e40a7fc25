package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class ToolsFragment : Fragment() {

    // ========== 坐标正算 ==========

    private fun showForwardCalcDialog() {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48,24,48,0) }
        // 带浮动标签的输入框，加入 layout 后返回其中的 EditText
        fun addField(label: String, hint: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
            val et = EditText(ctx).apply { this.hint = hint }
            til.addView(et)
            layout.addView(til)
            return et
        }
        val etN1 = addField("起点N(X)", "输入起点北坐标")
        val etE1 = addField("起点E(Y)", "输入起点东坐标")
        val etDist = addField("距离(m)", "输入水平距离")
        val etAz = addField("方位角(°)", "输入方位角(十进制度)")
        AlertDialog.Builder(ctx).setTitle("坐标正算").setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try { val n1 = etN1.text?.toString()?.toDoubleOrNull()?:0.0; val e1 = etE1.text?.toString()?.toDoubleOrNull()?:0.0; val dist = etDist.text?.toString()?.toDoubleOrNull()?:0.0; val az = etAz.text?.toString()?.toDoubleOrNull()?:0.0
                    // The azimuth is clockwise from north, so N takes cos and E takes sin. An
                    // azimuth of 90 with a distance of 10 gives ΔN≈0 and ΔE=+10.
                    val azRad = Math.PI * az / 180.0; val n2 = n1 + cos(azRad) * dist; val e2 = e1 + sin(azRad) * dist
                    showResult("坐标正算结果", "起点:  N=${"%.4f".format(n1)}  E=${"%.4f".format(e1)}\n距离:  ${"%.4f".format(dist)} m\n方位角: ${"%.4f".format(az)}° (${toDMS(az)})\n───────────────────\n终点:  N=${"%.4f".format(n2)}  E=${"%.4f".format(e2)}\nΔN:   ${"%+.4f".format(n2-n1)} m\nΔE:   ${"%+.4f".format(e2-e1)} m")
                } catch (e: Exception) { Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

    // ========== 高斯投影 ==========

    private fun showGaussProjectionDialog() {
        val ctx = requireContext()
        val items = arrayOf("经纬度 → 平面坐标", "平面坐标 → 经纬度")
        AlertDialog.Builder(ctx).setTitle("高斯投影")
            .setItems(items) { _, which ->
                if (which == 0) showGaussLatLngToXY() else showGaussXYToLatLng()
            }.show()
    }

    private fun showGaussLatLngToXY() {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48,24,48,0) }
        fun addField(label: String, hint: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
            val et = EditText(ctx).apply { this.hint = hint }
            til.addView(et)
            layout.addView(til)
            return et
        }
        val etLat = addField("纬度(°)", "如: 30.5 或 30 30 00")
        val etLng = addField("经度(°)", "如: 114.3 或 114 18 00")
        val etZoneWidth = addField("带宽(3或6)", "3度带或6度带")
        AlertDialog.Builder(ctx).setTitle("经纬度 → 平面坐标")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    val B = etLat.text?.toString()?.toDoubleOrNull()?:0.0
                    val L = etLng.text?.toString()?.toDoubleOrNull()?:0.0
                    // Any width other than 6, including a blank entry, is handled as a 3° zone.
                    val zoneWidth = etZoneWidth.text?.toString()?.toIntOrNull()?:3
                    // Zone number from longitude. For 6° zones, L=114.3 gives (117.3/6)=19.55, so
                    // zone 19; for 3° zones, 38.1+0.5 gives zone 38. toInt() truncates toward
                    // zero, so it only floors for non-negative values.
                    val n = if (zoneWidth == 6) ((3+L)/6).toInt() else ((L/3)+0.5).toInt()
                    val L0 = if (zoneWidth == 6) n*6.0-3.0 else n*3.0
                    // Ellipsoid semi-major axis and flattening. showGaussXYToLatLng repeats these
                    // values, so both must change together or the round trip stops matching.
                    val a = 6378245.0; val f = 1/298.3
                    val e2 = 2*f - f*f; val ep2 = e2/(1-e2)
                    val Brad = B * Math.PI/180; val Lrad = (L-L0) * Math.PI/180
                    val sinB = sin(Brad); val cosB = cos(Brad); val tanB = tan(Brad)
                    // Each series coefficient is the previous one scaled by e2, so the terms
                    // shrink quickly.
                    val ac = (1-e2)*a; val af1 = 1.5*e2*ac; val af2 = 1.25*e2*af1; val af3 = (7.0/6)*e2*af2; val af4 = 1.125*e2*af3
                    val d1 = af1/2+af2/4*sinB*sinB+af3/6*sinB.pow(4)
                    // Meridian arc length from the equator to latitude B, as a sine series built
                    // from the af coefficients.
                    val Xval = ac*Brad+(d1+af4/8*sinB.pow(6))*sin(2*Brad)+(af2/48+af3/16*sinB*sinB+3.0*af4/64*sinB.pow(4))*sin(4*Brad)+(af3/480+af4/160*sinB*sinB)*sin(6*Brad)+af4/13824*sin(8*Brad)
                    val Nval = a/ sqrt(1-e2*sinB*sinB)
                    val t = tanB; val eta2 = ep2*cosB*cosB
                    // X and Y are power series in the longitude offset from L0, in radians.
                    // Accuracy falls off as the point moves away from the central meridian.
                    val Xfinal = Xval+Nval*t*(Lrad*Lrad/2+(5-t*t+9*eta2+4*eta2*eta2)*Lrad.pow(4)/24+(61-58*t*t+t.pow(4)+600*eta2-330*ep2*t*t)*Lrad.pow(6)/720)
                    val Yfinal = Nval*(Lrad+(1+t*t+eta2)*Lrad.pow(3)/6+(5+18*t*t+t.pow(4)+14*eta2+58*eta2*t*t)*Lrad.pow(5)/120+(61+479*t*t+179*t.pow(4)+t.pow(6))*Lrad.pow(7)/5040)
                    // Universal Y is the zone number times 1,000,000 plus a 500,000 m false
                    // easting. Zone 38 with a natural Y of -12345 gives 38487655.
                    val Yall = n*1000000.0+500000.0+Yfinal
                    showResult("高斯投影结果(正算)", "纬度(B): ${"%.8f".format(B)}°\n经度(L): ${"%.8f".format(L)}°\n中央子午线(L0): ${"%.1f".format(L0)}°\n${zoneWidth}度带带号: $n\n─────────────────────\nX(自然值): ${"%.4f".format(Xfinal)} m\nY(自然值): ${"%.4f".format(Yfinal)} m\nY(通用值): ${"%.4f".format(Yall)} m")
                } catch (e: Exception) { Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

    private fun showGaussXYToLatLng() {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48,24,48,0) }
        fun addField(label: String, hint: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
            val et = EditText(ctx).apply { this.hint = hint }
            til.addView(et)
            layout.addView(til)
            return et
        }
        val etX = addField("X坐标(m)", "输入X坐标")
        val etY = addField("Y坐标(m)", "输入通用Y(含带号)")
        val etZoneWidth = addField("带宽(3或6)", "3度带或6度带")
        AlertDialog.Builder(ctx).setTitle("平面坐标 → 经纬度")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    val X = etX.text?.toString()?.toDoubleOrNull()?:0.0
                    val Yall = etY.text?.toString()?.toDoubleOrNull()?:0.0
                    val zoneWidth = etZoneWidth.text?.toString()?.toIntOrNull()?:3
                    // This reverses the universal Y. 38487655 gives zone 38 and a natural Y of
                    // -12345. The zone width must be the one used for projecting, because it
                    // decides which L0 the zone number maps to.
                    val n = (Yall/1000000).toInt(); val Y = Yall - n*1000000.0 - 500000.0
                    val L0 = if (zoneWidth == 6) n*6.0-3.0 else n*3.0
                    val a = 6378245.0; val f = 1/298.3
                    val e2 = 2*f - f*f; val ep2 = e2/(1-e2)
                    val ac = (1-e2)*a; val af1 = 1.5*e2*ac; val af2 = 1.25*e2*af1; val af3 = (7.0/6)*e2*af2
                    // 迭代求底点纬度
                    val bi = X/ac; var B1 = bi
                    // The footpoint latitude starts at X/ac and runs a fixed five correction
                    // steps, each adding the arc-length residual divided by ac. There is no
                    // convergence test.
                    for(j in 1..5) { B1 += (X - (ac*B1+af1/2*sin(2*B1)+af2/4*sin(4*B1)+af3/6*sin(6*B1)))/ac }
                    val sf = sin(B1); val cf = cos(B1); val tf = tan(B1)
                    val Nf = a/ sqrt(1-e2*sf*sf); val eta2f = ep2*cf*cf; val Yf = Y/Nf
                    val Lball = (1+2*tf*tf+eta2f)*Yf.pow(3)/6
                    val ent = (5+28*tf*tf+24*tf.pow(4)+6*eta2f+8*eta2f*tf*tf)*Yf.pow(5)/120
                    val B = B1-tf/2*(Yf*Yf-(5+3*tf*tf+eta2f-9*eta2f*tf*tf)*Yf.pow(4)/12+(61+90*tf*tf+45*tf.pow(4))*Yf.pow(6)/360)
                    val Lval = 1/cf*(Yf-Lball+ent)
                    // The series returns the longitude offset from L0, so L0 is added back after
                    // converting to degrees.
                    val Bd = B*180/Math.PI; val Ld = L0+180*Lval/Math.PI
                    showResult("高斯投影结果(反算)", "X: ${"%.4f".format(X)} m\nY(通用): ${"%.4f".format(Yall)} m\nY(自然): ${"%.4f".format(Y)} m\n中央子午线(L0): ${"%.1f".format(L0)}°\n${zoneWidth}度带带号: $n\n─────────────────────\n纬度(B): ${"%.8f".format(Bd)}°\n经度(L): ${"%.8f".format(Ld)}°\n纬度(DMS): ${toDMS(Bd)}\n经度(DMS): ${toDMS(Ld)}")
                } catch (e: Exception) { Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

}
