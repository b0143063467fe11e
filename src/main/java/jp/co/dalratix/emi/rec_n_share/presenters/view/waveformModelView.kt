/*
 * Draws the current waveform samples as vertical strokes, one pixel column per entry of data,
 * centred on half the view height and starting at an x offset derived from normalizedOrigin inside
 * a fixed side margin. onDraw reads ModelManager.appModel and draws nothing unless the newest
 * recent song exists, is not kNoBackingSong and has a music model. Callers store samples with
 * setData and a position with setNormalizedOrigin, then call init to schedule a redraw.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare

open class waveformModelView : View {
    /**
     * Fraction of the drawable width (view width minus both margins) at which the first sample is
     * drawn.
     */
    @JvmField var normalizedOrigin = 0.0f
    @JvmField var normalizedWidth = 1.0f

    @JvmField var data = shortArrayOf()
    fun getData(): ShortArray = data
    /**
     * A null array becomes empty, so onDraw's loop draws nothing.
     */
    fun setData(data: ShortArray?) { this.data = data ?: shortArrayOf() }
    fun setNormalizedOrigin(origin: Float) { normalizedOrigin = origin }
    fun setNormalizedWidth(width: Float) { normalizedWidth = width }
    var version: Int = 0
        private set

    protected val CANVAS_MARGIN = 50.0f


    private val mPaint = Paint()


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun init(){
        invalidate()
    }

    override fun onDraw(canvas: Canvas){
        super.onDraw(canvas)

        Log.d("Waveform", "onDraw")

        // When the most recent song is kNoBackingSong there is no waveform to show, so nothing is
        // drawn.
        if(ModelManager.appModel.recentSongs.isNotEmpty()){
            val songId = ModelManager.appModel.recentSongs[0]!!.identifier

            if(songId == kNoBackingSong) {
                return
            }
        }

        val canvasHeight = getHeight() - paddingTop - paddingBottom

        if(ModelManager.appModel.recentSongs.isNotEmpty()){
            val songId = ModelManager.appModel.recentSongs[0]!!.identifier
            val musicModel = ModelManager.getMusicModel(songId)
            musicModel ?: return
        }else {return}

        Log.d("waveformModelView", "data " + this.data.size)
        val x_centre = 0
        mPaint.setStyle(Paint.Style.STROKE)
        mPaint.setColor(RecnShare.applicationContext().getColor(R.color.colorPracticeWaveColor))
        // setAlpha must follow setColor, since setColor also replaces the alpha channel.
        mPaint.setAlpha(153)
        // For width 1100 and origin 0.5: 0.5 × 1000 + 50 = 550; origin -0.1 gives -50, which is
        // clamped to 0 below.
        var normalizedStart = this.normalizedOrigin * (getWidth() - CANVAS_MARGIN * 2) + CANVAS_MARGIN
        if (normalizedStart < 0) {
            normalizedStart = 0.0f
        }

        // Height 400 gives maxMagnitude 340 and a half-span of 170, so a sample of 255 spans y 30
        // to 370 and a sample of 128 spans about ±85.
        val maxMagnitude = 0.85f * canvasHeight.toFloat()

        for (x in 0..(this.data.size-1)) {
            val x_f = normalizedStart + x_centre.toFloat() + x.toFloat()
            val data_normalize = data[x] / 255.0f
            // Samples of 2 or less, negatives included, still draw a 2 px tick on the centre line.
            if (data[x] <= 2.0f) {
                canvas.drawLine(x_f, canvasHeight.toFloat() / 2 + 1.0f,
                    x_f, canvasHeight.toFloat() / 2 - 1.0f, mPaint)
                continue
            }
            val magnitudeScale = maxMagnitude / 2
            canvas.drawLine(x_f, canvasHeight.toFloat() / 2 + magnitudeScale * data_normalize,
                x_f, canvasHeight.toFloat() / 2 - magnitudeScale * data_normalize, mPaint)
        }
    }


}
