package com.fenritor.bluetooth.survey.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.fenritor.bluetooth.survey.tilt.TiltEngine

import kotlin.math.min

/**
 * Draws a level bubble whose offset from centre shows pitch and roll. The centre target and the
 * bubble are both coloured by the combined tilt angle.
 */
class ElectronicBubbleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Pitch in degrees */
    var pitch: Double = 0.0
        set(value) { field = value; invalidate() }

    /** Roll in degrees */
    var roll: Double = 0.0
        set(value) { field = value; invalidate() }

    /** Maximum tilt angle represented by the edge of the outer ring (degrees) */
    var maxAngle: Double = 15.0

    private val bubbleRadiusRatio = 0.12f  // bubble radius relative to the ring radius

    private val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.parseColor("#37474F")
    }
    private val innerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.parseColor("#90A4AE")
    }
    private val centerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.parseColor("#4CAF50")
    }
    private val crossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1.5f
        color = Color.parseColor("#B0BEC5")
    }
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f
        color = Color.parseColor("#78909C")
    }
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#42A5F5")
    }
    private val bubbleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.parseColor("#1565C0")
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 28f
        textAlign = Paint.Align.CENTER
        color = Color.parseColor("#37474F")
    }

    /** Good tilt threshold — within this angle the bubble is greenified */
    private val goodThreshold = 1.0
    /** Warn tilt threshold */
    private val warnThreshold = 3.0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        // Leaves a 10px margin so the 6px outer stroke, centred on the radius, is not clipped at
        // the view edge, and room below the dial for the two text lines.
        val rad = min(cx - 10f, (height - 85f - textPaint.descent()) / 2f)
        val cy = 10f + rad

        // Draw outer circle
        canvas.drawCircle(cx, cy, rad, outerPaint)

        // Draw tick marks every 5 degrees
        val tickCount = (maxAngle / 5).toInt()
        for (i in 1..tickCount) {
            val r = i.toFloat() / tickCount * rad
            canvas.drawCircle(cx, cy, r, tickPaint)
        }

        // Draw cross hair
        canvas.drawLine(cx - rad, cy, cx + rad, cy, crossPaint)
        canvas.drawLine(cx, cy - rad, cx, cy + rad, crossPaint)

        // Draw center target circle
        val centerR = rad * 0.08f
        val tiltAngle = TiltEngine.calcTiltAngle(pitch, roll)
        // Bands: under 1° green, under 3° amber, otherwise red. The bubble below uses the same
        // bands.
        centerCirclePaint.color = when {
            tiltAngle < goodThreshold -> Color.parseColor("#4CAF50")
            tiltAngle < warnThreshold -> Color.parseColor("#FFC107")
            else -> Color.parseColor("#F44336")
        }
        canvas.drawCircle(cx, cy, centerR, centerCirclePaint)

        // Draw bubble
        val offset = TiltEngine.bubbleOffset(pitch, roll, maxAngle, rad * 0.85f)
        val bubbleX = cx + offset[0]
        // Screen y grows downward, so a positive vertical offset is subtracted to move the bubble
        // up.
        val bubbleY = cy - offset[1]
        val bubbleR = rad * bubbleRadiusRatio

        // Color the bubble based on tilt
        bubblePaint.color = when {
            tiltAngle < goodThreshold -> Color.parseColor("#66BB6A")
            tiltAngle < warnThreshold -> Color.parseColor("#FFA726")
            else -> Color.parseColor("#EF5350")
        }
        canvas.drawCircle(bubbleX, bubbleY, bubbleR, bubblePaint)
        // The stroke is drawn after the fill so the outline stays visible over it.
        canvas.drawCircle(bubbleX, bubbleY, bubbleR, bubbleStrokePaint)

        // Draw text
        canvas.drawText("倾角: %.2f°".format(tiltAngle), cx, cy + rad + 40f, textPaint)
        canvas.drawText("P:%+.2f° R:%+.2f°".format(pitch, roll), cx, cy + rad + 75f, textPaint)
    }

    /**
     * Sets both angles before the next frame, since invalidate only schedules a redraw.
     */
    fun setTilt(pitch: Double, roll: Double) {
        this.pitch = pitch
        this.roll = roll
        invalidate()
    }
}
