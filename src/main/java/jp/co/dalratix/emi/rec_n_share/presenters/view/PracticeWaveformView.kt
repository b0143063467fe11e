package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.Model.RealmUtils
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec

/**
 * Practice waveform: the current song's stored waveform in a window around the play position,
 * with the A-B loop range, the analysed beats and the locator in the middle.
 */
class PracticeWaveformView(context: Context, attrs: AttributeSet) : View(context, attrs), RealmUtils {
    // Seconds shown on each side of the locator
    private val WINDOW_SEC = 5.0f

    private val mPaint = Paint()
    private val mBeatPaint = Paint()
    private val mLoopPaint = Paint()
    private val mLocatorPaint = Paint()

    init {
        mPaint.style = Paint.Style.STROKE
        mPaint.color = context.getColor(R.color.colorPracticeWaveColor)
        mBeatPaint.style = Paint.Style.STROKE
        mBeatPaint.color = context.getColor(R.color.colorDivider)
        mLoopPaint.style = Paint.Style.FILL
        mLoopPaint.color = context.getColor(R.color.colorWaveSelectedBackgroundColor)
        mLocatorPaint.style = Paint.Style.STROKE
        mLocatorPaint.strokeWidth = 2.0f
        mLocatorPaint.color = context.getColor(R.color.colorLocatorColor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing to draw without a song, for the no-backing song or before the waveform is read
        val musicModel = ModelManager.currentMusicModel ?: return
        if (musicModel.isNoBackingSong()) return
        val waveformModel = musicModel.mWaveformModel ?: return
        val data = waveformModel.displayData.toShortArray()
        val duration = musicModel.duration()
        if (data.isEmpty() || duration <= 0.0f || width <= 0) return

        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val centre = (top + bottom) / 2.0f
        val halfHeight = (bottom - top) * 0.85f / 2.0f
        val pxPerSec = width / (WINDOW_SEC * 2.0f)
        val playSec = MusicPlayAndRec.playTimeSec
        val startSec = playSec - WINDOW_SEC

        // A-B loop range; while only A is set it runs up to the play position
        if (!musicModel.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff)) {
            val loopEnd = if (musicModel.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn)) musicModel.mLoopEndPosSec else playSec
            canvas.drawRect((musicModel.mLoopStartPosSec - startSec) * pxPerSec, top, (loopEnd - startSec) * pxPerSec, bottom, mLoopPaint)
        }

        // One column per pixel: the peak of the display data (of the whole song) under it
        for (x in 0 until width) {
            val sec = startSec + x / pxPerSec
            if (sec < 0.0f || sec >= duration) continue
            val first = minOf((sec / duration * data.size).toInt(), data.size - 1)
            val last = minOf(((sec + 1 / pxPerSec) / duration * data.size).toInt(), data.size - 1)
            val peak = (first..last).maxOf { data[it].toInt() }
            // Silence keeps a 2 px tick on the centre line
            val magnitude = maxOf(halfHeight * peak / 255.0f, 1.0f)
            canvas.drawLine(x.toFloat(), centre - magnitude, x.toFloat(), centre + magnitude, mPaint)
        }

        // Beat grid (beat positions are in samples at 44.1 kHz)
        for (beat in waveformModel.analyzedBeatOutData()) {
            val x = (beat / 44100.0f - startSec) * pxPerSec
            if (x in 0.0f..width.toFloat()) {
                canvas.drawLine(x, top, x, bottom, mBeatPaint)
            }
        }

        // Locator at the play position
        val locator = WINDOW_SEC * pxPerSec
        canvas.drawLine(locator, top, locator, bottom, mLocatorPaint)
    }
}
