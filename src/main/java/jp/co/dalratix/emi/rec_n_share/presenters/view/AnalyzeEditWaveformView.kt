/*
 * A timeline view that draws a playback cursor, a trim range with two triangular tabs, and
 * minute:second tick labels across the canvas. It also lets the user move the cursor by tapping,
 * or move and resize the trim range after a long press. onTouchEvent only updates pixel fields
 * (cursorPoint, mTrimStartPosition, mTrimStopPosition, trimGenre) and calls invalidate. onDraw
 * converts those pixels to and from song time using the duration of the first recent song, seeks
 * the player after a tap, and syncs the trim range with the fractions held in
 * AnalysisFragment.Position. That shared object (scrollViewLongTap, pinchInOut, mPositionStart,
 * mPositionLength, scale) links this view to the fragment and its scroll view, whose offset the
 * caller writes into scrollViewPosition.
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
import android.view.WindowManager

import java.util.Timer
import java.util.TimerTask

import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RealmUtils
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.practice.AnalysisFragment

import kotlin.math.abs

/**
 * 演奏解析機能タイムラインクラス
 */
open class AnalyzeEditWaveformView : waveformModelView, RealmUtils {
    /** ログ出力用Tag */
    protected var LogTag: String = this::class.java.simpleName
    /**
     * Playback cursor x in full-canvas pixels; onDraw either derives it from play time or, after a
     * tap, clamps it and seeks the player to it.
     */
    protected var cursorPoint = 0.0f

    /** 波形（TRIM） */
    protected var mTrimStartPosition = 0.0f
    /**
     * Trim range ends in canvas pixels; the 5000 starting value is replaced by onDraw from the
     * saved fractions whenever no long press is active.
     */
    protected var mTrimStopPosition = 5000.0f

    /** カーソル始点 */
    protected var preCursorPoint = 0.0f

    /** スクロールビューとのリンク制御 */
    protected var preScrollPosition = 0
    /**
     * Horizontal offset of the enclosing scroll view, written from outside. It is added to touch x
     * so positions cover the whole canvas, and compared with preScrollPosition to tell a scroll
     * from a tap.
     */
    var scrollViewPosition = 0

    /**
     * Pending long-press timer; null when none is pending or it has already fired or been
     * cancelled.
     */
    internal var longTapTimer: Timer? = null
    /**
     * A Handler built with no looper binds to the constructing thread's looper, so the timer
     * callback is posted back to the UI thread before touching view state.
     */
    internal val mHandler: Handler = Handler()
    /**
     * Last finger x (full canvas) used as the reference point for drag deltas.
     */
    private var preMovePosition = 0f
    /**
     * Grabbed trim object: 0 none, 1 start tab, 2 stop tab, 3 whole range; set during long-press
     * moves and reset to 0 on up or cancel.
     */
    var trimGenre: Int = 0
        private set
    /**
     * View width captured at the start of every onDraw, so it is zero until the first draw and the
     * time helpers below use the last drawn width.
     */
    var canvasWidth: Int = 0

    /** 画面サイズ取得 */
    protected var size = Point()

    /** タブレット基準値 */
    protected val TABLET_REFERENCE_VALUE: Float = 1536.0f

    /** スマートフォン基準値 */
    protected val SMARTPHONE_REFERENCE_VALUE: Float = 720.0f

    /** フォントサイズ */
    protected var textSize = 0.0f

    /** カーソル選択フラグ */
    protected var selectCursor: Boolean = false

    /** オブジェクト(トリム選択)制御フラグ */
    protected var trimstart: Boolean = false

    /**
     * Hit allowance around the trim ends, used doubled (100 px) in most checks.
     */
    protected val FINGER_MARGIN: Float = 50.0f // カーソルの掴み代（指でオブジェクトを握るため）

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Converts a canvas x to seconds by dividing by pixels per second across the whole width,
     * without subtracting CANVAS_MARGIN. For example, width 1000 and a 200 s song give 5 px/s, so
     * x 250 maps to 50 s. recentSongs must have a first entry.
     */
    fun getViewPositionMusicTime(canvasPosition: Float): Float {
        val appModel = ModelManager.appModel
        val musicModelList = appModel.recentSongs
        val musicModel = musicModelList[0]!!
        val recentSongModel = ModelManager.getMusicModel(musicModel.identifier)
        val musicTime = recentSongModel!!.duration()
        val contentWidth = canvasWidth
        return canvasPosition / (contentWidth / musicTime)
    }

    /**
     * Converts seconds to pixels for a width of view times scale. For example, 50 s with view
     * 1000, scale 2 and a 200 s song gives 50 * (2000 / 200) = 500.
     */
    fun getViewMusicTimePosition(sec: Float, view: Int, scale: Float): Float {
        val appModel = ModelManager.appModel
        val musicModelList = appModel.recentSongs
        val musicModel = musicModelList[0]!!
        val recentSongModel = ModelManager.getMusicModel(musicModel.identifier)
        val musicTime = recentSongModel!!.duration()
        return sec * (view * scale / musicTime)
    }

    val nowCursorPoint: Float get() {
        return cursorPoint
    }

    /**
     * Always consumes the event by returning true. A down starts a one-second timer; if it fires,
     * the cursor jumps to the press point and long-press mode starts, in which the first move
     * picks a trim object and later moves drag it. An up with no scroll and no grabbed object is
     * treated as a tap that moves the cursor.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var length: Int // 狭いトリム幅での選択が行われたか

        Log.d(LogTag, event.toString())
        when (event.getAction() and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Stored so move and up can tell whether the scroll view scrolled during this
                // gesture.
                preScrollPosition = scrollViewPosition
                preCursorPoint = scrollViewPosition + event.getX(0)
                // The drag reference is only reset when no long press is already active.
                if (!AnalysisFragment.Position.scrollViewLongTap) {
                    preMovePosition = scrollViewPosition + event.getX(0)
                }
                Log.d(LogTag, "ACTION_DOWN")


                // ロングタップ タイマー開始
                longTapTimer = Timer()
                // After 1000 ms the task posts to the handler; the null check drops the callback
                // if a move, up or cancel already cancelled and cleared the timer.
                longTapTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mHandler.post(Runnable {
                            if (longTapTimer != null) {
                                longTapTimer!!.cancel()
                                longTapTimer = null
                                cursorPoint = preCursorPoint
                                AnalysisFragment.Position.scrollViewLongTap = true
                                invalidate()
                            }
                        })
                    }
                }, 1000)
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d(LogTag, "ACTION_MOVE")

                // スクロール位置が変わった場合はロングタップを取り消す
                if (scrollViewPosition != preScrollPosition) {
                    if (longTapTimer != null) {
                        longTapTimer!!.cancel() // ロングタップ タイマー cancel
                        longTapTimer = null
                    }
                }

                // ロングタップしている間のみ
                if (AnalysisFragment.Position.scrollViewLongTap) {
                    // Finger position in full-canvas pixels.
                    var nowCursorPosition = event.getX(0) + scrollViewPosition

                    val mFinger: Float

                    // First move in long-press mode hit-tests which trim object is under the
                    // finger; once trimstart is set, later moves drag that object.
                    if (!trimstart) {

                        // 選択されたオブジェクトが、トリムカーソル・タブを選択しているか、判定を行う
                        selectCursor = true

                        mFinger = 200f

                        length = 1

                        // トリム幅が狭い場合
                        if (mTrimStartPosition + mFinger >= mTrimStopPosition && mTrimStartPosition >= mTrimStopPosition - mFinger) {

                            // TRIMの部分の中央部を押してるか
                            if (nowCursorPosition >= (mTrimStartPosition + 25f) && nowCursorPosition <= (mTrimStopPosition - 25f)) {

                                trimGenre = 3 // トリム全体

                                // STARTとSTOP、どちらに近いのかを測る
                            } else if (getNearestValue(floatArrayOf(mTrimStartPosition, mTrimStopPosition), nowCursorPosition) == 0) {
                                trimGenre = 1 // A - トリムタブ
                                preMovePosition = nowCursorPosition // 始点を現在位置に
                            } else {
                                trimGenre = 2 // B - トリムタブ
                                preMovePosition = nowCursorPosition // 終点を現在位置に
                            }

                            // Set on every path of the narrow case, so a long press over a narrow
                            // range grabs one of its objects even far from it.
                            trimstart = true
                        } else {
                            length = 0
                        }

                        // Wide range: the start tab is tested first, then the stop tab. Each
                        // accepts a finger up to CANVAS_MARGIN + 50 px inside the range and 100 px
                        // outside it, and only while the range is at least 100 px wide.
                        if (length == 0) {

                            //									 START or STOPをトリム位置に貼り付けるのを許可する
                            if (mTrimStartPosition >= nowCursorPosition - (CANVAS_MARGIN + FINGER_MARGIN) && mTrimStartPosition <= nowCursorPosition + (FINGER_MARGIN * 2)
                                    && mTrimStartPosition + (FINGER_MARGIN * 2) <= mTrimStopPosition) {

                                trimGenre = 1
                                preMovePosition = nowCursorPosition
                                trimstart = true

                                //									 START or STOPをトリム位置に貼り付けるのを許可する
                            } else if (mTrimStopPosition >= nowCursorPosition - (FINGER_MARGIN * 2) && mTrimStopPosition <= nowCursorPosition + (CANVAS_MARGIN + FINGER_MARGIN)
                                    && mTrimStartPosition + (FINGER_MARGIN * 2) <= mTrimStopPosition) {

                                trimGenre = 2
                                preMovePosition = nowCursorPosition
                                trimstart = true
                            // 指がTRIMの期間内であるかを判断する
                            } else if (mTrimStartPosition >= 0 && mTrimStartPosition + (FINGER_MARGIN * 2) < nowCursorPosition && mTrimStopPosition - (FINGER_MARGIN * 2) > nowCursorPosition && mTrimStopPosition <= canvasWidth) {
                                trimGenre = 3
                                trimstart = true
                            } else {
                                // A long press anywhere else leaves long-press mode, so further
                                // moves do nothing until the next long press.
                                AnalysisFragment.Position.scrollViewLongTap = false // ロングタップ対象外
                            }
                        }

                    } else {

                        // 選択中のオブジェクトを移動する
                        when (trimGenre) {
                            // Whole-range drag shifts both ends by the finger delta. If that would
                            // cross a margin, the range snaps to that edge, keeping the length
                            // from mPositionLength (for example 0.25 spans a quarter of
                            // canvasWidth - 2 * CANVAS_MARGIN). preMovePosition only advances on
                            // an accepted move, so after a snap the next delta is measured from
                            // the last in-range point.
                            3 -> {
                                val tempStartPosition = mTrimStartPosition + (nowCursorPosition - preMovePosition)
                                val tempStopPosition = mTrimStopPosition + (nowCursorPosition - preMovePosition)

                                // 波形の範囲内かつ、SeekBarの範囲内
                                if (tempStartPosition >= CANVAS_MARGIN && tempStopPosition < canvasWidth - CANVAS_MARGIN) {

                                    mTrimStartPosition = tempStartPosition
                                    mTrimStopPosition = tempStopPosition
                                    preMovePosition = nowCursorPosition

                                    // 端点超過

                                } else if (tempStartPosition < CANVAS_MARGIN) {
                                    mTrimStartPosition = CANVAS_MARGIN
                                    mTrimStopPosition = CANVAS_MARGIN + ((canvasWidth - CANVAS_MARGIN * 2) * AnalysisFragment.Position.mPositionLength).toFloat()
                                } else if (tempStopPosition > canvasWidth - CANVAS_MARGIN) {

                                    mTrimStartPosition = canvasWidth - CANVAS_MARGIN - ((canvasWidth - CANVAS_MARGIN * 2) * AnalysisFragment.Position.mPositionLength).toFloat()
                                    mTrimStopPosition = canvasWidth - CANVAS_MARGIN
                                }
                            }
                            // Start tab: moves under 10 px either way are ignored, and the tab may
                            // not go below CANVAS_MARGIN or within 100 px of the stop. Within 50
                            // px of the left margin it snaps to the margin when moving left, or to
                            // margin + 50 when moving right.
                            1 -> if ((preMovePosition + 10) > nowCursorPosition && (preMovePosition - 10) < nowCursorPosition ||
                                    !(CANVAS_MARGIN <= nowCursorPosition && nowCursorPosition < mTrimStopPosition - 100)) {
                                // 動かせないし、作動もしない
                            } else {
                                // CANVAS端点未満だった場合の対処療法
                                if (preMovePosition > nowCursorPosition && nowCursorPosition < CANVAS_MARGIN + 50f) {
                                    mTrimStartPosition = CANVAS_MARGIN
                                } else if (preMovePosition < nowCursorPosition && nowCursorPosition < CANVAS_MARGIN + 50f) {
                                    mTrimStartPosition = CANVAS_MARGIN + 50f
                                } else {
                                    mTrimStartPosition = nowCursorPosition
                                }
                                preMovePosition = nowCursorPosition
                            }
                            // Stop tab mirrors the start tab: it must stay inside the right margin
                            // and more than 100 px after the start. Near the right edge it snaps
                            // to the margin when moving right, or 50 px inside it when moving
                            // left.
                            2 -> if ((preMovePosition + 10) > nowCursorPosition && (preMovePosition - 10) < nowCursorPosition ||
                                    !(nowCursorPosition < canvasWidth - CANVAS_MARGIN && nowCursorPosition > mTrimStartPosition + 100)) {
                                // 動かせないし、作動もしない
                            } else { // CANVAS端点未満だった場合の対処療法
                                if (preMovePosition < nowCursorPosition && nowCursorPosition > canvasWidth - CANVAS_MARGIN - 50f) {
                                    mTrimStopPosition = canvasWidth - CANVAS_MARGIN
                                } else if (preMovePosition > nowCursorPosition && nowCursorPosition > canvasWidth - CANVAS_MARGIN - 50f) {
                                    mTrimStopPosition = canvasWidth - CANVAS_MARGIN - 50f
                                } else {
                                    mTrimStopPosition = nowCursorPosition
                                }
                                preMovePosition = nowCursorPosition
                            }
                        }
                    }
                }

                // Redraws on every move so onDraw can write the dragged range back into the shared
                // fractions while the long press lasts.
                invalidate()
            } // ACTION_MOVE
            MotionEvent.ACTION_UP -> {
                if (longTapTimer != null) {
                    longTapTimer!!.cancel() // ロングタップ タイマー cancel
                    longTapTimer = null
                }
                AnalysisFragment.Position.pinchInOut = false // ピンチイン・アウト処理をしておらず、かつ画面を押さえて、カーソルをスクロールさせていない状態
                // Tap case: no scroll and nothing grabbed, so the cursor takes the down point and
                // selectCursor tells onDraw to seek the player there.
                if ((preScrollPosition == scrollViewPosition) && trimGenre == 0) {
                    cursorPoint = preCursorPoint
                    selectCursor = true
                }
                trimGenre = 0
                trimstart = false
                AnalysisFragment.Position.scrollViewLongTap = false // ロングタップ対象外
                invalidate()
                Log.d(LogTag, "ACTION_UP")
            } // ACTION_UP
            MotionEvent.ACTION_CANCEL -> {
                if (longTapTimer != null) {
                    longTapTimer!!.cancel() // ロングタップ タイマー cancel
                    longTapTimer = null
                }
                trimGenre = 0
                // Without selectCursor set, the next onDraw recomputes cursorPoint from play time
                // and replaces this value.
                cursorPoint = preCursorPoint
                trimstart = false
                AnalysisFragment.Position.scrollViewLongTap = false // ロングタップ対象外
                invalidate()
                Log.d(LogTag, "ACTION_CANCEL")
            } // CANCEL
            // A secondary finger lifting only clears the pinch flag; the primary gesture state is
            // left as is.
            MotionEvent.ACTION_POINTER_UP -> AnalysisFragment.Position.pinchInOut = false
        }
        return true
    }

    /**
     * Reused by every onDraw and reset before use; mPaints is only reset, so the tick lines use
     * default paint settings.
     */
    private val mPaint = Paint()
    private val paths = Path()
    private val pathB = Path()
    private val mPaints = Paint()

    /**
     * Order matters: choose the tick interval, update or apply the cursor, sync the trim range
     * with the shared fractions, then draw the cursor, trim area, tabs and tick labels. Because
     * the sync runs here, mTrimStartPosition and mTrimStopPosition are only consistent with
     * AnalysisFragment.Position after a draw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Log.d("AnalyzeEditWaveformView", "onDraw")

        val paddingTop = getPaddingTop()
        val paddingBottom = getPaddingBottom()
        val myHeight: Int = getHeight() - paddingTop - paddingBottom
        // One tenth of this, 60, is used below as the seconds-to-minutes carry.
        val timeMaxLength = 600

        canvasWidth = getWidth()

        var space: Float  // 実際のcanvasの時間枠間隔
        var timeFontDiff: Float  // テキストの時間間隔
        // Drawable track width: time 0 maps to CANVAS_MARGIN and the song end to canvasWidth -
        // CANVAS_MARGIN.
        val mPositionMaxLength = canvasWidth.toFloat() - CANVAS_MARGIN * 2
        var timeStep = 0.0f

        val appModel = ModelManager.appModel
        val musicModelList = appModel.recentSongs
        val musicModel = musicModelList[0]!!
        val recentSongModel = ModelManager.getMusicModel(musicModel.identifier)
        val musicTime = recentSongModel!!.duration()

        // The tick interval is chosen from the visible duration (duration / scale), while the
        // spacing divides the track by the full duration. For example, a 240 s song at scale 2 is
        // 120 s visible, which hits the >= 60 branch, so ticks fall every 20 s and space = width /
        // 12.
        if (musicTime / AnalysisFragment.Position.scale >= 60 * 60) {
            space = mPositionMaxLength / (musicTime / (60 * 30))
            timeFontDiff = (60 * 30).toFloat()
        } else if (musicTime / AnalysisFragment.Position.scale >= 60 * 30) {
            space = mPositionMaxLength / (musicTime / (60 * 10))
            timeFontDiff = (60 * 10).toFloat()
        } else if (musicTime / AnalysisFragment.Position.scale >= 60 * 10) {
            space = mPositionMaxLength / (musicTime / (60 * 5))
            timeFontDiff = (60 * 5).toFloat()
        } else if (musicTime / AnalysisFragment.Position.scale >= 60 * 5) {
            space = mPositionMaxLength / (musicTime / (60 * 1))
            timeFontDiff = (60 * 1).toFloat()
        } else if (musicTime / AnalysisFragment.Position.scale >= 60 * 3) {
            space = mPositionMaxLength / (musicTime / 30)
            timeFontDiff = 30.0f
        } else if (musicTime / AnalysisFragment.Position.scale >= 60) {
            space = mPositionMaxLength / (musicTime / 20)
            timeFontDiff = 20.0f
        } else if (musicTime / AnalysisFragment.Position.scale >= 30) {
            space = mPositionMaxLength / (musicTime / 10)
            timeFontDiff = 10.0f
        } else if (musicTime / AnalysisFragment.Position.scale >= 10) {
            space = mPositionMaxLength / (musicTime / 5)
            timeFontDiff = 5.0f
        } else {
            // Under 10 s visible: one tick per second.
            space = mPositionMaxLength / musicTime
            timeFontDiff = 1.0f
        }

        // cursorPointの制御
        // エディットする際のカーソル制御

        if (!selectCursor) {
            if (MIDISysExIO.isMidiDriverSet) {
                // With the MIDI driver set, play time is pulled back by the player's minus the
                // recorder's accumulated count, divided by 44100 and by 2, and clamped at zero.
                var sounddiff = (MusicPlayAndRec.getAccumCount() - AudioRecordTask.accumulativeCount) / 44100.0f / 2
                if (sounddiff < 0) {
                    sounddiff = 0.0f
                }
                // For example, an 800 px track, a 200 s song and 50 s played give 200 px plus
                // CANVAS_MARGIN.
                cursorPoint = (MusicPlayAndRec.playTimeSec - sounddiff) * mPositionMaxLength / musicTime + CANVAS_MARGIN

            } else {
                val now = MusicPlayAndRec.playTimeSec
                cursorPoint = now * mPositionMaxLength / musicTime + CANVAS_MARGIN
            }
            if (cursorPoint < CANVAS_MARGIN) {
                cursorPoint = CANVAS_MARGIN
            } else if (cursorPoint > canvasWidth - CANVAS_MARGIN) {
                cursorPoint = canvasWidth.toFloat() - CANVAS_MARGIN
            }
        } else {
            if (cursorPoint < CANVAS_MARGIN) {
                cursorPoint = CANVAS_MARGIN
            } else if (cursorPoint > canvasWidth - CANVAS_MARGIN) {
                cursorPoint = canvasWidth.toFloat() - CANVAS_MARGIN
            }

            // Tap branch: the clamped cursor is turned back into seconds and sent to the player in
            // milliseconds. For example, margin + 200 on an 800 px track with a 200 s song gives
            // 50 s, so setPlayPosition(50000). selectCursor is cleared so each tap seeks only
            // once.
            var timing = (cursorPoint - CANVAS_MARGIN) / (mPositionMaxLength / musicTime)
            if (timing > musicTime) {
                timing = musicTime.toFloat()
            }
            MusicPlayAndRec.setPlayPosition((timing * 1000).toInt())
            selectCursor = false
        }

        // ロングタップ中はトリム位置を保存値に反映し、それ以外は保存値からトリム位置を算出する
        if (AnalysisFragment.Position.scrollViewLongTap) {
            AnalysisFragment.Position.mPositionStart = ((mTrimStartPosition - CANVAS_MARGIN) / mPositionMaxLength).toDouble()
            AnalysisFragment.Position.mPositionLength = (mTrimStopPosition - CANVAS_MARGIN) / mPositionMaxLength - AnalysisFragment.Position.mPositionStart
        } else {
            mTrimStartPosition = (AnalysisFragment.Position.mPositionStart * mPositionMaxLength).toFloat() + CANVAS_MARGIN
            mTrimStopPosition = (AnalysisFragment.Position.mPositionLength * mPositionMaxLength).toFloat() + mTrimStartPosition
        }

        // Clamps both ends to the track whichever direction the sync went.
        if (mTrimStartPosition < CANVAS_MARGIN) {
            mTrimStartPosition = CANVAS_MARGIN
        }
        if (mTrimStopPosition > canvasWidth - CANVAS_MARGIN) {
            mTrimStopPosition = canvasWidth - CANVAS_MARGIN
        }

        mPaint.reset()
        // ---- 再生カーソルの描画 ---- //
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        mPaint.setColor(RecnShare.applicationContext().getColor(R.color.colorLocatorColor))
        mPaint.setAlpha(255)
        // Cursor bar spans 8 px, from x - 3 to x + 5, over the padded height.
        canvas.drawRect(cursorPoint - 3, 0f,
                cursorPoint + 5, myHeight.toFloat(), mPaint)

        // ---- トリム描画 ---- //

        // トリムスペースの描画 半透明
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        mPaint.setColor(RecnShare.applicationContext().getColor(R.color.colorWaveSelectedBackgroundColor))

        // トリムスペースに対して半透明度を上げる
        if (AnalysisFragment.Position.scrollViewLongTap && ((preCursorPoint >= mTrimStartPosition - (FINGER_MARGIN * 2) && (preMovePosition <= mTrimStopPosition + (FINGER_MARGIN * 2)))
                        || trimGenre != 0)) {
            mPaint.setAlpha(100)
        } else {
            mPaint.setAlpha(51)
        }
        canvas.drawRect(mTrimStartPosition, 10f, mTrimStopPosition, myHeight - 10f, mPaint)

        // ---- A - トリムタブ ---- //
        // A - 多角形
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        mPaint.setColor(RecnShare.applicationContext().getColor(R.color.colorWaveSelectedBackgroundThumbColor))
        mPaint.setAlpha(204)
        // Tab A is a filled triangle with its base on the start line and its tip CANVAS_MARGIN
        // into the range at mid-height; filling closes the path.
        paths.reset()
        // A - 座標移動（始点）
        paths.moveTo(mTrimStartPosition, 0f)
        paths.lineTo(mTrimStartPosition + CANVAS_MARGIN, (myHeight / 2).toFloat())
        // A - 座標移動（終点）
        paths.lineTo(mTrimStartPosition + CANVAS_MARGIN, (myHeight / 2).toFloat())
        // A - 座標移動（始点）
        paths.lineTo(mTrimStartPosition, myHeight.toFloat())
        canvas.drawPath(paths, mPaint)

        // ---- B - トリムタブ ---- //
        // B - 多角形
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE)
        mPaint.setColor(RecnShare.applicationContext().getColor(R.color.colorWaveSelectedBackgroundThumbColor))
        mPaint.setAlpha(204)
        // Tab B mirrors tab A on the stop line, with its tip pointing left into the range.
        pathB.reset()
        // B - 座標移動（始点）
        pathB.moveTo(mTrimStopPosition, 0f)
        pathB.lineTo(mTrimStopPosition - CANVAS_MARGIN, (myHeight / 2).toFloat())
        // B - 座標移動
        pathB.lineTo(mTrimStopPosition - CANVAS_MARGIN, (myHeight / 2).toFloat())
        // B - 座標移動（終点）
        pathB.lineTo(mTrimStopPosition, myHeight.toFloat())
        canvas.drawPath(pathB, mPaint)

        // ---- タイムラインの描画 ---- //
        mPaint.setStyle(Paint.Style.STROKE)
        mPaint.setColor(Color.BLACK)

        // The font size is computed once from the display size and cached in textSize.
        if (textSize == 0f) {
            textSize = CalculateFontSizeFromResolution()
        }

        var counter = 0
        // Last pixel offset walked; room for about two characters' width is kept at the right for
        // labels.
        val max = (canvasWidth - CANVAS_MARGIN).toInt() - (textSize * 2).toInt() // TIMELINEの文字がおさまるサイズだけ除く
        // If the view is too narrow for any label, drawing stops after the trim tabs.
        if (max < 0) { // タイムラインを描く領域 return
            return
        }
        var m = 0
        var s = 0
        // counter walks pixel offsets from 0 to max. At each multiple of the truncated space, a
        // tick is drawn at CANVAS_MARGIN + timeStep * space, and the label advances by
        // timeFontDiff seconds with a carry into minutes at 60. For example, 20 s ticks read
        // 00:00, 00:20, 00:40, 01:00.
        do { // sとmで　時間を求める

            if (counter % space.toInt() == 0) {

                if (counter > 0) {
                    s += timeFontDiff.toInt()
                    if (s >= timeMaxLength / 10) { // 60秒で分に繰り上げ
                        m += s / (timeMaxLength / 10)
                        s %= timeMaxLength / 10
                    }
                }
                mPaints.reset()
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE)
                mPaint.setColor(Color.WHITE)
                mPaint.setTextSize(textSize)


                if (counter == 0) {
                    // マージン地点から垂直線を描画
                    canvas.drawLine(CANVAS_MARGIN, 2000.0f, CANVAS_MARGIN, 0f, mPaints)
                    val minutes = java.lang.String.format("%02d", m)
                    val seconds = java.lang.String.format("%02d", s)

                    val timer = "$minutes:$seconds"
                    // Labels are shifted left by 1.25 * textSize from their tick, with the
                    // baseline 1.25 * textSize from the top.
                    canvas.drawText(timer, CANVAS_MARGIN - (textSize + textSize / 4), textSize + textSize / 4, mPaint)

                } else {
                    canvas.drawLine(CANVAS_MARGIN + (timeStep * space), 2000.0f, CANVAS_MARGIN + (timeStep * space), 0f, mPaints)
                    val minutes = java.lang.String.format("%02d", m)
                    val seconds = java.lang.String.format("%02d", s)

                    val timer = "$minutes:$seconds"
                    canvas.drawText(timer, CANVAS_MARGIN + (timeStep * space) - (textSize + textSize / 4), textSize + textSize / 4, mPaint)
                }
                timeStep++
            }
            if (counter == max) {
                return
            }
            counter++
        } while (true)
    }

    /**
     * Returns the index of the element closest to v, -1 for an empty array, and the earlier index
     * on ties. For example, [300, 450] with v 380 gives distances 80 and 70, so 1.
     */
    fun getNearestValue(array: FloatArray, v: Float): Int {
        if (1 > array.size) {
            return -1
        }
        var vDist = abs(array[0] - v)
        var nearestIndex = 0
        for (i in 1 until array.size) {
            if (abs(array[i] - v) < vDist) {
                vDist = abs(array[i] - v)
                nearestIndex = i
            }
        }
        return nearestIndex
    }

    /**
     * Fills the shared size field with the full display size from getRealSize, which does not
     * subtract system bars.
     */
    private fun getDisplaySize() {
        val dm = RecnShare.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        dm.getDefaultDisplay().getRealSize(size)
    }

    /**
     * Scales 22 by the display's shorter side over a reference width: 1536 for tablets, 720
     * otherwise. For example, a phone with a 1080 px short side gets 1080 / 720 * 22 = 33.
     */
    private fun CalculateFontSizeFromResolution(): Float {
        getDisplaySize() // 現在の画面サイズを取得
        val textSize: Float
        if (isTablet(RecnShare.applicationContext())) {
            textSize = TABLET_REFERENCE_VALUE // タブレットの場合1536を基準とした比較
        } else {
            textSize = SMARTPHONE_REFERENCE_VALUE // スマートフォンの場合720を基準とした比較
        }
        var size1: Int
        if (size.x < size.y) {
            size1 = size.x
        } else {
            size1 = size.y
        }
        return size1 / textSize * 22 // 算出
    }

    /**
     * Treats a device as a tablet when its smallest screen width is at least 600 dp.
     */
    fun isTablet(context: Context): Boolean {
        val configuration = context.getResources().getConfiguration()
        return (configuration.smallestScreenWidthDp >= 600) // smallestScreenWidthDpが600dp以上をタブレットとする
    }
}
