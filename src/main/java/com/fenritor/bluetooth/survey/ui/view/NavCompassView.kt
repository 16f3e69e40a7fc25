/*
 * Draws a compass badge under the image view's own content. It paints a grey ring, then a
 * reference marker near the ring's top, then a target arrow. The marker is the text "N" for NORTH
 * or a small bitmap for POINT and SUN, and it is turned by the negative reference angle. The arrow
 * is turned by the target angle. updateAngle supplies both angles in radians. The bitmaps are
 * decoded at their natural size, cached until detach, and the marker cache is cleared whenever the
 * reference direction changes.
 */
package com.fenritor.bluetooth.survey.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.fenritor.bluetooth.R

import kotlin.math.min

class NavCompassView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The 2dp ring stroke also serves as the inset from the view edge in every radius calculation.
     */
    private val mCircleWidth = dp(2f)

    private var mAngleFromRef = 0.0
    private var mAngleFromTarget = 0.0
    private var mBmArrow: Bitmap? = null
    private var mMarkRefBitmap: Bitmap? = null
    private var mRefDir: RefDir = RefDir.NORTH
    /**
     * Half the measured height of "N". It shifts the text left from centre and sets how far its
     * baseline sits below the ring.
     */
    private var mTextHeightHalf = 0f

    init {
        mTextPaint.style = Paint.Style.FILL_AND_STROKE
        mTextPaint.isFakeBoldText = true
        mTextPaint.color = ContextCompat.getColor(context, R.color.text_primary)
        mTextPaint.textSize = sp(10f)
        mTextPaint.isAntiAlias = true
        val rect = Rect()
        mTextPaint.getTextBounds("N", 0, 1, rect)
        mTextHeightHalf = rect.height() * 0.5f

        mPaint.color = Color.parseColor("#999999")
        mPaint.strokeWidth = mCircleWidth
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
    }

    /**
     * NaN is mapped to 0 before conversion, so the canvas rotations always get a finite angle.
     */
    fun updateAngle(angleFromRef: Double, angleFromTarget: Double) {
        mAngleFromRef = Math.toDegrees(
            if (!angleFromRef.isNaN()) angleFromRef else 0.0
        )
        mAngleFromTarget = Math.toDegrees(
            if (!angleFromTarget.isNaN()) angleFromTarget else 0.0
        )
        invalidate()
    }

    /**
     * The cached marker bitmap belongs to the previous reference, so it is dropped only on a real
     * change. drawMark then decodes the new resource.
     */
    fun setRefDir(refDir: RefDir) {
        if (mRefDir != refDir) {
            releaseMarkBitmap()
        }
        mRefDir = refDir
        invalidate()
    }

    /**
     * Order matters: ring, marker and arrow are painted first, then super.draw paints the image
     * view's background and drawable on top of them.
     */
    override fun draw(canvas: Canvas) {
        drawCircle(canvas)
        when (mRefDir) {
            RefDir.NORTH -> renderText(canvas)
            RefDir.POINT -> drawMark(canvas, R.drawable.stakeout_ref_mark_small_point)
            RefDir.SUN -> drawMark(canvas, R.drawable.stakeout_ref_mark_small_sun)
        }
        drawImage(canvas)
        super.draw(canvas)
    }

    private fun drawCircle(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Example: a 200x300px view at density 2 has mCircleWidth 4, giving radius 100 - 4 = 96.
        val radius = min(width, height) / 2f - mCircleWidth
        canvas.drawCircle(cx, cy, radius, mPaint)
    }

    private fun renderText(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(width, height) / 2f - mCircleWidth

        canvas.save()
        // save and restore keep this rotation limited to the "N" text, which circles the centre
        // opposite to the reference angle.
        canvas.rotate(-mAngleFromRef.toFloat(), cx, cy)
        val textX = cx - mTextHeightHalf
        // The baseline lies one stroke width plus the full text height below the ring's top, so
        // the glyph sits just inside the ring.
        val textY = cy - radius + mCircleWidth + mTextHeightHalf * 2f
        mTextPaint.textAlign = Paint.Align.LEFT
        canvas.drawText("N", textX, textY, mTextPaint)
        canvas.restore()
    }

    private fun drawMark(canvas: Canvas, resId: Int) {
        // The cache is filled once whatever resId is passed; setRefDir clearing it is what lets a
        // new reference show its own marker.
        if (mMarkRefBitmap == null) {
            mMarkRefBitmap = BitmapFactory.decodeResource(resources, resId)
        }
        val bm = mMarkRefBitmap ?: return
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(width, height) / 2f - mCircleWidth

        canvas.save()
        canvas.rotate(-mAngleFromRef.toFloat(), cx, cy)
        val left = cx - bm.width / 2f
        // The marker's top is a quarter of its own height below the inner edge of the ring,
        // centred horizontally on cx.
        val top = cy - radius + mCircleWidth + bm.height / 4f
        canvas.drawBitmap(bm, left, top, mPaint)
        canvas.restore()
    }

    private fun drawImage(canvas: Canvas) {
        if (mBmArrow == null) {
            mBmArrow = BitmapFactory.decodeResource(resources, R.drawable.navigation_target_compass_small)
        }
        val bm = mBmArrow ?: return
        val cx = width / 2f
        val cy = height / 2f
        // The arrow is centred at its natural pixel size with no scaling, so a bitmap larger than
        // the view is cropped.
        val left = (width - bm.width) / 2f
        val top = (height - bm.height) / 2f

        canvas.save()
        canvas.rotate(mAngleFromTarget.toFloat(), cx, cy)
        canvas.drawBitmap(bm, left, top, mPaint)
        canvas.restore()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The cleared fields make the next draw after re-attaching decode the bitmaps again.
        mBmArrow?.recycle()
        mBmArrow = null
        releaseMarkBitmap()
    }

    private fun releaseMarkBitmap() {
        mMarkRefBitmap?.recycle()
        mMarkRefBitmap = null
    }

    private fun dp(value: Float): Float =
        value * resources.displayMetrics.density

    private fun sp(value: Float): Float =
        value * resources.displayMetrics.scaledDensity
}
