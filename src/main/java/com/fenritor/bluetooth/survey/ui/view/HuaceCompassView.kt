/*
 * Draws two bitmaps over the image view, each rotated about the view centre: a compass arrow
 * turned by the target direction, and a reference image (north, point or sun) turned the opposite
 * way by the angle from that reference. Angles come in as radians through updateDir, and
 * updateRefDir swaps the reference image. Both bitmaps are decoded lazily in onDraw and scaled to
 * the view size, or to 200dp before layout. They are recycled on detach or release, and the
 * reference one is rebuilt on a size change only if it is loaded.
 */
package com.fenritor.bluetooth.survey.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.fenritor.bluetooth.R

class HuaceCompassView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mBmArrow: Bitmap? = null
    private var mBmRef: Bitmap? = null

    private val mArrowMatrix = Matrix()
    private val mRefDirMatrix = Matrix()

    private var mTargetDirDeg: Float = 0f
    private var mRotateDegFromRefDir: Float = 0f
    private var mRefDir: RefDir = RefDir.NORTH

    /**
     * Converts radians to degrees for Matrix.setRotate, e.g. π/2 becomes 90. While the view is not
     * VISIBLE no redraw is requested, so the stored angles show up at the next draw.
     */
    fun updateDir(targetDirRad: Double, rotateFromRefRad: Double) {
        mTargetDirDeg = Math.toDegrees(targetDirRad).toFloat()
        mRotateDegFromRefDir = Math.toDegrees(rotateFromRefRad).toFloat()
        if (visibility == View.VISIBLE) invalidate()
    }

    fun updateRefDir(refDir: RefDir) {
        releaseBmRef()
        mRefDir = refDir
        val resId = when (refDir) {
            RefDir.NORTH -> R.drawable.stakeout_ref_north
            RefDir.POINT -> R.drawable.stakeout_ref_point
            RefDir.SUN -> R.drawable.stakeout_ref_sun
        }
        val raw = BitmapFactory.decodeResource(resources, resId)
        // Before layout width and height are 0, so the 200dp fallback is used, e.g. 400px at
        // density 2.
        val w = if (width > 0) width else dp(200f).toInt()
        val h = if (height > 0) height else dp(200f).toInt()
        mBmRef = Bitmap.createScaledBitmap(raw, w, h, true)
        // createScaledBitmap can return the source itself when the size already matches, so the
        // identity check keeps the bitmap just stored from being recycled.
        if (mBmRef !== raw) raw.recycle()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f

        mArrowMatrix.setRotate(mTargetDirDeg, cx, cy)
        if (mBmArrow == null) initBmCompass()
        mBmArrow?.let { canvas.drawBitmap(it, mArrowMatrix, null) }

        // Rebuilds the reference image after a release or on first draw; updateRefDir also calls
        // invalidate, which queues another draw.
        if (mBmRef == null) updateRefDir(mRefDir)
        // Turns the reference image opposite to the stored angle: 30 gives 330, the same as
        // turning back by 30.
        mRefDirMatrix.setRotate(360f - mRotateDegFromRefDir, cx, cy)
        mBmRef?.let { canvas.drawBitmap(it, mRefDirMatrix, null) }
    }

    private fun initBmCompass() {
        val raw = BitmapFactory.decodeResource(resources, R.drawable.image_compass)
        val w = if (width > 0) width else dp(200f).toInt()
        val h = if (height > 0) height else dp(200f).toInt()
        mBmArrow = Bitmap.createScaledBitmap(raw, w, h, true)
        if (mBmArrow !== raw) raw.recycle()
    }

    fun release() {
        mBmArrow?.recycle()
        mBmArrow = null
        releaseBmRef()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only an already loaded reference image is rescaled here; when none is loaded, onDraw
        // builds it at the new size.
        if (mBmRef != null) updateRefDir(mRefDir)
    }

    private fun releaseBmRef() {
        mBmRef?.recycle()
        mBmRef = null
    }

    private fun dp(value: Float): Float =
        value * resources.displayMetrics.density
}
