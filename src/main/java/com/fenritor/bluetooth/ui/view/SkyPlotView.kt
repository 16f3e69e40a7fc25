package com.fenritor.bluetooth.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.SatelliteInfo
import kotlin.math.cos
import kotlin.math.sin

/**
 * Custom View that draws a sky plot (polar diagram) showing satellite positions.
 * Center = zenith (90° elevation), outer ring = horizon (0° elevation).
 * North is up, East is right.
 */
class SkyPlotView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgColor = Color.parseColor("#1A1A2E")
    private val gridColor = Color.WHITE
    private val northLabelColor = Color.parseColor("#FFD700")

    private val constellationColors = mapOf(
        ConstellationType.GPS to Color.parseColor("#4CAF50"),      // Green
        ConstellationType.GLONASS to Color.parseColor("#FF9800"),   // Orange
        ConstellationType.BEIDOU to Color.parseColor("#F44336"),    // Red
        ConstellationType.GALILEO to Color.parseColor("#2196F3"),   // Blue
        ConstellationType.SBAS to Color.parseColor("#9E9E9E"),      // Grey
        ConstellationType.QZSS to Color.parseColor("#9C27B0"),      // Purple
        ConstellationType.UNKNOWN to Color.parseColor("#607D8B")    // Blue grey
    )

    private val elevationRings = floatArrayOf(0f, 30f, 60f, 90f) // elevation angles for grid
    private val directionLabels = arrayOf("N", "E", "S", "W")

    // Paints
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        style = Paint.Style.FILL
    }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = gridColor
        style = Paint.Style.STROKE
        strokeWidth = 1f
        // Alpha comes after color for the same reason; reversing the order would leave the grid
        // fully opaque.
        alpha = 80
    }
    private val crossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = gridColor
        style = Paint.Style.STROKE
        strokeWidth = 1.5f
        alpha = 100
    }
    private val elevationLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = gridColor
        textSize = 20f
        alpha = 120
    }
    private val directionLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 28f
        textAlign = Paint.Align.CENTER
    }
    private val satFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val satStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    private val satRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.5f
    }
    private val satLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 18f
        textAlign = Paint.Align.CENTER
        alpha = 220
    }

    private var satellites: List<SatelliteInfo> = emptyList()
    private val plotRect = RectF()
    private val satDotRadius = 8f
    private val satRingRadius = 13f

    /**
     * The list is kept as given and only read in onDraw. invalidate() must run on the UI thread.
     */
    fun updateSatellites(satellites: List<SatelliteInfo>) {
        this.satellites = satellites
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()

        // Background
        canvas.drawRect(0f, 0f, w, h, bgPaint)

        // Calculate plot area (centered square)
        val size = minOf(w, h)
        val padding = 40f
        val cx = w / 2f
        val cy = h / 2f
        // Padding keeps room outside the circle for the direction labels, which sit 25 px beyond
        // it. A 400x600 view gives a radius of 160.
        val radius = (size - 2 * padding) / 2f
        plotRect.set(cx - radius, cy - radius, cx + radius, cy + radius)

        // Draw elevation rings
        drawElevationRings(canvas, cx, cy, radius)

        // Draw cross lines (N-S, E-W)
        drawCrossLines(canvas, cx, cy, radius)

        // Draw direction labels
        drawDirectionLabels(canvas, cx, cy, radius)

        // Draw elevation labels
        drawElevationLabels(canvas, cx, cy, radius)

        // Draw satellites
        drawSatellites(canvas, cx, cy, radius)
    }

    private fun drawElevationRings(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        for (elev in elevationRings) {
            // Convert elevation to radius: 90° elevation = center(0), 0° elevation = outer ring(radius)
            val ringRadius = radius * (1f - elev / 90f)
            // The 90° ring maps to radius 0, the zenith point, and is skipped here.
            if (ringRadius > 0) {
                canvas.drawCircle(cx, cy, ringRadius, gridPaint)
            }
        }
    }

    private fun drawCrossLines(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // N-S line
        canvas.drawLine(cx, cy - radius, cx, cy + radius, crossPaint)
        // E-W line
        canvas.drawLine(cx - radius, cy, cx + radius, cy, crossPaint)
    }

    private fun drawDirectionLabels(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        val labelOffset = 25f

        // N (top)
        directionLabelPaint.color = northLabelColor
        canvas.drawText(directionLabels[0], cx, cy - radius - labelOffset, directionLabelPaint)

        // E (right)
        directionLabelPaint.color = gridColor
        // Setting color also overwrites alpha on a Paint, so alpha must be set after color. E, S
        // and W share this dimmed alpha.
        directionLabelPaint.alpha = 180
        // The 8 px drop roughly centers the glyphs vertically on the E-W line.
        canvas.drawText(directionLabels[1], cx + radius + labelOffset, cy + 8f, directionLabelPaint)

        // S (bottom)
        canvas.drawText(directionLabels[2], cx, cy + radius + labelOffset + 10f, directionLabelPaint)

        // W (left)
        canvas.drawText(directionLabels[3], cx - radius - labelOffset, cy + 8f, directionLabelPaint)

        // Leaves the shared paint at full opacity after drawing.
        directionLabelPaint.alpha = 255
    }

    private fun drawElevationLabels(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // Show elevation labels along the North axis
        for (elev in elevationRings) {
            // The 0° ring is the horizon edge and the 90° ring is the center point, so only 30°
            // and 60° get labels.
            if (elev == 0f || elev == 90f) continue
            val ringRadius = radius * (1f - elev / 90f)
            val label = "${elev.toInt()}°"
            // Places labels just right of the N axis and above their ring. With radius 90, the 30°
            // label's baseline sits 64 px above center.
            canvas.drawText(label, cx + 6f, cy - ringRadius - 4f, elevationLabelPaint)
        }
    }

    private fun drawSatellites(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        for (sat in satellites) {
            val pos = calcSatPosition(sat, cx, cy, radius)
            // Constellations missing from the map fall back to the same blue grey as UNKNOWN.
            val color = constellationColors[sat.constellation] ?: Color.parseColor("#607D8B")

            if (sat.isActive) {
                // Active: filled circle
                satFillPaint.color = color
                canvas.drawCircle(pos.x, pos.y, satDotRadius, satFillPaint)
                // Ring around
                satRingPaint.color = color
                canvas.drawCircle(pos.x, pos.y, satRingRadius, satRingPaint)
            } else {
                // Inactive: hollow circle
                satStrokePaint.color = color
                canvas.drawCircle(pos.x, pos.y, satDotRadius, satStrokePaint)
            }

            // Draw satellite label
            satLabelPaint.color = color
            // The label is placed above the ring radius for both states, so it never overlaps the
            // marker.
            canvas.drawText(sat.label, pos.x, pos.y - satRingRadius - 4f, satLabelPaint)
        }
    }

    /**
     * Calculate satellite position on the sky plot.
     * Elevation determines radial distance (90° = center, 0° = edge).
     * Azimuth determines angle (0° = North = up, increases clockwise).
     */
    private fun calcSatPosition(sat: SatelliteInfo, cx: Float, cy: Float, radius: Float): PointF {
        // Distance from center: 90° elevation → 0 distance, 0° elevation → full radius
        val dist = radius * (1f - sat.elevation.toFloat() / 90f)

        // Convert azimuth to screen angle
        // Azimuth 0° (North) = up = -90° in standard math coords
        // Azimuth 90° (East) = right = 0° in standard math coords
        val angleRad = Math.toRadians(sat.azimuth.toDouble() - 90.0)

        // Screen y grows downward, so +sin with azimuth shifted by -90° turns clockwise. With
        // radius 100 and elevation 45°, dist is 50: azimuth 0° gives (cx, cy - 50), up, and
        // azimuth 90° gives (cx + 50, cy), right.
        val x = cx + cos(angleRad).toFloat() * dist
        val y = cy + sin(angleRad).toFloat() * dist

        return PointF(x, y)
    }

    private data class PointF(val x: Float, val y: Float)
}
