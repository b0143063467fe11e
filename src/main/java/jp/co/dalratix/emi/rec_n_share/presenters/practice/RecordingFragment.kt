/*
 * Runs the screen shown before recording starts. It shows a camera preview on a texture view and
 * lets the user toggle the camera, the click, the shifted click, the pre-count and a self-timer.
 * When the record button is tapped with the MIDI driver set, USB connected and enough free
 * storage, it launches RecordActivity. Camera opening and closing go through openCamera,
 * closeCamera and stateCallback, which share cameraDevice and cameraOpenCloseLock and are driven
 * by onResume, onPause, setUserVisibleHint and the camera buttons. onResume also loads the current
 * music model into MusicPlayAndRec and fills in the title, artist and artwork. Setting changes are
 * written to ModelManager.appModel and persisted with ModelManager.archiveAppModelObjects.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Timer
import java.util.TimerTask
import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.GetFreeSpaceStrage
import jp.co.dalratix.emi.rec_n_share.business.audio.BeatInfo
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.recorder.AutoFitTextureView
import jp.co.dalratix.emi.rec_n_share.utilities.getViewModelFactory
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordingViewModel
import jp.co.dalratix.emi.usbaudiomidilib.UsbUtil

/**
 * Overrides openCamera and closeCamera so that every open passes stateCallback, which checks
 * permissions before keeping the device. The self-timer picker animations run in two inner
 * AsyncTask classes that reach back into this fragment's view.
 */
class RecordingFragment : CameraViewFragment(), ActivityCompat.OnRequestPermissionsResultCallback {


    companion object {
        /**
         * Takes no arguments; everything the fragment shows is read from ModelManager and the view
         * model when the view is created and resumed.
         */
        fun newInstance(): RecordingFragment = RecordingFragment()
    }

    /**
     * Assigned in onViewCreated, enabled in onResume and disabled in onPause. The view must
     * therefore be created before either lifecycle call touches it.
     */
    private lateinit var orientationEventListener: OrientationEventListener
    /**
     * Last display rotation for which configureTransform was run. It starts at 0 and is updated
     * only while a camera device is open and the texture is available, so a change made while the
     * camera is closed is still seen as new later.
     */
    private var rotation = 0

    /**
     * True while the self-timer picker is open. The self-timer button and mask2 read it to decide
     * whether a tap opens or closes the picker.
     */
    private var timerSelect = false

    /**
     * Holds the camera, click, shifted-click and track-mode state that the observers in
     * onViewCreated mirror into the UI and into MusicPlayAndRec.
     */
    private val viewModel by viewModels<RecordingViewModel> { getViewModelFactory() }

    /**
     * Shared by both animation tasks. Each task cancels the previous Timer before scheduling a new
     * one, so opening the picker while a close is pending also cancels the pending hide of
     * timerLayout.
     */
    private var mTimer: Timer? = null
    /**
     * Read once, when the fragment is constructed. The backing-song branch of onResume reads
     * ModelManager.currentMusicModel directly instead, so the two can differ if the model changes
     * while this fragment exists.
     */
    private var currentMusicModel = ModelManager.currentMusicModel

    /**
     * Non-null only while the USB-disconnected dialog built by unConnectedDialog is showing.
     * onResume checks it so that a second copy is not stacked on top.
     */
    private var mDialog: AlertDialog? = null

    /**
     * Threshold in megabytes, compared with GetFreeSpaceStrage.AvailableStorageMB(). Recording
     * starts only when free space is strictly greater, so exactly 400 MB free already shows the
     * memory warning.
     */
    private var WARNING_MEMORY_REMAINING_AMOUNT: Int = 400

    /**
     * Kept so that onPause can cancel a picker animation task that is still pending.
     */
    private var mAnimationOpenAsyncTask: selfTimerOpenAnimationAsyncTask? = null
    private var mAnimationCloseAsyncTask: selfTimerCloseAnimationAsyncTask? = null
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The close-animation task uses it to return from the Timer thread
     * before touching views.
     */
    val mHandler = Handler()


    /**
     * Passed to CameraManager.openCamera in openCamera. Every one of its callbacks releases
     * cameraOpenCloseLock, which openCamera acquired, so closeCamera, which waits on that lock, is
     * never left blocked by an open that has finished.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(currentCameraDevice: CameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.

            //カメラ認証はOK、次にパーミッションをチェック
            val permission = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            // Even after the device opens, it is kept only if both camera and microphone
            // permissions are granted. Otherwise it is closed at once and the lock is freed,
            // leaving cameraDevice null so that a later openCamera can try again.
            if (!hasPermissionsGranted(permission.toTypedArray())) {
                Log.e(logTag, "No required permission.")
                currentCameraDevice.close()
                cameraOpenCloseLock.release();
                return
            }

            // The device is stored before the lock is released. A closeCamera waiting on the lock
            // therefore sees the new device and closes it instead of leaving it open.
            cameraDevice = currentCameraDevice
            cameraOpenCloseLock.release()
            // The preview starts only while the fragment is marked visible; setUserVisibleHint
            // opens the camera again when it becomes visible.
            if (this@RecordingFragment.userVisibleHint) {
                startPreview()
            }
        }

        // Frees the lock before closing, mirroring onError, and clears cameraDevice so that
        // openCamera will not return early on its duplicate check.
        override fun onDisconnected(currentCameraDevice: CameraDevice) {
            cameraOpenCloseLock.release()
            currentCameraDevice.close()
            cameraDevice = null
        }

        // Besides freeing the device and the lock, an error ends the hosting activity, so nothing
        // is retried from here.
        override fun onError(currentCameraDevice: CameraDevice, error: Int) {
            cameraOpenCloseLock.release()
            currentCameraDevice.close()
            cameraDevice = null
            Log.e(logTag, "onError number $error")
            object {}.let {
                Log.d(RecordingFragment::class.java.simpleName, "${it.javaClass.enclosingMethod?.name} ${""}")
            }
            activity?.finish()

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the layout without wiring anything up; all views are looked up and bound in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_recording, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        object {}.let {
            Log.d(RecordingFragment::class.java.simpleName, "${it.javaClass.enclosingMethod?.name} ${""}")
        }

        // Compares the display rotation, not the raw sensor angle passed in. configureTransform
        // therefore runs only when the screen rotation actually changes. For example, a change
        // from ROTATION_0 to ROTATION_90 with an open camera and an available texture stores 90°
        // as the new rotation and reapplies the transform with the texture's current size.
        orientationEventListener = object : OrientationEventListener(context) {

            override fun onOrientationChanged(orientation: Int) {
                val rotation = activity!!.windowManager.defaultDisplay.rotation
                // Both an open device and an available texture are required. If either is missing,
                // rotation is left unchanged so that the next orientation event retries.
                if (this@RecordingFragment.rotation != rotation && this@RecordingFragment.cameraDevice != null) {
                    if (textureView?.isAvailable == true) {
                        this@RecordingFragment.rotation = rotation
                        Log.d(logTag, "mRotatoin changed ")
                        textureView?.let { configureTransform(it.width, it.height) }
                    }
                }
            }
        }

        // textureView is set before any camera call below or in onResume, since openCamera and the
        // listeners read it through safe calls.
        textureView = view.findViewById<AutoFitTextureView>(R.id.autoFitTextureViewnow_preview)


        requireView().findViewById<ImageButton>(R.id.camera_inverted).setImageResource(R.drawable.ic_camera_select)
        requireView().findViewById<TextView>(R.id.textView_Back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                viewModel.onBackToPracticeTapped()
            }
        })

        // When no camera is mounted, the view model is switched to camera-off and the preview and
        // both camera buttons are hidden, so the camera handlers below cannot be reached.
        if(!isCameraMounted){
            viewModel.switchCamera(false)
            requireView().findViewById<ImageButton>(R.id.camera_inverted).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.ImageButton_camera).visibility = View.INVISIBLE
            requireView().findViewById<AutoFitTextureView>(R.id.autoFitTextureViewnow_preview).visibility = View.INVISIBLE

        }

        // Switches between cameras by closing the current device and reopening it at the texture's
        // size. It acts only when both a device and a capture session exist, so a tap during an
        // open or close that has not finished is ignored.
        requireView().findViewById<ImageButton>(R.id.camera_inverted).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (cameraDevice != null && captureSession != null) {
                    closeCamera()
                    // openCamera reads viewModel.cameraIDInt, so the view model handles the tap
                    // after the old device is closed and before the new one is opened.
                    viewModel.onCameraButtonTapped()
                    textureView?.let { openCamera(it.width, it.height) }
                }
            }
        })

        // Drives the preview, the switch-camera button, the maskRec overlay (shown exactly when
        // the camera is off) and the camera icon from one boolean, keeping them consistent
        // whichever path changes isCameraOn.
        viewModel.isCameraOn.observe(viewLifecycleOwner, Observer<Boolean> { isCameraOn ->
            val visible = if(isCameraOn) View.VISIBLE else View.INVISIBLE
            textureView?.visibility = visible
            requireView().findViewById<ImageButton>(R.id.camera_inverted).visibility = visible
            requireView().findViewById<ImageView>(R.id.maskRec).visibility = if(isCameraOn) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.ImageButton_camera).setImageResource(if(isCameraOn) R.drawable.ic_camera_on else R.drawable.ic_camera_off)
        })

        // Besides swapping the icon, every change recomputes the click state through
        // setClickState, which also accounts for single-track mode and the no-backing-song case,
        // and then persists the app model.
        viewModel.isClickEnabled.observe(viewLifecycleOwner, Observer<Boolean> { isClickEnabled ->
            requireView().findViewById<ImageButton>(R.id.tb_click).setImageResource(if (isClickEnabled) R.drawable.ic_metronome_on else R.drawable.ic_metronomeoff)
            setClickState()
            ModelManager.archiveAppModelObjects()
        })

        // Sends the shift flag to the audio engine and persists it on every change, so the engine
        // follows the view model without a separate sync step.
        viewModel.isClickShifted.observe(viewLifecycleOwner, Observer<Boolean> { isClickShifted ->

            requireView().findViewById<ImageButton>(R.id.tb_shiftClick).setImageResource(if (isClickShifted) R.drawable.ic_off_beat else R.drawable.ic_on_beat)
            MusicPlayAndRec.setShiftClick(isClickShifted)
            ModelManager.archiveAppModelObjects()
        })

        // Reads the mode from viewModel.instrumentTrackMode.value rather than from the lambda
        // argument. It requires isClickEnabled to already hold a value, because of the !! below.
        viewModel.instrumentTrackMode.observe(viewLifecycleOwner, Observer<ModelManager.TrackMode> {
            val song = currentMusicModel?.mIdentifier ?: kNoBackingSong
            val isNoBackingSong = song == kNoBackingSong
            val isSingleTrack = viewModel.instrumentTrackMode.value == ModelManager.TrackMode.SINGLE
            // The shift button is shown only when a backing song is loaded, the click is on and
            // the track mode is not SINGLE. For example, with no backing song the button stays
            // hidden whatever the click state is.
            requireView().findViewById<ImageButton>(R.id.tb_shiftClick).visibility = if( !isNoBackingSong and viewModel.isClickEnabled.value!! and !isSingleTrack ) View.VISIBLE else View.INVISIBLE

            // In SINGLE mode the click is forced off in the engine and its button is hidden. In
            // other modes the engine follows isClickEnabled, with null treated as off.
            if (isSingleTrack) {
                MusicPlayAndRec.setEnableClick(false)
                requireView().findViewById<ImageButton>(R.id.tb_click).visibility = View.INVISIBLE
            }else{
                MusicPlayAndRec.setEnableClick(viewModel.isClickEnabled.value == true)
                requireView().findViewById<ImageButton>(R.id.tb_click).visibility = View.VISIBLE
            }
        })

        // setLockTouchUIShort is called before toggling, as in the other setting buttons. Only
        // after the toggle is the camera opened or closed and the choice persisted.
        requireView().findViewById<ImageButton>(R.id.ImageButton_camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                viewModel.switchCamera(!viewModel.isCameraOn.value!!)
                // The branch reads isCameraOn after switchCamera, so it acts on whatever value the
                // view model holds at that point. closeCamera runs only when a camera is mounted.
                if (viewModel.isCameraOn.value!!) {
                    textureView?.let { openCamera(it.width, it.height) }
                } else {
                    if (isCameraMounted) {
                        closeCamera()
                    }
                }
                ModelManager.archiveAppModelObjects()
            }
        })

        // Only flips the view model flag; the isClickEnabled observer updates the icon, the engine
        // and the saved model.
        requireView().findViewById<ImageButton>(R.id.tb_click).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                viewModel.switchClick(!viewModel.isClickEnabled.value!!)
            }
        })

        // Flips the pre-count flag on the app model directly, without going through the view
        // model. SetPrecount then refreshes the UI, informs the engine and persists the change.
        requireView().findViewById<ImageButton>(R.id.tb_precount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.mEnabledPreCount = !ModelManager.appModel.mEnabledPreCount
                SetPrecount()
            }
        })

        requireView().findViewById<ImageButton>(R.id.tb_shiftClick).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                viewModel.shiftClick(!viewModel.isClickShifted.value!!)
            }
        })


        // mask2 covers the screen while the picker is open; tapping it closes the picker with the
        // same steps as the self-timer button's closing branch, and does nothing if the picker is
        // already closed.
        requireView().findViewById<ImageView>(R.id.mask2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                if (timerSelect) {
                    requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                    requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                    requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                    requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                    requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                    timerSelect = false

                    mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                    mAnimationCloseAsyncTask!!.execute()
                }
            }
        })


        // Shows the saved self-timer value when the view is created. 0 shows the off icon with no
        // number; 3, 5, 10 and 15 show their own number.
        if (ModelManager.appModel.mSelfTimer == 0) {
            requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.timer_off)
            requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.INVISIBLE
        } else if (ModelManager.appModel.mSelfTimer == 3) {
            requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
            requireView().findViewById<TextView>(R.id.selftimer_num).text = "3"
            requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
        } else if (ModelManager.appModel.mSelfTimer == 5) {
            requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
            requireView().findViewById<TextView>(R.id.selftimer_num).text = "5"
            requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
        } else if (ModelManager.appModel.mSelfTimer == 10) {
            requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
            requireView().findViewById<TextView>(R.id.selftimer_num).text = "10"
            requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
        } else if (ModelManager.appModel.mSelfTimer == 15) {
            requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
            requireView().findViewById<TextView>(R.id.selftimer_num).text = "15"
            requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
        } else {
            // Any saved value other than 0, 3, 5, 10 or 15 falls through to here and is displayed
            // as 20.
            requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
            requireView().findViewById<TextView>(R.id.selftimer_num).text = "20"
            requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
        }

        // Toggles the picker. Opening shows mask2 and timerLayout and disables the camera,
        // switch-camera, record and back controls until the picker closes.
        requireView().findViewById<ImageView>(R.id.selfTimer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                BaseActivity.setLockTouchUIShort()
                // timerLayout is made visible before the open animation starts. On the closing
                // path it is hidden only after the close task's Timer fires, so the frames stay
                // visible while they slide back.
                if (!timerSelect) {
                    requireView().findViewById<ImageView>(R.id.mask2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                    requireView().findViewById<ConstraintLayout>(R.id.timerLayout)?.visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = false
                    requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = false
                    requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = false
                    requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = false

                    timerSelect = true
                    mAnimationOpenAsyncTask = selfTimerOpenAnimationAsyncTask()
                    mAnimationOpenAsyncTask!!.execute()

                } else {
                    requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                    requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                    requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                    requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                    requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true
                    timerSelect = false
                    mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                    mAnimationCloseAsyncTask!!.execute()

                }

            }
        })


        // Choosing "off" stores 0, hides the number, re-enables the controls, persists the setting
        // and plays the close animation. The order of these steps is the same in every timer
        // option.
        requireView().findViewById<ImageButton>(R.id.timerOff).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.setSelfTimer(0)

                requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.timer_off)
                requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                timerSelect = false
                ModelManager.archiveAppModelObjects()
                mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                mAnimationCloseAsyncTask!!.execute()


            }

        })


        // Stores 3 seconds. The handlers for timerOn2 to timerOn5 differ only in the value and
        // label they set: 5, 10, 15 and 20.
        requireView().findViewById<ImageButton>(R.id.timerOn1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.setSelfTimer(3)

                requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
                requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.selftimer_num).text = "3"
                requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                timerSelect = false
                ModelManager.archiveAppModelObjects()

                mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                mAnimationCloseAsyncTask!!.execute()
            }
        })

        // Same steps as timerOn1, with 5 as the stored value and the label.
        requireView().findViewById<ImageButton>(R.id.timerOn2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.setSelfTimer(5)

                requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
                requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.selftimer_num).text = "5"
                requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                timerSelect = false
                ModelManager.archiveAppModelObjects()


                mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                mAnimationCloseAsyncTask!!.execute()
            }
        })

        // Same steps as timerOn1, with 10 as the stored value and the label.
        requireView().findViewById<ImageButton>(R.id.timerOn3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.setSelfTimer(10)

                requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
                requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.selftimer_num).text = "10"
                requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                timerSelect = false
                ModelManager.archiveAppModelObjects()
                mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                mAnimationCloseAsyncTask!!.execute()
            }
        })

        // Same steps as timerOn1, with 15 as the stored value and the label.
        requireView().findViewById<ImageButton>(R.id.timerOn4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.setSelfTimer(15)

                requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
                requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.selftimer_num).text = "15"
                requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                timerSelect = false
                ModelManager.archiveAppModelObjects()
                mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                mAnimationCloseAsyncTask!!.execute()
            }
        })

        // Same steps as timerOn1, with 20 as the stored value and the label.
        requireView().findViewById<ImageButton>(R.id.timerOn5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUIShort()
                ModelManager.appModel.setSelfTimer(20)

                requireView().findViewById<ImageView>(R.id.selfTimer).setImageResource(R.drawable.video_timer_on)
                requireView().findViewById<TextView>(R.id.selftimer_num).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.selftimer_num).text = "20"
                requireView().findViewById<ImageView>(R.id.mask2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.mask2).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.ImageButton_camera).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_inverted).isEnabled = true
                requireView().findViewById<ImageView>(R.id.toggleButton_rec).isEnabled = true
                requireView().findViewById<TextView>(R.id.textView_Back).isEnabled = true

                timerSelect = false
                ModelManager.archiveAppModelObjects()
                mAnimationCloseAsyncTask = selfTimerCloseAnimationAsyncTask()
                mAnimationCloseAsyncTask!!.execute()
            }
        })



        // Checks run in this order before recording: MIDI driver and USB connection, then free
        // storage, then that the backing song exists. The first check that fails decides which
        // dialog is shown, and no activity is started.
        requireView().findViewById<ImageView>(R.id.toggleButton_rec).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUILong()
                // Both the MIDI driver and a USB connection are required. If either is missing,
                // the USB-disconnected dialog is shown instead of checking storage.
                if (MIDISysExIO.isMidiDriverSet && UsbUtil.isConnected()) {
                    val memory = GetFreeSpaceStrage.AvailableStorageMB()
                    Log.d(logTag, "StorageMemory : $memory" + "MB")

                    if (memory > WARNING_MEMORY_REMAINING_AMOUNT) {
                        // With a backing song selected whose file does not exist, an error alert
                        // is shown and recording is not started. The no-backing-song case skips
                        // this check.
                        if (!currentMusicModel!!.isNoBackingSong() && !currentMusicModel!!.exists()) {
                            BaseActivity.showAlertFromCurrentActivity(
                                R.string.ErrorTitle,
                                R.string.ErrorWavePrepareFailureText,
                                R.string.OK
                            )
                            return
                        }

                        // Repeating capture is stopped and the preview session closed before
                        // RecordActivity starts, so that this fragment's session is no longer
                        // capturing when the next screen takes over.
                        captureSession?.stopRepeating()
                        captureSession?.abortCaptures()
                        closePreviewSession()
                        val intent = Intent(activity!!.application, RecordActivity::class.java)
                        // RecordActivity receives whether the camera is on (video or audio only)
                        // and which camera is in use, read from the current view model and app
                        // model.
                        intent.putExtra("isVideo", viewModel.isCameraOn.value!!)
                        intent.putExtra("InCamera", ModelManager.appModel.mInCamera)
                        startActivity(intent)
                    } else {
                        // Shown when free space is 400 MB or less. Its only button and its cancel
                        // listener do nothing, so the user stays on this screen.
                        AlertDialog.Builder(requireContext())
                            .setTitle(resources.getString(R.string.MemoryWarningRecordTitle))
                            .setMessage(resources.getString(R.string.MemoryWarningRecordSentence))
                            .setPositiveButton(
                                resources.getString(R.string.MemoryWarningRecordSave),
                                DialogInterface.OnClickListener { _, _ -> }
                            )
                            .setOnCancelListener(DialogInterface.OnCancelListener { })
                            .show()
                    }
                } else {
                    unConnectedDialog()
                }

            }
        })

    }

    /**
     * Opens the camera when the fragment becomes visible and none is open, waiting for the surface
     * listener if the texture is not ready yet. In every other case where a device is held, it
     * closes the camera. Nothing happens when no camera is mounted.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val bodyParam = "camera " + isVisibleToUser + " " + isCameraMounted
        object {}.let {
            Log.d(
                RecordingFragment::class.java.simpleName,
                "${it.javaClass.enclosingMethod?.name} $bodyParam"
            )
        }
        if (isCameraMounted) {
            if (isVisibleToUser && cameraDevice == null) {// カメラビューの起動処理
                textureView?.let { textureView ->
                    if (textureView.isAvailable) {
                        openCamera(textureView.width, textureView.height)
                    } else {
                        textureView.setSurfaceTextureListener(surfaceTextureListener)
                    }
                }
            } else if (cameraDevice != null) {// カメラビューのキャンセル処理
                closeCamera()
            }
        }
    }

    /**
     * Stops orientation tracking first, then releases the camera before stopBackgroundThread. The
     * device's callbacks run on backgroundHandler, so closing first lets them finish while that
     * thread is still running.
     */
    override fun onPause() {
        super.onPause()
        orientationEventListener.disable()
        val bodyParam = "camera currentState: " + this.lifecycle.getCurrentState()
        object {}.let {
            Log.d(
                RecordingFragment::class.java.simpleName,
                "${it.javaClass.enclosingMethod?.name} $bodyParam"
            )
        }
        if (isCameraMounted) {
            closeCamera()
        }
        stopBackgroundThread()
        // Cancels any picker animation that has not run yet, so its onPostExecute does not reach
        // into the view after the fragment pauses.
        if (mAnimationOpenAsyncTask != null) {
            mAnimationOpenAsyncTask!!.cancel(true)
        }
        if (mAnimationCloseAsyncTask != null) {
            mAnimationCloseAsyncTask!!.cancel(true)
        }


    }

    /**
     * Removes duplicate RecordingFragment instances, then continues only when this fragment's
     * lifecycle reports STARTED. It restarts orientation tracking and the camera thread, opens the
     * camera if visible, and loads the current song into the audio engine.
     */
    override fun onResume() {
        super.onResume()
        val bodyParam = "camera currentState: " + this.lifecycle.getCurrentState()
        object {}.let {
            Log.d(
                RecordingFragment::class.java.simpleName,
                "${it.javaClass.enclosingMethod?.name} $bodyParam"
            )
        }
        // Walks the fragments in order. RESUMED RecordingFragments are collected. When a STARTED
        // one is met after more than one has been collected, the last collected one is removed.
        // For example, with the list [RESUMED A, RESUMED B, STARTED C], B is removed when C is
        // reached.
        val fragmentManager = parentFragmentManager
        val fragmentsList: ArrayList<Fragment> = ArrayList()
        for (fragment in fragmentManager.getFragments()) {
            if (fragment is RecordingFragment) {
                if (fragment.lifecycle.getCurrentState() === Lifecycle.State.RESUMED) fragmentsList.add(
                    fragment
                ) else if (fragment.lifecycle.getCurrentState() === Lifecycle.State.STARTED) {
                    // 2つ以上resumeなfragmentを削除する
                    if (fragmentsList.size > 1) {
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        fragmentTransaction.remove(fragmentsList.last())
                        fragmentTransaction.commit()
                    }
                }
            }
        }
        // During AndroidX's onResume the fragment's lifecycle has not yet moved to RESUMED, so the
        // normal path continues here, and other states return before touching the camera or the
        // engine.
        if (this.lifecycle.getCurrentState() !== Lifecycle.State.STARTED) return

        val bodyParam1 = "currentState: " + this.lifecycle.getCurrentState()
        object {}.let {
            Log.d(
                RecordingFragment::class.java.simpleName,
                "${it.javaClass.enclosingMethod?.name} $bodyParam1"
            )
        }

        // The click state is applied to the engine again on every resume, so it matches the view
        // model even if the engine was changed while this screen was away.
        setClickState()

        orientationEventListener.enable()
        // Orientation is left UNSPECIFIED here, so the orientation listener and configureTransform
        // handle rotation.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED


        // Start a background thread for managing Camera API tasks.
        startBackgroundThread()


        // Without a music model, the user is sent back to practice, and the song-loading block
        // below is skipped because it runs only for a non-null model.
        if(currentMusicModel == null) viewModel.backToPractice()

        // startBackgroundThread was called above, so backgroundHandler exists before openCamera
        // passes it to CameraManager.
        if (isCameraMounted && userVisibleHint) {
            // When the screen is turned off and turned back on, the SurfaceTexture is already
            // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
            // a camera and start preview from here (otherwise, we wait until the surface is ready in
            // the SurfaceTextureListener).
            textureView?.let {
                if (it.isAvailable) {
                    openCamera(it.width, it.height)
                } else {
                    it.setSurfaceTextureListener(surfaceTextureListener)
                }
            }
        }

        // musicModelの表示: ジャケット、タイトル
        currentMusicModel?.let {
            // The placeholder depends on the song type, and the artwork is loaded by Picasso only
            // when the model has a local file item. Title and artist are set in either case, with
            // the artist left blank when there is no backing song.
            it.mLocalFileItem?.let { localFileItem ->
                var defaultDrawable: Drawable? = null
                if (currentMusicModel!!.isNoBackingSong()) defaultDrawable =
                    resources.getDrawable(R.drawable.no_song, requireActivity().theme)
                else defaultDrawable =
                    resources.getDrawable(R.drawable.ic_art_work_alt, requireActivity().theme)
                defaultDrawable?.let {
                    Picasso.get().load(localFileItem.artwork).placeholder(it)
                        .into(requireView().findViewById<CircleImageView>(R.id.art_work_image))
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.textView_SongTitle).text =
                currentMusicModel!!.title()
            if (!currentMusicModel!!.isNoBackingSong())
                requireView().findViewById<AppCompatTextView>(R.id.textView_artist).text =
                    currentMusicModel!!.artist()
            else
                requireView().findViewById<AppCompatTextView>(R.id.textView_artist).text = ""

            SetPrecount()

            // For a backing song, the beat grid is built from the waveform's analysed beat data
            // and passed to the engine together with the beat count and total sample count. The
            // song is then prepared, and tempo, speed, shift, volume and start position are
            // applied. Both the waveform model and the current model must be non-null here.
            if (!ModelManager.currentMusicModel!!.isNoBackingSong()) {

                val waveformModel = ModelManager.currentMusicModel!!.mWaveformModel!!
                val infos: Array<BeatInfo> =
                    MusicPlayAndRec.makeBeatInfoFromArray(waveformModel.analyzedBeatOutData())
                MusicPlayAndRec.nativeSetBeatInfoArray(
                    infos,
                    waveformModel.analyzedBeatData.size.toLong(),
                    waveformModel.totalSamples
                )
                MusicPlayAndRec.prepareForPlaying(arrayOf(ModelManager.currentMusicModel!!.mIdentifier))
                MusicPlayAndRec.setTempo(waveformModel.tempo);
                MusicPlayAndRec.setSpeedRate(ModelManager.currentMusicModel!!.mPlaySpeedRate)
                MusicPlayAndRec.setShiftClick(ModelManager.isClickShifted.get())
                MusicPlayAndRec.setPlayVolume(ModelManager.appModel.mMusicVolume)
                // The start position is converted from seconds to whole milliseconds. For example,
                // mRecordStartSec 12.5 gives 12500; any fraction of a millisecond is cut off by
                // toInt.
                MusicPlayAndRec.setPlayPosition((ModelManager.currentMusicModel!!.mRecordStartSec * 1000).toInt())
            } else {
                // Without a backing song, only tempo and speed are set, still taken from the
                // model's waveform model, which must exist.
                MusicPlayAndRec.prepareForNoBackingSong()
                MusicPlayAndRec.setTempo(currentMusicModel!!.mWaveformModel!!.tempo);
                MusicPlayAndRec.setSpeedRate(currentMusicModel!!.mPlaySpeedRate)
            }
        }

        // The global flag survives across screens, so the USB dialog comes back on each resume
        // until the user dismisses or cancels it. The mDialog check keeps a second copy from
        // appearing.
        if (RecnShare.isUnConnectedDialogFrag && mDialog == null) {
            unConnectedDialog()
        }

    }

    /**
     * Reflects mEnabledPreCount in the label and icon, and sends the engine the number of
     * pre-count beats, or 0 when pre-count is off. For example, enabled with mNumberOfPreCount 4
     * sends 4; disabled sends 0 whatever the stored count is. The app model is persisted each
     * time.
     */
    private fun SetPrecount() {
        if (ModelManager.appModel.mEnabledPreCount) {
            requireView().findViewById<TextView>(R.id.precount_time_txt).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.precount_time_txt).setText("${ModelManager.appModel.mNumberOfPreCount}")
            requireView().findViewById<ImageButton>(R.id.tb_precount).setImageResource(R.drawable.ic_precount_on)

        } else {
            requireView().findViewById<TextView>(R.id.precount_time_txt).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.tb_precount).setImageResource(R.drawable.ic_precount_off)
        }

        MusicPlayAndRec.setPrecountSum(if(ModelManager.appModel.mEnabledPreCount) ModelManager.appModel.mNumberOfPreCount else 0)
        ModelManager.archiveAppModelObjects()
    }


    /**
     * Returns false at the first permission that is not granted; an empty array returns true. The
     * activity is cast to FragmentActivity, so the fragment must be attached.
     */
    private fun hasPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    (activity as FragmentActivity),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Opens a [CameraDevice].
     */
    override fun openCamera(width: Int, height: Int) {

        // Returns early if a device is already open, the activity is gone or finishing, or the
        // lock is already held, so repeated calls during one open do nothing. Otherwise it picks a
        // camera, sizes the preview, sets the aspect ratio and transform, and asks CameraManager
        // to open. The lock stays held until stateCallback releases it.
        Log.d(logTag, "openCamera")
        if (cameraDevice != null) {// 重複を防ぐ処理
            return
        }
        val activity = activity ?: return
        if (activity.isFinishing) {
            return
        }


        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager;

        try {
            // tryAcquire does not wait. A second call made while an open or close holds the lock
            // simply returns.
            if (!cameraOpenCloseLock.tryAcquire()) {
                return
            }

            for (id in manager.cameraIdList)
                Log.d("cameraApp", id)

            // With two or more cameras, the saved index in viewModel.cameraIDInt selects the id.
            // With a single camera, the first id is used and written back: for example, a lone id
            // "1" sets cameraIDInt to 1 and mInCamera to false, and a lone "0" sets 0 and true.
            var cameraId = manager.cameraIdList.first()

            if (manager.cameraIdList.size >= 2) {
                cameraId = manager.cameraIdList[viewModel.cameraIDInt]
            } else {
                viewModel.cameraIDInt = cameraId.toInt()
                ModelManager.appModel.mInCamera = cameraId.toInt() == 0
            }

            Log.d(logTag, "sensorOrientation " + sensorOrientation)
            val windowManager = activity.getWindowManager()
            val defaultDisplay = windowManager.getDefaultDisplay()
            val displaySize = Point()
            defaultDisplay.getRealSize(displaySize)
            Log.d(logTag, "displaySize " + displaySize.x + " " + displaySize.y)

            val characteristics = manager.getCameraCharacteristics(cameraId)
            // The sensor orientation is read from the chosen camera and stored in
            // sensorOrientation before configureTransform uses it.
            this.sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

            // Index 0 uses the rear width and height from the app model; any other index uses the
            // front ones. The same index picks the list of sizes passed to chooseOptimalSize along
            // with the display size.
            this.videoSize = if(viewModel.cameraIDInt == 0) Size(
                ModelManager.appModel.mVideoWidthRear,
                ModelManager.appModel.mVideoHeightRear)
            else Size(
                ModelManager.appModel.mVideoWidthFront,
                ModelManager.appModel.mVideoHeightFront)

            // 解像度決定処理
            this.previewSize = chooseOptimalSize(
                if(viewModel.cameraIDInt == 0) ModelManager.appModel.mVideoSizeListRear else ModelManager.appModel.mVideoSizeListFront,
                displaySize.x, displaySize.y, videoSize
            )
            Log.d(logTag, "videoSize " + videoSize.width + " " + videoSize.height)
            Log.d(logTag, "previewSize " + previewSize.width + " " + previewSize.height)

            // We fit the aspect ratio of TextureView to the size of preview we picked.
            val orientation = resources.configuration.orientation
            // The texture view's aspect ratio is set to the preview size, with the dimensions
            // swapped in portrait. For example, a 1920x1080 preview gives setAspectRatio(1920,
            // 1080) in landscape and (1080, 1920) in portrait.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(logTag, "ORIENTATION_LANDSCAPE")
                this.textureView?.setAspectRatio(this.previewSize.width, this.previewSize.height)
            } else {
                Log.d(logTag, "ORIENTATION_PORTRAIT")
                this.textureView?.setAspectRatio(this.previewSize.height, this.previewSize.width)
            }

            configureTransform(width, height)

            // Callbacks arrive on backgroundHandler. The lock taken above is released there, in
            // onOpened, onDisconnected or onError.
            manager.openCamera(cameraId, stateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            // An access failure frees the lock and ends the activity; a NullPointerException only
            // frees the lock.
            cameraOpenCloseLock.release()
            activity.finish()
        } catch (e: NullPointerException) {
            // ignored
            cameraOpenCloseLock.release()
        } catch (e: InterruptedException) {
            object {}.let {
                Log.d(
                    RecordingFragment::class.java.simpleName,
                    "${it.javaClass.enclosingMethod?.name} ${"Interrupted while trying to lock camera opening."}"
                )
            }
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    override fun closeCamera() {
        // Waits for the lock, so a close requested while an open is pending blocks until
        // stateCallback releases it. It then closes the preview session before the device and
        // clears cameraDevice so that openCamera can run again.
        object {}.let {
            Log.d(RecordingFragment::class.java.simpleName, "${it.javaClass.enclosingMethod?.name} ${""}")
        }
        try {
            cameraOpenCloseLock.acquire()
            closePreviewSession()
            cameraDevice?.close()
            cameraDevice = null
            Log.d(logTag, "closedCamera")
        } catch (e: InterruptedException) {
            object {}.let {
                Log.d(
                    RecordingFragment::class.java.simpleName,
                    "${it.javaClass.enclosingMethod?.name} ${"Interrupted while trying to lock camera opening."}"
                )
            }
        } finally {
            // Released in finally, so the lock is returned whether or not the close succeeded.
            cameraOpenCloseLock.release()
        }
    }

    /**
     * USB未接続時のダイアログ
     */
    private fun unConnectedDialog() {

        // Sets the global flag before the dialog is built; only the dismiss button and the cancel
        // listener clear it. That is why onResume shows the dialog again after the user leaves and
        // comes back.
        RecnShare.isUnConnectedDialogFrag = true

        // ダイアログ生成
        val dialog_view =
            layoutInflater.inflate(R.layout.custom_dialog_recording, null, false)
        val ImageButton = dialog_view.findViewById<ImageButton>(R.id.Button_dialog_positive)
        val Button = dialog_view.findViewById<Button>(R.id.linkButton)

        // buttonの処理
        ImageButton.setOnClickListener(object :
            View.OnClickListener {
            // Clears the flag and cancels the dialog. mDialog is set to null so that onResume and
            // onDestroyView treat the dialog as gone.
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()
                RecnShare.isUnConnectedDialogFrag = false
                if (mDialog != null) {
                    mDialog!!.cancel()
                    mDialog = null
                }
            }
        })

        Button.setOnClickListener(object :
            View.OnClickListener {
            // Opens the URL from the string resource with ACTION_VIEW and leaves the dialog open.
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()

                // ウェブへ飛ぶ
                val url = resources.getString(R.string.USBDisconnectedSentenceURL)
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        })



        // The cancel listener also clears the global flag and mDialog, so back-press cancels and
        // onDestroyView's cancel end in the same state as the dismiss button.
        mDialog = AlertDialog.Builder(context)
            .setView(dialog_view)
            .setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface?) {
                    RecnShare.isUnConnectedDialogFrag = false
                    if (mDialog != null) {
                        mDialog!!.cancel()
                        mDialog = null
                    }
                }
            })
            .create()

        mDialog!!.show()

    }

    /**
     * Derives both values from the song, the click flag and the track mode. The shift button is
     * shown only with a backing song, the click on and the track mode not SINGLE; the engine click
     * is on only when the mode is not SINGLE and the click flag is true. For example, SINGLE with
     * the click on hides shift and sends false. isClickEnabled must hold a value.
     */
    private fun setClickState() {
        val song = currentMusicModel?.mIdentifier ?: kNoBackingSong
        val isNoBackingSong = song == kNoBackingSong
        val isSingleTrack = viewModel.instrumentTrackMode.value == ModelManager.TrackMode.SINGLE
        val isShiftClickVisible = !isNoBackingSong and viewModel.isClickEnabled.value!! and !isSingleTrack
        val isClickEnabled = !isSingleTrack and viewModel.isClickEnabled.value!!
        requireView().findViewById<ImageButton>(R.id.tb_shiftClick).visibility = if (!isShiftClickVisible) View.INVISIBLE else View.VISIBLE
        MusicPlayAndRec.setEnableClick(isClickEnabled)
    }


    /**
     * doInBackground only returns true; all work is in onPostExecute on the main thread. There the
     * six option frames are moved from offsets based on main_timer_ic into their laid-out
     * positions.
     */
    inner class selfTimerOpenAnimationAsyncTask :
        AsyncTask<Int?, Int?, Boolean>() {
        private val TAG_SUP: String = this::class.java.simpleName
        internal val fragment: RecordingFragment get() = this@RecordingFragment

        override fun onPreExecute() {

        }

        protected override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            Log.d(TAG_SUP, "onPostExecute $result")

            val constraintLayout = requireView().findViewById<LinearLayout>(R.id.main_timer_ic)
            val compositeButton1 = requireView().findViewById<ImageButton>(R.id.timerOn1)
            val compositeButton2 = requireView().findViewById<ImageButton>(R.id.timerOn2)
            val compositeButton3 = requireView().findViewById<ImageButton>(R.id.timerOn3)
            val compositeButton4 = requireView().findViewById<ImageButton>(R.id.timerOn4)
            val compositeButton5 = requireView().findViewById<ImageButton>(R.id.timerOn5)
            val compositeOff = requireView().findViewById<ImageButton>(R.id.timerOff)

            // If any of the timer views cannot be found, it returns without animating, so the
            // picker stays visible but does not slide in.
            if (constraintLayout == null || compositeButton1 == null || compositeButton2 == null || compositeButton3 == null || compositeButton4 == null || compositeButton5 == null || compositeOff == null) return

            // xy1 holds main_timer_ic's screen position. xy2 is refilled with each frame's
            // position before that frame's animation is built.
            val xy1: IntArray = IntArray(2)
            val xy2: IntArray = IntArray(2)

            requireView().findViewById<LinearLayout>(R.id.main_timer_ic).getLocationOnScreen(xy1)
            requireView().findViewById<FrameLayout>(R.id.timerOffFrame).getLocationOnScreen(xy2)

            // Each frame starts at main_timer_ic's left edge plus a multiple of its width and
            // slides to its own position (0 relative to parent). The multiples are -1.5, -1, -0.5,
            // 0, +0.5 and +1 for off and options 1 to 5. For example, with the icon at x=500,
            // width 100 and the off frame at x=200, fromX is 300-150=150. The y start is a quarter
            // of the icon height above its top, using integer division.
            val cancelTranslateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width * 1.5f),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4),
                Animation.RELATIVE_TO_PARENT,
                0f
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn1Frame).getLocationOnScreen(xy2)

            val retakeTranslateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() - requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4),
                Animation.RELATIVE_TO_PARENT,
                0f
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn2Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width * 0.5f),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4),
                Animation.RELATIVE_TO_PARENT,
                0f
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn3Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation2 = TranslateAnimation(
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat(),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4),
                Animation.RELATIVE_TO_PARENT,
                0f
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn4Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation3 = TranslateAnimation(
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() + (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width * 0.5f),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4),
                Animation.RELATIVE_TO_PARENT,
                0f
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn5Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation4 = TranslateAnimation(
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() + requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4),
                Animation.RELATIVE_TO_PARENT,
                0f
            )

            // All six run for 300 ms, once, and keep their end position through fillAfter, so the
            // frames stay where they land.
            cancelTranslateAnimation.duration = 300.toLong()
            retakeTranslateAnimation.duration = 300.toLong()
            reuseTranslateAnimation.duration = 300.toLong()
            reuseTranslateAnimation2.duration = 300.toLong()
            reuseTranslateAnimation3.duration = 300.toLong()
            reuseTranslateAnimation4.duration = 300.toLong()

            cancelTranslateAnimation.repeatCount = 0
            retakeTranslateAnimation.repeatCount = 0
            reuseTranslateAnimation.repeatCount = 0
            reuseTranslateAnimation2.repeatCount = 0
            reuseTranslateAnimation3.repeatCount = 0
            reuseTranslateAnimation4.repeatCount = 0

            cancelTranslateAnimation.fillAfter = true
            retakeTranslateAnimation.fillAfter = true
            reuseTranslateAnimation.fillAfter = true
            reuseTranslateAnimation2.fillAfter = true
            reuseTranslateAnimation3.fillAfter = true
            reuseTranslateAnimation4.fillAfter = true

            cancelTranslateAnimation.setRepeatMode(0)

            requireView().findViewById<FrameLayout>(R.id.timerOffFrame).startAnimation(
                cancelTranslateAnimation
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn1Frame).startAnimation(
                retakeTranslateAnimation
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn2Frame).startAnimation(
                reuseTranslateAnimation
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn3Frame).startAnimation(
                reuseTranslateAnimation2
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn4Frame).startAnimation(
                reuseTranslateAnimation3
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn5Frame).startAnimation(
                reuseTranslateAnimation4
            )


            // The Timer only cancels itself after 500 ms. Replacing mTimer here also cancels a
            // hide still pending from a close task.
            if (mTimer != null) {
                mTimer!!.cancel()
            }

            mTimer = Timer()
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mTimer?.cancel()
                }
            }, 500.toLong())
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        /**
         * Runs on the background thread and does nothing but report success, so onPostExecute
         * follows at once.
         */
        override fun doInBackground(vararg values: Int?): Boolean {
            Log.d(TAG_SUP, "doInBackground end")
            return true
        }
    }

    /**
     * Mirrors the open task with from and to swapped: each frame slides from its laid-out position
     * back to the offset it started from when opening. timerLayout is hidden 300 ms later, once
     * the slide is done.
     */
    inner class selfTimerCloseAnimationAsyncTask :
        AsyncTask<Int?, Int?, Boolean>() {
        private val TAG_SUP: String = this::class.java.simpleName
        internal val fragment: RecordingFragment get() = this@RecordingFragment

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            Log.d(TAG_SUP, "onPostExecute $result")

            val xy1: IntArray = IntArray(2)
            val xy2: IntArray = IntArray(2)

            requireView().findViewById<LinearLayout>(R.id.main_timer_ic).getLocationOnScreen(xy1)
            requireView().findViewById<FrameLayout>(R.id.timerOffFrame).getLocationOnScreen(xy2)


            // The offset formulas match the open task exactly, so each frame ends where the open
            // animation started it.
            val cancelTranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width * 1.5f),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4)
            )


            requireView().findViewById<FrameLayout>(R.id.timerOn1Frame).getLocationOnScreen(xy2)

            val retakeTranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() - requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4)
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn2Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width * 0.5f),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4)
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn3Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation2 = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat(),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4)
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn4Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation3 = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() + (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width * 0.5f),
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4)
            )

            requireView().findViewById<FrameLayout>(R.id.timerOn5Frame).getLocationOnScreen(xy2)

            val reuseTranslateAnimation4 = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[0] - xy2[0]).toFloat() + requireView().findViewById<LinearLayout>(R.id.main_timer_ic).width,
                Animation.RELATIVE_TO_PARENT,
                0f,
                Animation.ABSOLUTE,
                (xy1[1] - xy2[1]).toFloat() - (requireView().findViewById<LinearLayout>(R.id.main_timer_ic).height / 4)
            )

            cancelTranslateAnimation.duration = 300.toLong()
            retakeTranslateAnimation.duration = 300.toLong()
            reuseTranslateAnimation.duration = 300.toLong()
            reuseTranslateAnimation2.duration = 300.toLong()
            reuseTranslateAnimation3.duration = 300.toLong()
            reuseTranslateAnimation4.duration = 300.toLong()

            cancelTranslateAnimation.repeatCount = 0
            retakeTranslateAnimation.repeatCount = 0
            reuseTranslateAnimation.repeatCount = 0
            reuseTranslateAnimation2.repeatCount = 0
            reuseTranslateAnimation3.repeatCount = 0
            reuseTranslateAnimation4.repeatCount = 0

            cancelTranslateAnimation.fillAfter = true
            retakeTranslateAnimation.fillAfter = true
            reuseTranslateAnimation.fillAfter = true
            reuseTranslateAnimation2.fillAfter = true
            reuseTranslateAnimation3.fillAfter = true
            reuseTranslateAnimation4.fillAfter = true

            cancelTranslateAnimation.setRepeatMode(0)

            requireView().findViewById<FrameLayout>(R.id.timerOffFrame).startAnimation(
                cancelTranslateAnimation
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn1Frame).startAnimation(
                retakeTranslateAnimation
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn2Frame).startAnimation(
                reuseTranslateAnimation
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn3Frame).startAnimation(
                reuseTranslateAnimation2
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn4Frame).startAnimation(
                reuseTranslateAnimation3
            )
            requireView().findViewById<FrameLayout>(R.id.timerOn5Frame).startAnimation(
                reuseTranslateAnimation4
            )
            if (mTimer != null) {
                mTimer!!.cancel()
            }

            // The 300 ms delay matches the animation duration. The hide is posted through mHandler
            // because TimerTask runs on the Timer's own thread, and view?. skips it if the
            // fragment's view has already been destroyed.
            mTimer = Timer()
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // hide the timer selection once the close animation has finished
                    mHandler.post {
                        view?.findViewById<ConstraintLayout>(R.id.timerLayout)?.visibility = View.INVISIBLE
                    }
                }
            }, 300.toLong())
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        override fun doInBackground(vararg values: Int?): Boolean {
            Log.d(TAG_SUP, "doInBackground end")
            // Posts a cancel of whatever mTimer holds when the posted block runs on the main
            // thread. It requires an attached activity.
            activity!!.runOnUiThread(Runnable {
                mTimer?.cancel()
            })
            return true
        }
    }

    /**
     * Cancelling the dialog runs its cancel listener, which also clears
     * RecnShare.isUnConnectedDialogFrag, so a destroyed view does not cause the dialog to reappear
     * on the next resume.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mDialog != null) {
            if (mDialog != null) {
                mDialog!!.cancel()
            }
            mDialog = null
        }
    }
}
