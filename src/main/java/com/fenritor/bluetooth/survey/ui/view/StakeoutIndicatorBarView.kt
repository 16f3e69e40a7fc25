/*
 * Draws one deviation bar, horizontal or vertical, with zero at the middle of the track and a fill
 * that grows from there toward the current value in meters. Callers change state through setValue,
 * setTitle and setOrientation, and each of these stores the field and calls invalidate. onDraw
 * then hands off to one of two layout routines that share the same paints. setValue also picks the
 * end-of-scale value from a fixed ladder, so the labels and the fill proportion change together,
 * while the fill and value text get a color from comparing the absolute value with two thresholds.
 */
package com.fenritor.bluetooth.survey.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.abs
import kotlin.math.max

/**
 * 放样指示条：横/竖向偏差指示条，0 在正中。
 * 仅负责渲染。
 */
class StakeoutIndicatorBarView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  enum class Orientation { HORIZONTAL, VERTICAL }

  // 当前值（米）
  private var value: Float = 0f
  private var orientation: Orientation = Orientation.HORIZONTAL

  // 容差阈值（米）：< 此值显示绿色
  private var threshold: Float = 0.02f
  // 警告阈值（米）：< 此值显示黄色，否则红色
  private var warnThreshold: Float = 0.05f
  // 刻度两端上限（米）
  private var maxScale: Float = 0.1f

  // 标题
  private var title: String = ""

  // 颜色
  private val colorGood = Color.parseColor("#4CAF50")
  private val colorWarn = Color.parseColor("#FFC107")
  private val colorBad = Color.parseColor("#F44336")
  private val colorTrack = Color.parseColor("#3A3A3A")
  private val colorCenter = Color.parseColor("#FFFFFF")
  private val colorText = Color.parseColor("#FFFFFF")
  private val colorTextDim = Color.parseColor("#B0B0B0")

  /**
   * Paints are created once and reused on every draw. Both layouts reassign textAlign or color on
   * some of them, so each routine sets what it needs before drawing.
   */
  private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorTrack
    style = Paint.Style.FILL
  }
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
  }
  private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorCenter
    style = Paint.Style.STROKE
    strokeWidth = 1.5f
    alpha = 200
  }
  private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorTextDim
    style = Paint.Style.STROKE
    strokeWidth = 1f
    alpha = 160
  }
  /**
   * Text sizes here are raw pixels, unlike padding and bar thickness, which pass through dp() at
   * draw time.
   */
  private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorTextDim
    textSize = 11f
    alpha = 200
    textAlign = Paint.Align.CENTER
  }
  private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorText
    textSize = 14f
    alpha = 240
    isFakeBoldText = true
    textAlign = Paint.Align.CENTER
  }
  private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = colorText
    textSize = 13f
    alpha = 230
    textAlign = Paint.Align.LEFT
  }

  // 参数
  private val cornerRadius = 6f
  /**
   * Both are in dp and are converted by dp() on each draw, so they follow the screen density.
   */
  private val barThicknessDp = 16f
  private val paddingDp = 6f

  // 刻度候选值（米）
  private val scaleSteps = floatArrayOf(
    0.02f, 0.05f, 0.1f, 0.2f, 0.5f,
    1f, 2f, 5f, 10f, 20f,
    50f, 100f, 200f, 500f
  )

  // 默认高度（px）
  private val defaultHeight: Int

  /**
   * The default height is 56dp, converted to pixels once at construction. onMeasure offers it when
   * the parent does not fix the height.
   */
  init {
    if (attrs != null) {
      val ta = context.obtainStyledAttributes(attrs, intArrayOf())
      ta.recycle()
    }
    defaultHeight = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics
    ).toInt()
  }

  /**
   * Width comes only from the spec or the minimum width. Height falls back to defaultHeight, and
   * resolveSize caps it at the spec size under an AT_MOST limit.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val w = View.resolveSize(suggestedMinimumWidth, widthMeasureSpec)
    val h = View.resolveSize(defaultHeight, heightMeasureSpec)
    setMeasuredDimension(w, h)
  }

  /**
   * Thresholds fall back to 0.02 and 0.05 on every call that omits them, rather than keeping
   * earlier values. maxScale is recomputed here, not in onDraw, so the scale can step up or down
   * between calls as the value changes.
   */
  fun setValue(value: Float, threshold: Float = 0.02f, warnThreshold: Float = 0.05f) {
    this.value = value
    this.threshold = threshold
    this.warnThreshold = warnThreshold
    this.maxScale = computeMaxScale(abs(value), warnThreshold)
    invalidate()
  }

  fun setTitle(title: String) {
    this.title = title
    invalidate()
  }

  fun setOrientation(o: Orientation) {
    this.orientation = o
    invalidate()
  }

  /** 取能容纳当前值与警告阈值两倍的最小刻度，超出时取最大刻度 */
  private fun computeMaxScale(absValue: Float, warn: Float): Float {
    // Example: value 0.03 with warn 0.05 gives target 0.1, and the first step at or above it is
    // 0.1. Value 0.7 gives 1. Value 600 exceeds every step, so 500 is used and the drawn fill is
    // clamped to full length.
    val target = max(absValue, warn * 2f)
    return scaleSteps.firstOrNull { it >= target } ?: scaleSteps.last()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val pad = dp(paddingDp)
    val w = width.toFloat()
    val h = height.toFloat()
    when (orientation) {
      Orientation.HORIZONTAL -> drawHorizontal(canvas, pad, w, h)
      Orientation.VERTICAL -> drawVertical(canvas, pad, w, h)
    }
  }

  private fun drawHorizontal(canvas: Canvas, pad: Float, w: Float, h: Float) {
    // 标题区域（左侧）
    val titleW = if (title.isNotEmpty()) titlePaint.measureText(title) + pad * 2 else pad
    if (title.isNotEmpty()) {
      titlePaint.textAlign = Paint.Align.LEFT
      // The extra 4 pixels lower the baseline so the text sits roughly centered on the view's
      // mid-height.
      canvas.drawText(title, pad, h / 2 + 4f, titlePaint)
    }

    val barLeft = titleW
    val barRight = w - pad
    val barWidth = barRight - barLeft
    // The track's midpoint stands for zero, so half the bar width maps to maxScale on each side.
    val barCenter = (barLeft + barRight) / 2
    val barThickness = dp(barThicknessDp)
    val barTop = h / 2 - barThickness / 2
    val barBottom = h / 2 + barThickness / 2

    // 1. 刻度线（顶部）
    canvas.drawLine(barLeft, barTop - 6f, barLeft, barTop - 2f, tickPaint)
    canvas.drawLine(barCenter, barTop - 6f, barCenter, barTop - 2f, tickPaint)
    canvas.drawLine(barRight, barTop - 6f, barRight, barTop - 2f, tickPaint)

    // 2. 刻度数字
    labelPaint.textAlign = Paint.Align.CENTER
    canvas.drawText(formatScale(-maxScale), barLeft, barTop - 8f, labelPaint)
    canvas.drawText("0", barCenter, barTop - 8f, labelPaint)
    canvas.drawText(formatScale(maxScale), barRight, barTop - 8f, labelPaint)

    // 3. 背景轨道
    val trackRect = RectF(barLeft, barTop, barRight, barBottom)
    canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)

    // 4. 填充条（从中心向当前值方向）
    val ratio = (value / maxScale).coerceIn(-1f, 1f)
    fillPaint(valueColor())
    if (ratio >= 0f) {
      val fillLeft = barCenter
      val fillRight = barCenter + (barWidth / 2) * ratio
      // A zero ratio gives an empty rectangle, which is skipped rather than drawn.
      if (fillRight > fillLeft) {
        val fillRect = RectF(fillLeft, barTop, fillRight, barBottom)
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint)
      }
    } else {
      val fillLeft = barCenter + (barWidth / 2) * ratio
      val fillRight = barCenter
      if (fillRight > fillLeft) {
        val fillRect = RectF(fillLeft, barTop, fillRight, barBottom)
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint)
      }
    }

    // 5. 中心 0 线
    canvas.drawLine(barCenter, barTop - 2f, barCenter, barBottom + 2f, centerPaint)

    // 6. 数值文字（底部）
    valuePaint.textAlign = Paint.Align.CENTER
    valuePaint.color = valueColor()
    // Three decimals plus an m suffix, so 0.0312 prints as 0.031m.
    val txt = String.format("%.3fm", value)
    canvas.drawText(txt, barCenter, barBottom + 16f, valuePaint)
  }

  private fun drawVertical(canvas: Canvas, pad: Float, w: Float, h: Float) {
    // 标题区域（顶部）
    if (title.isNotEmpty()) {
      titlePaint.textAlign = Paint.Align.CENTER
      canvas.drawText(title, w / 2, pad + 12f, titlePaint)
    }

    // Leaves 14 pixels below the padding when a title is shown, so the top label does not run into
    // the title text.
    val barTop = pad + (if (title.isNotEmpty()) 14f else 0f)
    val barBottom = h - pad
    val barThickness = dp(barThicknessDp)
    val barLeft = w / 2 - barThickness / 2
    val barRight = w / 2 + barThickness / 2
    val barCenter = (barTop + barBottom) / 2
    val barHeight = barBottom - barTop

    // 1. 刻度线（左侧）
    canvas.drawLine(barLeft - 6f, barTop, barLeft - 2f, barTop, tickPaint)
    canvas.drawLine(barLeft - 6f, barCenter, barLeft - 2f, barCenter, tickPaint)
    canvas.drawLine(barLeft - 6f, barBottom, barLeft - 2f, barBottom, tickPaint)

    // 2. 刻度数字（从上到下）
    labelPaint.textAlign = Paint.Align.RIGHT
    // The positive end is labeled at the top and the negative end at the bottom, because screen y
    // grows downward.
    canvas.drawText(formatScale(maxScale), barLeft - 8f, barTop + 4f, labelPaint)
    canvas.drawText("0", barLeft - 8f, barCenter + 4f, labelPaint)
    canvas.drawText(formatScale(-maxScale), barLeft - 8f, barBottom + 4f, labelPaint)

    // 3. 背景轨道
    val trackRect = RectF(barLeft, barTop, barRight, barBottom)
    canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)

    // 4. 填充条（从中心向上/下）
    val ratio = (value / maxScale).coerceIn(-1f, 1f)
    fillPaint.color = valueColor()
    if (ratio >= 0f) {
      // 值为正：向上
      val fillTop = barCenter - (barHeight / 2) * ratio
      val fillBottom = barCenter
      if (fillBottom > fillTop) {
        val fillRect = RectF(barLeft, fillTop, barRight, fillBottom)
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint)
      }
    } else {
      // 值为负：向下
      val fillTop = barCenter
      // ratio is negative here, so subtracting it moves the bottom edge below the center.
      val fillBottom = barCenter - (barHeight / 2) * ratio
      if (fillBottom > fillTop) {
        val fillRect = RectF(barLeft, fillTop, barRight, fillBottom)
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint)
      }
    }

    // 5. 中心 0 线
    canvas.drawLine(barLeft - 2f, barCenter, barRight + 2f, barCenter, centerPaint)

    // 6. 数值文字（右侧）
    valuePaint.textAlign = Paint.Align.LEFT
    valuePaint.color = valueColor()
    // No unit suffix here, unlike the horizontal layout's value text.
    val txt = String.format("%.3f", value)
    canvas.drawText(txt, barRight + 6f, barCenter + 4f, valuePaint)
  }

  /**
   * Comparisons are strict. With thresholds 0.02 and 0.05, absolute values of exactly 0.02 and of
   * 0.03 both get the warning color, and 0.05 or more gets the bad color.
   */
  private fun valueColor(): Int {
    val v = abs(value)
    return when {
      v < threshold -> colorGood
      v < warnThreshold -> colorWarn
      else -> colorBad
    }
  }

  /**
   * Examples: 0.05 prints 0.05, 0.2 prints 0.20, 2 prints 2.0 and 20 prints 20. The sign of v is
   * kept, which gives the left or bottom label its minus.
   */
  private fun formatScale(v: Float): String {
    val a = abs(v)
    return when {
      a < 0.1f -> String.format("%.2f", v)
      a < 1f -> String.format("%.2f", v)
      a < 10f -> String.format("%.1f", v)
      else -> String.format("%.0f", v)
    }
  }

  private fun dp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

  /**
   * Sets only the color of the shared fill paint. The vertical routine assigns that color directly
   * instead of calling this.
   */
  private fun fillPaint(color: Int) {
    fillPaint.color = color
  }
}
