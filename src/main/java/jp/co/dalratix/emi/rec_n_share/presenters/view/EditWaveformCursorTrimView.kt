/*
 * Draws a playback cursor, a translucent trim band with triangular start and end handles, and a
 * minute:second ruler, and lets the user move the cursor by tapping or reshape the trim range
 * after a one-second long press. Touch handling works in content coordinates (event X plus
 * scrollViewPosition) and sets PrecursorPoint, PreMovePosition, trimGenre and trimstart, then
 * calls invalidate. onDraw converts between those pixel positions and the fractions in
 * storage.mTrimStart and storage.mTrimLength. While position.scrollViewLongTap is set, pixels are
 * written to storage; otherwise pixels are rebuilt from storage. storage and position are lateinit
 * and must be assigned before the first touch or draw. AudioSeekListener receives onTrimChange
 * while a drag is under way and onSeek after a tap.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import java.util.Timer
import java.util.TimerTask
import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.RealmUtils
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.MixAudioPlayer
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.recorded.RecordEditInfo
import jp.co.dalratix.emi.rec_n_share.presenters.recorded.WaveformInfo

class EditWaveformCursorTrimView : View, RealmUtils {

    val version = 0

    // ログタグ
    protected var LogTag: String = javaClass.simpleName

    // カーソルの位置
    protected var cursorPoint = 0f

    // タップ開始時のカーソル位置
    protected var PrecursorPoint = 0f

    // カーソル選択
    protected var selectCursor = false

    // キャンバスの横幅
    protected var canvasWidth = 0

    // 表示しているラベルのフォントサイズ
    protected var textSize = 0f

    // トリム左端の位置
    protected var mTrimStartPosition = 0f

    // トリム右端の位置
    protected var mTrimStopPosition = 5000f

    /**
     * Drag mode chosen on the first move of a long press: 0 none, 1 start handle, 2 stop handle, 3
     * whole range. Reset to 0 on ACTION_UP and ACTION_CANCEL.
     */
    var trimGenre = 0

    /**
     * Set once a drag mode has been chosen, so later moves drag instead of hit-testing again.
     * Cleared on ACTION_UP and ACTION_CANCEL.
     */
    protected var trimstart : Boolean = false
    /**
     * Last content X used as the drag reference. Modes 1 and 2 update it only after the finger has
     * moved at least 10 px, so small motions add up until they pass that threshold.
     */
    protected var PreMovePosition: Float = 0f

    protected var action: Int = 0

    /**
     * Left and right inset in pixels, so the usable track is canvasWidth - 100. For example, a
     * 1100 px canvas gives a 1000 px track from 50 to 1050.
     */
    protected val CANVAS_MARGIN = 50f
    /**
     * Hit and snap tolerance around the handles. Most checks use FINGER_MARGIN * 2, which is 100
     * px.
     */
    protected val FINGER_MARGIN = 50f
    /**
     * Scroll offset captured at ACTION_DOWN. A different value later means the gesture scrolled,
     * which cancels the long press and blocks the tap-to-seek.
     */
    var preScrollPosition = 0
        private set
    /**
     * Assigned from outside and added to every touch X. For example, a touch at 120 while scrolled
     * by 300 is handled as x = 420.
     */
    var scrollViewPosition = 0

    /**
     * Filled by getDisplaySize with the display's real pixel size before the font size is
     * computed.
     */
    protected var size = Point()
    /**
     * Font size is the shorter display side divided by this reference, times 22. For example, a
     * 1080 px short side on a phone gives 1080 / 720 * 22 = 33.
     */
    protected val TABLET_REFERENCE_VALUE = 1536f
    protected val SMARTPHONE_REFERENCE_VALUE = 720f

    /**
     * Holds duration (the same time unit as MixAudioPlayer.getPlayTimeSec) and the trim start and
     * length as fractions of the usable track.
     */
    lateinit var storage: RecordEditInfo
    /**
     * Shares the zoom scale and the scrollViewLongTap and pinchInOut flags with other code. This
     * view both reads and writes the flags.
     */
    lateinit var position: WaveformInfo

    private val mPaint = Paint()
    /**
     * Reset to default settings for each ruler tick line, while mPaint carries the fill colours
     * and the label text size.
     */
    private val mPaints = Paint()
    /**
     * Reused Path objects for the start and end handles, reset on each draw so no allocation
     * happens in onDraw.
     */
    private val paths = Path()
    private val pathB = Path()
    /**
     * Non-null only while a long press is pending. Setting it to null is how the posted runnable
     * learns that the press was cancelled.
     */
    private var longTapTimer: Timer? = null
    /**
     * Created on the thread that builds the view, so the timer callback is posted back to that
     * thread (the UI thread when the view is inflated).
     */
    private val mHandler = Handler()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        // 再描画
        invalidate()
    }

    /**
     * Cursor X in the same content space as the touch coordinates, including the CANVAS_MARGIN
     * offset.
     */
    val nowCursorPoint: Float
        get() = cursorPoint

    interface AudioSeekListener {
        fun onTrimChange()
        fun onSeek(position: Int)
    }

    private var audioSeekListener: AudioSeekListener? = null

    /**
     * Only one listener is held. A later call replaces the earlier one.
     */
    fun setAudioSeekListener(listener: AudioSeekListener) {
        this.audioSeekListener = listener
    }

    // 入力イベントレシーバ
    override fun onTouchEvent(event: MotionEvent): Boolean {

        Log.d(LogTag, event.toString())

        // マルチタッチ対応のため
        // イベントはgetActionMasked()ではなく以下の処理を使う
        action = event.action and MotionEvent.ACTION_MASK

        // After ACTION_DOWN, each event either cancels the pending long press or, once the press
        // has become a long tap, drives the trim drag.
        when (action) {
            // Records where the press started. PreMovePosition is left unchanged if a long tap is
            // already active, so an ongoing drag keeps its reference point.
            MotionEvent.ACTION_DOWN -> {
                // ロングタップ判定開始
                // スクロールを伴う操作かの判定
                preScrollPosition = scrollViewPosition

                PrecursorPoint = (event.getX(0)+ scrollViewPosition)

                if (!position.scrollViewLongTap)  {
                    PreMovePosition = (event.getX(0) +scrollViewPosition ) }

                Log.d(LogTag, "ACTION_DOWN")
                longTapTimer = Timer()
                // Fires once after 1000 ms on the Timer thread. The work is posted to mHandler
                // because view state and invalidate must be touched on the UI thread.
                longTapTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // push to Timer thread..

                        mHandler.post(object : Runnable {
                            override fun run() {

                                // run UI thread...
                                if (longTapTimer != null) {
                                    // このタイマを停止させる
                                    longTapTimer!!.cancel()
                                    // Clearing the field makes any duplicate post a no-op. The
                                    // cursor then jumps to the pressed point so the long-tap
                                    // feedback starts there.
                                    longTapTimer = null
                                    // ロングタップの表現開始位置をカーソルの表示位置に合わせる
                                    cursorPoint = PrecursorPoint
                                    // ロングタップの開始
                                    position.scrollViewLongTap = true
                                    // 再描画
                                    invalidate()
                                }

                            }
                        })
                    }
                }, 1000)

            }
            MotionEvent.ACTION_MOVE -> {
                Log.d(LogTag, "ACTION_MOVE")

                // スクロールが発生したとき
                if (scrollViewPosition != preScrollPosition )
                {
                    // A scroll before the second elapses cancels the long press, so scrolling a
                    // waveform never turns into a trim drag.
                    if (longTapTimer != null) {
                        // このタイマを停止させる
                        longTapTimer!!.cancel()
                        longTapTimer = null
                    }

                }


                // Until the long press has matured, moves are consumed and do nothing else.
                if (!position.scrollViewLongTap) { return true }

                val x = (event.getX(0) + scrollViewPosition)
                if (trimstart == false) {
                    var Hitjudgment = false
                    val rangenum = 200f

                    // Makes the next onDraw keep cursorPoint instead of following playback.
                    // Because the action is MOVE, that draw does not seek.
                    selectCursor = true

                    // Narrow range (stop - start at most 200 px): the finger must be more than 25
                    // px inside both edges to move the whole range; otherwise the nearer edge is
                    // taken. With start 300 and stop 450, x = 380 gives mode 3 and x = 310 gives
                    // mode 1.
                    if(mTrimStartPosition + rangenum  >= mTrimStopPosition&&mTrimStartPosition >= mTrimStopPosition - rangenum ){

                        val moveNum = 25f
                        if(x >= mTrimStartPosition + moveNum&&mTrimStopPosition >= x + moveNum){
                            trimGenre = 3

                        }else{

                            val legn = floatArrayOf(mTrimStartPosition, mTrimStopPosition)

                            // On an exact tie getNearestValue returns index 0, so a finger equally
                            // distant from both edges takes the start handle.
                            if (getNearestValue(legn, x) == 0) {
                                trimGenre = 1
                                PreMovePosition = x
                            } else {
                                trimGenre = 2
                                PreMovePosition = x
                            }
                        }

                        trimstart = true
                        Hitjudgment = true

                    }


                    if (!Hitjudgment) {
                        // Wide range: a handle counts as hit when it lies within 100 px of x, and
                        // the range is at least 100 px wide. With start 400, x = 460 satisfies 400
                        // ≥ 360 and 400 ≤ 560, so mode 1.
                        if (mTrimStartPosition >= x - (CANVAS_MARGIN + FINGER_MARGIN) && mTrimStartPosition <= x + FINGER_MARGIN * 2 && mTrimStartPosition + FINGER_MARGIN * 2 <= mTrimStopPosition) {
                            trimGenre = 1
                            PreMovePosition = x
                            //その他条件時にのみセット
                            trimstart = true
                        } else if (mTrimStopPosition >= x - FINGER_MARGIN * 2 && mTrimStopPosition <= x + CANVAS_MARGIN + FINGER_MARGIN && mTrimStartPosition + FINGER_MARGIN * 2 <= mTrimStopPosition) {
                            trimGenre = 2
                            PreMovePosition = x
                            //その他条件時にのみセット
                            trimstart = true
                        } else if (mTrimStartPosition < 0 || mTrimStartPosition + FINGER_MARGIN * 2 >= x || mTrimStopPosition - FINGER_MARGIN * 2 <= x || mTrimStopPosition > canvasWidth) {
                            position.scrollViewLongTap = false
                        } else {
                            // Touches well inside the range move the whole selection.
                            trimGenre = 3
                            //その他条件時にのみセット
                            trimstart = true
                        }
                    }
                } else {

                    when (trimGenre) {
                        1 -> {
                            // Moves of less than 10 px from PreMovePosition are ignored.
                            // PreMovePosition is not updated here, so the motion still adds up.
                            if (!(PreMovePosition + 10 > x && PreMovePosition - 10 < x)) {
                                // Keeps the start handle between CANVAS_MARGIN and 100 px left of
                                // the stop handle. Moves outside that window are dropped.
                                if (CANVAS_MARGIN <= x && x < mTrimStopPosition - FINGER_MARGIN * 2) {
                                    // Near the left edge the start handle snaps: moving left below
                                    // x = 100 pins it at 50, and moving right below x = 100 pins
                                    // it at 100. Elsewhere it follows x.
                                    if (PreMovePosition > x && x < CANVAS_MARGIN + FINGER_MARGIN) {
                                        mTrimStartPosition = CANVAS_MARGIN
                                    } else if (PreMovePosition < x) {
                                        if (x < CANVAS_MARGIN + FINGER_MARGIN) {
                                            mTrimStartPosition = CANVAS_MARGIN + FINGER_MARGIN
                                        } else {
                                            mTrimStartPosition = x
                                        }
                                    } else {
                                        mTrimStartPosition = x
                                    }
                                    PreMovePosition = x
                                }
                            }

                        }
                        2 -> {
                            if (!(PreMovePosition + 10 > x && PreMovePosition - 10 < x)) {
                                // Keeps the stop handle at least 100 px right of start and left of
                                // canvasWidth.
                                if (x < canvasWidth && x > mTrimStartPosition + FINGER_MARGIN * 2) {

                                    // With canvasWidth 1000, dragging right past 900 snaps stop to
                                    // 950, dragging left while still past 900 pins it at 900, and
                                    // elsewhere stop follows x.
                                    if (PreMovePosition < x) {
                                        if (x > canvasWidth - CANVAS_MARGIN - FINGER_MARGIN) {
                                            mTrimStopPosition = canvasWidth - CANVAS_MARGIN

                                        } else {
                                            if (PreMovePosition > x) {
                                                if (x > canvasWidth - CANVAS_MARGIN - FINGER_MARGIN) {
                                                    mTrimStopPosition = canvasWidth - CANVAS_MARGIN - FINGER_MARGIN
                                                } else {
                                                    mTrimStopPosition = x
                                                }
                                            } else {
                                                mTrimStopPosition = x
                                            }
                                        }
                                    } else {
                                        if (PreMovePosition > x) {
                                            if (x > canvasWidth - CANVAS_MARGIN - FINGER_MARGIN) {
                                                mTrimStopPosition = canvasWidth - CANVAS_MARGIN - FINGER_MARGIN
                                            } else {
                                                mTrimStopPosition = x
                                            }
                                        } else {
                                            mTrimStopPosition = x
                                        }
                                    }


                                    PreMovePosition = x

                                }
                            }
                        }
                        // Shifts both edges by the same delta. With start 200, stop 500,
                        // PreMovePosition 300 and x 340, the new edges are 240 and 540.
                        3 -> {
                            val a = x - PreMovePosition + mTrimStartPosition
                            val b = x - PreMovePosition + mTrimStopPosition
                            if (a >= (0 + CANVAS_MARGIN) && b < (canvasWidth - CANVAS_MARGIN)) {
                                mTrimStartPosition = a
                                mTrimStopPosition = b
                                PreMovePosition = x
                            } else if (a < (0 + CANVAS_MARGIN)) {
                                mTrimStartPosition = CANVAS_MARGIN
                                // storage.mTrimLength is a fraction of the usable track. For
                                // example, 0.3 on a 1000 px track gives a 300 px range.
                                mTrimStopPosition =
                                    mTrimStartPosition + (storage.mTrimLength * (canvasWidth - CANVAS_MARGIN * 2)).toFloat()
                            } else if (b > (canvasWidth - CANVAS_MARGIN)) {
                                // At the right edge, stop is pinned to canvasWidth - CANVAS_MARGIN and
                                // start is set from the stored length so the width is kept.
                                mTrimStopPosition = canvasWidth.toFloat() - CANVAS_MARGIN
                                mTrimStartPosition =
                                    mTrimStopPosition - (storage.mTrimLength * (canvasWidth - CANVAS_MARGIN * 2)).toFloat()
                            }
                        }
                    }
                    // シーク
                    audioSeekListener?.onTrimChange()
                }

                // onDraw then converts the new pixel edges into storage fractions, because
                // scrollViewLongTap is still set.
                invalidate()
            }

            // An aborted gesture drops every drag state and returns the cursor to the point where
            // the press began.
            MotionEvent.ACTION_CANCEL -> {
                if (longTapTimer != null) {
                    // このタイマを停止させる
                    longTapTimer!!.cancel()
                    longTapTimer = null
                }

                trimGenre = 0

                trimstart = false
                position.scrollViewLongTap = false
                // シーク位置をカーソル表示位置に戻す
                cursorPoint = PrecursorPoint

                // 再描画
                invalidate()
                Log.d(LogTag, "ACTION_CANCEL")
            }

            MotionEvent.ACTION_UP -> {
                if (longTapTimer != null) {
                    // このタイマを停止させる
                    longTapTimer!!.cancel()
                    longTapTimer = null
                }

                // A plain tap (no scroll and no drag mode) moves the cursor to the tapped point.
                // Because action is then ACTION_UP, the next onDraw calls onSeek.
                if (preScrollPosition == scrollViewPosition &&trimGenre == 0){
                    cursorPoint = PrecursorPoint
                    selectCursor = true
                }

                // Once the long tap ends, onDraw rebuilds the handle pixels from the stored
                // fractions.
                position.scrollViewLongTap = false

                trimGenre = 0

                trimstart = false

                // 再描画
                invalidate()
                position.pinchInOut = false
                Log.d(LogTag, "ACTION_UP")
            }
            // Lifting a second finger only ends pinch mode. The drag and cursor state are kept.
            MotionEvent.ACTION_POINTER_UP -> {
                position.pinchInOut = false
            }
        }


        // Every event is consumed, so parents receive none of this view's touches.
        return true
    }

    /**
     * 表示位置から再生時間を算出.
     * @param viewPosition viewPosition 表示位置
     * @param totalTime totalTime 最大時間
     * @return (JP)再生時間 (EN)music time
     */
    fun getViewPositionMusicTime(viewPosition: Float, totalTime: Float): Float {
        // Divides pixels by pixels-per-time over the full canvas width (no margins). With
        // canvasWidth 1000 and totalTime 200 (5 px per unit), 250 px gives 50.
        return viewPosition / (canvasWidth / totalTime)
    }


    fun getViewMusicTimePosition(sec: Float, view: Int, scale: Float, totalTime: Float): Float {
        // Scales time to pixels over view * scale. For example, sec 30, view 1000, scale 2 and
        // totalTime 120 give 500.
        return sec * (view * scale / totalTime)
    }

    /**
     * Returns the index of the value closest to v, the first index on ties, or -1 for an empty
     * array.
     */
    fun getNearestValue(array: FloatArray, v: Float): Int {
        var nearestIndex = -1
        if (1 <= array.size) {
            var min: Float = Math.abs(array[0] - v)
            nearestIndex = 0
            for (i in 1 until array.size) {
                val abs: Float = Math.abs(array[i] - v)
                if (abs < min) {
                    min = Math.abs(array[i] - v)
                    nearestIndex = i
                }
            }
        }
        return nearestIndex
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        Log.d("WaveformEdit","onDraw")
        super.onDraw(canvas)

        val paddingTop = paddingTop
        val paddingBottom = paddingBottom

        val h = height

        // Local height excludes vertical padding and shadows View.height for the rest of onDraw.
        val height = h - paddingTop - paddingBottom

        // Refreshed on each draw. Touch handling uses the width from the most recent draw.
        canvasWidth = getWidth()

        // トリムが端まで来た場合
        if (mTrimStopPosition > (canvasWidth - CANVAS_MARGIN)) {
            mTrimStopPosition = (canvasWidth - CANVAS_MARGIN)
        }

        // CANVAS_MARGIN: キャンバス左右の余白
        var scalebetween = 0f
        var a = 0f

        // 時間目盛
        val i = canvasWidth - CANVAS_MARGIN * 2
        // c is the seconds per tick, chosen from duration / scale. scalebetween is the tick count,
        // and a is the pixel spacing across the usable track.
        var c = 1f
        val duration = storage.duration
        // With duration 90, scale 1 and a 1000 px track, 90 ≥ 60 selects c = 20, so scalebetween =
        // 4.5 and a ≈ 222.2 px per tick.
        if (duration / position.scale >= 60 * 60) {
            scalebetween = duration / (60 * 30)
            c = 60 * 30f
            a = i / scalebetween
        } else if (duration / position.scale >= 60 * 30) {
            scalebetween = duration / (60 * 10)
            c = 60 * 10f
            a = i / scalebetween
        } else if (duration / position.scale >= 60 * 10) {
            scalebetween = duration / (60 * 5)
            c = 60 * 5f
            a = i / scalebetween
        } else if (duration / position.scale >= 60 * 5) {
            scalebetween = duration / 60
            c = 60f
            a = i / scalebetween
        } else if (duration / position.scale >= 60 * 3) {
            scalebetween = duration / 30
            c = 30f
            a = i / scalebetween
        } else if (duration / position.scale >= 60) {
            scalebetween = duration / 20
            c = 20f
            a = i / scalebetween
        } else if (duration / position.scale >= 30) {
            scalebetween = duration / 10
            c = 10f
            a = i / scalebetween
        } else if (duration / position.scale >= 10) {
            scalebetween = duration / 5
            c = 5f
            a = i / scalebetween
        } else {
            scalebetween = duration / 1
            c = 1f
            a = i / scalebetween
        }

        val mixAudioPlayerTime = 0f
        // If the user has not just placed the cursor, it follows the playback time.
        if (!selectCursor ) {


            // KEYBOARD表示時
            if (MIDISysExIO.isMidiDriverSet) {

                // When a MIDI driver is set, the accumulated-count difference divided by 44100 and
                // by 2 is subtracted from the play time, with a floor of 0.
                var accumTime: Float =
                    (MusicPlayAndRec.getAccumCount() - AudioRecordTask.accumulativeCount).toFloat() / 44100.0f / 2.0f
                if (accumTime < 0)
                    accumTime = 0f

                cursorPoint = (MixAudioPlayer.getPlayTimeSec()
                    .toFloat() - accumTime) * (canvasWidth - CANVAS_MARGIN * 2) / (duration) + CANVAS_MARGIN
            } else {
                // Maps time to pixels. With duration 100, a 1000 px track and play time 25,
                // cursorPoint = 25 * 1000 / 100 + 50 = 300.
                cursorPoint = MixAudioPlayer.getPlayTimeSec()
                    .toFloat() * (canvasWidth - CANVAS_MARGIN * 2) / (duration) + CANVAS_MARGIN
            }

            if (cursorPoint < CANVAS_MARGIN) {
                cursorPoint = CANVAS_MARGIN
            }else if (cursorPoint > canvasWidth - CANVAS_MARGIN){
                cursorPoint = canvasWidth - CANVAS_MARGIN
            }

        } else{

            // A user-placed cursor is clamped, then converted back to time. For example,
            // cursorPoint 300 on that track gives (300 - 50) / 10 = 25, which is capped at
            // duration.
            if (cursorPoint < CANVAS_MARGIN) {
                cursorPoint = CANVAS_MARGIN
            }else if (cursorPoint > canvasWidth - CANVAS_MARGIN){
                cursorPoint = canvasWidth - CANVAS_MARGIN
            }

            var restorationTime =
                (cursorPoint - CANVAS_MARGIN) / ((canvasWidth - CANVAS_MARGIN * 2) / (duration)) + mixAudioPlayerTime

            if (restorationTime > duration) {
                restorationTime = duration
            }
            // Only a draw after a non-DOWN, non-MOVE action seeks, such as after ACTION_UP. For
            // example, 25 is sent as 25000, so the value is in milliseconds.
            if (action != MotionEvent.ACTION_DOWN
                && action != MotionEvent.ACTION_MOVE
            ) {
                // シーク
                audioSeekListener?.onSeek( (restorationTime*1000.0f).toInt())
            }
            // Cleared after one draw so the following frames follow playback again.
            selectCursor = false

        }

        // During a long tap the pixels are authoritative. With canvasWidth 1100, start 300 and
        // stop 800 store mTrimStart 0.25 and mTrimLength 0.75 - 0.25 = 0.5.
        if(position.scrollViewLongTap){
            storage.mTrimStart =  ((mTrimStartPosition - CANVAS_MARGIN) / ((canvasWidth - CANVAS_MARGIN * 2))).toDouble()
            storage.mTrimLength = ((mTrimStopPosition - CANVAS_MARGIN) / ((canvasWidth - CANVAS_MARGIN * 2))).toDouble() - storage.mTrimStart
        }else{

            mTrimStartPosition = CANVAS_MARGIN + (storage.mTrimStart * (canvasWidth - CANVAS_MARGIN * 2)).toFloat()
            mTrimStopPosition = mTrimStartPosition + (storage.mTrimLength * (canvasWidth - CANVAS_MARGIN * 2)).toFloat()

        }


        // Keeps both handles inside the margins whichever way the positions were obtained.
        if (mTrimStartPosition < CANVAS_MARGIN) {
            mTrimStartPosition = CANVAS_MARGIN
        }
        if (mTrimStopPosition > (canvasWidth - CANVAS_MARGIN)) {
            mTrimStopPosition = canvasWidth - CANVAS_MARGIN
        }


        // BACKGROUND
        mPaint.reset()

        // カーソル線
        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.color = RecnShare.applicationContext().getColor(R.color.colorLocatorColor) // SEEKBAR COLOR
        // The cursor line runs from cursorPoint - 3 to cursorPoint + 5 and spans the padded
        // height.
        canvas.drawRect(cursorPoint - 3, 0f, cursorPoint + 5, height.toFloat(), mPaint)

        // トリム範囲黒帯

        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.color =
            RecnShare.applicationContext().getColor(R.color.colorWaveSelectedBackgroundColor)

        // The band is drawn darker (alpha 100 instead of 51) during a long tap that began within
        // 100 px of the range, or once a drag mode has been chosen.
        if(position.scrollViewLongTap && ( ( PrecursorPoint >= mTrimStartPosition - FINGER_MARGIN * 2 && PrecursorPoint <= mTrimStopPosition + FINGER_MARGIN * 2)||(trimGenre != 0))){
            mPaint.alpha = 100	//透過率
        }else{
            mPaint.alpha = 51	//透過率
        }

        canvas.drawRect(
            mTrimStartPosition,
            10f,
            mTrimStopPosition,
            height.toFloat() - 10,
            mPaint
        )

        // トリムS/E
        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.color =
            RecnShare.applicationContext().getColor(R.color.colorWaveSelectedBackgroundThumbColor)

        mPaint.alpha = 204	//透過率

        // 始点
        paths.reset()
        // Triangle from the top and bottom of the start edge to a point 50 px inward at
        // mid-height. It is filled, and the path closes implicitly when filled.
        paths.moveTo(mTrimStartPosition, 0f)
        paths.lineTo(mTrimStartPosition + CANVAS_MARGIN, (height / 2).toFloat())
        paths.lineTo(mTrimStartPosition + CANVAS_MARGIN, (height / 2).toFloat())
        paths.lineTo(mTrimStartPosition, height.toFloat())

        canvas.drawPath(paths, mPaint)

        // 終点
        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.color =
            RecnShare.applicationContext().getColor(R.color.colorWaveSelectedBackgroundThumbColor)

        mPaint.alpha = 204	//透過率

        pathB.reset()
        // Mirror of the start handle, pointing left from the stop edge.
        pathB.moveTo(mTrimStopPosition, 0f)
        pathB.lineTo(mTrimStopPosition - CANVAS_MARGIN, (height / 2).toFloat())
        pathB.lineTo(mTrimStopPosition - CANVAS_MARGIN, (height / 2).toFloat())
        pathB.lineTo(mTrimStopPosition, height.toFloat())

        canvas.drawPath(pathB, mPaint)

        // 目盛線
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.BLACK

        // Font size is computed once from the display size and then reused on later draws.
        if (textSize == 0f) {
            textSize = CalculateFontSizeFromResolution()
        }

        // The loop scans pixel offsets up to canvasWidth - 50 - 2 * textSize and draws a tick
        // whenever the offset is a multiple of the integer spacing.
        val time = (canvasWidth - CANVAS_MARGIN).toInt() - (textSize * 2).toInt()
        var block = 0f
        var mSec = 0
        var mMin = 0
        for (j in 0..time) {
            if (j % a.toInt() == 0) {
                if (j > 0) {
                    // Each tick after the first adds c seconds, carrying into minutes. With c = 20
                    // the labels read 00:00, 00:20, 00:40, 01:00.
                    mSec += c.toInt()

                    if (mSec >= 60) {
                        mMin += mSec / 60
                        mSec = mSec % 60;
                    }
                }

                // Tick lines use a default Paint. They are drawn from y = 2000 up to 0, taller
                // than most views.
                mPaints.reset()

                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.color = Color.WHITE
                mPaint.textSize = textSize

                if (j == 0) {
                    // Labels are shifted left by 1.25 * textSize and set on a baseline of 1.25 *
                    // textSize, so they sit on the tick at the top of the view.
                    canvas.drawLine(CANVAS_MARGIN, 0f + 2000, CANVAS_MARGIN, 0f, mPaints)
                    canvas.drawText(
                        String.format("%02d", mMin) + ":" + String.format("%02d", mSec),
                        CANVAS_MARGIN - (textSize / 4 + textSize),
                        textSize + textSize / 4,
                        mPaint
                    )
                } else {
                    // Ticks are placed with the float spacing times the block counter, so rounding
                    // a down in the loop test does not shift where they are drawn.
                    canvas.drawLine(
                        CANVAS_MARGIN + a * block,
                        0f + 2000,
                        CANVAS_MARGIN + a * block,
                        0f,
                        mPaints
                    )
                    canvas.drawText(
                        String.format("%02d", mMin) + ":" + String.format("%02d", mSec),
                        a * block + CANVAS_MARGIN - (textSize / 4 + textSize),
                        textSize + textSize / 4,
                        mPaint
                    )
                }
                block++
            }
        }
    }

    /**
     * Display Size取得
     */
    private fun getDisplaySize() {
        // Uses the real display size, which includes system decoration areas, not the view size.
        val wm = RecnShare.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disp = wm.defaultDisplay
        disp.getRealSize(size)
    }

    /**
     * フォントサイズを算出
     * @return フォントサイズ
     */
    private fun CalculateFontSizeFromResolution(): Float {
        var base_value = SMARTPHONE_REFERENCE_VALUE
        getDisplaySize()
        if (isTablet(RecnShare.applicationContext())) {
            base_value = TABLET_REFERENCE_VALUE
        }

        var WidthOrHeight: Int
        // The shorter side is used, so the font size does not change with orientation.
        if (size.x < size.y) {
            WidthOrHeight = size.x
        } else {
            WidthOrHeight = size.y
        }

        return WidthOrHeight / base_value * 22f
    }

    /**
     * タブレットかどうか
     * @param context コンテキスト
     * @return タブレットの時:true、それ以外:false
     */
    fun isTablet(context: Context): Boolean {
        // Treats any configuration with a smallest width of 600 dp or more as a tablet.
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }
}
