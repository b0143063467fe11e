/*
 * Sizes a TextureView to a stored aspect ratio: setAspectRatio saves the width and height parts
 * and asks for a new layout, and onMeasure then fits the measured height to them.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.recorder

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * TextureView whose measured height can follow a given aspect ratio.
 */
class AutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {
    private var ratioWidth = 0
    private var ratioHeight = 0
    fun setAspectRatio(
        width: Int,
        height: Int
    ) {
        require(width >= 0 && height >= 0) { "Size cannot be negative." }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // A zero in either part means no ratio is set, so the view keeps the full size it was
        // given.
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height)
        } else {
            if (width / height.toFloat() > ratioWidth / ratioHeight.toFloat()) {
                setMeasuredDimension(width, height)
            } else {
                // Example: 1080x1920 available with ratio 3:4 compares 0.5625 to 0.75, so the
                // height becomes 1080*4/3 = 1440, in integer arithmetic.
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            }
        }
    }
}
