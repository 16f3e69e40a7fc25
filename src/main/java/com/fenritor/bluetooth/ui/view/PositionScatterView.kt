/*
 * Plots a sliding window of latitude/longitude fixes as a scatter around their mean position,
 * measured in local metres, with CEP50, CEP95 and RMS statistics. addPosition appends a fix, trims
 * the window, runs recalculate and then invalidates. recalculate rebuilds every cached field that
 * onDraw reads: the mean, the east/north offsets, the statistics, the axis range, the grid step
 * and the display unit. onDraw reads only those cached fields. It draws the background, grid,
 * axes, CEP circles, dots and statistics in that order, so each layer covers the ones before it.
 * clearPositions restores the defaults, which brings back the waiting message.
 */
package com.fenritor.bluetooth.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 定位散点图自定义View
 * 中心 = 平均位置, CEP50/CEP95/RMS 统计量
 * 自动提取有效区域, 自适应单位显示
 */
class PositionScatterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgColor = Color.parseColor("#1A1A2E")
    private val gridColor = Color.WHITE
    private val dotColor = Color.parseColor("#4CAF50")
    private val cep50Color = Color.parseColor("#4CAF50")
    private val cep95Color = Color.parseColor("#FF9800")

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        style = Paint.Style.FILL
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = gridColor
        style = Paint.Style.STROKE
        strokeWidth = 1f
        alpha = 40
    }

    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 1.5f
        alpha = 80
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dotColor
        style = Paint.Style.FILL
        alpha = 200
    }

    private val cep50Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = cep50Color
        style = Paint.Style.STROKE
        strokeWidth = 2.5f
        alpha = 200
    }

    private val cep95Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = cep95Color
        style = Paint.Style.STROKE
        strokeWidth = 2.5f
        alpha = 200
        // Dashes of 10 px with 6 px gaps let the CEP95 ring be told apart from the solid CEP50
        // ring.
        pathEffect = DashPathEffect(floatArrayOf(10f, 6f), 0f)
    }

    private val axisLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 20f
        alpha = 150
    }

    private val statsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 22f
        alpha = 220
    }

    private val gridLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 18f
        textAlign = Paint.Align.CENTER
        alpha = 120
    }

    /**
     * positions holds raw (lat, lon) pairs, oldest first. deviations holds the matching (east,
     * north) offsets in metres from the mean and is rebuilt whole on every add.
     */
    private val positions = mutableListOf<Pair<Double, Double>>()
    private val deviations = mutableListOf<Pair<Double, Double>>()
    private var meanLat = 0.0
    private var meanLon = 0.0
    private var cep50 = 0.0
    private var cep95 = 0.0
    private var rms = 0.0
    /**
     * scaleRange is the distance in metres that maps to plotRadius. gridStep is the spacing
     * between rings. unitScale converts metres into displayUnit.
     */
    private var scaleRange = 1.0
    private var gridStep = 0.5
    private var displayUnit = "m"
    private var unitScale = 1.0

    private val dotRadius = 4f
    private val plotPadding = 50f
    private val MAX_POINTS = 500

    fun addPosition(lat: Double, lon: Double) {
        positions.add(Pair(lat, lon))
        // Once the list grows past MAX_POINTS (500), the oldest fix is dropped, so the plot always
        // shows the latest 500 fixes at most.
        if (positions.size > MAX_POINTS) positions.removeAt(0)
        // Recalculation must happen before invalidate so the next onDraw sees statistics for the
        // new list.
        recalculate()
        invalidate()
    }

    fun clearPositions() {
        positions.clear()
        deviations.clear()
        // Because deviations is cleared, onDraw falls back to the waiting message.
        meanLat = 0.0; meanLon = 0.0; cep50 = 0.0; cep95 = 0.0; rms = 0.0
        scaleRange = 1.0; gridStep = 0.5; displayUnit = "m"; unitScale = 1.0
        invalidate()
    }

    /**
     * Rounds a value to 1, 2, 5 or 10 times a power of ten. For example, 0.415 gives exp = -1 and
     * frac = 4.15, which rounds up to 5 and returns 0.5. A non-positive input returns 1.0.
     */
    private fun niceNum(value: Double, roundUp: Boolean = true): Double {
        if (value <= 0) return 1.0
        val exp = floor(log10(value))
        val frac = value / 10.0.pow(exp)
        val nice = if (roundUp) {
            when { frac <= 1 -> 1.0; frac <= 2 -> 2.0; frac <= 5 -> 5.0; else -> 10.0 }
        } else {
            when { frac < 1.5 -> 1.0; frac < 3.5 -> 2.0; frac < 7.5 -> 5.0; else -> 10.0 }
        }
        return nice * 10.0.pow(exp)
    }

    /**
     * Picks a step so that about nGrid/2 rings cover maxVal, then rounds the maximum up to a
     * multiple of that step. For example, maxVal 0.83 gives a step of niceNum(0.415) = 0.5 and a
     * maximum of ceil(1.66) × 0.5 = 1.0, returning (1.0, 0.5).
     */
    private fun niceRange(maxVal: Double, nGrid: Int = 4): Pair<Double, Double> {
        val step = niceNum(2.0 * maxVal / nGrid, true)
        val niceMax = ceil(maxVal / step) * step
        return Pair(if (niceMax < maxVal) niceMax + step else niceMax, step)
    }

    /**
     * Ranges under one metre switch to millimetres, scaled by 1000.
     */
    private fun autoUnit(maxRange: Double): Pair<String, Double> =
        if (maxRange < 1.0) Pair("mm", 1000.0) else Pair("m", 1.0)

    private fun recalculate() {
        // With no fixes, the previous statistics are left untouched.
        if (positions.isEmpty()) return

        meanLat = positions.map { it.first }.average()
        meanLon = positions.map { it.second }.average()

        deviations.clear()
        for ((lat, lon) in positions) {
            // Uses an equirectangular approximation. A degree of longitude spans about 111320 m at
            // the equator, shrinking with cos(latitude); a degree of latitude spans about 110540
            // m.
            val dx = (lon - meanLon) * 111320.0 * Math.cos(Math.toRadians(meanLat))
            val dy = (lat - meanLat) * 110540.0
            deviations.add(Pair(dx, dy))
        }

        val distances = deviations.map { sqrt(it.first * it.first + it.second * it.second) }.sorted()
        // Each percentile is the sorted distance at index floor(n × p), capped at the last index.
        // With n = 10, CEP50 is the sixth smallest distance and CEP95 (index 9) is the largest.
        cep50 = if (distances.isNotEmpty()) distances[(distances.size * 0.5).toInt().coerceAtMost(distances.size - 1)] else 0.0
        cep95 = if (distances.isNotEmpty()) distances[(distances.size * 0.95).toInt().coerceAtMost(distances.size - 1)] else 0.0
        // RMS is the square root of the mean squared radial distance.
        rms = if (deviations.isEmpty()) 0.0 else sqrt(deviations.sumOf { it.first * it.first + it.second * it.second } / deviations.size)

        // The largest radial distance is computed again on the winning element; 0.001 m is the
        // fallback when there are no deviations.
        val maxDist = deviations.maxByOrNull { sqrt(it.first * it.first + it.second * it.second) }
            ?.let { sqrt(it.first * it.first + it.second * it.second) } ?: 0.001
        // A floor of 1 mm keeps the scale positive even when every fix is identical, so the plot
        // never divides by zero.
        val rawMax = max(maxDist, max(cep95, 0.001))
        val (niceMax, niceStep) = niceRange(rawMax)
        scaleRange = niceMax; gridStep = niceStep

        // The unit is chosen once from the rounded range, so every label in the frame shares it.
        val (unit, scale) = autoUnit(niceMax)
        displayUnit = unit; unitScale = scale
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

        if (deviations.isEmpty()) {
            // statsPaint is shared with drawStats, so its alignment and alpha are restored after
            // drawing the placeholder.
            statsPaint.color = Color.WHITE; statsPaint.alpha = 120; statsPaint.textAlign = Paint.Align.CENTER
            canvas.drawText("等待定位数据...", width / 2f, height / 2f, statsPaint)
            statsPaint.textAlign = Paint.Align.LEFT; statsPaint.alpha = 220; return
        }

        // The plot is a circle fitted to the shorter side minus 50 px of padding on each side. For
        // example, a 1080×800 view gives (800 − 100) / 2 = 350 px.
        val size = min(width, height).toFloat()
        val cx = width / 2f; val cy = height / 2f
        val plotRadius = (size - plotPadding * 2) / 2f

        drawGrid(canvas, cx, cy, plotRadius); drawAxes(canvas, cx, cy, plotRadius)
        drawCepCircles(canvas, cx, cy, plotRadius); drawDots(canvas, cx, cy, plotRadius); drawStats(canvas)
    }

    private fun drawGrid(canvas: Canvas, cx: Float, cy: Float, plotRadius: Float) {
        var dist = gridStep
        // Adding 1% of a step as slack lets the outermost ring at scaleRange still be drawn
        // despite floating-point error from repeated addition.
        while (dist <= scaleRange + gridStep * 0.01) {
            // Ring radius is proportional to distance. With scaleRange 1.0 and plotRadius 350, a
            // 0.5 m ring is drawn at 175 px.
            val r = (dist / scaleRange * plotRadius).toFloat()
            if (r > 0f) {
                canvas.drawCircle(cx, cy, r, gridPaint)
                val lbl = formatValueWithUnit(dist)
                gridLabelPaint.textAlign = Paint.Align.LEFT
                canvas.drawText(lbl, cx + 4f, cy - r - 3f, gridLabelPaint)
            }
            dist += gridStep
        }
    }

    private fun drawAxes(canvas: Canvas, cx: Float, cy: Float, plotRadius: Float) {
        canvas.drawLine(cx - plotRadius, cy, cx + plotRadius, cy, axisPaint)
        canvas.drawLine(cx, cy - plotRadius, cx, cy + plotRadius, axisPaint)
        axisLabelPaint.textAlign = Paint.Align.CENTER
        // Compass letters sit just outside the plot radius, so the axis lines do not cross them.
        canvas.drawText("E", cx + plotRadius + 20f, cy + 6f, axisLabelPaint)
        canvas.drawText("W", cx - plotRadius - 20f, cy + 6f, axisLabelPaint)
        canvas.drawText("N", cx, cy - plotRadius - 10f, axisLabelPaint)
        canvas.drawText("S", cx, cy + plotRadius + 22f, axisLabelPaint)
    }

    private fun drawCepCircles(canvas: Canvas, cx: Float, cy: Float, plotRadius: Float) {
        if (deviations.isEmpty()) return
        val r50 = (cep50 / scaleRange * plotRadius).toFloat()
        if (r50 > 0f) canvas.drawCircle(cx, cy, r50, cep50Paint)
        val r95 = (cep95 / scaleRange * plotRadius).toFloat()
        if (r95 > 0f) canvas.drawCircle(cx, cy, r95, cep95Paint)
    }

    private fun drawDots(canvas: Canvas, cx: Float, cy: Float, plotRadius: Float) {
        for ((dx, dy) in deviations) {
            canvas.drawCircle(
                cx + (dx / scaleRange * plotRadius).toFloat(),
                cy - (dy / scaleRange * plotRadius).toFloat(),
                dotRadius, dotPaint
            )
        }
    }

    private fun drawStats(canvas: Canvas) {
        val sx = 20f; var sy = 40f; val lh = 30f
        // Colour and size are set on every call because this method and the placeholder both
        // change the shared paint.
        statsPaint.color = Color.WHITE; statsPaint.textSize = 22f
        canvas.drawText("定位精度统计", sx, sy, statsPaint); sy += lh + 5f

        statsPaint.color = cep50Color; statsPaint.textSize = 20f
        canvas.drawText("CEP50: ${formatValueWithUnit(cep50)}", sx, sy, statsPaint); sy += lh

        statsPaint.color = cep95Color
        canvas.drawText("CEP95: ${formatValueWithUnit(cep95)}", sx, sy, statsPaint); sy += lh

        statsPaint.color = Color.WHITE
        canvas.drawText("RMS: ${formatValueWithUnit(rms)}", sx, sy, statsPaint); sy += lh

        // The sample count is dimmed, and the alpha is restored to 220 for the next frame.
        statsPaint.alpha = 150
        canvas.drawText("采样点: ${positions.size}", sx, sy, statsPaint)
        statsPaint.alpha = 220
    }

    /**
     * In millimetres, whole values drop the decimal and others show one. In metres, precision
     * falls with size: 0.5 gives "0.50 m", 3.27 gives "3.3 m", and 12.6 gives "13 m".
     */
    private fun formatValueWithUnit(meters: Double): String {
        val valueInUnit = meters * unitScale
        return when {
            displayUnit == "mm" -> if (valueInUnit == floor(valueInUnit)) "${valueInUnit.toInt()} mm" else "%.1f mm".format(valueInUnit)
            meters < 1.0 -> "%.2f m".format(meters)
            meters < 10.0 -> "%.1f m".format(meters)
            else -> "%.0f m".format(meters)
        }
    }
}
