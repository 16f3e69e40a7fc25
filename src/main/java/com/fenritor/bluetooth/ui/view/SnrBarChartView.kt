/*
 * Draws a bar chart of satellite signal-to-noise ratios on a dark background. updateSatellites
 * drops satellites whose SNR is not above zero, sorts the rest and stores them, then asks for a
 * new layout and redraw. onMeasure picks a fixed height from whether that list is empty. onDraw
 * lays out the chart area, grid and axes, then sizes and centres one bar per stored satellite.
 * Shared paints are recoloured per bar just before each draw call.
 */
package com.fenritor.bluetooth.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.SatelliteInfo

/**
 * SNR柱状图视图
 * 
 * 功能:
 * - 显示每颗卫星的SNR（信噪比）
 * - 不同星座使用不同颜色
 * - 显示卫星名字标签
 * - 动态适应屏幕宽度
 */
class SnrBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 颜色定义
    private val bgColor = Color.parseColor("#1A1A2E")
    private val gridColor = Color.WHITE
    private val textColor = Color.WHITE
    
    // 星座颜色
    private val constellationColors = mapOf(
        ConstellationType.GPS to Color.parseColor("#4CAF50"),
        ConstellationType.GLONASS to Color.parseColor("#FF9800"),
        ConstellationType.BEIDOU to Color.parseColor("#F44336"),
        ConstellationType.GALILEO to Color.parseColor("#2196F3"),
        ConstellationType.SBAS to Color.parseColor("#9E9E9E"),
        ConstellationType.QZSS to Color.parseColor("#9C27B0"),
        ConstellationType.UNKNOWN to Color.parseColor("#607D8B")
    )
    
    // 图表区域配置
    private val topPadding = 20f
    private val bottomPadding = 50f
    private val leftPadding = 45f
    private val rightPadding = 10f
    
    // SNR范围
    private val maxSnr = 50f  // 最大SNR值（dB）
    /**
     * Each value becomes one dashed line and Y label; all lie within 0..maxSnr so every line falls
     * inside the chart area.
     */
    private val snrGridLines = intArrayOf(10, 20, 30, 40, 50)
    
    // 柱子配置
    private val minBarWidth = 12f   // 最小柱子宽度
    /**
     * Bar width is clamped between minBarWidth and this value, so a few satellites do not produce
     * very wide bars.
     */
    private val maxBarWidth = 40f   // 最大柱子宽度
    private val barGap = 3f         // 柱子间距
    
    // Paint
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        style = Paint.Style.FILL
    }
    
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = gridColor
        style = Paint.Style.STROKE
        strokeWidth = 1f
        // Alpha uses the 0..255 scale, so the grid is drawn faint; it is set after color, which
        // would otherwise reset it.
        alpha = 50
        // Dashes of 4 px drawn, 4 px skipped.
        pathEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f)
    }
    
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        style = Paint.Style.STROKE
        strokeWidth = 1f
        alpha = 100
    }
    
    private val barFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    
    /**
     * The stroke style draws only an outline; onDraw uses it for satellites that are not active.
     */
    private val barStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    
    private val snrValuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 16f
        textAlign = Paint.Align.CENTER
        alpha = 200
    }
    
    private val yLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 16f
        textAlign = Paint.Align.RIGHT
        alpha = 150
    }
    
    // 卫星标签绘制Paint（颜色在绘制时按星座设置）
    private val xLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14f
        // With left alignment the rotated label starts at the bar centre instead of being centred
        // on it.
        textAlign = Paint.Align.LEFT  // 左对齐，标签从柱子中心向右延伸
        alpha = 200
    }
    
    private val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 24f
        textAlign = Paint.Align.CENTER
        alpha = 120
    }
    
    // 数据
    private var sortedSatellites: List<SatelliteInfo> = emptyList()
    
    // 星座排序顺序
    private val constellationOrder = mapOf(
        ConstellationType.GPS to 0,
        ConstellationType.GLONASS to 1,
        ConstellationType.BEIDOU to 2,
        ConstellationType.GALILEO to 3,
        ConstellationType.SBAS to 4,
        ConstellationType.QZSS to 5,
        ConstellationType.UNKNOWN to 6
    )
    
    /**
     * 更新卫星数据
     */
    fun updateSatellites(satellites: List<SatelliteInfo>) {
        // 过滤掉SNR不大于0的卫星
        val validSats = satellites.filter { it.snr > 0 }
        
        // 按星座和PRN排序
        sortedSatellites = validSats.sortedWith(compareBy(
            { constellationOrder[it.constellation] ?: 6 },
            { it.prn }
        ))
        
        // Needed because the measured height depends on whether the list is empty, so switching
        // between empty and non-empty data must re-run onMeasure.
        requestLayout()
        invalidate()
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height ignores the parent's height spec: 200 px with no data, 400 px otherwise.
        val height = if (sortedSatellites.isEmpty()) 200 else 400  // 空数据固定200，有数据固定400
        setMeasuredDimension(width, height)
        
        // 强制使用固定高度
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 绘制背景
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)
        
        // 如果没有数据，显示提示
        if (sortedSatellites.isEmpty()) {
            // Centred horizontally; the vertical position is the text baseline, so the hint sits
            // slightly above true centre.
            canvas.drawText("等待卫星数据...", width / 2f, height / 2f, hintPaint)
            return
        }
        
        // 计算绘图区域
        val chartLeft = leftPadding
        val chartRight = width - rightPadding
        val chartTop = topPadding
        // With a 400 px view, chartBottom is 350, and chartHeight is 350 - 20 = 330.
        val chartBottom = height - bottomPadding
        val chartWidth = chartRight - chartLeft
        val chartHeight = chartBottom - chartTop
        
        // Skips drawing when the view is too small to hold a meaningful chart area.
        if (chartWidth < 10f || chartHeight < 10f) return
        
        // 绘制网格线和Y轴标签
        drawGridAndYLabels(canvas, chartLeft, chartRight, chartTop, chartBottom, chartHeight)
        
        // 绘制坐标轴
        canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, axisPaint)
        canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, axisPaint)
        
        // 计算柱子宽度
        val satCount = sortedSatellites.size
        val availableWidth = chartWidth - 10f  // 留点边距
        // Each slot is one bar plus barGap. For example, a 1080 px width gives chartWidth 1025 and
        // availableWidth 1015. With 20 satellites, the raw width is 1015/20 - 3 = 47.75, which is
        // clamped to 40.
        val rawBarWidth = (availableWidth / satCount) - barGap
        val actualBarWidth = rawBarWidth.coerceIn(minBarWidth, maxBarWidth)
        
        // 计算柱子总宽度，居中显示
        val totalBarsWidth = satCount * (actualBarWidth + barGap)
        // Continuing the example, totalBarsWidth is 20 × 43 = 860, so startX = 45 + (1025 - 860)/2
        // = 127.5, centring the group.
        val startX = chartLeft + (chartWidth - totalBarsWidth) / 2f
        
        // 绘制柱子和标签
        sortedSatellites.forEachIndexed { index, sat ->
            val color = constellationColors[sat.constellation] ?: Color.parseColor("#607D8B")
            
            val barX = startX + index * (actualBarWidth + barGap)
            // SNR above maxSnr is capped, so the tallest bar reaches chartTop. For example, SNR 35
            // gives ratio 0.7 and a height of 231 out of 330, so the bar top is at y 119.
            val snrRatio = sat.snr.coerceIn(0.0, maxSnr.toDouble()).toFloat() / maxSnr
            val barHeight = snrRatio * chartHeight
            val barTop = chartBottom - barHeight
            val barBottom = chartBottom
            val barRight = barX + actualBarWidth
            
            // 绘制柱子
            if (sat.isActive) {
                barFillPaint.color = color
                canvas.drawRect(barX, barTop, barRight, barBottom, barFillPaint)
            } else {
                barStrokePaint.color = color
                canvas.drawRect(barX, barTop, barRight, barBottom, barStrokePaint)
            }
            
            // 绘制SNR值（在柱子顶部）
            if (sat.snr > 0) {
                snrValuePaint.color = color
                snrValuePaint.alpha = 200
                // The value is drawn as a truncated integer whose baseline sits 5 px above the bar
                // top.
                val textY = barTop - 5f
                canvas.drawText(sat.snr.toInt().toString(), barX + actualBarWidth / 2f, textY, snrValuePaint)
            }
            
            // 绘制卫星标签（斜排显示在X轴下方）
            xLabelPaint.color = color
            xLabelPaint.alpha = 200
            val labelX = barX + actualBarWidth / 2f
            val labelY = barBottom + 10f
            
            // save/restore confines the rotation to this label, so later bars and labels are drawn
            // unrotated.
            canvas.save()
            // The label is tilted 45 degrees counterclockwise about its anchor, which lets long
            // labels fit under narrow bars.
            canvas.rotate(-45f, labelX, labelY)
            canvas.drawText(sat.label, labelX, labelY, xLabelPaint)
            canvas.restore()
        }
    }
    
    /**
     * 绘制网格线和Y轴标签
     */
    private fun drawGridAndYLabels(
        canvas: Canvas,
        chartLeft: Float,
        chartRight: Float,
        chartTop: Float,
        chartBottom: Float,
        chartHeight: Float
    ) {
        snrGridLines.forEach { snr ->
            val ratio = snr.toFloat() / maxSnr
            // The line's y is measured up from chartBottom. With chartHeight 330, the 10 dB line
            // sits 66 px above the axis and the 50 dB line sits on chartTop.
            val y = chartBottom - ratio * chartHeight
            
            // 网格线
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint)
            
            // Y轴标签
            canvas.drawText(snr.toString(), chartLeft - 5f, y + 5f, yLabelPaint)
        }
    }
}
