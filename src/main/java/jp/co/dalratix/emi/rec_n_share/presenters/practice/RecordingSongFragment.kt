/*
 * Runs one audio-only recording session: an optional countdown, then setup of a RecordModel and
 * MediaMuxRecorder, then a request to MusicPlayAndRec to start. Once the native side reports that
 * recording has begun, the fragment starts the recorder and a once-per-second storage and MIDI
 * watchdog. The string field action is the shared state that the countdown ticks, the watchdog,
 * the stop button, the back key, the end-of-music listener and onPause all check before acting. A
 * stop during recording ends in changeToPreview, which swaps in PreviewFragment. A stop before
 * recording deletes the record model and finishes the activity.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import java.util.Timer
import java.util.TimerTask

import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.business.GetFreeSpaceStrage
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.OnBackPressedListener
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.view.SoundOnlyWaveView
import jp.oblevik.mediacodecrecordsample.MediaMuxRecorder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Implementing OnBackPressedListener lets the back key reach the same stop logic as the end
 * button.
 */
class RecordingSongFragment: Fragment(), ActivityCompat.OnRequestPermissionsResultCallback, OnBackPressedListener {
    val LogTag = javaClass.simpleName
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * countdown ticks and end-of-music stops are posted here so they run on that thread and not on
     * a Timer thread.
     */
    internal val mHandler :  Handler = Handler()
    private var mBackgroundHandler :  Handler = Handler()
    private var mBackgroundThread : HandlerThread? = null
    /**
     * Storage and MIDI watchdog timer. onStartRecording creates it; stopRecording cancels it and
     * sets it to null.
     */
    internal var mMemoryTimer : Timer? = null
    private var mTimer: Timer? = null
    private var mMediaMuxRecorder: MediaMuxRecorder? = null
    /**
     * Seconds left before recording, taken from the self-timer setting. recStart's ticks decrement
     * it, and countDownTimeEnd goes ahead only once it is zero or below.
     */
    internal var countDownTime = ModelManager.appModel.mSelfTimer
    internal var recordModel: RecordModel? = null
    /**
     * Session state, holding one of the ActionMove strings. Kotlin != on String compares content,
     * so the constants work as plain values.
     */
    internal var action : String = ActionMove.COUNT_DOWN
    internal object ActionMove{
        val COUNT_DOWN = "COUNT_DOWN"
        val PRE_COUNT = "PRE_COUNT"
        val RECORDING_NOW = "RECORDING_NOW"
        val LOW_STORAGE = "LOW_STORAGE"
        val RECORD_STOP = "RECORD_STOP"
    }
    /**
     * Also bound to the constructing thread's looper; the watchdog posts each tick here.
     */
    internal var mMemoryHandler : Handler =  Handler()
    /**
     * Threshold in MB, compared with GetFreeSpaceStrage.AvailableStorageMB().
     */
    internal var WARNING_MEMORY_REMAINING_AMOUNT = 400

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_recording_song, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 画面常時点灯、画面の向きを固定
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity!!.requestedOrientation =  android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // Locks touch input before stopping, so a second tap or a back press during the transition
        // is ignored by onBackPressed.
        requireView().findViewById<ImageView>(R.id.end_button_song).setOnClickListener {
            BaseActivity.setLockTouchUILong()
            stopButtonPressed()
        }
        MusicPlayAndRec.setRecordingListener(object : MusicPlayAndRec.RecordingListner{
            // count is the native accumulated position at start; it becomes the start mark passed
            // to MediaMuxRecorder.startRecording.
            override fun onStartRecording(count: Long) {
                if (activity != null) {
                    Log.d(LogTag, "onStartRecordingFromNative")

                    // If the MIDI driver is gone by the time native recording starts, the session
                    // is abandoned. recordModel!! holds because countDownTimeEnd calls
                    // prepareRecording before MusicPlayAndRec.startRecording.
                    if (!MIDISysExIO.isMidiDriverSet) {
                        action = ActionMove.RECORD_STOP
                        Log.d(LogTag, "action : " + action)
                        MusicPlayAndRec.stopRecording()
                        ModelManager.deleteRecordModel(recordModel!!)
                        activity!!.finish()
                    }
                    else {

                        Log.d(LogTag, "mediaRecorder start.")
                        startRecording(count)
                        action = ActionMove.RECORDING_NOW
                        Log.d(LogTag, "action : " + action)

                        // The first check runs 1000 ms after start, then every 1000 ms on the
                        // Timer thread. Each tick only posts the real work to mMemoryHandler.
                        mMemoryTimer = Timer()
                        mMemoryTimer!!.schedule(object : TimerTask() {
                            override fun run() {
                                mMemoryHandler.post {
                                    if (action != ActionMove.RECORD_STOP) {//stopを複数回受け付けないようにする
                                        var freeStrage = GetFreeSpaceStrage.AvailableStorageMB()
                                        // Example: with a threshold of 400 and 350 MB free, the
                                        // tick shows the dialog, stops the recorder, marks the
                                        // waveform, opens the preview and leaves action as
                                        // RECORD_STOP. Further ticks then skip everything because
                                        // of the outer check.
                                        if (freeStrage < WARNING_MEMORY_REMAINING_AMOUNT) {
                                            if (action != ActionMove.LOW_STORAGE) {//モーダル上に重ねてモーダルを上げないようにする
                                                Log.d(LogTag, "Memory Storage is " + freeStrage + "MB")
                                                action = ActionMove.LOW_STORAGE
                                                Log.d(LogTag, "action : " + action)

                                                showLowStorageDialog(freeStrage)
                                                stopRecording(MusicPlayAndRec.getAccumCount())
                                                // The waveform view is touched through runOnUiThread
                                                // so the update lands on the UI thread whatever
                                                // mMemoryHandler's thread is.
                                                activity!!.runOnUiThread {
                                                    requireView().findViewById<SoundOnlyWaveView>(R.id.waveformSound).MemoryErrorStop()
                                                }
                                                changeToPreview()
                                                action = ActionMove.RECORD_STOP
                                            }
                                        }
                                        // MIDIドライバが外れたらStop
                                        if (!MIDISysExIO.isMidiDriverSet) {
                                            if (action != ActionMove.LOW_STORAGE) { //録画時の端末メモリ不足でcallbackが走ることを防ぐ
                                            stopRecording(MusicPlayAndRec.getAccumCount())
                                        }
                                            action = ActionMove.RECORD_STOP
                                            Log.d(LogTag, "action : " + action)
                                            changeToPreview()
                                            Log.d(LogTag, "onStopMusicPlaying.")
                                        }
                                    }
                                }

                            }
                        }, 1000, 1000)
                        }
                } else {
                    Log.d(LogTag, "onStartRecordingFromNative NULL")
                }
            }
            // A native-side stop goes through the same stopRecording, which also cancels the
            // watchdog and releases the muxer.
            override fun onStopRecording(count: Long) {
                stopRecording(count)
            }

        })

        // 音楽再生停止のリスナー管理
        MusicPlayAndRec.setMusicPlayStateListener(object : MusicPlayAndRec.MusicPlayStateListener{
            // Rewinds playback to the record start point in milliseconds on the Main dispatcher.
            // For example, mRecordStartSec 12.5 becomes position 12500. This rewind happens
            // whatever the current state is.
            override fun onFinishedMusicPlayingAtEOF() {
                CoroutineScope(Dispatchers.Main).launch      {
                    MusicPlayAndRec.setPlayPosition ((ModelManager.currentMusicModel!!.mRecordStartSec * 1000.toFloat()).toInt())
                }

                // 音楽再生が最後まで来たらStop
                if (action == ActionMove.RECORDING_NOW) {
                    mHandler.post {
                        // 保存容量不足の場合動作させない
                        if (action != ActionMove.LOW_STORAGE) { //録画時の端末メモリ不足でcallbackが走ることを防ぐ
                            stopRecording(MusicPlayAndRec.getAccumCount())
                        }
                        action = ActionMove.RECORD_STOP
                        Timber.d("Recording >>> action : " + action)
                        changeToPreview()
                        Timber.d("Recording >>> onStopMusicPlaying.")

                    }
                }
            }
        })
        recStart()
    }
    /**
     * Unregistering here pairs with the registration in onResume, so the error receiver is active
     * only while the fragment is resumed.
     */
    override fun onPause(){
        super.onPause()
        Log.d(LogTag, "onPause")
        RecnShare.broadcastManager.unregisterReceiver(this.recordingErrorReceiver)
        Log.d(LogTag, action)
        // カウントダウン中はタイマーを停止させる
        if (action != ActionMove.RECORD_STOP) {
            // A pause before recording starts throws the take away and finishes the activity. A
            // pause during recording keeps it and opens the preview. In every case the fragment
            // then removes itself.
            when (action) {
                ActionMove.COUNT_DOWN -> {
                    if (mTimer != null) {
                        mTimer!!.cancel()
                        mTimer = null
                    }
                    action = ActionMove.RECORD_STOP
                    if (recordModel != null) {
                        ModelManager.deleteRecordModel(recordModel!!)
                    }
                    activity!!.finish()
                }
                ActionMove.PRE_COUNT -> {
                    MusicPlayAndRec.stopRecording()
                    action = ActionMove.RECORD_STOP
                    if (recordModel != null) {
                        ModelManager.deleteRecordModel(recordModel!!)
                    }
                    activity!!.finish()
                }
                ActionMove.RECORDING_NOW -> {
                    stopRecording(MusicPlayAndRec.getAccumCount())
                    action = ActionMove.RECORD_STOP
                    changeToPreview()
                }
                ActionMove.LOW_STORAGE -> {
                    action = ActionMove.RECORD_STOP
                    changeToPreview()
                }
            }
        }
        fragmentManager!!.beginTransaction()
                .remove(this)
                .commit()
    }

    override fun onResume() {
        super.onResume()
        Log.d(LogTag, "onResume")
        // Listens for the local "RecordingFileWriteError" broadcast for as long as the fragment is
        // resumed.
        RecnShare.broadcastManager.registerReceiver(this.recordingErrorReceiver, IntentFilter("RecordingFileWriteError"))

        // Coming back to an already stopped session removes this fragment at once.
        if (action == ActionMove.RECORD_STOP) {
            fragmentManager!!.beginTransaction()
                    .remove(this)
                    .commit()
        }
    }

    /**
     * Shows an error alert. Its OK button clicks the end button, so the touch lock and
     * stopButtonPressed run exactly as for a user tap.
     */
    private val recordingErrorReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //ここに録画終了時の処理を書く
            BaseActivity.showAlertFromCurrentActivity( R.string.ErrorTitle, R.string.ErrorRecodingFailedText, R.string.OK, DialogInterface.OnClickListener { _, _ -> requireView().findViewById<ImageView>(R.id.end_button_song).callOnClick()})
        }
    }

    /**
     * Sends the audio recording analytics events and replaces R.id.SubLayout with a
     * PreviewFragment. The fragment gets the record's identifier under "filepath" and SoundOnly
     * set to true. It needs recordModel to be set, and the transaction is skipped if the fragment
     * is no longer attached.
     */
    fun changeToPreview(){
        FirebaseAnalyticsWrapper.Event.RecVideo.sendEvent(mapOf("type" to "audio"))
        AdjustManager.Event.Record.sendEvent()
        Log.d(LogTag, "change to Preview")
        val tag = PreviewFragment::class.java.simpleName
        val fragment = PreviewFragment.newInstance()
        val bundle = Bundle()
        bundle.putString("filepath", recordModel!!.mIdentifier )
        bundle.putBoolean("SoundOnly", true)
        fragment.arguments = bundle
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.SubLayout, fragment, tag)?.commit()

    }

    /**
     * Must run before startRecording. It throws IllegalStateException when no track mode is
     * selected. Otherwise it creates a RecordModel, stores it via updateRecordModel, and points
     * both the muxer and AudioRecordTask at the model's audio file before preparing the muxer.
     */
    fun prepareRecording(){
        if (ModelManager.instrumentTrackMode == null) {
            // Logs the enclosing method's name, found through the anonymous object's
            // enclosingMethod.
            Log.d(RecordingSongFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ")
            throw IllegalStateException("Invalid TrackMode State")
        }

        val noBackingSong = ModelManager.currentMusicModel!!.isNoBackingSong()
        val trackCount = ModelManager.instrumentTrackMode!!.trackCount
        recordModel = RecordModel(false, noBackingSong, trackCount)
        recordModel!!.mBackingSongURL = ModelManager.currentMusicModel!!.mIdentifier
        Log.d(LogTag, "VideoFilePath " + recordModel?.mVideoFileURL
                + " audioFilePath " + recordModel?.mAudioFileURL)
        ModelManager.updateRecordModel(recordModel!!)

        mMediaMuxRecorder = MediaMuxRecorder(recordModel!!.mAudioFileURL, ModelManager.appModel.mEnabledShooting)
        AudioRecordTask.setRecordingFile(recordModel!!.mAudioFileURL)
        mMediaMuxRecorder!!.prepare()
    }

    fun startRecording(shootingStart: Long){
        Log.d(LogTag, "startRecording")
       // Throws if prepareRecording has not created the muxer or stopRecording has already
       // released it.
       mMediaMuxRecorder!!.startRecording(shootingStart)
    }

    /**
     * Cancels the watchdog, stops native recording and closes the muxer at the given end mark. The
     * timer and muxer are set to null, so a repeated call only calls MusicPlayAndRec.stopRecording
     * again.
     */
    fun stopRecording(shootingEnd:Long) {
            Log.d(LogTag, "stopRecordingVideo")
        if (mMemoryTimer != null){
            mMemoryTimer!!.cancel()
            mMemoryTimer = null
        }
        MusicPlayAndRec.stopRecording()
        if (mMediaMuxRecorder != null) {
            mMediaMuxRecorder!!.stopRecording(shootingEnd)
            mMediaMuxRecorder = null
        }
    }

    /**
     * Starts a HandlerThread and rebinds mBackgroundHandler to its looper.
     */
    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("CameraBackground")
        mBackgroundThread!!.start()
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }
    /**
     * Only informs the user. The button and cancel handlers are empty, and the caller does the
     * actual stop.
     */
    fun showLowStorageDialog(freeStrage: Long) {
        Log.d(LogTag, "Error : Insufficient storage memory : " + freeStrage + "MB")
        AlertDialog.Builder(requireContext())
                .setTitle(resources.getString(R.string.MemoryWarningRecordTitle))
                .setMessage(resources.getString(R.string.MemoryWarningRecordSentence))
                .setPositiveButton(resources.getString(R.string.MemoryWarningRecordSave)) { dialog, which -> }
                .setOnCancelListener { }
                .show()
    }

    /**
     * Example with countDownTime 3: ticks 1 to 3 show 3, 2 and 1 and decrement. Tick 4 reaches
     * zero, so countDownTimeEnd cancels the timer and starts recording about 4 s in. The same tick
     * then writes "0" to the now hidden label and leaves the counter at -1.
     */
    private fun recStart() {
        // すでにCountDownが0secの場合、カウントダウンが0の状態で止まってしまうので、即スタートさせる
        if (countDownTime <= 0){
            countDownTimeEnd()
        }
        else {
            // カウントダウン開始
            mTimer = Timer()
            action = ActionMove.COUNT_DOWN
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mHandler.post {
                        countDownTimeEnd()
                        requireView().findViewById<AppCompatTextView>(R.id.countDown_song).text  = countDownTime.toString()
                        countDownTime--
                    }
                }
            }, 1000, 1000)
        }
    }

    /**
     * Called on every tick. Because of that, losing the MIDI driver during the countdown aborts
     * the session and deletes any record model.
     */
    fun countDownTimeEnd() {

        // MIDIドライバ未接続なら録音を中止
        if (!MIDISysExIO.isMidiDriverSet) {
            mTimer?.cancel()
            mTimer = null
            action = ActionMove.RECORD_STOP
            Log.d(LogTag, "action : " + action)

            if (recordModel != null) {
                ModelManager.deleteRecordModel(recordModel!!)
            }
            activity!!.finish()
            return
        }

        // カウントダウンが0になったとき
        if (countDownTime > 0){
            return
        }

        if (mTimer != null){
            mTimer!!.cancel()
            mTimer = null
        }

        // PRE_COUNT covers the gap between asking MusicPlayAndRec to start and its
        // onStartRecording callback.
        action = ActionMove.PRE_COUNT
        Log.d(LogTag, "action : " + action)

        requireView().findViewById<ImageView>(R.id.flame_mask_song).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.countDown_song).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.end_button_song).setImageResource(R.drawable.stops)

        // カウントダウン後にRecording開始
        prepareRecording()
        // Backing music plays only in TrackMode.TWO and only when the record has music. `and` on
        // Booleans evaluates both sides, which is fine here because prepareRecording has just set
        // recordModel.
        val needPlaySong = (ModelManager.instrumentTrackMode == ModelManager.TrackMode.TWO) and !recordModel!!.isNoMusic()
        MusicPlayAndRec.startRecording(recordModel!!.mMusicFileURL,  needPlaySong)
    }

    /**
     * Stops by state. Before recording, the record model is deleted and the activity finishes.
     * During recording or after a storage stop, the preview opens. Whatever the state, action ends
     * as RECORD_STOP, so repeated presses do nothing.
     */
    private fun stopButtonPressed() {
        when (action) {
            ActionMove.COUNT_DOWN -> {
                mTimer!!.cancel()
                mTimer = null
                if (recordModel != null) {
                    ModelManager.deleteRecordModel(recordModel!!)
                }
                activity!!.finish()
            }
            ActionMove.PRE_COUNT -> {
                MusicPlayAndRec.stopRecording()
                if (recordModel != null) {
                    ModelManager.deleteRecordModel(recordModel!!)
                }
                activity!!.finish()
            }
            ActionMove.RECORDING_NOW -> {
                stopRecording(MusicPlayAndRec.getAccumCount())
                // The calling thread sleeps 100 ms between stopping and opening the preview.
                Thread.sleep(100)
                changeToPreview()
            }
            ActionMove.RECORD_STOP -> {
            }
            ActionMove.LOW_STORAGE -> {
                changeToPreview()
            }
        }
        action = ActionMove.RECORD_STOP
        Log.d(LogTag, "action : " + action)
    }

    companion object {
        fun newInstance(): RecordingSongFragment {
            val fragment = RecordingSongFragment()
            return fragment
        }
    }

    /**
     * Back presses are ignored while BaseActivity.lockTouch is set. Otherwise the touch lock is
     * set and the press behaves like the end button.
     */
    override fun onBackPressed() {
        if (BaseActivity.lockTouch) return
        BaseActivity.setLockTouchUILong()
        stopButtonPressed()
    }
}
