/*
 * Lets the user choose the tempo (half, normal or double) for re-analysing the current track,
 * preview playback and zoom or scroll its waveform, then writes the analysis range and tempo back
 * to the track's waveform model. onViewCreated either restores range, zoom and tempo from the
 * saved bundle or takes them from the model, and wires the touch, pinch, scroll and button
 * handlers. onResume then either rebuilds the two stacked waveform views or runs waveformAsyncTask
 * to load pixel data off the main thread. Each scroll or zoom goes through
 * setWaveFormModelScrollPoint, which stores the visible window as a normalized origin and width in
 * the model, and the display data is then fetched again. Position, ModelManager and
 * MusicPlayAndRec are process-wide objects, so their state is shared with other code and outlives
 * this fragment.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import jp.co.dalratix.emi.rec_n_share.MahaTempoType
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility
import jp.co.dalratix.emi.rec_n_share.presenters.view.AnalysisWaveformView
import jp.co.dalratix.emi.rec_n_share.presenters.view.AnalyzeEditWaveformView
import jp.co.dalratix.emi.rec_n_share.presenters.view.CustomHorizonalScrollView

/**
 * Needs ModelManager.currentMusicModel set before the view is created. If it is null, no handlers
 * or handler threads are set up, and the lifecycle methods skip their work.
 */
class AnalysisFragment : Fragment() {
    internal val LogTag = javaClass.simpleName
    /**
     * Runs on the "PlayTime" HandlerThread created in onViewCreated. It is null until then.
     */
    internal var mPlayTimeHandler: Handler? = null
    /**
     * Runs on the "waveformEdit" HandlerThread. mWaveformTrimThread posts itself here once to
     * refresh the waveform after loading.
     */
    internal var mWaveformTrimHandler: Handler? = null
    internal var mWaveformTask: waveformAsyncTask? = null
    internal var mPlayTimeThread: Runnable? = null
    internal var mWaveformTrimThread: Runnable? = null
    /**
     * The view that receives touches and converts between scroll pixels and music time. It is
     * created with the application context when the fragment is constructed, and is stacked above
     * waveformWave inside layout.
     */
    internal var waveform = AnalyzeEditWaveformView(RecnShare.applicationContext())
    /**
     * Draws the waveform samples from the pixel data passed to setData. Its normalized origin and
     * width are kept in step with the model.
     */
    internal var waveformWave = AnalysisWaveformView(RecnShare.applicationContext())
    /**
     * The content of the waveform scroll view. waveformInvalidate removes and re-adds both
     * waveform views here at the zoomed width.
     */
    internal var layout = FrameLayout(RecnShare.applicationContext())
    /**
     * The smallest allowed zoom, computed in onPreExecute as displayWidth / (displayWidth - 2 *
     * CANVAS_MARGIN). For a width of 1100 this gives 1100 / 1000 = 1.1.
     */
    internal var scaleMinFloat = 1f
    /**
     * Restored from the "SCROLL" key. Not read again in this class.
     */
    internal var preScrollX: Int = 0
    /**
     * Pixels of padding at each end of the waveform canvas. That is why drawable widths subtract
     * CANVAS_MARGIN * 2 and pixel positions add CANVAS_MARGIN.
     */
    internal val CANVAS_MARGIN = 50
    /**
     * The bundle passed to onViewCreated. When it is non-null, onResume and the async task treat
     * the screen as restored, not opened fresh.
     */
    internal var state: Bundle? = null

    /**
     * The screen width in pixels. It is saved as "DISPLAY" so that a restored instance can rescale
     * the zoom in onPreExecute.
     */
    private var displayWidth: Int = 0
    /**
     * The screen width before the instance was recreated. It is used to keep the zoomed content
     * width after rotation.
     */
    private var preDisplayWidth: Int = 0
    private var detector: ScaleGestureDetector? = null
    /**
     * The music time under the centre of the visible waveform, captured on ACTION_DOWN.
     * waveformInvalidate uses it during a pinch to keep that moment centred.
     */
    private var musicPosition: Float = 0.toFloat()

    /**
     * One of the MahaTempoType int values. It decides which toggle is checked and is stored in the
     * model when Analyze is pressed.
     */
    private var tempoType: Int = MahaTempoType.MahaTempoType_NormalTempo.int
    /**
     * The cap for displayWidth * scale in ScaleListener. Zoom steps that would reach it are
     * ignored.
     */
    private val VIEW_MAX = 16777215

    /**
     * A Kotlin object, so these values are a single shared instance for the whole process, not per
     * fragment. They keep their values across fragment instances.
     */
    object Position {
        /**
         * Used as a fraction of the track. It is multiplied by duration() * 1000 for the playback
         * position and by the drawable width for a pixel offset.
         */
        var mPositionStart = 0.0
        /**
         * Analysis length as a fraction of the track. It is saved under the key "Position_End"
         * even though it holds a length.
         */
        var mPositionLength = 0.0
        /**
         * Base pixel width of the waveform content before zoom. Content width is
         * waveform_real_size * scale.
         */
        var waveform_real_size = 0
        /**
         * Horizontal zoom factor. onPreExecute overwrites this starting value on a fresh start.
         */
        var scale = 1.1f
        /**
         * Set by ScaleListener while a pinch is in progress. While it is set, scroll events do not
         * reach the scroll view, and onScroll does not resync the model.
         */
        var pinchInOut = false
        /**
         * When set, onScroll sets scrollCancel on the scroll view so that scrolling cancels a long
         * tap.
         */
        var scrollViewLongTap = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_analysis, container, false)
    }

    /**
     * Sets up everything only when a current music model exists. Restored values take priority
     * over the model's stored range. The handler threads are started here, and onDestroyView quits
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //システムUIが表示されたら再び全画面表示に戻す
        view.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // Re-applies immersive full screen whenever the system bars become visible, so the
                // waveform keeps the whole width.
                this.activity?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
        //現在の音楽情報が空ではない場合
        if (ModelManager.currentMusicModel != null) {
            // SaveInstanceStateを記録
            this.state = savedInstanceState
            // Turns off the click and loop playback while this screen is open. onDestroy restores
            // them from the model.
            setMusicState(true)
            //セービングの状態が保存されている場合レイアウト表示を調整
            if (state != null) {
                //現在プレイ中のポジションを取得
                Position.mPositionStart = state!!.getDouble("Position_Start")
                Position.mPositionLength = state!!.getDouble("Position_End")
                Position.scale = state!!.getFloat("SCALE")
                preScrollX = state!!.getInt("SCROLL")
                preDisplayWidth = state!!.getInt("DISPLAY")
                tempoType = state!!.getInt("TEMPO_RATE")
            } else {
                //最初の開始地点・終了地点を決定
                Position.mPositionStart = ModelManager.currentMusicModel!!.mWaveformModel!!.startToAnalyze
                // Syncs playback to the range start. For example, if duration() returns 200 and
                // the start is 0.25, the player is set to 200 * 0.25 * 1000 = 50000.
                Position.mPositionLength = ModelManager.currentMusicModel!!.mWaveformModel!!.lengthToAnalyze
                //波形の再生位置をレコーダー再生に同期する。
                MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.duration() * Position.mPositionStart * 1000).toInt())
                //現在のモードから再生時のテンポを決定
                tempoType = ModelManager.currentMusicModel!!.mWaveformModel!!.tempoType
            }
            // layout starts empty; the waveform views are added later by waveformInvalidate.
            requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).addView(layout)
            val display = (this.activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            display.getSize(size)
            //画面サイズ取得
            displayWidth = size.x
            //スクロール・ピンチイン・ピンチアウト検出
            detector = ScaleGestureDetector(RecnShare.applicationContext(), ScaleListener())
            // Every touch on the pinch overlay is routed by hand to the scale detector, the scroll
            // view and the waveform view, in that order. The overlay consumes every event.
            requireView().findViewById<View>(R.id.pinc_view).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view2: View, event: MotionEvent): Boolean {
                    if (this@AnalysisFragment.activity != null) {
                        // Masking drops the pointer index, so multi-touch pointer actions compare
                        // as plain action codes.
                        val action = event.action and MotionEvent.ACTION_MASK
                        //タッチした時の位置を取得
                        if (action == MotionEvent.ACTION_DOWN) {
                            // contentViewScrollの横幅の半分に対する、波形描画の中心位置
                            val scrollCenter = waveform
                                .getViewPositionMusicTime(requireView().findViewById<View>(R.id.waveform_scroll_ana).scrollX + Position.waveform_real_size / 2f)
                            // The centre is the scroll offset plus half the base content width,
                            // converted to music time by the waveform view.
                            musicPosition = scrollCenter
                        }
                        //ピンチ検出・スクロールビュー・波形ビューへイベントを渡す
                        if (action != 6 || action != MotionEvent.ACTION_UP) {
                            // The detector sees every event, so onScale can set pinchInOut before
                            // the scroll view is consulted.
                            detector!!.onTouchEvent(event)
                            //ピンチインアウト否定の場合のみ
                            if (!Position.pinchInOut) {
                                //スクロールビューにも動作を渡す(横スクロールのため)
                                requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).onTouchEvent(event)
                            }
                            //スクロール中でかつ
                            if (!(requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollChange && action == MotionEvent.ACTION_DOWN)) {
                                // Skipped only for an ACTION_DOWN while the scroll view reports a
                                // scroll in progress. This keeps a new touch from acting on the
                                // waveform mid-scroll.
                                waveform.onTouchEvent(event)
                            }
                        }
                    }
                    return true
                }
            })
            //スクロール中に呼ばれる
            requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).setScrollListener(object : CustomHorizonalScrollView.scrollListner {
                // Called on every scroll step. Outside a pinch it updates the model's normalized
                // window and fetches pixel data for the zoomed drawable width, waveform_real_size
                // * scale - 2 * CANVAS_MARGIN.
                override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
                    if (this@AnalysisFragment.activity != null) {
                        //スクロール中にLongTapをキャンセルしたい。
                        if (Position.scrollViewLongTap) {
                            //LongTapをキャンセルする。
                            requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollCancel = true
                        }
                        //ピンチイン・アウト中でない場合のみ
                        if (!Position.pinchInOut) {
                            // ModelManager にデータ登録
                            setWaveFormModelScrollPoint()
                            //スクロールするごとに波形を再取得
                            waveformWave.setData(ShortArray((Position.waveform_real_size * Position.scale - CANVAS_MARGIN * 2).toInt()))
                            // The zero-filled array set just before is replaced here by data from
                            // the model, using the same length.
                            waveformWave.setData(ModelManager.currentMusicModel!!.mWaveformModel!!
                                .displayPixelDataMomentary((Position.waveform_real_size * Position.scale - CANVAS_MARGIN * 2).toInt()))
                            //波形表示領域を再描画
                            waveformWave.invalidate()
                        }
                    } else {
                        // Reached when the fragment is detached but the scroll view still reports
                        // scrolling.
                        Log.d(LogTag, "ActivityNullError Scroll")
                    }
                }
            })
            // 配置済みコンポーネントからのデータにより、トグルボタン選択
            if (tempoType == MahaTempoType.MahaTempoType_HalfTempo.int) {
                // Exactly one toggle is checked from tempoType. Any value other than half or
                // normal checks double.
                requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked = true
            } else if (tempoType == MahaTempoType.MahaTempoType_NormalTempo.int) {
                requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked = true
            } else {
                requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked = true
            }
            // Colours the checked toggle with the accent colour, so it must run after the checked
            // state is set.
            toggleButtonImageChange()
            // Two background loopers: one for the play-time runnable and one for the delayed
            // waveform refresh posted from onPostExecute.
            val trimPlayHandlerThread = HandlerThread("PlayTime")
            trimPlayHandlerThread.start()
            mPlayTimeHandler = Handler(trimPlayHandlerThread.looper)
            val trimWaveHandlerThread = HandlerThread("waveformEdit")
            trimWaveHandlerThread.start()
            mWaveformTrimHandler = Handler(trimWaveHandlerThread.looper)
            //再生停止ボタン
            requireView().findViewById<ImageButton>(R.id.toggle_play_stop).setOnClickListener(object : View.OnClickListener {
                // Toggles playback and the icon. After either branch, playingRun starts the
                // elapsed-time runnable only if playback is now running.
                override fun onClick(v: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUIShort()
                    //再生中である場合
                    if (MusicPlayAndRec.isPlaying) {
                        // Pausing clears mPlayTimeThread, so onPause later has nothing of it to
                        // remove.
                        requireView().findViewById<ImageButton>(R.id.toggle_play_stop).setImageResource(R.drawable.ic_play)
                        //再生を停止
                        MusicPlayAndRec.pausePlaying()
                        //UIで経過時間を表示しているThreadを停止
                        mPlayTimeThread = null
                    } else {
                        //再生していない場合、ファイルが存在するか確認
                        if (!ModelManager.currentMusicModel!!.exists()) {
                            // A missing audio file stops here, before the icon changes or playback
                            // starts.
                            BaseActivity.showAlertFromCurrentActivity(R.string.ErrorTitle,R.string.ErrorWavePrepareFailureText, R.string.OK)
                            return
                        }
                        //再生ボタンの画像を停止に変更して再生を行う。
                        requireView().findViewById<ImageButton>(R.id.toggle_play_stop).setImageResource(R.drawable.stop)
                        // 指定位置から再生開始
                        MusicPlayAndRec.startPlaying(false)
                    }
                    // Runs after the pause branch too, but does nothing there because isPlaying is
                    // then false.
                    playingRun()
                }
            })

            //巻き戻しボタン
            requireView().findViewById<ImageButton>(R.id.toggle_rewind).setOnClickListener(object : View.OnClickListener {
                // Any negative value means rewind to the start of the analysis range. No other
                // value moves playback.
                override fun onClick(view: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUIShort()
                    seek(-1f)
                }
            })
            //ハーフテンポボタン
            requireView().findViewById<ToggleButton>(R.id.toggle_half).setOnClickListener(object : View.OnClickListener {
                // The three tempo toggles act like a radio group. Checking one unchecks the other
                // two, and tapping the checked one again re-checks it so that one always stays
                // checked.
                override fun onClick(v: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUIShort()
                    if (requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked) {
                        requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked = false
                        requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked = false
                    } else {
                        if (!requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked &&
                            !requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked
                        ) {
                            // Undoes the uncheck the ToggleButton just made, because no other
                            // tempo is selected.
                            requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked = true
                        }
                    }

                    //トグル切り替え
                    tempoType = MahaTempoType.MahaTempoType_HalfTempo.int
                    // tempoType becomes half tempo in both branches, because the toggle stays or
                    // becomes checked either way.
                    toggleButtonImageChange()
                }
            })

            //シングルテンポボタン
            requireView().findViewById<ToggleButton>(R.id.toggle_single).setOnClickListener(object : View.OnClickListener {
                // Same radio-group logic as the half toggle, selecting normal tempo.
                override fun onClick(v: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUIShort()
                    //トグル切り替え
                    if (requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked) {
                        requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked = false
                        requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked = false
                    } else {
                        if (!requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked &&
                            !requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked
                        ) {
                            requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked = true
                        }
                    }


                    // Reached whether the toggle was just checked or re-checked.
                    tempoType = MahaTempoType.MahaTempoType_NormalTempo.int
                    toggleButtonImageChange()
                }
            })
            //ダブルテンポボタン
            requireView().findViewById<ToggleButton>(R.id.toggle_double).setOnClickListener(object : View.OnClickListener {
                // Same radio-group logic, selecting double tempo.
                override fun onClick(v: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUIShort()
                    //トグル切り替え
                    if (requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked) {
                        requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked = false
                        requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked = false
                    } else {
                        if (!requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked &&
                            !requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked
                        ) {
                            requireView().findViewById<ToggleButton>(R.id.toggle_double).isChecked = true
                        }
                    }


                    tempoType = MahaTempoType.MahaTempoType_DoubleTempo.int
                    toggleButtonImageChange()
                }
            })
            //キャンセルボタン
            requireView().findViewById<Button>(R.id.tv_cancelAnalysis).setOnClickListener(object : View.OnClickListener {
                // Stops playback and leaves without changing the model. The caller receives
                // RESULT_CANCELED.
                override fun onClick(v: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUILong()
                    //再生中である場合
                    if (MusicPlayAndRec.isPlaying) {
                        //停止
                        MusicPlayAndRec.stopPlaying()
                    }
                    // A null result Intent; only the result code tells the caller that nothing
                    // changed.
                    this@AnalysisFragment.activity!!.setResult(Activity.RESULT_CANCELED, null)
                    this@AnalysisFragment.activity!!.finish()
                }
            })
            //解析ボタン
            requireView().findViewById<Button>(R.id.analyze_button).setOnClickListener(object : View.OnClickListener {
                // Commits the range and tempo and hands control back to the calling activity.
                // Playback is stopped first, and the file check happens before anything is
                // written.
                override fun onClick(v: View) {
                    //クリック禁止
                    BaseActivity.setLockTouchUILong()
                    //再生中である場合
                    if (MusicPlayAndRec.isPlaying) {
                        //停止
                        MusicPlayAndRec.stopPlaying()
                    }
                    //ファイルが存在するか確認
                    if (!ModelManager.currentMusicModel!!.exists()) {
                        BaseActivity.showAlertFromCurrentActivity(R.string.ErrorTitle,R.string.ErrorWavePrepareFailureText, R.string.OK)
                        return
                    }
                    //解析範囲とテンポを保存
                    ModelManager.currentMusicModel!!.mWaveformModel!!.startToAnalyze = Position.mPositionStart
                    // Position values can be moved while this screen is open, so they are copied
                    // to the waveform model only here, on confirm.
                    ModelManager.currentMusicModel!!.mWaveformModel!!.lengthToAnalyze = Position.mPositionLength
                    ModelManager.currentMusicModel!!.mWaveformModel!!.tempoType = tempoType
                    // Stores the updated model in ModelManager under its own identifier.
                    ModelManager
                        .setMusicModel(ModelManager.currentMusicModel!!, ModelManager.currentMusicModel!!.mIdentifier)
                    val intent = Intent()
                    // This flag is set only on this confirm path; the cancel path leaves it
                    // unchanged.
                    ModelManager.isReAnalyze = true
                    // Locks the current orientation, so the activity does not rotate while it
                    // finishes.
                    this@AnalysisFragment.activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
                    // Returns RESULT_OK with an empty Intent. The new range and tempo go through
                    // ModelManager, not the Intent.
                    this@AnalysisFragment.activity!!.setResult(Activity.RESULT_OK, intent)
                    this@AnalysisFragment.activity!!.finish()
                }
            })
            // End of the song: stop, rewind to the analysis start and show the play button
            MusicPlayAndRec.setMusicPlayStateListener(PlayStateListener(this))
        }
    }

    /**
     * Turns the scroll offset and zoom into a normalized window, an origin and a width in the
     * range 0 to scaleMinFloat, and writes it to both the model and waveformWave. Example:
     * viewport 1000, scale 2 gives a content end of 2000 and a drawable width of 1900. At scrollX
     * 500, the width is 1000/1900 ≈ 0.53 and the origin is 450/1900 ≈ 0.24.
     */
    internal fun setWaveFormModelScrollPoint() {
        //音符の表示開始位置
        val sampleLoss = CANVAS_MARGIN
        //現在のスクロール量とScrollViewの横幅を取得
        val scrollPos = requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollX
        // The pinch overlay's width is used as the visible viewport width.
        val contentWidth = requireView().findViewById<View>(R.id.pinc_view).width.toFloat()
        // The right end of the zoomed content in scroll pixels.
        val displayEndScrollPos = contentWidth * Position.scale
        val sampleNum: Int
        //スクロールが左端か
        if (scrollPos < CANVAS_MARGIN) {
            // Near the left end, part of the viewport shows the margin. For example, scrollX 20
            // gives 50 - 20 = 30 pixels without samples, and these are left out of the width.
            sampleNum = sampleLoss - scrollPos
        } else if (scrollPos + contentWidth > displayEndScrollPos - CANVAS_MARGIN) {
            //終端部分以降か
            sampleNum = (scrollPos + contentWidth - (displayEndScrollPos - CANVAS_MARGIN)).toInt()
        } else {
            // Between the margins the whole viewport shows samples.
            sampleNum = 0
        }
        // wave_view にスクロール位置を通知
        waveform.scrollViewPosition = scrollPos

        //ズーム率が最小値未満の場合
        if (Position.scale < scaleMinFloat) {
            //最小ズーム率を反映
            ModelManager.currentMusicModel!!.mWaveformModel!!
                .normalizedWidth = scaleMinFloat
            // Below the minimum zoom, the width is held at scaleMinFloat.
            waveformWave.setNormalizedWidth(scaleMinFloat)
        } else {
            // The ratio of visible sample pixels to all sample pixels, capped just below at
            // scaleMinFloat.
            ModelManager.currentMusicModel!!.mWaveformModel!!
                .normalizedWidth = (contentWidth - sampleNum) / (displayEndScrollPos - CANVAS_MARGIN * 2)
            waveformWave.setNormalizedWidth((contentWidth - sampleNum) / (displayEndScrollPos - CANVAS_MARGIN * 2))
            //表示幅が最小ズーム率を超える場合、最小値を指定
            if (ModelManager.currentMusicModel!!.mWaveformModel!!.normalizedWidth > scaleMinFloat) {
                //最小ズーム率を反映
                ModelManager.currentMusicModel!!.mWaveformModel!!
                    .normalizedWidth = scaleMinFloat
                waveformWave.setNormalizedWidth(scaleMinFloat)
            }
        }
        //スクロール位置が表示終了位置より大きい場合は原点を先頭にする
        if (requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollX > displayEndScrollPos) {
            // Scrolled past the content end, the origin falls back to the start.
            ModelManager.currentMusicModel!!.mWaveformModel!!.normalizedOrigin = 0f
            waveformWave.setNormalizedOrigin(0f)
        } else {
            // The offset from the left margin as a fraction of the drawable width. Near the left
            // edge this is negative (for example, (20 - 50)/1900), so it is clamped to 0 below.
            ModelManager.currentMusicModel!!.mWaveformModel!!
                .normalizedOrigin = (scrollPos - CANVAS_MARGIN) / (displayEndScrollPos - CANVAS_MARGIN * 2)
            waveformWave.setNormalizedOrigin((scrollPos - CANVAS_MARGIN) / (displayEndScrollPos - CANVAS_MARGIN * 2))
            if (ModelManager.currentMusicModel!!.mWaveformModel!!.normalizedOrigin < 0) {
                ModelManager.currentMusicModel!!.mWaveformModel!!.normalizedOrigin = 0f
                waveformWave.setNormalizedOrigin(0f)
            }

        }
    }

    /**
     * Handles only negative values, which mean rewinding to the analysis start. The view is
     * scrolled only when that start is off screen.
     */
    fun seek(sec: Float) {


        if (sec < 0) {
            //再生開始位置に戻す
            MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.duration() * Position.mPositionStart * 1000).toInt())
            // The drawable width of the waveform view without both margins.
            val drawRegionEndSample = (waveform.getWidth() - CANVAS_MARGIN * 2)
            // The pixel of the range start. For example, a width of 2100 and a start of 0.25 give
            // 0.25 * 2000 + 50 = 550.
            val currentCenterX = (Position.mPositionStart * drawRegionEndSample + CANVAS_MARGIN).toInt()
            //表示中のscaleの場所にいるか確認
            if (requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollX > currentCenterX ||
                requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollX + displayWidth < currentCenterX
            ) {
                // Scrolls only when the start lies left of scrollX or beyond scrollX +
                // displayWidth. This keeps the current view when the start is already visible.
                requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollTo(currentCenterX, 0)
            }
            waveform.invalidate()
        }
    }

    //セーブ・ロードに関する記述
    override fun onResume() {
        // If waveform data exists and nothing was restored, it re-lays out the views. Otherwise it
        // loads the data in waveformAsyncTask. In both cases it then restarts the elapsed-time
        // runnable if playing.
        super.onResume()
        if (RecnShare.firstCreate) {
            // When RecnShare.firstCreate is set, the fragment removes itself and skips the rest of
            // the setup.
            this.fragmentManager!!.beginTransaction().remove(this).commit()
        } else {
            if (ModelManager.currentMusicModel != null) {
                // Restored instances always reload, because zoom and screen width may have
                // changed.
                if (waveformWave.getData().size > 0 && state == null) {
                    waveformInvalidate()
                } else {
                    // The progress overlay and the orientation lock stay until onPostExecute
                    // restores landscape orientation and hides the overlay.
                    requireView().findViewById<FrameLayout>(R.id.progress_layout_ana).setVisibility(View.VISIBLE)
                    //画面の向きをlockする。
                    this.activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
                    //テンポ・テンポ・エンドポイントに応じて、波形を取得
                    mWaveformTask = waveformAsyncTask()
                    // Runs with no RecordModel arguments; the task reads only ModelManager.
                    mWaveformTask!!.execute()
                }
                playingRun()
            }
        }
    }

    /**
     * Removes pending posts so that no refresh runs while paused. onResume starts them again.
     */
    override fun onPause() {
        super.onPause()
        //現在の音楽情報が空ではない場合
        if (ModelManager.currentMusicModel != null) {
            if (MusicPlayAndRec.isPlaying) {
                // The play-time runnable is removed only while playing; after a pause its
                // reference is already null.
                mPlayTimeHandler!!.removeCallbacks(mPlayTimeThread)
                mPlayTimeThread = null
            }
            // Cancels the delayed waveform refresh posted from onPostExecute if it has not run
            // yet.
            mWaveformTrimHandler!!.removeCallbacks(mWaveformTrimThread)
            mWaveformTrimThread = null
        }
    }

    /**
     * Stops playback and restores the click and loop settings switched off in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        //現在の音楽情報が空ではない場合
        if (ModelManager.currentMusicModel != null) {
            //再生中である場合、
            if (MusicPlayAndRec.isPlaying) {
                //終了
                MusicPlayAndRec.stopPlaying()
            }
            // Loop playback is restored from the model's loop status, and the click from
            // ModelManager.isClickEnabled.
            setMusicState(false)
        }
    }

    /**
     * Ends both HandlerThreads. The safe-call operators cover the case where onViewCreated never
     * created the handlers because no model was set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // quitSafely lets messages that are already due finish, and drops the delayed ones.
        mPlayTimeHandler?.looper?.quitSafely()
        mWaveformTrimHandler?.looper?.quitSafely()
    }

    /**
     * Writes the keys that onViewCreated reads back. The current displayWidth is stored as
     * "DISPLAY", so the next instance reads it as preDisplayWidth.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //現在プレイ中の位置を保存
        outState.putDouble("Position_Start", Position.mPositionStart)
        outState.putDouble("Position_End", Position.mPositionLength)
        // Reads the view, so this requires the view to still exist.
        outState.putInt("SCROLL", requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollX)
        outState.putFloat("SCALE", Position.scale)
        outState.putInt("DISPLAY", displayWidth)
        outState.putInt("TEMPO_RATE", tempoType)
    }

    /**
     * true turns off click and loop for this screen; false restores the user's click setting and
     * the model's loop state.
     */
    private fun setMusicState(analysis: Boolean) {
        if (analysis) {
            MusicPlayAndRec.setEnableClick(false)
            MusicPlayAndRec.setEnableLoopPlay(false)
        } else {
            MusicPlayAndRec.setEnableClick(ModelManager.isClickEnabled.get())
            MusicPlayAndRec.setEnableLoopPlay(ModelManager.currentMusicModel!!.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn))
        }
    }

    /**
     * Rebuilds the view stack at the current zoom width, with waveformWave added first so waveform
     * draws above it. During a pinch it also scrolls so that musicPosition stays centred, then
     * resyncs the model and pixel data.
     */
    internal fun waveformInvalidate() {
        layout.removeView(waveform)
        layout.removeView(waveformWave)
        // Both views share one width, waveform_real_size * scale, so a pixel maps to the same
        // music time in each.
        val params = LinearLayout.LayoutParams(
            (Position.waveform_real_size * Position.scale).toInt(), LinearLayout.LayoutParams.MATCH_PARENT
        )
        layout.addView(waveformWave, params)

        layout.addView(waveform, params)
        // Gives the waveform view the current scroll offset for its pixel-to-time mapping.
        waveform.scrollViewPosition = requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollX
        if (Position.pinchInOut) {
            // contentViewScrollの横幅の半分に対する、波形描画の中心位置
            val scrollCenter = waveform
                .getViewMusicTimePosition(musicPosition, Position.waveform_real_size, Position.scale)
            // The viewport is the pinch overlay's width, the same as in
            // setWaveFormModelScrollPoint.
            val contentWidth = requireView().findViewById<View>(R.id.pinc_view).width.toFloat()
            val displayEndScrollPos = contentWidth * Position.scale
            // The centre pixel minus half the base width gives the left scroll edge.
            var scrollPos = (scrollCenter - Position.waveform_real_size / 2f).toInt()
            // The largest scroll that still fits the viewport. For example, a viewport of 1000 at
            // scale 3 gives 3000 - 1000 = 2000.
            val scrollCenterMax = (displayEndScrollPos - contentWidth).toInt()
            // 端点処理。
            if (scrollPos > scrollCenterMax) {
                Log.d(LogTag, "scrollCenter=$scrollPos scrollCenterMax=$scrollCenterMax")
                // Only the upper bound is clamped here.
                scrollPos = scrollCenterMax
            }
            requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollTo(scrollPos, 0)
            // Must follow scrollTo, because it reads the new scrollX.
            setWaveFormModelScrollPoint()
            waveformWave.setData(ShortArray((Position.waveform_real_size * Position.scale - CANVAS_MARGIN * 2).toInt()))
            waveformWave.setData(ModelManager.currentMusicModel!!.mWaveformModel!!
                .displayPixelDataMomentary((Position.waveform_real_size * Position.scale - CANVAS_MARGIN * 2).toInt()))

            waveform.invalidate()
            waveformWave.invalidate()
        }
    }

    /**
     * Swaps the icon to stop and runs a new PlayingRunnable once, on the calling thread. It does
     * nothing when not playing.
     */
    private fun playingRun() {
        //再生中の場合
        if (MusicPlayAndRec.isPlaying) {
            requireView().findViewById<ImageButton>(R.id.toggle_play_stop).setImageResource(R.drawable.stop)

            mPlayTimeThread = PlayingRunnable(this)
            mPlayTimeThread!!.run()
        }
    }

    // トグルボタンの色変更
    private fun toggleButtonImageChange() {
        // Resets all three toggles to white, then colours the first checked one, in the order
        // half, single, double. If none is checked, double is coloured.
        requireView().findViewById<ToggleButton>(R.id.toggle_half).setTextColor(RecnShare.applicationContext().getColor(R.color.colorWhite))
        requireView().findViewById<ToggleButton>(R.id.toggle_single).setTextColor(RecnShare.applicationContext().getColor(R.color.colorWhite))
        requireView().findViewById<ToggleButton>(R.id.toggle_double).setTextColor(RecnShare.applicationContext().getColor(R.color.colorWhite))
        if (requireView().findViewById<ToggleButton>(R.id.toggle_half).isChecked) {
            requireView().findViewById<ToggleButton>(R.id.toggle_half).setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
        } else if (requireView().findViewById<ToggleButton>(R.id.toggle_single).isChecked) {
            requireView().findViewById<ToggleButton>(R.id.toggle_single).setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
        } else {
            requireView().findViewById<ToggleButton>(R.id.toggle_double).setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
        }
    }

    /** ボタン類の有効・無効を切り替えるview制御関数
     */
    internal fun UIEnable(enable: Boolean) {
        // Disabled while waveformAsyncTask loads, and enabled again in onPostExecute on success
        // and on failure.
        requireView().findViewById<Button>(R.id.tv_cancelAnalysis).setEnabled(enable)
        requireView().findViewById<ImageButton>(R.id.toggle_play_stop).setEnabled(enable)
        requireView().findViewById<ImageButton>(R.id.toggle_rewind).setEnabled(enable)
        requireView().findViewById<ToggleButton>(R.id.toggle_half).setEnabled(enable)
        requireView().findViewById<ToggleButton>(R.id.toggle_single).setEnabled(enable)
        requireView().findViewById<ToggleButton>(R.id.toggle_double).setEnabled(enable)
        requireView().findViewById<Button>(R.id.analyze_button).setEnabled(enable)
    }

    /**
     * Each pinch step cancels long tap and scrolling, then multiplies scale by the step's factor.
     * A step is ignored if it would go below scaleMinFloat, reach VIEW_MAX, or give more pixels
     * than the model's totalSamples.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Ignores pinch steps that arrive after the fragment has detached.
            if (this@AnalysisFragment.activity != null) {
                //ロングタップ状態を解除
                Position.scrollViewLongTap = false
                //ピンチ中であると判定
                Position.pinchInOut = true
                //スクロール動作をキャンセルする
                requireView().findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana).scrollCancel = true
                //ピンチ最小値と表示幅最大値を超えていないかどうかを確認
                if (Position.scale * detector.scaleFactor < scaleMinFloat || displayWidth * (Position.scale * detector.scaleFactor) >= VIEW_MAX) {
                    // Returning true without changing scale leaves the zoom unchanged for this
                    // step.
                    return true
                }

                //表示幅が総サンプル数未満の場合のみズームの値を更新
                if (displayWidth * (Position.scale * detector.scaleFactor) < ModelManager.currentMusicModel!!.mWaveformModel!!.totalSamples) {

                    // For example, with displayWidth 1920 and totalSamples 441000, zoom can grow
                    // only while 1920 * scale stays below 441000, that is while scale is below
                    // about 229.7.
                    Position.scale = Position.scale * detector.scaleFactor
                } else {
                    // Refuses zoom steps that would show fewer than one sample per pixel.
                    return true
                }
                //ModelManager にデータ登録
                setWaveFormModelScrollPoint()
                //波形表示領域を再描画
                waveformInvalidate()
            } else {
                Log.d(LogTag, "ActivityNullError onScale")
            }
            return true
        }
    }

    //波形取得タスクの作成
    inner class waveformAsyncTask : AsyncTask<RecordModel, Int, Boolean>() {
        //小数点は切り捨て横幅を取得
        private var width = 0f
        val LogTag = javaClass.simpleName
        /**
         * Used so that the nested code can reach the enclosing fragment.
         */
        val fragment = this@AnalysisFragment

        /**
         * Sets scaleMinFloat, then picks the starting zoom. A fresh start uses 1/mPositionLength +
         * (scaleMinFloat - 1). For example, width 1100 and length 0.5 give scaleMinFloat 1.1,
         * scale 2 + 0.1 = 2.1, and a pixel width of 2310.
         */
        override fun onPreExecute() {
            //プログレス表示とUIの無効化
            ViewControllerUtility.execOnMainThread {
                this@AnalysisFragment.requireView().findViewById<FrameLayout>(R.id.progress_layout_ana)
                    .setVisibility(View.VISIBLE)
                UIEnable(false)
            }
            //最小のスケールファクターを取得
            scaleMinFloat = displayWidth / (displayWidth.toFloat() - CANVAS_MARGIN.toFloat() * 2)
            // A restored instance keeps the same zoomed content width in pixels across a width
            // change. For example, a previous width of 1100 at scale 2 is 2200 pixels, and on 1920
            // pixels this becomes scale 2200 / 1920 ≈ 1.146. If the content would fit the new
            // width, scale is left as it was.
            if (state == null) {
                Position.scale = scaleMinFloat
            } else {
                val preScale = preDisplayWidth * Position.scale
                if (preScale > displayWidth) {
                    Position.scale = preScale / displayWidth
                }
            }
            //保存されている値がない場合・開始時に比べて拡大していない場合
            //拡大率と始点終点の位置から画面幅を取得
            if (state == null || Position.scale == scaleMinFloat) {
                //拡大率と終了位置から総計サンプル数を取得
                val endViewPoint = displayWidth * Position.mPositionLength
                // mPositionLength times displayWidth is the range in pixels. Dividing it into
                // displayWidth zooms so that the range fills one screen, plus the margin
                // allowance.
                Position.scale = (displayWidth / endViewPoint).toFloat() + (Position.scale - 1)
                // Set only on this branch. Otherwise it stays 0, and doInBackground uses
                // waveform_real_size instead.
                width = Position.scale * displayWidth
            }
        }

        /**
         * Restored, zoomed instances use the existing pixel width. Otherwise the audio path is
         * refreshed first, and false is returned if it fails.
         */
        override fun doInBackground(vararg params: RecordModel): Boolean? {
            // This must match the condition in onPreExecute, because width is set only when it is
            // false.
            if (state != null && Position.scale != scaleMinFloat) {
                //savingインスタンスがある場合
                waveformWave.setData(ShortArray((Position.waveform_real_size * Position.scale - CANVAS_MARGIN * 2).toInt()))
                waveformWave.setData(ModelManager.currentMusicModel!!.mWaveformModel!!
                    .displayPixelDataMomentary((Position.waveform_real_size * Position.scale - CANVAS_MARGIN * 2).toInt()))
            } else {

                //波形取得の準備
                waveformWave.setData(ShortArray(width.toInt()))
                //音声ファイルのパスを更新
                val isOnMemory = ModelManager.currentMusicModel!!.mWaveformModel!!
                    .updateAudioFilePath(ModelManager.currentMusicModel!!.mIdentifier)
                // False leads onPostExecute to show the failure alert and close the activity when
                // it is confirmed.
                if (!isOnMemory) {
                    Log.d(LogTag, "memory storage : $isOnMemory")
                    return false
                }

                // width is truncated, so fractional pixels are dropped.
                waveformWave.setData(ModelManager.currentMusicModel!!.mWaveformModel!!.displayPixelDataMomentary(width.toInt()))

            }
            return true
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        /**
         * On failure it restores landscape orientation, re-enables the UI and shows an alert that
         * finishes the activity on OK. On success it lays out the views, hides the progress
         * overlay, and schedules one waveform refresh about a second later.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            //解析に失敗した場合。
            if (!result!!) {
                // The alert's listener finishes the activity, so the user returns to the previous
                // screen.
                ViewControllerUtility.execOnMainThread {
                    this@AnalysisFragment.activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    UIEnable(true)
                    BaseActivity.setLockTouchUIShort()
                    this@AnalysisFragment.requireView().findViewById<FrameLayout>(R.id.progress_layout_ana).setVisibility(View.GONE)
                    BaseActivity.showAlertFromCurrentActivity(R.string.ErrorTitle,
                        R.string.ErrorAnalyzeFailureText, R.string.OK,
                        { _, _ -> this@AnalysisFragment.activity!!.finish() })
                }
                // Prevents the success steps below from running after a failure.
                return
            }
            // Sizes and attaches the waveform views
            ViewControllerUtility.execOnMainThread(OnWaveformReady(this))
            // Landscape orientation replaces the lock set in onResume.
            ViewControllerUtility.execOnMainThread {
                this@AnalysisFragment.activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                BaseActivity.setLockTouchUIShort()
                this@AnalysisFragment.requireView().findViewById<FrameLayout>(R.id.progress_layout_ana).setVisibility(View.GONE)
                UIEnable(true)
            }
            // Captured by the runnable below; it counts the waiting time in milliseconds.
            var finish = 0
            //一定時間後に波形を更新する
            mWaveformTrimThread = Runnable {
                // The first run, on the calling thread, finds 0, adds 1000 and posts itself after
                // 1000 ms on the "waveformEdit" thread. The second run finds 1000 and refreshes,
                // so the refresh happens once.
                if (finish == 1000) {
                    //波形更新
                    if (ModelManager.currentMusicModel!!.mWaveformModel!!
                            .normalizedWidth != scaleMinFloat || ModelManager.currentMusicModel!!.mWaveformModel!!
                            .normalizedOrigin != 0f
                    ) {
                        // A zoomed or scrolled window needs a full relayout on the main thread.
                        ViewControllerUtility.execOnMainThread { waveformInvalidate() }
                    } else {
                        //カレント波形設定
                        waveformWave.setData(ModelManager.currentMusicModel!!.mWaveformModel!!.displayPixelDataMomentary(width.toInt()))
                        //波形表示領域を再描画
                        ViewControllerUtility.execOnMainThread { waveformWave.invalidate() }
                    }
                } else {
                    // Advances the counter before reposting, so the next run takes the refresh
                    // branch.
                    finish += 1000
                    mWaveformTrimHandler!!.postDelayed(mWaveformTrimThread, 1000)
                }
            }
            // Starts the first pass at once; it only schedules the delayed one.
            mWaveformTrimThread!!.run()
        }
    }

    companion object {


        /**
         * Takes no arguments; all the state comes from ModelManager and the saved bundle.
         */
        fun newInstance(): AnalysisFragment {
            return AnalysisFragment()
        }
    }
}
