package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask

/**
 * Level view of an audio-only take: every 30 ms the loudest of AudioRecordTask's level values is
 * added to a history that scrolls from right to left.
 */
class SoundOnlyWaveView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val mPaint = Paint()
    private val levels = ArrayList<Short>()
    private var isStopped = false

    private val updateRunnable = object : Runnable {
        override fun run() {
            if (isStopped) return
            levels.add(AudioRecordTask.audioOutputByte.maxOrNull() ?: 0)
            // Only as many levels as fit in the width are kept
            while (levels.size > width / STEP + 1) levels.removeAt(0)
            invalidate()
            postDelayed(this, 30)
        }
    }

    init {
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 2.0f
        mPaint.color = RecnShare.applicationContext().getColor(R.color.colorWaveColor)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post(updateRunnable)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(updateRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * Stops the view where it is, once the take was ended for lack of storage.
     */
    fun MemoryErrorStop() {
        Log.d(SoundOnlyWaveView::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ")
        isStopped = true
        removeCallbacks(updateRunnable)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centre = height / 2.0f
        // The newest level is drawn at the right edge; a full-scale level spans 90% of the height
        val maxMagnitude = 0.45f * height
        for ((i, level) in levels.withIndex()) {
            val x = width - (levels.size - 1 - i) * STEP.toFloat()
            val magnitude = maxOf(1.0f, maxMagnitude * level / Short.MAX_VALUE)
            canvas.drawLine(x, centre - magnitude, x, centre + magnitude, mPaint)
        }
    }

    companion object {
        private const val STEP = 4
    }
}
