/*
 * Records one video take with its audio against backing music. It opens the camera chosen by the
 * "InCamera" argument and prepares a MediaRecorder and a record capture session. It then runs an
 * optional self-timer count-down and starts MusicPlayAndRec. When MusicPlayAndRec reports its
 * start count, AudioRecordTask starts at once and the MediaRecorder starts after a loopback delay
 * taken from the count gap. The string in action is the shared state machine, and it decides what
 * the end button, back key, onPause, end of music, the storage poll and recorder callbacks do. A
 * finished take goes to PreviewFragment; a take stopped before recording begins deletes its
 * RecordModel and closes the activity.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The back key reaches the same stop logic as the end button through OnBackPressedListener.
 */
class RecordingVideoFragment : CameraViewFragment(), ActivityCompat.OnRequestPermissionsResultCallback,
    OnBackPressedListener {

    /**
     * These are the values held in action and compared with ==. COUNT_DOWN is the starting value
     * and RECORD_STOP is the end state: once it is set, onResume removes the fragment and the
     * storage poll does nothing.
     */
    private object ActionMove {
        val COUNT_DOWN = "COUNT_DOWN"
        val PRE_COUNT = "PRE_COUNT"
        val RECORDING_NOW = "RECORDING_NOW"
        val RECORD_STOP = "RECORD_STOP"
        val LOW_STORAGE = "LOW_STORAGE"
    }

    companion object {
        /**
         * The instance comes back without arguments, so callers must add "MusicFile" and
         * "InCamera", which onViewCreated reads through arguments!!.
         */
        fun newInstance(): RecordingVideoFragment =
            RecordingVideoFragment().apply {

            }
    }

    /**
     * This is read from the "MusicFile" argument and handed to PreviewFragment unchanged.
     */
    private var musicFile: String? = null
    /**
     * This is created in startRecording() after the camera opens and stays null before that, so
     * abort paths check it before deleting it.
     */
    internal var recordModel: RecordModel? = null

    /**
     * True selects index 1 of the camera id list, false index 0.
     */
    private var InCamera: Boolean = false
    /**
     * setUpMediaRecorder switches on these sensor orientation values; 180 has no case of its own
     * and falls to the default table.
     */
    private val SENSOR_ORIENTATION_0_DEGREES = 0
    private val SENSOR_ORIENTATION_90 = 90
    private val SENSOR_ORIENTATION_180 = 180
    private val SENSOR_ORIENTATION_270 = 270
    /**
     * These tables map display rotation to an orientation hint. The init blocks at the end fill
     * them, and setUpMediaRecorder picks one by sensor orientation and lens facing.
     */
    private val DEFAULT_ORIENTATIONS = SparseIntArray()
    private val DEFAULT_ORIENTATIONS_FRONT_LENS = SparseIntArray()
    private val INVERSE_ORIENTATIONS = SparseIntArray()
    private val INVERSE_ORIENTATIONS_FRONT_LENS = SparseIntArray()
    private val TABLET_ORIENTATIONS = SparseIntArray()
    private val TABLET_ORIENTATIONS_FRONT_LENS = SparseIntArray()
    /**
     * This is an index into cameraIdList, not a camera id. Value 0 also selects the rear video
     * size and size list in openCamera.
     */
    private var cameraIDInt: Int = 0

    var countDownTextView: AppCompatTextView? = null
    /**
     * This is set in openCamera from LENS_FACING and compared with LENS_FACING_FRONT to pick a
     * front-lens table.
     */
    private var lensFacing: Int = 0

    /**
     * It is created in openCamera before the device opens and configured and prepared in
     * setUpMediaRecorder. Timer threads start and stop it, and closeCamera releases it and sets it
     * to null.
     */
    internal var mediaRecorder: MediaRecorder? = null

    /**
     * These are the self-timer seconds, read when the fragment is constructed. Each count-down
     * tick lowers the value by one, and the count-down ends once it reaches 0 or below.
     */
    internal var countDownTime: Int = ModelManager.appModel.mSelfTimer
    /**
     * This Handler uses the Looper of the thread that constructs the fragment. Count-down ticks
     * and end-of-music handling are posted through it, so they touch views and action from that
     * thread.
     */
    internal val mHandler = Handler()
    internal var action: String? = ActionMove.COUNT_DOWN
    /**
     * This is the count-down timer. It is also cancelled when the MediaRecorder starts, and in
     * every abort path.
     */
    internal var mTimer: Timer? = null
    /**
     * This timer polls free storage and the MIDI driver every 100 ms during a take; stopRecording
     * cancels it.
     */
    internal var mMemoryTimer: Timer? = null
    internal var mMemoryHandler: Handler = Handler()
    /**
     * The threshold is in megabytes and is compared with AvailableStorageMB.
     */
    internal var WARNING_MEMORY_REMAINING_AMOUNT: Int = 400
    private var stopButtonPress = false

    /**
     * The receiver is registered in onResume for "RecordingFileWriteError" and unregistered in
     * onPause. Its alert's OK button clicks the end button, so the take stops through the same
     * path as a user press.
     */
    private val recordingErrorReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            BaseActivity.showAlertFromCurrentActivity(
                R.string.ErrorTitle, R.string.ErrorRecodingFailedText, R.string.OK,
                DialogInterface.OnClickListener { dialog, which ->
                    requireView().findViewById<ImageView?>(R.id.end_button)?.callOnClick()
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recording_video, container, false)
    }

    /**
     * It reads the arguments, sets up the views and end button, and installs this fragment's
     * recording and play-state listeners on MusicPlayAndRec, which drive the recording phase.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        musicFile = arguments!!.getString("MusicFile")
        InCamera = arguments!!.getBoolean("InCamera")
        Log.d(logTag, "musicFile " + musicFile)
        textureView = view.findViewById(R.id.autoFitTextureViewnow)
        countDownTextView = view.findViewById(R.id.countDown)
        if (InCamera) {
            cameraIDInt = 1
        } else {
            cameraIDInt = 0
        }
        // The button locks touch through BaseActivity before it runs the shared stop logic.
        requireView().findViewById<ImageView>(R.id.end_button)
            .setOnClickListener {
                BaseActivity.setLockTouchUILong()
                stopButtonPressed()
            }
        MusicPlayAndRec.setRecordingListener(object : MusicPlayAndRec.RecordingListner {
            // MusicPlayAndRec calls this when its recording begins and passes the count at that
            // moment. startRecording(count) hands the count to AudioRecordTask and uses it for the
            // loopback delay.
            override fun onStartRecording(count: Long) {
                var context = activity ?: return
                // With no MIDI driver the take is dropped. action becomes RECORD_STOP before the
                // music stops so other handlers ignore the take, then the record model is deleted
                // and the activity closes.
                if (!MIDISysExIO.isMidiDriverSet) {
                    action = ActionMove.RECORD_STOP
                    Log.d(logTag, "action : " + action)
                    MusicPlayAndRec.stopRecording()
                    ModelManager.deleteRecordModel(recordModel!!)
                    activity!!.finish()
                    return
                }
                startRecording(count)

                // The first poll runs after 100 ms and then every 100 ms. The work is posted to
                // mMemoryHandler, so the dialog and the changes to action happen on that handler's
                // thread, not the Timer thread.
                mMemoryTimer = Timer()
                mMemoryTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mMemoryHandler.post {
                            // Ticks queued before the take ended return without doing anything.
                            if (action == ActionMove.RECORD_STOP) {
                                return@post
                            }

                            val availStrage: Long =
                                GetFreeSpaceStrage.AvailableStorageMB()
                            // The LOW_STORAGE check keeps the dialog and stopRecording to one run
                            // per take. For example, with 350 MB free, 350 < 400, so action
                            // becomes LOW_STORAGE and recording stops; later ticks skip this
                            // block.
                            if (availStrage < WARNING_MEMORY_REMAINING_AMOUNT && action != ActionMove.LOW_STORAGE) {
                                action = ActionMove.LOW_STORAGE
                                showLowStorageDialog(availStrage)
                                stopRecording(MusicPlayAndRec.getAccumCount())
                                Timber.d("Recording >>> stopRecording.")
                            }
                            // If the MIDI driver disappears during a take, the fragment goes
                            // straight to preview.
                            if (!MIDISysExIO.isMidiDriverSet) {
                                action = ActionMove.RECORD_STOP
                                Timber.d("Recording >>> action : $action")
                                changeToPreview()
                                Timber.d("Recording >>> onStopMusicPlaying.")
                            }
                        }
                    }
                }, 100, 100)

            }

            // MusicPlayAndRec reports its own stop here, and the count it passes goes to
            // stopRecording.
            override fun onStopRecording(count: Long) {
                Timber.d("Recording >>> setRecordingListener.onStopRecording.")

                stopRecording(count)
            }
        })
        MusicPlayAndRec.setMusicPlayStateListener(object : MusicPlayAndRec.MusicPlayStateListener {
            override fun onFinishedMusicPlayingAtEOF() {
                // The play position goes back to the song's record start in milliseconds; for
                // example, mRecordStartSec 12 gives 12000.
                CoroutineScope(Dispatchers.Main).launch {
                    MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.mRecordStartSec * 1000).toInt())
                }
                // action is read again inside the posted block because it can become LOW_STORAGE
                // before the block runs. In that case stopRecording has already run from the
                // storage poll, so only the switch to preview is left.
                if (action == ActionMove.RECORDING_NOW) {
                    mHandler.post {
                        if (action != ActionMove.LOW_STORAGE) {
                            Timber.d("Recording >>> stopRecording in onStopMusicPlaying.")
                            stopRecording(MusicPlayAndRec.getAccumCount())
                        } else {
                            action = ActionMove.RECORD_STOP
                            Timber.d("Recording >>> action : $action")
                            changeToPreview()
                        }
                        Timber.d("Recording >>> onStopMusicPlaying. action " + action);
                    }
                }
            }

        })
        // The semi-transparent mask is shown only while a self-timer is set; countDownTimeEnd
        // hides it.
        if (countDownTime > 0) {
            val mask = requireView().findViewById<ImageView>(R.id.maskSemiTransparent)
            mask.visibility = View.VISIBLE
        }
    }

    /**
     * The camera and background thread are always closed first. What happens next depends on
     * action: COUNT_DOWN and PRE_COUNT discard the take and close the activity, RECORDING_NOW
     * stops the take and shows the preview, and RECORD_STOP and LOW_STORAGE keep the flow already
     * running.
     */
    override fun onPause() {
        super.onPause()
        RecnShare.broadcastManager.unregisterReceiver(recordingErrorReceiver)
        closeCamera()
        stopBackgroundThread()
        if (action == ActionMove.RECORD_STOP) {
            //続ける
        } else if (action == ActionMove.COUNT_DOWN) {
            // Cancelling the timer keeps count-down ticks from running after the activity
            // finishes.
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }
            action = ActionMove.RECORD_STOP
            if (recordModel != null) {
                ModelManager.deleteRecordModel(recordModel!!)
            }
            activity?.finish()
        } else if (action == ActionMove.PRE_COUNT) {
            MusicPlayAndRec.stopRecording()
            action = ActionMove.RECORD_STOP
            if (recordModel != null) {
                ModelManager.deleteRecordModel(recordModel!!)
            }
            activity?.finish()
        } else if (action == ActionMove.RECORDING_NOW) {
            // closeCamera has already released mediaRecorder and set it to null, so stopRecording
            // skips its delayed stop here and changeToPreview is called directly.
            stopRecording(MusicPlayAndRec.getAccumCount())
            changeToPreview()
            Timber.d("Recording >>> stopRecording.")
        } else if (action == ActionMove.LOW_STORAGE) {
            //続ける
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered again on every resume to pair with the unregister in onPause.
        RecnShare.broadcastManager.registerReceiver(
            recordingErrorReceiver,
            IntentFilter("RecordingFileWriteError")
        )
        // A finished take removes this fragment instead of opening the camera again.
        if (action == ActionMove.RECORD_STOP) {
            fragmentManager!!.beginTransaction().remove(this).commit()
            return
        }
        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera and start preview from here (otherwise, we wait until the surface is ready in
        // the SurfaceTextureListener).
        textureView?.let {
            if (it.isAvailable) {
                openCamera(it.width, it.height)
            } else {
                it.surfaceTextureListener = surfaceTextureListener
            }
        }
    }


    /**
     * It sends the analytics and Adjust events, then puts a PreviewFragment into SubLayout with
     * the record model identifier as "filepath", SoundOnly false and the music file. recordModel
     * must be set, because it is read with !!.
     */
    internal fun changeToPreview() {
        FirebaseAnalyticsWrapper.Event.RecVideo.sendEvent(mapOf("type" to "video"))
        AdjustManager.Event.Record.sendEvent()
        activity?.let {
            val previewFragment = PreviewFragment.newInstance()
            val tagName = PreviewFragment::class.java.simpleName
            val parameters = Bundle()
            parameters.apply {
                putString("filepath", recordModel!!.mIdentifier)
                putBoolean("SoundOnly", false)
                putString("MusicFile", musicFile)
            }
            previewFragment.arguments = parameters
            Log.d(logTag, "change to Preview")
            it.supportFragmentManager
                .beginTransaction()
                .replace(R.id.SubLayout, previewFragment, tagName)
                .commit()
        }
    }

    /**
     * It asks for CAMERA with request code 200. When a rationale should be shown, a dialog first
     * lets the user ask again or finish the activity.
     */
    fun requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AlertDialog.Builder(context!!)
                .setMessage("Permission Here")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 200)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    activity!!.finish()
                }
                .show()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 200)
        }
    }

    /**
     * Every callback releases the cameraOpenCloseLock that openCamera took, so a later open or
     * closeCamera can acquire it.
     */
    private val stateCallback: CameraDevice.StateCallback =
        object : CameraDevice.StateCallback() {

            // The transform and startRecording() run on the UI thread after the device is stored,
            // because startRecording() reads cameraDevice.
            override fun onOpened(gotcameraDevice: CameraDevice) {
                // Called when the camera is opened; recording is set up from here.
                cameraOpenCloseLock.release()
                cameraDevice = gotcameraDevice
                activity!!.runOnUiThread {
                    val textureView = textureView
                    textureView?.let { configureTransform(it.width, it.height) }
                    startRecording()
                }
            }

            override fun onDisconnected(currentCameraDevice: CameraDevice) {
                cameraOpenCloseLock.release()
                currentCameraDevice.close()
                cameraDevice = null
            }

            override fun onError(currentCameraDevice: CameraDevice, error: Int) {
                Log.d(logTag, "CameraDevice onError $error")
                cameraOpenCloseLock.release()
                currentCameraDevice.close()
                cameraDevice = null
                // ERROR_CAMERA_IN_USE leaves the activity open; any other error finishes it.
                if (error != CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
                    activity!!.runOnUiThread {
                        activity?.finish()
                    }
                }
            }

        }

    /**
     * It prepares a take once the camera is open but records nothing yet. It needs
     * instrumentTrackMode, otherwise it throws. It creates the RecordModel whose video, audio and
     * music paths are used by MediaRecorder, AudioRecordTask and MusicPlayAndRec. Then it opens a
     * TEMPLATE_RECORD session that feeds both the preview surface and the recorder surface, and
     * the count-down starts only after that session is configured.
     */
    internal fun startRecording() {
        if (ModelManager.instrumentTrackMode == null) {
            Log.d(RecordingVideoFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ")
            throw IllegalStateException("Invalid TrackMode State")
        }
        recordModel = RecordModel(
            true,
            ModelManager.currentMusicModel!!.isNoBackingSong(),
            ModelManager.instrumentTrackMode!!.trackCount
        )
        recordModel!!.mBackingSongURL = ModelManager.currentMusicModel!!.mIdentifier
        Log.d(
            RecordingVideoFragment::class.java.simpleName,
            "${object {}.javaClass.enclosingMethod?.name} VideFilePath ${recordModel?.mVideoFileURL} audioFilePath ${recordModel?.mAudioFileURL} musicFilePath:${recordModel?.mMusicFileURL} backingSongURL:${recordModel?.mBackingSongURL}"
        )
        // Storing the model in ModelManager here lets the abort paths remove it later with
        // deleteRecordModel.
        ModelManager.updateRecordModel(recordModel!!)
        AudioRecordTask.setRecordingFile(recordModel!!.mAudioFileURL)
        // The preview session is closed before the recording session replaces it.
        closePreviewSession()
        // setUpMediaRecorder calls prepare, and prepare must finish before mediaRecorder.surface
        // is read below.
        setUpMediaRecorder(recordModel!!.mVideoFileURL)
        if (textureView == null) {
            return
        }
        val texture = textureView!!.surfaceTexture
        // The buffer size matches the previewSize chosen in openCamera.
        texture.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
        val previewSurface = Surface(texture)
        val recorderSurface = mediaRecorder!!.surface
        // Both surfaces are in the session and are targets of the request, so each frame goes to
        // the screen and to the encoder.
        val surfaces = ArrayList<Surface>().apply {
            add(previewSurface)
            add(recorderSurface)
        }
        previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
            addTarget(previewSurface)
            addTarget(recorderSurface)
        }
        cameraDevice?.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                Log.d(logTag, "onConfigured" + System.currentTimeMillis())
                captureSession = cameraCaptureSession
                // countDownAndStartRec is passed to updatePreview and run on the UI thread.
                updatePreview {
                    activity!!.runOnUiThread {
                        countDownAndStartRec()
                    }
                }
            }

            override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                if (null != activity) {
                    showToast("onConfigureFailed")
                }
            }
        }, backgroundHandler)
    }

    /**
     * Start recording the audio and video
     */
    internal fun startRecording(count: Long) {
        // Audio recording starts at once with the music count; the video start waits on a Timer
        // for the loopback time.
        AudioRecordTask.startRecording(count)
        Log.d(
            RecordingVideoFragment::class.java.simpleName,
            "${object {}.javaClass.enclosingMethod?.name} called AudioRecordTask.startRecording at" + System.currentTimeMillis()
        )
        activity!!.runOnUiThread {
            if (mediaRecorder != null) {
                // The loopback delay is how far the music count is ahead of the audio task's
                // count, converted at 44100 counts per second and clamped at zero. For example, a
                // gap of 4410 gives 4410 * 1000 / 44100 = 100 ms; a negative gap gives 0.
                var diff_here =
                    MusicPlayAndRec.getAccumCount() - AudioRecordTask.accumulativeCount
                if (diff_here < 0.toLong()) diff_here = 0

                // Loopback時間をSETする。
                recordModel?.mLoopbackTime = (diff_here * 1000.0F / 44100.0F).toLong()
                Log.d(
                    RecordingVideoFragment::class.java.simpleName,
                    "${object {}.javaClass.enclosingMethod?.name} Loopback delay:" + (diff_here * 1000.0F / 44100.0F).toString()
                )
                // The MediaRecorder starts mLoopbackTime ms later on a Timer thread, and
                // stopRecording waits the same time before it stops the recorder.
                val t = Timer()
                t.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            Log.d(logTag, "Media Recorder Started at:" + System.currentTimeMillis())
                            mediaRecorder?.start()
                            // The count-down timer is normally already null here; it is cleared
                            // again once the video has started.
                            mTimer?.cancel()
                            mTimer = null
                        } catch (e: Exception) {      // 万一落ちた時も対応
                            Log.d(logTag, "mediaRecorder start exception")
                            e.printStackTrace()
                        }
                    }
                }, recordModel!!.mLoopbackTime)
            }
            // action becomes RECORDING_NOW on the UI thread even when there is no mediaRecorder.
            action = ActionMove.RECORDING_NOW
            Log.d(logTag, "action : " + action)
        }
    }

    /**
     * It ends a take. The storage poll, the music and the audio stop at once. After mLoopbackTime
     * ms a Timer thread stops and resets the MediaRecorder, sets RECORD_STOP and opens the
     * preview. With no mediaRecorder, nothing happens after the audio stop.
     */
    internal fun stopRecording(count: Long) {
        mMemoryTimer?.let {
            it.cancel()
            mMemoryTimer = null
        }
        MusicPlayAndRec.stopRecording()
        AudioRecordTask.stopRecording(count)
        Log.d(logTag, "stopRecordingVideo")
        // Stop recording
        if (mediaRecorder != null) {
            val t = Timer()
            t.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        // 万一落ちた時も対応
                        mediaRecorder?.stop()

                    } catch (e: Exception) {
                        Log.d(logTag, "mediaRecorder end exception")
                        e.printStackTrace()
                    } finally {
                        // The reset, the state change and the preview still run when stop throws,
                        // which MediaRecorder does if no valid data was recorded.
                        mediaRecorder?.reset()
                        action = ActionMove.RECORD_STOP
                        Log.d(logTag, "action : " + action)
                        changeToPreview()
                    }
                }
            }, recordModel!!.mLoopbackTime)
        }
    }

    /**
     * The dialog only informs. Its buttons and its cancel do nothing, because the caller stops the
     * recording itself, and the MB value is only logged.
     */
    internal fun showLowStorageDialog(fatStorgae: Long) {
        Log.d(logTag, "Error : Insufficient storage memory : " + fatStorgae + "MB");
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.MemoryWarningRecordTitle))
            .setMessage(resources.getString(R.string.MemoryWarningRecordSentence))
            .setPositiveButton(resources.getString(R.string.MemoryWarningRecordSave)) { _, _ ->
            }
            .setOnCancelListener { _ ->
            }
            .show()
    }

    private fun showRecordingSizeMaxDialog() {
        Log.d(logTag, "Error : File size reached maximum for recording at one time.")
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.ErrorTitle))
            .setMessage(resources.getString(R.string.WarningRecordinSizeMaxText))
            .setPositiveButton(resources.getString(R.string.OK)) { _, _ ->
            }
            .show()
    }

    /**
     * The MediaRecorder error code is added in brackets after the message.
     */
    private fun showRecordingErrorDialog(errrorType: Int) {
        Log.d(logTag, "Error : Error occurred during rec.")
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.ErrorTitle))
            .setMessage(resources.getString(R.string.ErrorRecodingFailedText) + " (" + errrorType + ")")
            .setPositiveButton(resources.getString(R.string.OK)) { _, _ ->
            }
            .show()
    }

    /**
     * Opens the camera selected by [cameraIDInt].
     */
    override fun openCamera(width: Int, height: Int) {
        // It takes cameraOpenCloseLock, waiting up to 2500 ms, and stateCallback releases it when
        // the device opens or fails. The video size comes from the app model for the chosen lens,
        // and previewSize is chosen from that lens's size list against the real display size and
        // that video size. A new MediaRecorder is created before the device opens, so
        // setUpMediaRecorder has one when onOpened runs.
        if ((activity == null) || activity!!.isFinishing) {
            return
        }
        val manager = activity!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            for (i in manager.cameraIdList) {
                Log.d("cameraApp", i)
            }
            val tempcameraId = manager.cameraIdList[cameraIDInt]
            Log.d(logTag, "sensorOrientation " + sensorOrientation)
            val display = activity!!.windowManager.defaultDisplay
            val point = Point()
            display.getRealSize(point)
            Log.d(logTag, "displaySize " + point.x + " " + point.y)

            // Choose the sizes for camera preview and video recording
            val characteristics = manager.getCameraCharacteristics(tempcameraId)
            // A missing characteristic makes !! throw NullPointerException, which the catch below
            // handles.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
            lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)!!
            if (cameraIDInt == 0) {
                videoSize = Size(ModelManager.appModel.mVideoWidthRear, ModelManager.appModel.mVideoHeightRear)
                previewSize = chooseOptimalSize(
                    ModelManager.appModel.mVideoSizeListRear!!, point.x, point.y, videoSize!!
                )
            } else {
                videoSize = Size(ModelManager.appModel.mVideoWidthFront, ModelManager.appModel.mVideoHeightFront)
                previewSize = chooseOptimalSize(
                    ModelManager.appModel.mVideoSizeListFront!!, point.x, point.y, videoSize!!
                )
            }
            Log.d(logTag, "videoSize " + videoSize!!.width + " " + videoSize!!.height)
            Log.d(logTag, "previewSize " + previewSize!!.width + " " + previewSize!!.height)

            // We fit the aspect ratio of TextureView to the size of preview we picked.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView?.setAspectRatio(previewSize!!.width, previewSize!!.height)
            } else {
                textureView?.setAspectRatio(previewSize!!.height, previewSize!!.width)
            }

            // Set appropriate width and height, in case the textureView is smaller/bigger.
            configureTransform(width, height)
            // The MediaRecorder is created here, before the device opens.
            mediaRecorder = MediaRecorder()
            manager.openCamera(tempcameraId, stateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            // A camera that cannot be read or opened frees the lock and closes the activity.
            cameraOpenCloseLock.release()
            activity!!.finish()
        } catch (e: NullPointerException) {
            // A missing camera value frees the lock and closes the screen.
            cameraOpenCloseLock.release()
            activity!!.finish()
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera opening.")
        }
    }


    /**
     * The acquire has no time limit, so it waits while an open is in progress until stateCallback
     * releases the lock. The recorder listeners are cleared before release, and mediaRecorder
     * becomes null, which later stop paths check.
     */
    override fun closeCamera() {
        try {
            Log.d(logTag, "closeCamera")
            cameraOpenCloseLock.acquire()
            closePreviewSession()
            cameraDevice?.close()
            cameraDevice = null
            mediaRecorder?.setOnInfoListener(null)
            mediaRecorder?.setOnErrorListener(null)
            mediaRecorder?.release()
            mediaRecorder = null
            Log.d(logTag, "closedCamera")
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * It sets up mediaRecorder to write an H.264 MPEG-4 file at path from a surface source. The
     * orientation hint comes from the table that matches the sensor orientation and lens facing,
     * at the current display rotation. For example, sensor 90, rear lens and ROTATION_0 give 90;
     * sensor 270, front lens and ROTATION_90 give 0.
     */
    private fun setUpMediaRecorder(path: String) {
        if (activity == null) {
            return
        }
        Log.d(logTag, "setUpMediaRecorder")
        val rotation = activity!!.windowManager.defaultDisplay.rotation
        when (sensorOrientation) {
            SENSOR_ORIENTATION_0_DEGREES -> if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                mediaRecorder?.setOrientationHint(TABLET_ORIENTATIONS.get(rotation))
            } else {
                mediaRecorder?.setOrientationHint(TABLET_ORIENTATIONS_FRONT_LENS.get(rotation))
            }
            SENSOR_ORIENTATION_90 -> if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                mediaRecorder?.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation))
            } else {
                mediaRecorder?.setOrientationHint(DEFAULT_ORIENTATIONS_FRONT_LENS.get(rotation))
            }
            SENSOR_ORIENTATION_270 -> if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                mediaRecorder?.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation))
            } else {
                mediaRecorder?.setOrientationHint(INVERSE_ORIENTATIONS_FRONT_LENS.get(rotation))
            }
            else -> mediaRecorder?.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation))
        }
        mediaRecorder?.apply {
            // MediaRecorder needs the source, then the output format, then the encoder and size
            // settings, then prepare; reordering these throws IllegalStateException.
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(path)
            // mVideoQuality 0, 1 and 2 give 1, 5 and 10 Mbit/s.
            var videoQuality: Int = 0
            if (ModelManager.appModel.mVideoQuality == 0) {
                videoQuality = 1000000
            } else if (ModelManager.appModel.mVideoQuality == 1) {
                videoQuality = 5000000
            } else if (ModelManager.appModel.mVideoQuality == 2) {
                videoQuality = 10000000
            }
            setVideoEncodingBitRate(videoQuality)
            setVideoFrameRate(30)
            setVideoSize(videoSize!!.width, videoSize!!.height)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            // A value of -1 sets no file size limit.
            setMaxFileSize(-1L)
            // When the size limit is near or reached, the user sees a dialog and the take stops
            // through the normal stop path.
            setOnInfoListener { mr, what, extra ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED ||
                    what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING
                ) {

                    Log.d(logTag, "MediaRecorder MaxFileSize Approaching ")
                    showRecordingSizeMaxDialog()
                    stopRecording(MusicPlayAndRec.getAccumCount())
                }
            }
            // A recorder error shows its code and then stops the take through the normal stop
            // path.
            setOnErrorListener() { mr, what, extra ->
                Log.e(logTag, "MediaRecorder error= " + what)
                showRecordingErrorDialog(what)
                stopRecording(MusicPlayAndRec.getAccumCount())
            }
            prepare()
        }
    }


    /**
     * It keeps the screen on, locks the orientation and runs the self-timer. Each tick calls
     * countDownTimeEnd first, then shows the value and lowers it. With 3: ticks at 1 s, 2 s and 3
     * s show 3, 2 and 1. The tick at 4 s sees 0, ends the count-down and starts the music. With no
     * self-timer the music starts at once.
     */
    internal fun countDownAndStartRec() {
        startBackgroundThread()
        // The screen stays on and the orientation stays fixed for the whole take.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        if (countDownTime > 0) {
            mTimer = Timer()
            action = ActionMove.COUNT_DOWN
            Log.d(logTag, "action : " + action)
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mHandler.post {
                        countDownTimeEnd()
                        countDownTextView?.let {
                            it.text = countDownTime.toString()
                        }
                        countDownTime -= 1
                    }
                }
            }, 1000, 1000)
        } else {
            countDownTimeEnd()
        }
    }

    /**
     * It runs on every tick, and once directly when there is no self-timer. Without a MIDI driver
     * it stops the timer and discards the take. When countDownTime is 0 or less it stops the
     * timer, hides the mask, frame and count text, shows the stop image, sets PRE_COUNT and starts
     * MusicPlayAndRec, whose onStartRecording callback later starts audio and video.
     */
    internal fun countDownTimeEnd() {
        if (!MIDISysExIO.isMidiDriverSet) {
            mTimer?.cancel()
            mTimer = null
            action = ActionMove.RECORD_STOP
            Log.d(logTag, "action : " + action)
            if (recordModel != null) {
                ModelManager.deleteRecordModel(recordModel!!)
            }
            activity?.finish()
            return
        }
        if (countDownTime <= 0) {
            mTimer?.cancel()
            mTimer = null
            val mask = requireView().findViewById<ImageView>(R.id.maskSemiTransparent)
            mask.visibility = View.GONE
            action = ActionMove.PRE_COUNT
            Log.d(logTag, "action : " + action)
            requireView().findViewById<ImageView>(R.id.flame_mask).visibility =
                View.GONE
            countDownTextView?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.end_button).setImageResource(R.drawable.stops)
            if (recordModel != null) {
                // Two-track recording is requested only in TWO track mode when the record model
                // has music.
                val is2Track = ModelManager.instrumentTrackMode == ModelManager.TrackMode.TWO
                MusicPlayAndRec.startRecording(
                    recordModel!!.mMusicFileURL,
                    is2Track and !recordModel!!.isNoMusic()
                )
                Log.d(
                    RecordingVideoFragment::class.java.simpleName,
                    "${object {}.javaClass.enclosingMethod?.name} called MusicPlayAndRec.startRecording at" + System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * It acts on the current state and always ends in RECORD_STOP. Before recording, the take is
     * discarded and the activity closes. During a take, action becomes RECORD_STOP at once, while
     * the delayed recorder stop is still running. In LOW_STORAGE, stopRecording has already run,
     * so only the preview switch is left.
     */
    private fun stopButtonPressed() {
        stopButtonPress = true
        if (action == ActionMove.COUNT_DOWN) {
            mTimer?.cancel()
            mTimer = null
            if (recordModel != null) {
                ModelManager.deleteRecordModel(recordModel!!)
            }
            activity?.finish()
        } else if (action == ActionMove.PRE_COUNT) {
            MusicPlayAndRec.stopRecording()
            if (recordModel != null) {
                ModelManager.deleteRecordModel(recordModel!!)
            }
            activity?.finish()
        } else if (action == ActionMove.RECORDING_NOW) {
            stopRecording(MusicPlayAndRec.getAccumCount())
        } else if (action == ActionMove.RECORD_STOP) {
            // 何もしない
        } else if (action == ActionMove.LOW_STORAGE) {
            // The storage poll has already stopped recording, so only the switch to preview is
            // left.
            changeToPreview()
        }
        action = ActionMove.RECORD_STOP
        Log.d(logTag, "action : " + action)
    }

    override fun onBackPressed() {
        // Presses are ignored while BaseActivity has touch locked.
        if (BaseActivity.lockTouch) return
        BaseActivity.setLockTouchUILong()
        stopButtonPressed()
    }

    /**
     * This table is for a rear lens with sensor 90, and also for sensor values with no case of
     * their own: ROTATION_0 gives 90, 90 gives 0, 180 gives 270 and 270 gives 180.
     */
    init {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)
    }

    /**
     * This table is for a front lens with sensor 90.
     */
    init {
        DEFAULT_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_90, 180)
        DEFAULT_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_270, 0)
    }

    /**
     * This table is for a rear lens with sensor 270: ROTATION_0 gives 270 and ROTATION_270 gives
     * 0.
     */
    init {
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0)
    }

    /**
     * This table is for a front lens with sensor 270.
     */
    init {
        INVERSE_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_90, 0)
        INVERSE_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_270, 180)
    }

    /**
     * This table is for a rear lens with sensor 0.
     */
    init {
        TABLET_ORIENTATIONS.append(Surface.ROTATION_0, 0)
        TABLET_ORIENTATIONS.append(Surface.ROTATION_90, 270)
        TABLET_ORIENTATIONS.append(Surface.ROTATION_180, 180)
        TABLET_ORIENTATIONS.append(Surface.ROTATION_270, 90)
    }

    /**
     * This table is for a front lens with sensor 0, where each rotation gives the same number of
     * degrees.
     */
    init {
        TABLET_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_0, 0)
        TABLET_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_90, 90)
        TABLET_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_180, 180)
        TABLET_ORIENTATIONS_FRONT_LENS.append(Surface.ROTATION_270, 270)
    }
}
