/*
 * Runs the practice screen. It shows the current song and plays it through MusicPlayAndRec with
 * click, pre-count, tempo stretch and A-B repeat, and it hands off to recording, analysis and song
 * selection. Most state lives in ModelManager and the MusicPlayAndRec player, which this fragment
 * reads and writes; after most edits it saves the music model through ModelManager.setMusicModel.
 * onViewCreated wires every control and starts a HandlerThread for waveform analysis. onResume
 * removes duplicate fragments and calls resume(), which picks the song through
 * setCurrentMusicModel, runs analyzeWaveform or preparePlay, then refreshes icons and enabled
 * states. Slider progress maps to a speed rate as progress / 100 + minimum rate, or for the
 * no-backing song to a tempo of progress + 50 bpm.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders

import com.daasuu.bl.BubbleLayout
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.Model.RealmUtils
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.Model.WaveformModel
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSongTitle
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.business.GetFreeSpaceStrage
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRecErrorType
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.mediaLibraryActivity
import jp.co.dalratix.emi.rec_n_share.presenters.view.PracticeWaveformView
import jp.co.dalratix.emi.rec_n_share.presenters.viewmodel.MainViewModel
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements RealmUtils as well as being a Fragment. Most methods dereference view!! and, except
 * where they test it, ModelManager.currentMusicModel!!. They must therefore run between
 * onViewCreated and onDestroyView, and with a song loaded unless they check first.
 */
class PracticeFragment : Fragment(), RealmUtils {
    /**
     * Activity-scoped view model shared with the host activity. The Start Rec handler switches the
     * screen out of practice mode through it.
     */
    private lateinit var viewModel: MainViewModel

    /**
     * Set true only at the end of resume() and saved as COMPLETE_READ. A restored bundle is used
     * only when it was saved after a resume() that completed.
     */
    private var mCompleteRead = false
    /**
     * Bundle handed to onViewCreated. resume() reads it once to restore the loop points and then
     * clears it, so later resumes take the full reload path.
     */
    private var mSavedState: Bundle? = null
    /**
     * Posts work to the WaveformThread HandlerThread. analyzeWaveform runs WaveformModel.setup
     * there, and resume() checks this looper to skip reloading the song when it is already on that
     * thread.
     */
    private var mWaveformHandler: Handler? = null
    internal val LogTag: String = this::class.java.simpleName
    /**
     * Its task does nothing in the background and invalidates the waveform view on the UI thread
     * in onPostExecute.
     */
    internal var waveRunAsyncTask: waveformRunAsyncTask? = null
    /**
     * Created only when free storage is below 500 MB; its onPostExecute shows the low-storage
     * dialog.
     */
    private var memoryTask: memoryConfirmationDialogShow? = null
    /**
     * Free storage in MB, read in resume() and logged by memoryConfirmation.
     */
    private var memoryMB = 0L
    /**
     * The collapsed set is cloned from the inflated Practice layout and the expanded set from
     * fragment_practice_land_alt. mIsCollapsed starts true because the inflated layout is the
     * collapsed one.
     */
    private var mConstraintSetCollapsed = ConstraintSet()
    private var mConstraintSetExpanded = ConstraintSet()
    private var mIsCollapsed = true
    /**
     * Coroutine started by playingRun. Cancelling it stops the periodic redraw and the play-time
     * events. It is cancelled on pause, on stop and before entering analysis.
     */
    internal var mPlayTimeJob: Job? = null
    /**
     * Repeat coroutine for a held plus/minus button. plusMinusTouchEvent starts it on ACTION_DOWN
     * and cancels it on ACTION_UP or ACTION_CANCEL.
     */
    internal var mViewJob: Job? = null
    /**
     * When true, the stretch slider listener handles a non-user progress change as if the user had
     * made it, and clears the flag on that change. automaticTempoAdjustment sets it.
     */
    internal var plusMinusButtonClickable: Boolean = false
    /**
     * Cleared whenever a plus/minus button is released in plusMinusTouchEvent.
     */
    internal var isContinueButton: Boolean = false

    /**
     * Request codes passed to startActivityForResult when opening the song library and the
     * analysis screen.
     */
    private enum class RequestCode(val value: Int) {
        SONG_SELECT(0), RECORDING(1), ANALYZE(2)
    }

    companion object {
        fun newInstance(): PracticeFragment {
            return PracticeFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        viewModel = activity.run {
            // run makes the activity the receiver. this!! throws when the fragment is not
            // attached, so this relies on onCreateView running while attached.
            ViewModelProviders.of(this!!).get(MainViewModel::class.java)
        }

        return inflater.inflate(R.layout.fragment_practice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(
            PracticeFragment::class.java.simpleName,
            "${object {}.javaClass.enclosingMethod?.name} "
        )

        // Kept for resume(), which runs later from onResume and consumes it once.
        mSavedState = savedInstanceState

        // initialize view
        initializeView()

        // Tapping the song-select bubble closes it only while its frame popID is visible. The
        // bubble is then hidden and disabled so it ignores further taps until shown again.
        view.findViewById<BubbleLayout>(R.id.firstPopup).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View){
                var pop = view!!.findViewById<FrameLayout>(R.id.popID)
                if (pop.visibility == View.VISIBLE) {
                    BaseActivity.setLockTouchUIShort()
                    popupAnimationClose()
                    view!!.findViewById<BubbleLayout>(R.id.firstPopup).visibility = View.INVISIBLE
                    view!!.findViewById<BubbleLayout>(R.id.firstPopup).isEnabled = false
                }
            }
        })
        // Same handling for the 'no click' bubble, except that it becomes GONE rather than
        // INVISIBLE.
        view.findViewById<BubbleLayout>(R.id.clickPopup).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View){
                var pop = view!!.findViewById<FrameLayout>(R.id.popClickID)
                if (pop.visibility == View.VISIBLE) {
                    BaseActivity.setLockTouchUIShort()
                    popupAnimationClose()
                    view!!.findViewById<BubbleLayout>(R.id.clickPopup).visibility = View.GONE
                    view!!.findViewById<BubbleLayout>(R.id.clickPopup).isEnabled = false
                }
            }
        })

        // A new thread starts on each view creation. onPause interrupts it and onDestroyView ends
        // its looper.
        val handlerThread = HandlerThread("WaveformThread")
        handlerThread.start()
        mWaveformHandler = Handler(handlerThread.looper)

        // setup ArrowButton
        mConstraintSetExpanded.clone(context, R.layout.fragment_practice_land_alt)
        // Cloned from the layout as inflated, so collapsing restores whatever the current
        // orientation's layout defined.
        mConstraintSetCollapsed.clone(view.findViewById<ConstraintLayout>(R.id.Practice))
        // The expand/collapse arrow is wired only on phones in landscape. Tablets and portrait
        // keep the inflated layout unchanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val isTablet = isTablet(RecnShare.applicationContext())
            if (!isTablet) {
                view.findViewById<ImageView>(R.id.arrow_button)?.setOnClickListener {
                    BaseActivity.setLockTouchUIShort()
                    Log.d(LogTag, "Click")

                    // Animates the constraint change inside layout_song_params instead of
                    // snapping.
                    TransitionManager.beginDelayedTransition(view.findViewById(R.id.layout_song_params))

                    if (mIsCollapsed) {
                        Log.d(LogTag, "Expand")
                        // The cast requires the fragment's root view to be a ConstraintLayout.
                        mConstraintSetExpanded.applyTo(view as ConstraintLayout)
                        view.findViewById<ImageView>(R.id.arrow_button)?.rotation = 180.0f
                    } else {
                        Log.d(LogTag, "Collapse")
                        mConstraintSetCollapsed.applyTo(view as ConstraintLayout)
                        view.findViewById<ImageView>(R.id.arrow_button)?.rotation = 0.0f
                    }
                    // Flipped after applying, so the next tap picks the other set.
                    mIsCollapsed = !mIsCollapsed

                    // 展開中は再生系のボタンを無効にする
                    view.findViewById<ImageButton>(R.id.tb_practicePlay).isEnabled = mIsCollapsed
                    view.findViewById<TextView>(R.id.textView_StartRec).isEnabled = mIsCollapsed
                    view.findViewById<ImageView>(R.id.iv_rewind2sec).isEnabled = mIsCollapsed
                    view.findViewById<ImageView>(R.id.iv_rewind).isEnabled = mIsCollapsed
                }
            }
        }

        // tap Song Title
        // タップ時のイベントを加える
        view.findViewById<TextView>(R.id.textView_SongTitle_bg)
            .setOnClickListener(OnSongTitleClickListener())

        // 録音モードへ遷移
        view.findViewById<TextView>(R.id.textView_StartRec).setOnClickListener {

            // Recording needs either an existing audio file or the no-backing song. Otherwise an
            // error is shown, the recent list is refreshed and resume() reloads the screen.
            if (!(ModelManager.currentMusicModel!!.exists() ||
                        ModelManager.currentMusicModel!!.isNoBackingSong())
            ) {
                BaseActivity.showAlertFromCurrentActivity(
                    R.string.ErrorTitle,
                    R.string.ErrorWavePrepareFailureText,
                    R.string.OK
                )
                ModelManager.updateRecentSongs()
                resume()
                return@setOnClickListener
            }

            BaseActivity.setLockTouchUILong()
            Log.d(
                PracticeFragment::class.java.simpleName,
                "${object {}.javaClass.enclosingMethod?.name} " + "mRecordStartSec"
            )
            // The current playback time becomes the record start, and preparePlay later uses it as
            // the play start position.
            ModelManager.currentMusicModel!!.mRecordStartSec = MusicPlayAndRec.playTimeSec
            if (MusicPlayAndRec.isPlaying) {
                MusicPlayAndRec.pausePlaying()
            }
            // false switches the shared view model out of practice mode, handing the screen over
            // to recording.
            viewModel.togglePracticeMode(false)
        }

        // 楽曲解析モードへ遷移
        view.findViewById<ImageButton>(R.id.iv_analysis).setOnClickListener {
            // Logged before the file check, so a failed attempt is also counted.
            FirebaseAnalyticsWrapper.Event.EnterAudioAnalyze.sendEvent()
            // Analysis needs the audio file itself and uses the same error and reload path as
            // Start Rec.
            if (!ModelManager.currentMusicModel!!.exists()) {
                BaseActivity.showAlertFromCurrentActivity(
                    R.string.ErrorTitle,
                    R.string.ErrorWavePrepareFailureText,
                    R.string.OK
                )

                ModelManager.updateRecentSongs()
                resume()
                return@setOnClickListener
            }

            BaseActivity.setLockTouchUILong()
            // Stops playback, resets the play icon and ends the play-time coroutine before
            // AnalyzeActivity opens.
            if (MusicPlayAndRec.isPlaying) {
                MusicPlayAndRec.pausePlaying()
                updatePlayButton(!MusicPlayAndRec.isPlaying)
                mPlayTimeJob?.cancel()
            }
            val intent = Intent(requireActivity().application, AnalyzeActivity::class.java)
            startActivityForResult(intent, RequestCode.ANALYZE.value)
        }

        // リセットボタンを押したとき
        view.findViewById<ImageButton>(R.id.iv_resetStretch).setOnClickListener {
            BaseActivity.setLockTouchUIShort()
            // No-backing: progress 70 maps to 70 + 50 = 120 bpm. Otherwise the progress is chosen
            // so that progress / 100 + minimum = 1.0. With a minimum of 0.5 that is progress 100 -
            // 50 = 50.
            if (ModelManager.currentMusicModel!!.isNoBackingSong()) {
                view.findViewById<SeekBar>(R.id.sb_stretch).progress = 70
                setSpeedRateNoBacking(120)
            } else {
                view.findViewById<SeekBar>(R.id.sb_stretch).progress =
                    100 - ((ModelManager.appModel.mMinimumTempoRate) * 100).toInt()
                setSpeedRate(1.0f)
            }
        }

        // Start/Stop Practice
        view.findViewById<ImageButton>(R.id.tb_practicePlay).setOnClickListener {
            // Toggles playback. On start, nothing happens when there is no current music model.
            BaseActivity.setLockTouchUIShort()
            Log.d(LogTag, "play onclick")
            if (MusicPlayAndRec.isPlaying) {
                MusicPlayAndRec.pausePlaying()
                updatePlayButton(!MusicPlayAndRec.isPlaying)
                mPlayTimeJob?.cancel()
            } else {
                ModelManager.currentMusicModel?.let { it ->
                    if (it.isNoBackingSong()) {
                        // クリックが無効ならClickポップアップを表示
                        if (!ModelManager.isClickEnabled.get()) {
                            showClickPopUp()
                        }
                        // The no-backing song gets its player state prepared before each start.
                        MusicPlayAndRec.prepareForNoBackingSong()
                    } else if (!it.exists()) {
                        BaseActivity.showAlertFromCurrentActivity(
                            R.string.ErrorTitle,
                            R.string.ErrorWavePrepareFailureText,
                            R.string.OK
                        )

                        ModelManager.updateRecentSongs()
                        resume()
                        return@setOnClickListener
                    }

                    // Reapplies the song volume and starts with the pre-count flag. The button
                    // image and the play-time coroutine are updated only after startPlaying
                    // returns.
                    MusicPlayAndRec.setPlayVolume(ModelManager.appModel.mMusicVolume)
                    MusicPlayAndRec.startPlaying(ModelManager.appModel.mEnabledPreCount)
                    updatePlayButton(!MusicPlayAndRec.isPlaying)
                    playingRun()
                }
            }
        }

        // 2sec. rewind
        view.findViewById<ImageView>(R.id.iv_rewind2sec).setOnClickListener {
            BaseActivity.setLockTouchUIShort()
            // Example: at 1.5 s the target is -0.5 s, which is clamped to 0.0, so seek moves to 0
            // ms. Clamping matters because seek treats any negative value as 'go to the start or
            // the A point'.
            var playTime = MusicPlayAndRec.playTimeSec - 2.0f
            if (playTime < 0) {
                playTime = 0.0f
            }
            seek(playTime)
            view.findViewById<PracticeWaveformView>(R.id.waveformModelPractice).invalidate()
        }

        // rewind
        view.findViewById<ImageView>(R.id.iv_rewind).setOnClickListener {
            BaseActivity.setLockTouchUIShort()
            // Playback is paused around the seek and restarted afterwards with the pre-count flag
            // passed again.
            val isPlaying = MusicPlayAndRec.isPlaying
            if (isPlaying) {
                MusicPlayAndRec.pausePlaying()
            }
            // A negative argument makes seek jump to 0, or to the player's loop start when the
            // loop status is not Off.
            seek(-1.0f)
            view.findViewById<PracticeWaveformView>(R.id.waveformModelPractice).invalidate()
            if (isPlaying) {
                MusicPlayAndRec.startPlaying(ModelManager.appModel.mEnabledPreCount)
            }
        }

        // stretch seek bar
        view.findViewById<SeekBar>(R.id.sb_stretch).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // ツマミがドラッグされると呼ばれる
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Program-driven changes are ignored unless plusMinusButtonClickable is set.
                // Nothing happens without a current song.
                Log.d(LogTag, "on progress changed")
                ModelManager.currentMusicModel ?: return

                if (fromUser || plusMinusButtonClickable) {
                    // Maps progress to a speed rate. With a minimum of 0.5, progress 70 gives 0.70
                    // + 0.5 = 1.2.
                    var rate = view.findViewById<SeekBar>(R.id.sb_stretch).progress / 100.0f + ModelManager.appModel.mMinimumTempoRate
                    plusMinusButtonClickable = false

                    // For a backing-track song whose stored speed already exceeds the maximum, the
                    // rate is pinned to the maximum. The empty branch keeps the computed rate.
                    ModelManager.currentMusicModel!!.let { it ->
                        if (it.isNoBackingSong()
                            || it.mPlaySpeedRate <= ModelManager.appModel.mMaximumTempoRate
                        ) {
                        } else {
                            rate = ModelManager.appModel.mMaximumTempoRate
                        }
                    }

                    Log.d(LogTag, "val :${view.findViewById<SeekBar>(R.id.sb_stretch).progress} rate :$rate")
                    ModelManager.currentMusicModel!!.let { it ->
                        if (it.isNoBackingSong()) {
                            Log.d(LogTag, "val :${view.findViewById<SeekBar>(R.id.sb_stretch).progress} rate :${rate}")
                            // Tempo in bpm is progress + 50. Progress 70 gives 120 bpm, and the
                            // slider max of 250 gives 300 bpm.
                            setSpeedRateNoBacking(view.findViewById<SeekBar>(R.id.sb_stretch).progress + 50)    // 50の加算はオフセット
                        } else {
                            setSpeedRate(rate)
                        }
                    }
                }
            }

            // 触り始めに呼ばれる
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // When a backing-track song's stored rate lies outside the app's minimum and
                // maximum, the slider and the player are moved to the nearest limit before
                // dragging starts.
                ModelManager.currentMusicModel ?: return
                ModelManager.currentMusicModel!!.let { it ->
                    if (it.isNoBackingSong()) return
                    if ((it.mPlaySpeedRate < ModelManager.appModel.mMinimumTempoRate) || (it.mPlaySpeedRate > ModelManager.appModel.mMaximumTempoRate)) {
                        // 曲ごとの速度がpreferenceの設定を超えてたら自動調整
                        automaticTempoAdjustment()
                    }
                }
            }

            // 触り終わりに呼ばれる
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Logs the tempo change first, then saves the model with its new rate, and does so
                // only once per drag.
                FirebaseAnalyticsWrapper.Event.TempoChange.sendEvent(mapOf("type" to "slider"))
                ModelManager.currentMusicModel ?: return
                ModelManager.setMusicModel(
                    ModelManager.currentMusicModel!!,
                    ModelManager.currentMusicModel!!.mIdentifier
                )
            }
        })

        // tempo - button
        view.findViewById<ImageButton>(R.id.tempo_sd_minus).setOnTouchListener(PracticeFragmentMinusTouchListener(this))
        // tempo + button
        view.findViewById<ImageButton>(R.id.tempo_sd_plus).setOnTouchListener(PracticeFragmentPlusTouchListener(this))

        // click seek bar
        view.findViewById<SeekBar>(R.id.sb_clickVol).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Volume is progress over max. With max 100, progress 35 gives 0.35, which goes to
                // both the player and the app model.
                val parcentageVal = progress.toFloat() / view.findViewById<SeekBar>(R.id.sb_clickVol).max.toFloat()
                MusicPlayAndRec.setClickVolume(parcentageVal)
                ModelManager.appModel.setClickVolume(parcentageVal)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The model is saved only on release, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (ModelManager.currentMusicModel == null) return
                ModelManager.setMusicModel(
                    ModelManager.currentMusicModel!!,
                    ModelManager.currentMusicModel!!.mIdentifier
                )
            }
        })
        // click volume - button
        view.findViewById<ImageButton>(R.id.click_minus_button).setOnTouchListener(PracticeFragmentClickVolDownTouchListener(this))
        // click volume + button
        view.findViewById<ImageButton>(R.id.click_plus_button).setOnTouchListener(ClickVolPlusTouchListener(this))


        // song volume seek bar
        view.findViewById<SeekBar>(R.id.sb_songVol).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Skipped without a current song. Otherwise the fraction is stored in
                // appModel.mMusicVolume and applied to the player.
                if (ModelManager.currentMusicModel == null) return
                val parcentageVal = progress.toFloat() / view.findViewById<SeekBar>(R.id.sb_songVol).max.toFloat()
                ModelManager.appModel.mMusicVolume = parcentageVal
                MusicPlayAndRec.setPlayVolume(ModelManager.appModel.mMusicVolume)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (ModelManager.currentMusicModel == null) return
                ModelManager.setMusicModel(
                    ModelManager.currentMusicModel!!,
                    ModelManager.currentMusicModel!!.mIdentifier
                )
            }
        })
        // song volume - button
        view.findViewById<ImageButton>(R.id.song_vol_minus_button).setOnTouchListener(SongVolMinusTouchListener(this))
        // song volume + button
        view.findViewById<ImageButton>(R.id.song_vol_plus_button).setOnTouchListener(SongVolPlusTouchListener(this))

        // click ON/OFF
        view.findViewById<ImageButton>(R.id.tb_click).setOnClickListener {
            BaseActivity.setLockTouchUIShort()
            // Flips the shared click flag, then updates the icon, the player and the saved app
            // settings in that order.
            val newValue = !ModelManager.isClickEnabled.get()
            ModelManager.isClickEnabled.set(newValue)

            FirebaseAnalyticsWrapper.Event.ClickButton.sendEvent(mapOf("type" to if (newValue) "on" else "off"))

            imageSetClick()
            MusicPlayAndRec.setEnableClick(ModelManager.isClickEnabled.get())
            ModelManager.archiveAppModelObjects()
            // Turning the click on hides the 'no click' bubble only when it is showing and a song
            // is current.
            if (ModelManager.isClickEnabled.get() && view.findViewById<BubbleLayout>(R.id.clickPopup).visibility == View.VISIBLE && ModelManager.currentMusicModel != null) {
                popupAnimationClose()
                view!!.findViewById<BubbleLayout>(R.id.clickPopup).visibility = View.GONE
            }
        }

        // precount
        view.findViewById<ImageButton>(R.id.tb_precount).setOnClickListener {
            BaseActivity.setLockTouchUIShort()
            // The pre-count sum is mNumberOfPreCount when pre-count is on and 0 when it is off,
            // for example 4 or 0.
            val on = !ModelManager.appModel.mEnabledPreCount
            ModelManager.appModel.mEnabledPreCount = on
            imageSetPreCount()
            MusicPlayAndRec.setPrecountSum(if (ModelManager.appModel.mEnabledPreCount) ModelManager.appModel.mNumberOfPreCount else 0)
        }

        // Pushes the stored pre-count setting to the player at view creation, before any resume.
        val on = ModelManager.appModel.mEnabledPreCount
        MusicPlayAndRec.setPrecountSum(if (on) ModelManager.appModel.mNumberOfPreCount else 0)

        // shift
        view.findViewById<ImageButton>(R.id.tb_shiftClick).setOnClickListener {
            BaseActivity.setLockTouchUIShort()
            // Requires a current model with a waveform model. imageAndEnableSetFalse disables this
            // button when no song is current.
            ModelManager.isClickShifted.set(!ModelManager.isClickShifted.get())
            ModelManager.currentMusicModel!!.mWaveformModel!!.shiftClick8thNt = ModelManager.isClickShifted.get()
            imageSetShiftClick()
            MusicPlayAndRec.setShiftClick(ModelManager.isClickShifted.get())
            ModelManager.archiveAppModelObjects()
        }

        // abRepert
        view.findViewById<ImageButton>(R.id.tb_abRepert).setOnTouchListener(object : View.OnTouchListener {
            // Acts only on ACTION_DOWN and steps the loop state Off → A fixed → On, or On → Off.
            // Returns false so the button's own touch handling still runs.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        FirebaseAnalyticsWrapper.Event.ABRepeatButton.sendEvent()
                        Log.d(LogTag, "setOnTouchListener ACTION_DOWN")
                        BaseActivity.setLockTouchUIShort()
                        // LoopStatusに従って処理を行う
                        when (ModelManager.currentMusicModel!!.mLoopStatus) {
                            MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn.loopStatusValue -> {
                                // ABリピート中なので、終了
                                Log.d(LogTag, "AB Repeat OFF")
                                abRepeatOff()
                                view.findViewById<PracticeWaveformView>(R.id.waveformModelPractice).invalidate()
                            }
                            MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff.loopStatusValue -> {
                                // ABリピートが設定されていない状態
                                // AのpositonをStorageに設定する
                                val aPositionSeconds: Float = MusicPlayAndRec.playTimeSec
                                Log.d(LogTag, "AB Repeat A [" + aPositionSeconds + " sec]")
                                ModelManager.currentMusicModel!!.mLoopStatus =
                                    MusicModel.MusicModelLoopEnum.MusicModelLoopStatusAFixed.loopStatusValue

                                // AのPositionを設定して続けて演奏をする
                                view.findViewById<ImageButton>(R.id.tb_abRepert)
                                    .setImageResource(R.drawable.ic_a_repeat_on)
                                ModelManager.currentMusicModel!!.mLoopStartPosSec = aPositionSeconds
                                MusicPlayAndRec.setLoopStartPosSec(aPositionSeconds)
                            }
                            MusicModel.MusicModelLoopEnum.MusicModelLoopStatusAFixed.loopStatusValue -> {
                                // AのPositonがstorageに設定してある
                                val bPositionSeconds: Float = MusicPlayAndRec.playTimeSec
                                Log.d(LogTag, "AB Repeat B [" + bPositionSeconds + " sec]")
                                ModelManager.currentMusicModel!!.mLoopEndPosSec = bPositionSeconds
                                MusicPlayAndRec.setLoopEndPosSec(bPositionSeconds)

                                val aPositionSeconds = ModelManager.currentMusicModel!!.mLoopStartPosSec
                                // Example: A at 12.0 s and B at 30.5 s turn the loop on and jump
                                // to 12000 ms. B at 10.0 s, not after A at 12.0 s, cancels it and
                                // zeroes both points.
                                if (aPositionSeconds < ModelManager.currentMusicModel!!.mLoopEndPosSec) {
                                    // ABリピート成立する
                                    ModelManager.currentMusicModel!!.mLoopStatus =
                                        MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn.loopStatusValue

                                    view.findViewById<ImageButton>(R.id.tb_abRepert)
                                        .setImageResource(R.drawable.ic_a_b_repeat_on)

                                    MusicPlayAndRec.setEnableLoopPlay(true)
                                    MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.mLoopStartPosSec * 1000).toInt())
                                    view.findViewById<PracticeWaveformView>(R.id.waveformModelPractice).invalidate()

                                } else {
                                    // ABリピートを終了させる
                                    Log.d(LogTag, "AB Repeat Cancel")
                                    abRepeatOff()
                                    view.findViewById<PracticeWaveformView>(R.id.waveformModelPractice).invalidate()
                                }
                            }
                            else -> {
                                // 異常値
                            }
                        }

                        // Every handled touch saves the loop state, including after an
                        // unrecognised status.
                        ModelManager.setMusicModel(
                            ModelManager.currentMusicModel!!,
                            ModelManager.currentMusicModel!!.mIdentifier
                        )
                    }
                }

                return false

            }
        })

        Log.d(LogTag, "onViewCreated end")

    }

    /**
     * Returns without resuming while permissions are missing.
     */
    override fun onResume() {
        super.onResume()

        // Check for necessary permissions
        if (!hasValidPermissions()) {
            return
        }

        // 重複したPracticeFragmentがあれば閉じる
        val fm = parentFragmentManager
        val resumedList = ArrayList<PracticeFragment>()

        // Collects resumed PracticeFragments. When a STARTED one follows and more than one resumed
        // one has been found, the last resumed one is removed.
        fm.fragments.forEach {
            if (it is PracticeFragment) {
                if (it.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    resumedList.add(it)
                } else if (it.lifecycle.currentState == Lifecycle.State.STARTED && resumedList.size > 1) {
                    fm.beginTransaction().remove(resumedList.last()).commit()
                }
            }
        }

        // ライフサイクルをチェックしてから起動すること
        if (lifecycle.currentState != Lifecycle.State.STARTED) {
            // While onResume runs, the fragment's own lifecycle still reports STARTED, because
            // RESUMED is entered after onResume returns. Any other state skips resume().
            return
        }

        Log.d(
            PracticeFragment::class.java.simpleName,
            "${object {}.javaClass.enclosingMethod?.name} currentState: ${lifecycle.currentState}"
        )
        // Button handlers also call resume() directly after a failed file check to reload the
        // screen.
        resume()
    }

    internal fun resume() {
        // Placeholder artwork. It becomes no_song when the no-backing song is current and the
        // default artwork for a real song.
        var iconNOSong = activity?.resources!!.getDrawable(R.drawable.ic_art_work_alt, activity!!.theme)

        // A newly selected song or a pending re-analysis stops the current playback before the
        // model is switched.
        if (MusicPlayAndRec.isPlaying && (ModelManager.isSongSelected || ModelManager.isReAnalyze)) {
            MusicPlayAndRec.pausePlaying()
        }
        updatePlayButton(!MusicPlayAndRec.isPlaying)

        // Keeps the screen on while playing, and at the end of the song rewinds and shows play.
        MusicPlayAndRec.setMusicPlayStateListener(PracticeMusicPlayStateListener(this))
        // A bundle saved before resume() completed (COMPLETE_READ false) is dropped, so the full
        // reload path runs instead.
        if (mSavedState != null && !mSavedState!!.getBoolean("COMPLETE_READ")) {
            mSavedState = null
        }
        // Recreated view with a completed bundle: the loop points are restored from it and the
        // player is prepared again without reloading the song list.
        if (mSavedState != null) {
            // Playが初期化されている
            MusicPlayAndRec.setLoopStartPosSec(mSavedState!!.getFloat("LOOP_START_POS_SEC"))
            MusicPlayAndRec.setLoopEndPosSec(mSavedState!!.getFloat("LOOP_END_POS_SEC"))
            mSavedState = null
            if (ModelManager.currentMusicModel != null) {
                preparePlay()
            }
            playingRun()
        } else {
            // backgroundにいったときとか
            ModelManager.updateRecentSongs()
            view!!.findViewById<View>(R.id.waveform).visibility = View.INVISIBLE

            // setCurrentMusicModel is skipped on the waveform thread and during the initial
            // launch. The orientation is locked while the song loads.
            if (!mWaveformHandler!!.looper.isCurrentThread && !RecnShare.isInitialLaunch) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                setCurrentMusicModel()
            }
            playingRun()
        }
        // Run after the model is chosen so the icon reflects the current song's loop status.
        resumeABRepeat()

        // No song, or the no-backing song: controls are set by imageAndEnableSetFalse and the
        // title shows the no-backing title or nothing.
        if ((ModelManager.currentMusicModel == null) || (ModelManager.currentMusicModel!!.mIdentifier == kNoBackingSong)) {
            imageAndEnableSetFalse()
            if (ModelManager.currentMusicModel != null) {
                iconNOSong = activity?.resources!!.getDrawable(R.drawable.no_song, activity!!.theme)
            }
            view!!.findViewById<AppCompatTextView>(R.id.textView_SongTitle).text = ModelManager.currentMusicModel?.title()
            view!!.findViewById<AppCompatTextView>(R.id.textView_artist).text = ""

            val permissionRead =
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionWrite =
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            val permissionCAMERA =
                ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
            val permissionMIC =
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.RECORD_AUDIO
                )
            // Without all four permissions the popup and the waveform are hidden. With them, the
            // song-select bubble appears when popID is enabled and no song is current.
            if (permissionRead != PackageManager.PERMISSION_GRANTED || permissionWrite != PackageManager.PERMISSION_GRANTED || permissionCAMERA != PackageManager.PERMISSION_GRANTED || permissionMIC != PackageManager.PERMISSION_GRANTED) {
                view!!.findViewById<FrameLayout>(R.id.popID).visibility = View.INVISIBLE
                view!!.findViewById<LinearLayout>(R.id.waveform_layout).visibility = View.INVISIBLE
            } else if (view!!.findViewById<FrameLayout>(R.id.popID).isEnabled && ModelManager.currentMusicModel == null) {
                showSongSelectPopUp()
            }
            // Frees the orientation except during the initial launch.
            if (!RecnShare.isInitialLaunch) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
        // A real song: enables the controls and shows its title and artist.
        if ((ModelManager.currentMusicModel != null) && (ModelManager.currentMusicModel!!.mIdentifier != kNoBackingSong)) {
            imageAndEnableSetTrue()
            Log.d(LogTag, "waveform_layout VISIBLE")
            view!!.findViewById<LinearLayout>(R.id.waveform_layout).visibility = View.VISIBLE
            view!!.findViewById<AppCompatTextView>(R.id.textView_SongTitle).text = ModelManager.currentMusicModel!!.title()
            view!!.findViewById<AppCompatTextView>(R.id.textView_artist).visibility = View.VISIBLE
            view!!.findViewById<AppCompatTextView>(R.id.textView_artist).text = ModelManager.currentMusicModel!!.artist()
            iconNOSong = activity?.resources!!.getDrawable(R.drawable.ic_art_work_alt, activity!!.theme)
        }
        // Artwork loads only for a real song whose local file item has artwork. The placeholder
        // shows while it loads.
        val localFileItem = ModelManager.currentMusicModel?.let { if (it.isNoBackingSong()) null else it.mLocalFileItem }
        localFileItem?.artwork?.let { artwork ->
            Picasso.get().load(artwork).placeholder(iconNOSong).into(view!!.findViewById<CircleImageView>(R.id.art_work_image))
        }

        setAppModelSetting()

        // Storage is checked until memoryConfirmation sets the global flag. Below 500 MB the
        // dialog is shown through an AsyncTask.
        if (!RecnShare.isMemoryWarningDialogFlag) {
            memoryMB = GetFreeSpaceStrage.AvailableStorageMB()
            if (memoryMB < 500) {
                memoryTask = memoryConfirmationDialogShow()
                memoryTask!!.execute()
            }
        }
        imageSetPreCount()
        imageSetClick()
        imageSetShiftClick()
        // Marks this resume as complete, so onSaveInstanceState saves COMPLETE_READ as true.
        mCompleteRead = true
        // Reverses onPause: a USER_LANDSCAPE or USER_PORTRAIT request set there goes back to
        // LOCKED.
        if ((requireActivity().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) || (requireActivity().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(LogTag, "onPause")
        // Stops the play-time coroutine and interrupts the waveform thread.
        mPlayTimeJob?.cancel()
        mWaveformHandler!!.looper.thread.interrupt()
        // When paused, the current position becomes the record start and the model is saved. While
        // playing, nothing is stored.
        ModelManager.currentMusicModel?.let { it ->
            if (!MusicPlayAndRec.isPlaying) {
                Log.d(
                    PracticeFragment::class.java.simpleName,
                    "${object {}.javaClass.enclosingMethod?.name} " + "mRecordStartSec"
                )
                it.mRecordStartSec = MusicPlayAndRec.playTimeSec
                ModelManager.setMusicModel(
                    it,
                    ModelManager.currentMusicModel!!.mIdentifier
                )
            }
        }
        // A LOCKED orientation is saved as the user orientation matching the current
        // configuration, which resume() turns back into LOCKED.
        if (activity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            } else {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // quitSafely lets messages already due run, then ends the thread started in onViewCreated.
        mWaveformHandler?.looper?.quitSafely()
    }

    /**
     * Sets the slider ranges and positions from the app settings. initSpeedRate then overwrites
     * the stretch position and the tempo label for the current model.
     */
    private fun initializeView() {
        view!!.findViewById<SeekBar>(R.id.sb_clickVol).max = 100
        view!!.findViewById<SeekBar>(R.id.sb_songVol).max = 100
        // When the first recent song is the no-backing one, the stretch slider covers 0-250, that
        // is 50-300 bpm.
        if (ModelManager.appModel.recentSongs.size > 0 && ModelManager.appModel.recentSongs.get(0)!!.identifier == kNoBackingSong) {
            view!!.findViewById<SeekBar>(R.id.sb_stretch).max = 250
        } else {
            clampTempoToValidRange()
            // Range in steps of 0.01: min 0.5 and max 1.5 give (1.0 + 0.001) × 100 = 100.1,
            // truncated to 100. The 0.001 keeps a float difference just below 1.0 from truncating
            // to 99.
            val max = ((ModelManager.appModel.mMaximumTempoRate - ModelManager.appModel.mMinimumTempoRate) + 0.001) * 100
            view!!.findViewById<SeekBar>(R.id.sb_stretch).max = max.toInt()
            // Progress for rate 1.0: 100 - int((0.5 + 0.001) × 100) = 100 - 50 = 50.
            view!!.findViewById<SeekBar>(R.id.sb_stretch).progress =
                100 - (((ModelManager.appModel.mMinimumTempoRate) + 0.001) * 100).toInt()
        }
        view!!.findViewById<SeekBar>(R.id.sb_clickVol).progress =
            (ModelManager.appModel.mClickVolume * 100).toInt()
        view!!.findViewById<SeekBar>(R.id.sb_songVol).progress =
            (ModelManager.appModel.mMusicVolume * 100).toInt()
        MusicPlayAndRec.setClickVolume(ModelManager.appModel.mClickVolume)
        initSpeedRate()
    }

    // return: True -> automaticTempoAdjustment() called
    internal fun clampTempoToValidRange(): Boolean {
        // Returns false, without adjusting, when there is no current song or it is the no-backing
        // one.
        ModelManager.currentMusicModel ?: return false

        val rate = ModelManager.currentMusicModel!!
        if (rate.isNoBackingSong()) return false
        rate.let {
            if (rate.mPlaySpeedRate < ModelManager.appModel.mMinimumTempoRate ||
                rate.mPlaySpeedRate > ModelManager.appModel.mMaximumTempoRate
            ) {
                automaticTempoAdjustment()
                return true
            }
        }
        return false
    }

    /**
     * Stores the rate in the model and the player, recomputes the slider max and writes the label.
     * Rate 1.2 with tempo 100 gives '120% (120.0 bpm)'. The label is found through the activity,
     * and a waveform model is required.
     */
    private fun setSpeedRate(rate: Float) {
        ModelManager.currentMusicModel ?: return

        ModelManager.currentMusicModel!!.setPlaySpeedRate(rate)
        view!!.findViewById<SeekBar>(R.id.sb_stretch).max =
            (((ModelManager.appModel.mMaximumTempoRate - ModelManager.appModel.mMinimumTempoRate) + 0.001) * 100).toInt()
        MusicPlayAndRec.setSpeedRate(rate)

        // The 0.001 keeps 1.0 from truncating to 99 when the float is slightly low.
        val percentage = ((rate + 0.001) * 100).toInt()
        activity?.findViewById<TextView>(R.id.tv_tempo)?.let {
            it.text = percentage.toString() + "% " + String.format(
                "(%.1f bpm)",
                ModelManager.currentMusicModel?.mWaveformModel!!.tempo * rate)
        }
    }

    /**
     * For the no-backing song the speed stays 1.0 and the tempo itself changes. 120 is shown as
     * '120 bpm' and 90 as '090 bpm'. Both the rate and the tempo go to the player.
     */
    private fun setSpeedRateNoBacking(mTempo: Int) {
        ModelManager.currentMusicModel ?: return

        ModelManager.currentMusicModel!!.mPlaySpeedRate = 1.0f
        ModelManager.currentMusicModel!!.let {
            it.mWaveformModel?.tempo = mTempo.toFloat()
        }

        view!!.findViewById<TextView>(R.id.tv_tempo)?.let {
            it.text = String.format("%03d bpm", mTempo)
        }

        MusicPlayAndRec.setSpeedRate(ModelManager.currentMusicModel!!.mPlaySpeedRate)
        MusicPlayAndRec.setTempo(mTempo.toFloat())

    }

    /**
     * With no song the label reads '100% (120.0 bpm)'. Otherwise the label and slider follow the
     * model: rate 1.2 with minimum 0.5 gives progress 120 - 50 = 70, and a no-backing tempo of 120
     * gives progress 70.
     */
    private fun initSpeedRate() {
        if (ModelManager.currentMusicModel == null) {
            view!!.findViewById<TextView>(R.id.tv_tempo).let {
                it.text = ((1.0f + 0.001) * 100).toInt().toString() + "% " + String.format(
                    "(%.1f bpm)",
                    120 * 1.0f
                )
            }
        } else {
            val rate = ModelManager.currentMusicModel!!.mPlaySpeedRate
            view!!.findViewById<TextView>(R.id.tv_tempo).let {
                it.text = ((rate + 0.001) * 100).toInt().toString() + "% " + String.format(
                    "(%.1f bpm)",
                    ModelManager.currentMusicModel?.mWaveformModel!!.tempo * rate
                )

                // For the no-backing song the percentage text is replaced by the tempo alone.
                if (ModelManager.currentMusicModel!!.isNoBackingSong()) {
                    ModelManager.currentMusicModel?.mWaveformModel?.let { waveformModel ->
                        val bpm = waveformModel.tempo

                        view!!.findViewById<TextView>(R.id.tv_tempo).let {
                            it.text = String.format("%03d bpm", bpm.toInt())
                        }
                    }
                }
            }

            view!!.findViewById<SeekBar>(R.id.sb_stretch)?.let {
                if (ModelManager.currentMusicModel!!.isNoBackingSong()) {
                    ModelManager.currentMusicModel?.mWaveformModel?.let { waveformModel ->
                        val bpm = waveformModel.tempo
                        it.progress = bpm.toInt() - 50 // offset
                    }
                } else {
                    it.progress =
                        (ModelManager.currentMusicModel!!.mPlaySpeedRate * 100).toInt() - ((ModelManager.appModel.mMinimumTempoRate) * 100).toInt()
                }
            }
        }
    }

    private fun setAppModelSetting() {
        // Pushes the click, shift and pre-count settings to the player. The last setEnableClick
        // call passes isClickEnabled.
        MusicPlayAndRec.setEnableClick(ModelManager.appModel.mEnabledPreCount)
        MusicPlayAndRec.setEnableClick(ModelManager.isClickEnabled.get())
        MusicPlayAndRec.setShiftClick(ModelManager.isClickShifted.get())
        MusicPlayAndRec.setPrecountSum(if (ModelManager.appModel.mEnabledPreCount) ModelManager.appModel.mNumberOfPreCount else 0)
    }

    /**
     * Shows the 'no click' bubble in place of the waveform area, which becomes GONE, and joins two
     * strings with a space.
     */
    private fun showClickPopUp() {
        var pop = this.view!!.findViewById<FrameLayout>(R.id.popClickID)
        pop.visibility = View.VISIBLE
        this.view!!.findViewById<BubbleLayout>(R.id.clickPopup).visibility = View.VISIBLE
        this.view!!.findViewById<LinearLayout>(R.id.waveform_layout).visibility = View.GONE
        this.view!!.findViewById<TextView>(R.id.clickComment).text =
            resources.getString(R.string.NoClickPopup1)
        this.view!!.findViewById<TextView>(R.id.clickComment).append(" ")
        this.view!!.findViewById<TextView>(R.id.clickComment).append(
            resources.getString(R.string.NoClickPopup2))
        val animation = AnimationUtils.loadAnimation(
            RecnShare.applicationContext(), R.anim.enlargement_animation)
        this.view!!.findViewById<BubbleLayout>(R.id.clickPopup).isEnabled = true
        this.view!!.findViewById<BubbleLayout>(R.id.clickPopup).visibility = View.VISIBLE
        this.view!!.findViewById<BubbleLayout>(R.id.clickPopup).startAnimation(animation)
    }

    /**
     * Shows the song-select bubble with the same enlarging animation, delayed by 500 ms.
     */
    private fun showSongSelectPopUp() {
        var pop = this.view!!.findViewById<FrameLayout>(R.id.popID)
        pop.visibility = View.VISIBLE
        this.view!!.findViewById<TextView>(R.id.firstComment).text =
            resources.getString(R.string.popupMsg1)
        this.view!!.findViewById<TextView>(R.id.firstComment).append(" ")
        this.view!!.findViewById<TextView>(R.id.firstComment).append(
            resources.getString(R.string.popupMsg2)
        )
        val animation = AnimationUtils.loadAnimation(
            RecnShare.applicationContext(), R.anim.enlargement_animation)
        animation.startOffset = 500
        this.view!!.findViewById<BubbleLayout>(R.id.firstPopup).isEnabled = true
        this.view!!.findViewById<BubbleLayout>(R.id.firstPopup).visibility = View.VISIBLE
        this.view!!.findViewById<BubbleLayout>(R.id.firstPopup).startAnimation(animation)
    }

    /**
     * Chooses which bubble shrinks by whether a song is current: firstPopup without one,
     * clickPopup with one.
     */
    private fun popupAnimationClose() {
        val animation = AnimationUtils.loadAnimation(RecnShare.applicationContext(), R.anim.shrinking_animation)
        if (ModelManager.currentMusicModel == null){
            this.view!!.findViewById<BubbleLayout>(R.id.firstPopup).startAnimation(animation)
        }else{
            this.view!!.findViewById<BubbleLayout>(R.id.clickPopup).startAnimation(animation)
        }
    }

    inner class waveformRunAsyncTask : AsyncTask<RecordModel, Int, Boolean>() {
        private val logTag: String = this::class.java.simpleName

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: RecordModel): Boolean? {
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Stops if the view is already gone.
            val waveformModelView: PracticeWaveformView = view?.findViewById(R.id.waveformModelPractice) ?: return
            waveformModelView.invalidate()
        }
    }

    /**
     * Its background step does nothing. Its effect is to show the memory dialog from onPostExecute
     * on the UI thread.
     */
    inner class memoryConfirmationDialogShow : AsyncTask<RecordModel, Int, Boolean>() {
        private val logTag: String = this::class.java.simpleName

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: RecordModel): Boolean? {
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)

            memoryConfirmation()
        }
    }

    /**
     * Converts seconds to milliseconds, so 3.25 becomes 3250. A negative value means 'start': 0 ms
     * when the loop status is Off, otherwise the player's loop start, such as 12.0 s → 12000 ms.
     * The negative case needs a current model.
     */
    fun seek(sec: Float) {
        if (sec < 0) {
            if (ModelManager.currentMusicModel!!.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff)) {
                MusicPlayAndRec.setPlayPosition(0)
            } else {
                MusicPlayAndRec.setPlayPosition((MusicPlayAndRec.getLoopStartPosSec() * 1000).toInt())
            }
        } else {
            MusicPlayAndRec.setPlayPosition((sec * 1000).toInt())
        }
    }

    /**
     * Registers a newly picked song, then loads or builds the model for the first recent song, and
     * finally either prepares playback or starts analysis. The orientation is locked while this
     * runs and unlocked on the paths that finish immediately.
     */
    private fun setCurrentMusicModel() {
        // While playing, the current model is kept and only the waveform is shown.
        if (MusicPlayAndRec.isPlaying) {
            view!!.findViewById<View>(R.id.waveform).visibility = View.VISIBLE
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            return
        }
        // A song picked in the library is checked and registered in the recent list before the
        // model is chosen.
        if (ModelManager.isSongSelected) {
            if (ModelManager.selectedSong != kNoBackingSong) {
                if (!File(ModelManager.selectedSong!!).exists()) {
                    ModelManager.isSongSelected = false
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.NonSupportedAudioFormatTitle)
                        .setMessage(R.string.ErrorWavePrepareFailureText)
                        .setPositiveButton(R.string.MemoryWarningSave) { _, _ -> }
                        .show()
                } else {
                    // Only a successful prepare adds the song to recent songs. An unsupported
                    // format clears the selection and shows a dialog, and other errors are
                    // ignored.
                    when (MusicPlayAndRec.prepareForPlaying(arrayOf(ModelManager.selectedSong!!))) {
                        MusicPlayAndRecErrorType.None ->
                            ModelManager.addRecentSong(
                                ModelManager.selectedSong!!,
                                ModelManager.selectSongTitle!!,
                                ModelManager.selectSongArtist!!
                            )
                        MusicPlayAndRecErrorType.InvalidAudioFormat -> {
                            ModelManager.isSongSelected = false
                            AlertDialog.Builder(requireContext())
                                .setTitle(R.string.NonSupportedAudioFormatTitle)
                                .setMessage(R.string.NonSupportedAudioFormatSentence)
                                .setPositiveButton(R.string.MemoryWarningSave) { _, _ -> }
                                .show()
                        }
                        else -> {}
                    }
                }
            } else {
                ModelManager.addRecentSong(ModelManager.selectedSong!!, kNoBackingSongTitle, "")
            }
        }

        // Check App Model Settings
        Log.d(LogTag, "setCurrentMusicModel")
        // With no recent songs there is no current model and the orientation is freed.
        if (ModelManager.appModel.recentSongs.isEmpty()) {
            Log.d(LogTag, "no recentSongs")
            ModelManager.currentMusicModel = null
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            return
        } else {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        val selectedIdentifier: String = ModelManager.appModel.recentSongs.get(0)!!.identifier
        Log.d(LogTag, "exist recentSongs $selectedIdentifier")
        ModelManager.currentMusicModel = ModelManager.getMusicModel(selectedIdentifier)
        // isSongSelected is reused here: true now means the first recent song has no stored model
        // yet.
        ModelManager.isSongSelected = if (ModelManager.currentMusicModel != null) {
            Log.d(LogTag, "currentMusicModel not null")
            false
        } else {
            Log.d(LogTag, "isSongSelected true")
            true
        }

        if (ModelManager.isSongSelected) {
            Log.d(LogTag, "selectSong")
            ModelManager.isSongSelected = false
            var musicModel: MusicModel? = ModelManager.getMusicModel(selectedIdentifier)
            // Builds a fresh no-backing model at rate 1.0 and 120 bpm, saves it, prepares the
            // player and sets slider progress to 70 (120 bpm). No analysis is needed, so the
            // progress group is hidden at once.
            if (selectedIdentifier == kNoBackingSong) {
                musicModel = MusicModel(selectedIdentifier)
                musicModel!!.mIdentifier = kNoBackingSong
                musicModel!!.mLocalFileItem!!.title = kNoBackingSongTitle
                musicModel!!.mLocalFileItem!!.artist = ""
                musicModel!!.mPlaySpeedRate = 1.0f
                musicModel!!.mWaveformModel!!.tempo = 120.0f
                ModelManager.setMusicModel(
                    musicModel!!,
                    selectedIdentifier
                )
                MusicPlayAndRec.prepareForNoBackingSong()
                ModelManager.currentMusicModel = musicModel
                MusicPlayAndRec.setTempo(120f)
                setSpeedRateNoBacking(120)
                if (view!!.findViewById<SeekBar>(R.id.sb_stretch) != null) {
                    view!!.findViewById<SeekBar>(R.id.sb_stretch).max = 250
                    view!!.findViewById<SeekBar>(R.id.sb_stretch).progress = 70
                }
                // progress_layout_group is looked up on the activity, not on this fragment's view.
                activity!!.findViewById<Group>(R.id.progress_layout_group).setVisibility(View.GONE)
                Log.d(LogTag, "asyncProgress INVISIBLE")
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                // A song with no stored model gets a new one that is analysed. preparePlay happens
                // later in analyzeCompletion.
                if (musicModel == null) {
                    musicModel = MusicModel(selectedIdentifier)
                    analyzeWaveform(musicModel!!.mWaveformModel!!, selectedIdentifier)
                }
            }
            ModelManager.currentMusicModel = musicModel
        } else {
            // A pending re-analysis runs on the current model's waveform and clears the flag
            // first.
            if (ModelManager.isReAnalyze) {
                // ReAnalyze
                Log.d(LogTag, "Reanalyze")
                ModelManager.isReAnalyze = false
                analyzeWaveform(ModelManager.currentMusicModel!!.mWaveformModel!!, selectedIdentifier)
            } else {
                Log.d(LogTag, "setCurrentMusicModel first")
                // Stored no-backing model: prepared directly, with slider progress = tempo × rate
                // - 50, for example 120 × 1.0 - 50 = 70.
                if (ModelManager.appModel.recentSongs.get(0)!!.identifier == kNoBackingSong) {
                    view!!.findViewById<CircleImageView>(R.id.art_work_image).setImageDrawable(
                        activity?.resources!!.getDrawable(R.drawable.ic_art_work_alt, activity!!.theme)
                    )

                    view!!.findViewById<SeekBar>(R.id.sb_stretch).max = 250
                    preparePlay()
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    if (view!!.findViewById<SeekBar>(R.id.sb_stretch) != null) {
                        val progress =
                            ModelManager.currentMusicModel!!.mWaveformModel!!.tempo * ModelManager.currentMusicModel!!.mPlaySpeedRate
                        view!!.findViewById<SeekBar>(R.id.sb_stretch).progress =
                            progress.toInt() - 50 // offset
                    }
                } else {
                    if (ModelManager.currentMusicModel == null) {
                        ModelManager.currentMusicModel = ModelManager.getMusicModel(
                            selectedIdentifier
                        )
                    }
                    // Stored song: prepared when its BPM analysis is done, otherwise analysed. The
                    // orientation stays locked until the analysis ends.
                    if (ModelManager.currentMusicModel!!.mWaveformModel!!.isBpmAnalyzed) {
                        preparePlay()
                        view!!.findViewById<View>(R.id.waveform).visibility = View.VISIBLE
                        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    } else {
                        analyzeWaveform(
                            ModelManager.getMusicModel(selectedIdentifier)!!.mWaveformModel!!,
                            selectedIdentifier
                        )
                    }
                }
            }
        }
    }

    /**
     * Five controls are disabled in every case. With no song the other controls are disabled too
     * and the song-select frame is shown. With the no-backing song, AB repeat and shift are
     * hidden, the controls that work without audio are enabled and the audio-dependent icons
     * switch to greyed versions.
     */
    private fun imageAndEnableSetFalse() {
        view!!.findViewById<ImageView>(R.id.iv_rewind2sec).isEnabled = false
        view!!.findViewById<ImageView>(R.id.iv_rewind).isEnabled = false
        view!!.findViewById<ImageButton>(R.id.iv_analysis).isEnabled = false
        view!!.findViewById<ImageButton>(R.id.song_vol_minus_button).isEnabled = false
        view!!.findViewById<ImageButton>(R.id.song_vol_plus_button).isEnabled = false
        if (ModelManager.currentMusicModel == null) {
            view!!.findViewById<ImageButton>(R.id.tb_abRepert).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.iv_resetStretch).isEnabled = false
            view!!.findViewById<TextView>(R.id.textView_StartRec).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.tb_practicePlay).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.tb_shiftClick).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.tempo_sd_minus).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.tempo_sd_plus).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.click_minus_button).isEnabled = false
            view!!.findViewById<ImageButton>(R.id.click_plus_button).isEnabled = false
            view!!.findViewById<AppCompatTextView>(R.id.textView_SongTitle).text = ""
            view!!.findViewById<AppCompatTextView>(R.id.textView_artist).visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.popID).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.waveform_layout).visibility = View.GONE
            view!!.findViewById<BubbleLayout>(R.id.firstPopup).isEnabled = true
        } else if (ModelManager.currentMusicModel!!.mIdentifier == kNoBackingSong) {
            view!!.findViewById<ImageButton>(R.id.tb_abRepert).visibility = View.GONE
            view!!.findViewById<ImageButton>(R.id.tb_shiftClick).visibility = View.GONE
            view!!.findViewById<BubbleLayout>(R.id.firstPopup).visibility = View.INVISIBLE
            view!!.findViewById<BubbleLayout>(R.id.firstPopup).isEnabled = false

            view!!.findViewById<SeekBar>(R.id.sb_songVol).isEnabled = false

            view!!.findViewById<TextView>(R.id.textView_StartRec).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.tb_precount).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.tb_click).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.tb_shiftClick).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.tb_practicePlay).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.tempo_sd_minus).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.tempo_sd_plus).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.click_minus_button).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.click_plus_button).isEnabled = true
            view!!.findViewById<ImageButton>(R.id.iv_resetStretch).isEnabled = true
            view!!.findViewById<FrameLayout>(R.id.popID).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.waveform_layout).visibility = View.VISIBLE
            view!!.findViewById<AppCompatTextView>(R.id.textView_SongTitle).text =
                ModelManager.currentMusicModel!!.title()
            view!!.findViewById<AppCompatTextView>(R.id.textView_artist).visibility = View.VISIBLE
            view!!.findViewById<AppCompatTextView>(R.id.textView_artist).text =
                ModelManager.currentMusicModel!!.artist()

            view!!.findViewById<ImageView>(R.id.iv_rewind2sec)
                .setImageResource(R.drawable.ic_play_back_2s_enable_false)
            view!!.findViewById<ImageButton>(R.id.iv_analysis)
                .setImageResource(R.drawable.ic_click_edit_enable_false)
            view!!.findViewById<ImageView>(R.id.iv_rewind)
                .setImageResource(R.drawable.ic_play_back_enable_false)
            view!!.findViewById<ImageButton>(R.id.song_vol_minus_button)
                .setImageResource(R.drawable.ic_slider_minus_enable_false)
            view!!.findViewById<ImageButton>(R.id.song_vol_plus_button)
                .setImageResource(R.drawable.ic_slider_plus_enable_false)
            view!!.findViewById<ImageView>(R.id.music_vol_image)
                .setImageResource(R.drawable.ic_volume_enable_false)
        }
    }

    /**
     * Enables every control, shows AB repeat and shift, hides both popups and restores the normal
     * icons for a real song.
     */
    private fun imageAndEnableSetTrue() {
        view!!.findViewById<FrameLayout>(R.id.popID).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.popClickID).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.textView_StartRec).isEnabled = true
        view!!.findViewById<ImageView>(R.id.iv_rewind2sec).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.iv_analysis).isEnabled = true
        view!!.findViewById<ImageView>(R.id.iv_rewind).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tb_practicePlay).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.song_vol_minus_button).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.song_vol_plus_button).isEnabled = true
        view!!.findViewById<SeekBar>(R.id.sb_songVol).isEnabled = true

        view!!.findViewById<ImageButton>(R.id.tb_practicePlay).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tb_shiftClick).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tb_click).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tb_precount).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tb_abRepert).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tempo_sd_minus).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.tempo_sd_plus).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.click_minus_button).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.click_plus_button).isEnabled = true

        view!!.findViewById<ImageButton>(R.id.tb_abRepert).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.tb_shiftClick).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_rewind2sec)
            .setImageResource(R.drawable.ic_play_back_2s)
        view!!.findViewById<ImageButton>(R.id.iv_analysis)
            .setImageResource(R.drawable.ic_click_edit)
        view!!.findViewById<ImageView>(R.id.iv_rewind)
            .setImageResource(R.drawable.ic_play_back)
        view!!.findViewById<ImageButton>(R.id.song_vol_minus_button)
            .setImageResource(R.drawable.ic_slider_minus)
        view!!.findViewById<ImageButton>(R.id.song_vol_plus_button)
            .setImageResource(R.drawable.ic_slider_plus)
        view!!.findViewById<ImageView>(R.id.music_vol_image)
            .setImageResource(R.drawable.ic_volume)
    }

    /**
     * Shows the pre-count number next to the button only while pre-count is on.
     */
    private fun imageSetPreCount() {
        if (ModelManager.appModel.mEnabledPreCount) {
            view!!.findViewById<TextView>(R.id.precount_time_txt).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.precount_time_txt).text =
                ModelManager.appModel.mNumberOfPreCount.toString()
            view!!.findViewById<ImageButton>(R.id.tb_precount)
                .setImageResource(R.drawable.ic_precount_on)
        } else {
            view!!.findViewById<TextView>(R.id.precount_time_txt).visibility = View.INVISIBLE
            view!!.findViewById<ImageButton>(R.id.tb_precount)
                .setImageResource(R.drawable.ic_precount_off)
        }
    }

    /**
     * The shift button is visible only when the click is on and the current song is not the
     * no-backing one.
     */
    private fun imageSetClick() {
        if (ModelManager.isClickEnabled.get()) {
            view!!.findViewById<ImageButton>(R.id.tb_shiftClick).visibility = View.VISIBLE
            view!!.findViewById<ImageButton>(R.id.tb_click)
                .setImageResource(R.drawable.ic_metronome_on)
            if (ModelManager.currentMusicModel != null) {
                if (ModelManager.currentMusicModel!!.mIdentifier == kNoBackingSong) {
                    view!!.findViewById<ImageButton>(R.id.tb_shiftClick).visibility = View.GONE
                }
            }
        } else {
            view!!.findViewById<ImageButton>(R.id.tb_shiftClick).visibility = View.GONE
            view!!.findViewById<ImageButton>(R.id.tb_click)
                .setImageResource(R.drawable.ic_metronomeoff)
        }
    }

    /**
     * Also copies the shift flag into the waveform model. Nothing changes without a current song.
     */
    private fun imageSetShiftClick() {
        if (ModelManager.currentMusicModel != null) {
            ModelManager.currentMusicModel!!.mWaveformModel!!.shiftClick8thNt =
                ModelManager.isClickShifted.get()
            if (ModelManager.isClickShifted.get()) {
                view!!.findViewById<ImageButton>(R.id.tb_shiftClick)
                    .setImageResource(R.drawable.ic_off_beat)
            } else {
                view!!.findViewById<ImageButton>(R.id.tb_shiftClick)
                    .setImageResource(R.drawable.ic_on_beat)
            }
        }
    }

    /**
     * Locks the orientation and shows the progress group. It then attaches this fragment's
     * callbacks to an analysis already running on this model, or starts one on the waveform thread
     * if none runs anywhere. If another model is being analysed, nothing is started.
     */
    private fun analyzeWaveform(waveformModel: WaveformModel, identifier: String) {
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        activity!!.findViewById<Group>(R.id.progress_layout_group).setVisibility(View.VISIBLE)
        Log.d(LogTag, "asyncProgress VISIBLE")
        if (waveformModel.isAnalyzing) {
            Log.d(LogTag, "waveformModel.isAnalyzing")
            // 解析してる時、もう一度setupがよばれないようにする
            waveformModel.updateAnalysingListner(
                analyzeProgressHandler(),
                analyzeCompletion(identifier, waveformModel)
            )
        } else if (!ModelManager.isAnalysisInProgress) {
            Log.d(LogTag, "analyzeWaveform")
            // Both flags are set before posting, so a second call cannot start another analysis.
            ModelManager.isAnalysisInProgress = true
            waveformModel.isAnalyzing = true
            mWaveformHandler?.post {
                waveformModel.setup(identifier, analyzeProgressHandler(), analyzeCompletion(identifier, waveformModel))
            }
        }
    }

    /**
     * Builds the callback handed to the waveform model. It clears the global flag, archives and
     * reloads the music models, and re-reads the current model by identifier. View work goes
     * through runOnUiThread and is skipped when the activity is gone.
     */
    internal fun analyzeCompletion(identifier: String, waveformModel: WaveformModel): (AnalyzeAudio_Wrapper.AnalyzeAudioError) -> Unit {
        return fun(cancelReason: AnalyzeAudio_Wrapper.AnalyzeAudioError) {
            ModelManager.isAnalysisInProgress = false

            ModelManager.archiveMusicModelObjects()
            ModelManager.setupMusicModels()

            ModelManager.currentMusicModel = ModelManager.getMusicModel(identifier)

            activity?.runOnUiThread {
                val waveformModelView: PracticeWaveformView = view?.findViewById(R.id.waveformModelPractice) ?: return@runOnUiThread
                waveformModelView.invalidate()
                activity!!.findViewById<Group>(R.id.progress_layout_group)
                    .setVisibility(View.GONE)
                Log.d(LogTag, "asyncProgress INVISIBLE")
            }
            // Success prepares playback and shows the waveform. Cancel only notifies the model.
            // Any other error goes to PracticeFragmentAnalyzeCompletion.
            when (cancelReason) {
                AnalyzeAudio_Wrapper.AnalyzeAudioError.Success -> {
                    activity?.runOnUiThread {
                        // The view may already be destroyed when this runs.
                        if (view == null) return@runOnUiThread
                        (requireActivity() as BaseActivity).showToastMessage(R.string.AnalyzeCompleted)
                        preparePlay()
                        view!!.findViewById<View>(R.id.waveform).visibility = View.VISIBLE
                    }
                    if (!RecnShare.isInitialLaunch) {
                        activity?.runOnUiThread {
                            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                    waveformModel.analyzeCompletionListner()
                }

                // don't call analyzeCompletionListner when cancelled
                AnalyzeAudio_Wrapper.AnalyzeAudioError.AnalyzeCancel -> {
                    waveformModel.analyzeCancellListner()
                    if (!RecnShare.isInitialLaunch) {
                        activity?.runOnUiThread {
                            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                }

                // Failures get their error dialog there
                else -> PracticeFragmentAnalyzeCompletion(this, identifier, waveformModel).invoke(cancelReason)
            }
        }
    }

    /**
     * Returns a progress callback. It returns false when the fragment has no activity and true
     * otherwise, and shows progress × 100 in the bar, so 0.42 becomes 42.
     */
    internal fun analyzeProgressHandler(): (Float) -> Boolean {
        return { progress: Float ->
            if (activity == null) {
                // Viewがないからここでやめる
                false
            } else {
                activity?.runOnUiThread {
                    activity?.findViewById<ProgressBar>(R.id.async_progress)
                        ?.setProgress((progress * 100).toInt())
                }
                true
            }
        }
    }

    /**
     * Sets the global flag first, so resume() stops checking storage while it stays set. Nothing
     * is shown when detached.
     */
    private fun memoryConfirmation() {
        Log.d(LogTag, "StorageMemory : ${memoryMB}MB")
        if (activity != null) {
            RecnShare.isMemoryWarningDialogFlag = true
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.MemoryWarningTitle)
                .setMessage(R.string.MemoryWarningSentence)
                .setPositiveButton(R.string.MemoryWarningSave) { _, _ -> }
                .setOnCancelListener { }
                .show()
        }
    }

    /**
     * Saves the completion flag and the player's loop points, which resume() restores when the
     * view is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("COMPLETE_READ", mCompleteRead)
        outState.putFloat("LOOP_START_POS_SEC", MusicPlayAndRec.getLoopStartPosSec())
        outState.putFloat("LOOP_END_POS_SEC", MusicPlayAndRec.getLoopEndPosSec())
    }

    /**
     * Sets only the AB repeat icon from the stored loop status. preparePlay sets the player's
     * loop.
     */
    private fun resumeABRepeat() {
        if (ModelManager.currentMusicModel != null) {
            when (ModelManager.currentMusicModel!!.mLoopStatus) {
                MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff.loopStatusValue -> {
                    Log.d(LogTag, "AB Repeat OFF")
                    // ABリピートが設定されていない状態
                    view!!.findViewById<ImageButton>(R.id.tb_abRepert)
                        .setImageResource(R.drawable.ic_a_b_repeat_off)
                }
                MusicModel.MusicModelLoopEnum.MusicModelLoopStatusAFixed.loopStatusValue -> {
                    Log.d(LogTag, "AB Repeat A")

                    view!!.findViewById<ImageButton>(R.id.tb_abRepert)
                        .setImageResource(R.drawable.ic_a_repeat_on)
                }
                MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn.loopStatusValue -> {
                    // ABリピート成立している状態
                    Log.d(LogTag, "AB Repeat B")

                    view!!.findViewById<ImageButton>(R.id.tb_abRepert)
                        .setImageResource(R.drawable.ic_a_b_repeat_on)

                }
                else -> {
                    // 異常値
                }
            }
        }
    }


    /**
     * Does nothing unless playing with a backing-track song. It sends play-start analytics with
     * title and artist ('unknown' when missing), then starts the play-time coroutine on the
     * Default dispatcher.
     */
    private fun playingRun() {
        if (!MusicPlayAndRec.isPlaying) return
        if (ModelManager.currentMusicModel!!.isNoBackingSong()) return

        val title = ModelManager.currentMusicModel?.title() ?: "unknown"
        val artist = ModelManager.currentMusicModel?.artist() ?: "unknown"

        FirebaseAnalyticsWrapper.Event.Play.sendEvent(mapOf("title" to title))
        AdjustManager.Event.PlayStart.sendEvent(
            mapOf(
                AdjustManager.PARAMETER_KEY_CATEGORY to title,
                AdjustManager.PARAMETER_KEY_ARTIST to artist
            )
        )

        // While playing, the waveform is redrawn about every 100 ms, and after a minute the
        // Play1min events are sent. Cancelling mPlayTimeJob ends both.
        mPlayTimeJob = CoroutineScope(Dispatchers.Default).launch {
            // 波形の再描画はAsyncTask経由でUIスレッドで行う
            with(PlayingRunCoroutine(this@PracticeFragment, title, artist)) { run() }
        }
    }

    /**
     * true shows the play icon and false the stop icon. Phones in landscape use the small pair,
     * everything else the large pair. Callers pass !isPlaying.
     */
    private fun updatePlayButton(showPlay: Boolean) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet(
                RecnShare.applicationContext()
            )
        ) {
            // For smart phone land case.
            when {
                showPlay -> view!!.findViewById<ImageButton>(R.id.tb_practicePlay)
                    .setImageResource(R.drawable.ic_play)
                !showPlay -> view!!.findViewById<ImageButton>(R.id.tb_practicePlay)
                    .setImageResource(R.drawable.stop)
            }
        } else {
            when {
                showPlay -> view!!.findViewById<ImageButton>(R.id.tb_practicePlay)
                    .setImageResource(R.drawable.ic_play_large)
                !showPlay -> view!!.findViewById<ImageButton>(R.id.tb_practicePlay)
                    .setImageResource(
                        R.drawable.stop_large
                    )
            }
        }
    }

    // 再生・録音前のセットアップ。
    internal fun preparePlay() {
        // Loads the beat data into the native player and prepares the audio by identifier, then
        // restores the loop, start position, speed, shift, tempo and volume. Requires a current
        // model with a waveform model.
        val waveformModel = ModelManager.currentMusicModel!!.mWaveformModel!!
        val beatInfos =
            MusicPlayAndRec.makeBeatInfoFromArray(waveformModel.analyzedBeatOutData())
        MusicPlayAndRec.nativeSetBeatInfoArray(
            beatInfos,
            waveformModel.analyzedBeatData.size.toLong(),
            waveformModel.totalSamples
        )
        MusicPlayAndRec.prepareForPlaying(arrayOf(ModelManager.currentMusicModel!!.mIdentifier))
        // Loop play is off while the points are set and is re-enabled only when the status is On.
        MusicPlayAndRec.setEnableLoopPlay(false)
        MusicPlayAndRec.setLoopStartPosSec(ModelManager.currentMusicModel!!.mLoopStartPosSec)
        MusicPlayAndRec.setLoopEndPosSec(ModelManager.currentMusicModel!!.mLoopEndPosSec)
        MusicPlayAndRec.setEnableLoopPlay(ModelManager.currentMusicModel!!.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn))
        // Start position: the A point when it is after 0 and the record start lies outside (A, B),
        // otherwise the record start. With a loop of 10-20 s, record 15 s → 15000 ms, record 25 s
        // → 10000 ms. With A at 0, the record start is always used.
        if (!ModelManager.currentMusicModel!!.isNoBackingSong()) {
            // 録音開始位置とABリピートの区間を比較して再生開始位置を決める
            if (((ModelManager.currentMusicModel!!.mLoopStartPosSec >= ModelManager.currentMusicModel!!.mRecordStartSec) ||
                (ModelManager.currentMusicModel!!.mRecordStartSec >= ModelManager.currentMusicModel!!.mLoopEndPosSec)) && (ModelManager.currentMusicModel!!.mLoopStartPosSec > 0.0f)) {
                MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.mLoopStartPosSec * 1000).toInt())
                Log.d(
                    LogTag,
                    "preparePlay " + ModelManager.currentMusicModel!!.mLoopStatus + " " + ModelManager.currentMusicModel!!.mLoopStartPosSec + " " + ModelManager.currentMusicModel!!.mLoopEndPosSec
                )
            } else {
                MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.mRecordStartSec * 1000).toInt())
                Log.d(
                    LogTag,
                    "preparePlay " + ModelManager.currentMusicModel!!.mLoopStatus + " " + ModelManager.currentMusicModel!!.mRecordStartSec
                )
            }
        }

        if (view!!.findViewById<SeekBar>(R.id.sb_stretch) != null) {
            if (ModelManager.currentMusicModel!!.isNoBackingSong()) {
                ModelManager.currentMusicModel?.mWaveformModel?.let {
                    val bpmProgress = it.tempo.toInt()
                    view!!.findViewById<SeekBar>(R.id.sb_stretch).progress = bpmProgress - 50 // offset
                    setSpeedRateNoBacking(bpmProgress)
                }
            } else {
                // Progress = rate × 100 - min × 100, so 1.2 and 0.5 give 70. setSpeedRate then
                // refreshes the label and the player.
                val progress = (ModelManager.currentMusicModel!!.mPlaySpeedRate * 100).toInt() - (ModelManager.appModel.mMinimumTempoRate * 100).toInt()
                view!!.findViewById<SeekBar>(R.id.sb_stretch).progress = progress
                setSpeedRate(ModelManager.currentMusicModel!!.mPlaySpeedRate)
            }
        }
        MusicPlayAndRec.setShiftClick(ModelManager.isClickShifted.get())
        MusicPlayAndRec.setTempo(waveformModel.tempo)
        MusicPlayAndRec.setPlayVolume(ModelManager.appModel.mMusicVolume)
    }

    /**
     * Clears the loop in both the model and the player and resets both points to 0. Callers save
     * the model afterwards.
     */
    private fun abRepeatOff() {
        ModelManager.currentMusicModel!!.mLoopStatus =
            MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff.loopStatusValue
        view!!.findViewById<ImageButton>(R.id.tb_abRepert).setImageResource(R.drawable.ic_a_b_repeat_off)
        MusicPlayAndRec.setLoopEndPosSec(0.0f)
        MusicPlayAndRec.setLoopStartPosSec(0.0f)
        ModelManager.currentMusicModel!!.mLoopStartPosSec = 0.0f
        ModelManager.currentMusicModel!!.mLoopEndPosSec = 0.0f
        MusicPlayAndRec.setEnableLoopPlay(false)
    }

    /**
     * Shared by the plus/minus touch listeners. It requires a non-null event and returns true so
     * the whole gesture comes here. With no activity nothing is done. Release stops the repeat and
     * saves the model, while cancel only stops the repeat.
     */
    internal fun plusMinusTouchEvent(view: View?, event: MotionEvent?, hanler: (() -> Unit)? = null) : Boolean{
        Log.d(this@PracticeFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ${event!!.action.toString()}")
        if (activity != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // PlusMinusRepeatCoroutine runs the handler on the UI thread.
                    mViewJob = CoroutineScope(Dispatchers.Main).launch {
                        // 押している間は繰り返し実行する
                        // The first step fires at once on press. After 500 ms the step repeats
                        // every 100 ms until ACTION_UP or ACTION_CANCEL cancels mViewJob.
                        PlusMinusRepeatCoroutine(this@PracticeFragment, hanler).run()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    Log.d(this@PracticeFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ${mViewJob?.toString()}")
                    isContinueButton = false
                    mViewJob?.cancel()
                    ModelManager.setMusicModel(
                        ModelManager.currentMusicModel!!,
                        ModelManager.currentMusicModel!!.mIdentifier
                    )
                }
                MotionEvent.ACTION_CANCEL -> {
                    mViewJob?.cancel()
                }
            }
        }

        return true
    }

    /**
     * Moves an out-of-range stored rate to the nearest limit. Above the max, the slider max is
     * recomputed, progress is set to max × 100 (SeekBar clamps it to its right end) and the rate
     * becomes the max. Below the min, progress goes to 0 and the rate becomes the min.
     */
    private fun automaticTempoAdjustment(){
        if (ModelManager.currentMusicModel!!.mPlaySpeedRate > ModelManager.appModel.mMaximumTempoRate) {
            view!!.findViewById<SeekBar>(R.id.sb_stretch).max =
                (((ModelManager.appModel.mMaximumTempoRate - ModelManager.appModel.mMinimumTempoRate) + 0.001) * 100).toInt()
            view!!.findViewById<SeekBar>(R.id.sb_stretch).progress =
                (ModelManager.appModel.mMaximumTempoRate * 100).toInt()
            // Lets the next programmatic slider change pass through the stretch listener.
            plusMinusButtonClickable = true

            Log.d(
                LogTag,
                "val :${view!!.findViewById<SeekBar>(R.id.sb_stretch).progress} rate :${ModelManager.appModel.mMaximumTempoRate}"
            )
            if (!ModelManager.currentMusicModel!!.isNoBackingSong()) {
                setSpeedRate(ModelManager.appModel.mMaximumTempoRate)
            }
        } else if (ModelManager.currentMusicModel!!.mPlaySpeedRate < ModelManager.appModel.mMinimumTempoRate) {
            // 最小テンポはスライダーの左端
            view!!.findViewById<SeekBar>(R.id.sb_stretch).progress = 0
            plusMinusButtonClickable = true

            Log.d(
                LogTag,
                "val :${view!!.findViewById<SeekBar>(R.id.sb_stretch).progress} rate :${ModelManager.appModel.mMinimumTempoRate}"
            )
            if (!ModelManager.currentMusicModel!!.isNoBackingSong()) {
                setSpeedRate(ModelManager.appModel.mMinimumTempoRate)
            }
        }
    }

    /**
     * The cut-off is a smallest width of 600 dp: 411 dp counts as a phone and 800 dp as a tablet.
     */
    fun isTablet(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }

    /**
     * Closes the song-select bubble if it is showing, then opens the media library with the
     * SONG_SELECT request code.
     */
    inner class OnSongTitleClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            BaseActivity.setLockTouchUILong()

            if (view!!.findViewById<FrameLayout>(R.id.popID).isEnabled){
                if (view!!.findViewById<BubbleLayout>(R.id.firstPopup).visibility == View.VISIBLE){
                    popupAnimationClose()
                    view!!.findViewById<BubbleLayout>(R.id.firstPopup).visibility = View.INVISIBLE
                    view!!.findViewById<BubbleLayout>(R.id.firstPopup).isEnabled = false
                }
            }

            Log.d(LogTag, "Song Title click")
            val intent = Intent(requireActivity().application, mediaLibraryActivity::class.java)
            startActivityForResult(intent, RequestCode.SONG_SELECT.value)
        }
    }
}
