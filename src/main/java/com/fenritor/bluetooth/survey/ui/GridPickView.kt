/*
 * Draws a metre grid in a local east/north plane and turns touches into panning, pinch-zoom or a
 * tap that picks a point. The plane origin sits at screen pixel (offsetX, offsetY), and scale is
 * pixels per metre. onTouchEvent changes these and calls invalidate. onDraw then maps a point to x
 * = offsetX + (east − centerEast)·scale and y = offsetY − (north − centerNorth)·scale. A tap runs
 * that mapping backwards, stores the marker and calls onPick with north first. setSelected moves
 * the marker without calling onPick.
 */
package com.fenritor.bluetooth.survey.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * 栅格选点画布：米级坐标网格 + 手势平移缩放。
 * - 单指拖动：平移；双指捏合、双指拖动：缩放 + 平移；
 * - 单指抬起（非双指模式）：视为点按，按屏幕位置换算东/北(m)并回调；
 * - 画面叠加原点标注与当前已选点标注。
 * 坐标为本地平面坐标：东 E、北 N (m)。
 */
class GridPickView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /** 选点回调：北(m)、东(m) */
    var onPick: ((north: Double, east: Double) -> Unit)? = null

    /** 画面原点对应的北/东坐标 */
    var centerNorth = 0.0
    var centerEast = 0.0

    /**
     * NaN means nothing is selected; onDraw checks only selectedNorth for this.
     */
    private var selectedNorth = Double.NaN
    private var selectedEast = Double.NaN

    // 平移/缩放状态
    private var offsetX = 0f           // 原点(centerEast,centerNorth) 的屏幕 x
    private var offsetY = 0f           // 原点的屏幕 y
    /**
     * Starts at 0.5 px/m; pinching keeps it within 0.05 to 20.
     */
    private var scale = 0.5f           // px / m
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Becomes true when a second finger lands and stays true until ACTION_UP, so a gesture that
     * ever used two fingers never picks a point.
     */
    private var isMultiTouch = false
    private var lastDist = 0f
    private var lastMidX = 0f
    private var lastMidY = 0f

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFD8D8D8.toInt(); strokeWidth = 1f
    }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF1B6B4A.toInt(); strokeWidth = 3f
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF666666.toInt(); textSize = 28f
    }
    private val pickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFF44336.toInt(); strokeWidth = 4f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(0xFFFFFFFF.toInt())
        val w = width.toFloat(); val h = height.toFloat()
        // Exactly (0,0) is read as not yet placed, so the first draw centres the origin on the
        // view.
        if (offsetX == 0f && offsetY == 0f) { offsetX = w / 2f; offsetY = h / 2f }

        // 栅格步长：随缩放范围自适应「可读米级」步长
        val halfW = (w / 2f) / scale
        val halfH = (h / 2f) / scale
        // The step depends on how many metres half the view width covers. For example, 1080 px
        // wide at scale 0.5 gives halfW 1080 m, so the step is 200 m.
        val step = when {
            halfW > 3000 -> 500f
            halfW > 1000 -> 200f
            halfW > 300 -> 100f
            halfW > 100 -> 50f
            halfW > 40 -> 20f
            else -> 10f
        }
        // 画米级网格：北向向上为 Y，东向向右为 X
        var m = floor((-offsetX / scale) / step) * step
        while (m <= (w - offsetX) / scale) {
            val sx = offsetX + m * scale
            canvas.drawLine(sx, 0f, sx, h, gridPaint)
            m += step
        }
        var n = floor((-offsetY / scale) / step) * step
        while (n <= (h - offsetY) / scale) {
            val sy = offsetY + n * scale
            canvas.drawLine(0f, sy, w, sy, gridPaint)
            n += step
        }
        // 轴线 + 刻度文字
        canvas.drawLine(offsetX, 0f, offsetX, h, axisPaint)
        canvas.drawLine(0f, offsetY, w, offsetY, axisPaint)
        // Text size grows with zoom but stays between 18.2 and 36.4 px.
        textPaint.textSize = (26f * scale.coerceIn(0.7f, 1.4f))
        var e = floor((-offsetX / scale) / step) * step
        while (e <= (w - offsetX) / scale) {
            val sx = offsetX + e * scale
            val ev = centerEast + e
            // Labels near zero are skipped so the origin gets no number; the other labels show
            // absolute east values.
            if (abs(ev) > 0.1) canvas.drawText(String.format("%.0f", ev), sx + 4f, offsetY + 22f, textPaint)
            e += step
        }
        // nn counts metres north, so it runs from the bottom edge, (offsetY − h)/scale, up to the
        // top, offsetY/scale, with y = offsetY − nn·scale.
        var nn = floor(((offsetY - h) / scale) / step) * step
        while (nn <= offsetY / scale) {
            val sy = offsetY - nn * scale
            val nv = centerNorth + nn
            if (abs(nv) > 0.1) canvas.drawText(String.format("%.0f", nv), offsetX + 6f, sy - 6f, textPaint)
            nn += step
        }
        // 原点标注
        canvas.drawCircle(offsetX, offsetY, 6f, axisPaint)
        // 已选点标注
        if (!selectedNorth.isNaN()) {
            val sx = offsetX + (selectedEast - centerEast).toFloat() * scale
            val sy = offsetY - (selectedNorth - centerNorth).toFloat() * scale
            canvas.drawCircle(sx, sy, 12f, pickPaint)
            canvas.drawLine(sx - 26, sy, sx + 26, sy, pickPaint)
            canvas.drawLine(sx, sy - 26, sx, sy + 26, pickPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x; lastY = ev.y; isMultiTouch = false
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                isMultiTouch = true
                lastDist = distance(ev, 0, 1)
                lastMidX = (ev.getX(0) + ev.getX(1)) / 2f
                lastMidY = (ev.getY(0) + ev.getY(1)) / 2f
            }
            MotionEvent.ACTION_MOVE -> {
                if (isMultiTouch && ev.pointerCount >= 2) {
                    val dist = distance(ev, 0, 1)
                    // lastDist is 0 after a finger lifts, so the first move after that only sets a
                    // baseline and does not zoom.
                    if (lastDist > 0) {
                        // Zoom follows the change in finger spread: going from 200 px to 300 px
                        // multiplies scale by 1.5.
                        scale = (scale * dist / lastDist).coerceIn(0.05f, 20f)
                    }
                    lastDist = dist
                    val mx = (ev.getX(0) + ev.getX(1)) / 2f
                    val my = (ev.getY(0) + ev.getY(1)) / 2f
                    offsetX += mx - lastMidX
                    offsetY += my - lastMidY
                    lastMidX = mx; lastMidY = my
                } else if (ev.pointerCount == 1) {
                    offsetX += ev.x - lastX
                    offsetY += ev.y - lastY
                    lastX = ev.x; lastY = ev.y
                }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (!isMultiTouch) {
                    // 视为点按 → 选点
                    val px = ev.x; val py = ev.y
                    // This is the inverse of the drawing map: at scale 0.5, a tap 100 px right of
                    // the origin gives east = centerEast + 200.
                    val east = centerEast + (px - offsetX) / scale
                    val north = centerNorth - (py - offsetY) / scale
                    selectedEast = east; selectedNorth = north
                    invalidate()
                    onPick?.invoke(north, east)
                }
                isMultiTouch = false; lastDist = 0f
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // 还剩一指则由该指继续平移
                if (ev.pointerCount <= 2) {
                    // Picks the finger that stays down, so the next one-finger move pans from
                    // where it is and the view does not jump.
                    val keep = if (ev.actionIndex == 0) 1 else 0
                    lastX = ev.getX(keep); lastY = ev.getY(keep)
                }
                lastDist = 0f
            }
        }
        // Every event is consumed so the view receives the whole gesture.
        return true
    }

    private fun distance(ev: MotionEvent, i: Int, j: Int): Float {
        val dx = ev.getX(i) - ev.getX(j); val dy = ev.getY(i) - ev.getY(j)
        return sqrt(dx * dx + dy * dy)
    }

    /** 外部设置已选点 */
    fun setSelected(northM: Double, eastM: Double) {
        // Only redraws; onPick is not called.
        selectedNorth = northM; selectedEast = eastM; invalidate()
    }
}
