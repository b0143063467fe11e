/*
 * Draws a recorded clip and its accompanying music as vertical lines, one pixel column per sample,
 * centred on half the usable height. Both sample arrays are read from position on every draw, so
 * position must be assigned before the view first draws, or the lateinit access throws. The start
 * column comes from normalizedOrigin scaled across the width left after a 50-pixel margin on each
 * side. Music is drawn first with the lighter paint and the recorded audio over it.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import jp.co.dalratix.emi.rec_n_share.Model.RealmUtils
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.recorded.WaveformInfo

open class EditWaveformModelView : View, RealmUtils {


    var version: Int = 0
        private set
    var normalizedOrigin: Float = 0f
    var normalizedWidth: Float = 1f
    lateinit var position: WaveformInfo
    private var AudioData: ShortArray
    private var MusicData: ShortArray
    protected var viewWidth: Int = 0
    private var MARGIN_NUM: Float = 50f

    constructor(context: Context) : super(context) {
        AudioData = ShortArray(0)
        MusicData = ShortArray(0)
        invalidate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        AudioData = ShortArray(0)
        MusicData = ShortArray(0)
        invalidate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {

        AudioData = ShortArray(0)
        MusicData = ShortArray(0)
        invalidate()
    }

    private val mPaint = Paint()
    private val mPaint2 = Paint()

    override fun onDraw(canvas: Canvas) {

        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val usableHeight = height - paddingTop - paddingBottom

        viewWidth = this.width

        // The arrays are re-read on each draw, so replacing them in position shows up on the next
        // invalidate.
        AudioData = position.audioData
        MusicData = position.musicData
        Log.d("waveformModelView", "data " + AudioData.size)
        mPaint.style = Paint.Style.STROKE
        mPaint.color = RecnShare.applicationContext().getColor(R.color.colorWaveColor)
        // The paints are reconfigured on each draw; alpha 128 and 153 give roughly half and sixty
        // percent opacity.
        mPaint.alpha = 128
        mPaint2.style = Paint.Style.STROKE
        mPaint2.color = RecnShare.applicationContext().getColor(R.color.colorWaveSubColor)
        mPaint2.alpha = 153
        // For example, width 500 and origin 0.5 give 50 + 400 * 0.5 = 250; origin -0.2 gives -30,
        // which is clamped to 0.
        var startMargin = MARGIN_NUM + (viewWidth - MARGIN_NUM * 2) * normalizedOrigin
        if (startMargin < 0) {
            startMargin = 0f
        }
        // A level of 1.0 spans 85% of the usable height, half above the centre and half below.
        val hi = usableHeight * 0.85f


        // One pixel column per sample, music behind the recorded audio
        for (i in AudioData.indices) {
            // For example, sample 51 with usable height 200 gives level 0.2 and a half-length of
            // 170 * 0.1 = 17, so the line runs from y 83 to 117.
            val audioLevel = (AudioData[i] / 255.0f)
            // Music is drawn only for indices it covers, so a shorter music array leaves the rest
            // of the clip audio only.
            if (MusicData.size > i) {
                val musicLevel = (MusicData[i] / 255.0f)
                // Levels of 2 or below draw a 2-pixel tick at the centre so quiet samples stay
                // visible.
                if (MusicData[i] <= 2f) {
                    canvas.drawLine(
                        startMargin + i,
                        (usableHeight / 2f) + 1.0f,
                        startMargin + i,
                        (usableHeight / 2f) - 1.0f,
                        mPaint
                    )
                } else {
                    canvas.drawLine(
                        startMargin + i,
                        (usableHeight / 2f) + hi * (musicLevel / 2.0f),
                        startMargin + i,
                        (usableHeight / 2f) - hi * (musicLevel / 2.0f),
                        mPaint
                    )
                }
            }
            // The same quiet-sample tick applies to the recorded audio, drawn over any music line
            // in the same column.
            if (AudioData[i] <= 2f) {
                canvas.drawLine(
                    startMargin + i,
                    (usableHeight / 2f) + 1.0f,
                    startMargin + i,
                    (usableHeight / 2f) - 1.0f,
                    mPaint2
                )
            } else {
                canvas.drawLine(
                    startMargin + i,
                    (usableHeight / 2f) + hi * (audioLevel / 2.0f),
                    startMargin + i,
                    (usableHeight / 2f) - hi * (audioLevel / 2.0f),
                    mPaint2
                )
            }
        }
    }


}
