/*
 * Runs the editing screen for one recording, chosen by the "MODEL_KEY" argument. onViewCreated
 * observes the view model's ready, video, file-error and play-time LiveData, while the public
 * configure and subscribe methods wire sliders, buttons, the image dialog and the pinch-and-scroll
 * waveform to view-model calls. Zoom, scroll and trim state live in waveformInfo and
 * recordEditInfo, which the waveform views, the scroll view and this fragment all read and write.
 * musicDuration must set totalTime before trimStartPos, trimStopPos or playableRange give real
 * milliseconds. Leaving by the close button or back goes through checkUnsavedChanges, which asks
 * first when edits are dirty.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Range
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.databinding.FragmentRecordedEditBinding
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity
import jp.co.dalratix.emi.rec_n_share.presenters.OnBackPressedListener
import jp.co.dalratix.emi.rec_n_share.presenters.PlusMinusButtonBarrages
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerNotify
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.view.CustomHorizonalScrollView
import jp.co.dalratix.emi.rec_n_share.presenters.view.EditWaveformCursorTrimView
import jp.co.dalratix.emi.rec_n_share.presenters.view.EditWaveformModelView
import jp.co.dalratix.emi.rec_n_share.utilities.autoCleared
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions
import jp.co.dalratix.emi.rec_n_share.utilities.ObserverWithCallCount
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordedEditViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * onBackPressed sends the back key into the same unsaved-changes check that the close button uses.
 */
class RecordedEditFragment : Fragment(), OnBackPressedListener {

	companion object {
		/**
		 * Returns a fragment without arguments. Callers must set an arguments bundle holding
		 * "MODEL_KEY" before the view model is first read, because requireArguments throws when
		 * none is set.
		 */
		fun newInstance(): RecordedEditFragment {
			return RecordedEditFragment()
		}
	}

	/**
	 * Trim start and trim length are fractions of totalTime, read by trimStartPos and trimStopPos.
	 * duration, in seconds, is written by musicDuration. The same instance is given to the cursor
	 * and trim view as its storage, so both sides see each other's trim edits.
	 */
	var recordEditInfo = RecordEditInfo()

	/**
	 * Shared by the scroll view, both waveform views and ScaleListener. It holds the zoom scale,
	 * the pinchInOut flag that changes how touches are routed, and the audioData and musicData
	 * arrays that redrawWaveform fills.
	 */
	var waveformInfo = WaveformInfo()

	/**
	 * waveformInvalidate takes the two waveform views off this container and puts them back.
	 * scrollToCursorPosition does nothing while it is null, but waveformInvalidate asserts that it
	 * is non-null.
	 */
	var layout: FrameLayout? = FrameLayout(RecnShare.applicationContext()!!)

	/**
	 * The apply blocks bind each view to the shared state objects. Kotlin runs property
	 * initializers in order, so recordEditInfo and waveformInfo must stay declared above these two
	 * views or the views would receive null.
	 */
	var waveform = EditWaveformCursorTrimView(RecnShare.applicationContext()!!).apply {
		position = waveformInfo
		storage = recordEditInfo
	}
	/**
	 * Draws the waveform itself from waveformInfo's sample arrays; redrawWaveform invalidates it
	 * after refilling them.
	 */
	var waveformWave = EditWaveformModelView(RecnShare.applicationContext()!!).apply {
		position = waveformInfo
	}

	private var videoPlayer: PlayerView? = null

	/**
	 * Screen width in pixels, read once on first use and cached for the life of this instance.
	 * onSaveInstanceState stores it as preDisplayWidth, so waveformTask can rescale the zoom when
	 * the next instance sees a different width.
	 */
	private val displayWidth by lazy {
		val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val size = Point()
		wm.defaultDisplay.getSize(size)
		size.x
	}

	/**
	 * The smallest allowed zoom. waveformTask sets it to displayWidth / (displayWidth - 2 *
	 * canvasMargin), so the area inside the margins fills the screen; for example, 1080 / 980 ≈
	 * 1.102.
	 */
	var scaleMinFloat = 1f
	private var detector: ScaleGestureDetector? = null
	/**
	 * ScaleListener rejects any zoom that would make displayWidth * scale reach this value.
	 */
	private val VIEW_MAX = 0xffffff
	/**
	 * Pixels of padding at each end of the zoomed waveform. The margin is subtracted twice
	 * wherever a view width becomes a sample-data width.
	 */
	val canvasMargin = 50
	/**
	 * Null means a fresh start, and non-null means a restore. waveformTask, which runs later, uses
	 * this to choose between the initial zoom and rescaling the saved one.
	 */
	var mSaveState: Bundle? = null
	/**
	 * Total length in milliseconds, set by musicDuration. musicPosition is the time under the view
	 * centre, captured on touch down and handed back to getViewMusicTimePosition after a pinch.
	 */
	private var totalTime = 0f
	private var musicPosition = 0f
	/**
	 * The destination for the next camera shot or picked image: a timestamp-named .jpg under
	 * filesDir/IMG, exposed through FileProvider as viewModel.cameraUri.
	 */
	private var filePath: String? = null
	private var cameraFile: File? = null
	/**
	 * onActivityResult uses these codes to tell a gallery pick from a camera shot; only the pick
	 * needs a fresh destination file.
	 */
	private val REQUEST_CHOOSER = 1000
	private val REQUEST_SHOOTING = 1002

	/**
	 * Koin builds the view model with saved-state support, passing the "MODEL_KEY" string from the
	 * arguments as its parameter.
	 */
	internal val viewModel: RecordedEditViewModel by stateViewModel {
		parametersOf(requireArguments().getString("MODEL_KEY"))
	}

	/**
	 * Trim start in milliseconds. For example, totalTime 60000 and mTrimStart 0.25 give 15000; the
	 * fraction is truncated by toInt.
	 */
	val trimStartPos: Int
		get() = (totalTime * recordEditInfo.mTrimStart).toInt()

	/**
	 * Trim end in milliseconds. Continuing the example, mTrimLength 0.5 gives 15000 + 30000 =
	 * 45000.
	 */
	val trimStopPos: Int
		get() = (trimStartPos + totalTime * recordEditInfo.mTrimLength).toInt()

	/**
	 * Set in onCreateView. Every configure method and every observer reads it, so they may run
	 * only while the fragment's view exists.
	 */
	var binding by autoCleared<FragmentRecordedEditBinding>()

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		// attachToParent is false because the fragment manager attaches the returned root view
		// itself.
		val inflated = FragmentRecordedEditBinding.inflate(
				inflater,
				container,
				false
		)

		binding = inflated

		return inflated.root
	}

	/**
	 * Without valid permissions this returns before any observer is registered, and onPause then
	 * finishes the activity. The progress overlay is shown here and stays up until enableUI(true)
	 * hides it. None of the configure methods are called here; they need binding and viewModel, so
	 * they must run after this point.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		if (!hasValidPermissions()) {
			return
		}

		view.findViewById<FrameLayout>(R.id.progress_layout_edit).apply {
			visibility = View.VISIBLE
		}

		// Kept so waveformTask, which runs after loading, can tell a restore from a fresh start.
		mSaveState = savedInstanceState

		/** requestedOrientation  モード固定 */
		activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

		viewModel.isReady.observe(
			viewLifecycleOwner,
			EditReadyObserver(this)
		)

		// The player view is looked up and attached only when the flag is true. The cast assumes
		// that the control returned for SimpleExoPlayer is a Player.
		viewModel.isVideoUI.observe(viewLifecycleOwner) { forVideoUI ->
			Timber.d("[timing info] forVideoUI@$forVideoUI")
			if (forVideoUI) {
				videoPlayer = view.findViewById(R.id.surfaceView_play_video)
				videoPlayer?.player = viewModel.player.getAVPlayerControl(SimpleExoPlayer::class) as Player
			}
		}

		viewModel.isFileError.observe(
			viewLifecycleOwner,
			DeleteConfirmObserver(this)
		)

		viewModel.playerCurrentTime.observe(
			viewLifecycleOwner,
			UpdateTimelineObserver(this)
		)
	}

	/**
	 * Binds view-model state to the controls. It must run after onViewCreated, because it observes
	 * with viewLifecycleOwner and reads binding.
	 */
	fun subscribeUiToViewModel() {
		// In one-track mode the music controls become INVISIBLE rather than GONE, so they keep
		// their layout space. The icon for the remaining track also changes.
		viewModel.isTwoTrack.observe(viewLifecycleOwner) { isTwoTrack ->
			val visibility = if (isTwoTrack) View.VISIBLE else View.INVISIBLE
			val audioIcon = if (isTwoTrack) R.drawable.ic_mic else R.drawable.ic_practice_rec
			binding.editSliders.musicMinus.visibility = visibility
			binding.editSliders.musicPlus.visibility = visibility
			binding.editSliders.volumeMusic.visibility = visibility
			binding.editSliders.musicIcon.visibility = visibility
			binding.editSliders.audioIcon.setImageResource(audioIcon)
		}
		// Without video, the cover image comes from imageSourcePath, or else from
		// mediaArtResourcePath. When both are blank, the ImageView keeps whatever it already
		// showed.
		viewModel.hasVideoUI.observe(viewLifecycleOwner) { forVideoUI ->
			if (forVideoUI) {
				videoPlayer?.visibility = View.VISIBLE
				requireView().findViewById<ImageView>(R.id.music_image).visibility = View.GONE
				requireView().findViewById<ImageButton>(R.id.bt_camera).visibility = View.GONE
			} else {
				videoPlayer?.visibility = View.INVISIBLE
				requireView().findViewById<ImageView>(R.id.music_image).visibility = View.VISIBLE
				requireView().findViewById<ImageButton>(R.id.bt_camera).visibility = View.VISIBLE
				if (viewModel.imageSourcePath.isNotBlank()) {
					requireView().findViewById<ImageView>(R.id.music_image)
							.setImageURI(Uri.parse(viewModel.imageSourcePath))
				} else if (viewModel.mediaArtResourcePath.isNotBlank()) {
					requireView().findViewById<ImageView>(R.id.music_image)
							.setImageURI(Uri.parse(viewModel.mediaArtResourcePath))
				}
			}
		}

		// Only the enabling branch sets the save image. The disabling branch just clears
		// isEnabled.
		viewModel.isDirty().observe(viewLifecycleOwner) { shouldSave ->
			Timber.d("[edit info] shouldSave@$shouldSave")
			if (shouldSave) {
				requireView().findViewById<ImageView>(R.id.iv_EditSave).isEnabled = true
				requireView().findViewById<ImageView>(R.id.iv_EditSave).setImageResource(R.drawable.save)
			} else {
				requireView().findViewById<ImageView>(R.id.iv_EditSave).isEnabled = false
			}
		}

		// The maximum is set before the progress observers run, because SeekBar clamps progress to
		// its current max and an early value could otherwise be cut.
		binding.editSliders.volumeMusic.max = viewModel.volumeMax
		binding.editSliders.volumeAudio.max = viewModel.volumeMax

		viewModel.musicVolumeUi.observe(viewLifecycleOwner) { progress ->
			binding.editSliders.volumeMusic.progress = progress
		}
		viewModel.audioVolumeUi.observe(viewLifecycleOwner) { progress ->
			binding.editSliders.volumeAudio.progress = progress
		}
		binding.editSliders.volumeMusic.isEnabled = true
		binding.editSliders.volumeAudio.isEnabled = true

		// getContentIfNotHandled applies each play-state event to the button only once. A
		// re-delivered event, such as one after the view is recreated, is skipped.
		viewModel.isPlaying().observe(viewLifecycleOwner) { isPlaying ->
			activity?.let { activity ->
				isPlaying.getContentIfNotHandled()?.let { notYetHandled ->
					activity.runOnUiThread(
						PlayButtonStateRunnable(
							notYetHandled,
							activity
						)
					)
				}
			}
		}

		// resetPlay runs only for an unhandled event whose content is true.
		viewModel.hasReachedEndOfPlayback.observe(viewLifecycleOwner) { event ->
			event.getContentIfNotHandled()?.takeIf { it }?.let {
				resetPlay()
			}
		}
	}

	/**
	 * Slider progress holds offset + audioOffsetMax, and the label shows progress -
	 * audioOffsetMax. Each change snaps to a multiple of audioOffsetStep; for example, with step
	 * 10 and max 500, progress 537 becomes 530 and the label reads 30 ms. onStopTracking gets the
	 * snapped progress, not the label offset, and only when the drag ends.
	 */
	private fun setUpSeekBar(
			bar: SeekBar,
			sliderMax: Int,
			progress: Int,
			label: TextView?,
			onStopTracking: (Int) -> Unit
	) {
		bar.max = sliderMax
		bar.incrementProgressBy(viewModel.audioOffsetStep)
		bar.progress = progress
		bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				seekBar?.let {
					// Integer division rounds down to the step, because progress is never
					// negative. Writing the snapped value back fires this listener again only if
					// the value changed.
					val newOffsetMs = it.progress / viewModel.audioOffsetStep * viewModel.audioOffsetStep
					it.progress = newOffsetMs
					label?.text = getString(
							R.string.time_unit_ms,
							newOffsetMs - viewModel.audioOffsetMax
					)
				}
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
				seekBar?.let {
					val newOffsetMs = it.progress / viewModel.audioOffsetStep * viewModel.audioOffsetStep
					onStopTracking(newOffsetMs)
				}
			}
		})
	}

	/**
	 * Flips the arrow, slides the timing sliders in, and hides both volume layouts 150 ms later so
	 * they stay visible while the animation starts.
	 */
	private fun showTimingSliders() {
		binding.adjustmentMenu.imageButtonDropDown.rotation = 180.toFloat()
		val slideDown: Animation = AnimationUtils.loadAnimation(
				RecnShare.applicationContext()!!,
				R.anim.slide_down
		)
		binding.editSliders.timingSlidersLayout.visibility = View.VISIBLE
		binding.editSliders.timingSlidersLayout.startAnimation(slideDown)
		MainScope().launch {
			delay(150)
			binding.editSliders.audioVolumeLayout.visibility = View.INVISIBLE
			binding.editSliders.musicVolumeLayout.visibility = View.INVISIBLE
		}
	}

	/**
	 * Restores the volume rows at once, and the music row only in two-track mode. The timing
	 * layout is removed 150 ms later, so the slide-up animation is still visible.
	 */
	private fun hideTimingSliders() {
		val slideUp: Animation = AnimationUtils.loadAnimation(
				RecnShare.applicationContext()!!,
				R.anim.slide_up
		)
		binding.adjustmentMenu.imageButtonDropDown.rotation = 0.toFloat()
		binding.editSliders.timingSlidersLayout.startAnimation(slideUp)
		binding.editSliders.audioVolumeLayout.visibility = View.VISIBLE
		if (viewModel.isTwoTrack.value == true) {
			binding.editSliders.musicVolumeLayout.visibility = View.VISIBLE
		}
		MainScope().launch {
			delay(150)
			binding.editSliders.timingSlidersLayout.visibility = View.GONE
		}
	}

	/**
	 * Every show or hide toggle also swaps the touch listeners on the timing and volume layouts,
	 * passing the current flag to each.
	 */
	fun configureAudioOffsetControls() { viewModel.shouldShowTimingControls.observe(viewLifecycleOwner) { isShow ->
		if (isShow) {
			showTimingSliders()
		} else {
			hideTimingSliders()
		}
		binding.editSliders.timingSlidersLayout.setOnTouchListener(
			ShouldShowTouchListener(isShow)
		)
		binding.editSliders.volumeSlidersLayout.setOnTouchListener(
			InverseTouchListener(isShow)
		)
	}
		// The !! requires shouldShowTimingControls to already hold a value when the arrow is
		// tapped.
		binding.adjustmentMenu.imageButtonDropDown.setOnClickListener {
			BaseActivity.setLockTouchUIShort()
			viewModel.shouldShowTimingControls.value = !viewModel.shouldShowTimingControls.value!!
		}

		// Points the audio waveform model at the current audio file and redraws, then reloads the
		// delayed files and seeks. The seek goes to the saved play time in milliseconds, for
		// example 12.5 s → 12500, or to trimStartPos when no time is saved.
		val applyAudioTimingAdjustment = {
			viewModel.waveformModelAudio?.let {
				Timber.tag("AudioOffsetEdit").d("${viewModel.audioResourcePath}")
				it.updateAudioFilePath(viewModel.audioResourcePath)
				redrawWaveform()
			}
			val start = viewModel.playTimeSec?.let { (it * 1000).toInt() } ?: trimStartPos
			viewModel.reloadDelayedAudioFilesAndSeek(start)
		}

		// With no saved progress the slider starts at audioOffsetMax, which is a 0 ms offset.
		// Playback stops before the new delay is sent.
		setUpSeekBar(
				binding.editSliders.timingSliderAudio,
				viewModel.offsetSeekBarMax,
				viewModel.audioOffsetInitialProgress ?: viewModel.audioOffsetMax,
				binding.editSliders.offsetTextAudio
		) { newOffsetMs ->
			stopPlay()
			viewModel.changeAudioDelay(newOffsetMs)
		}
		// Same as the audio adjustment, but it refreshes the music waveform from
		// musicResourcePath.
		val applyMusicTimingAdjustment = {
			viewModel.waveformModelMusic?.let {
				Timber.tag("AudioOffsetEdit").d("${viewModel.audioResourcePath}")
				it.updateAudioFilePathSub(viewModel.musicResourcePath)
				redrawWaveform()
			}
			val start = viewModel.playTimeSec?.let { (it * 1000).toInt() } ?: trimStartPos
			viewModel.reloadDelayedAudioFilesAndSeek(start)
		}
		// The music slider follows the audio slider's setup, but calls changeMusicDelay before
		// stopping playback.
		setUpSeekBar(
				binding.editSliders.timingSliderMusic,
				viewModel.offsetSeekBarMax,
				viewModel.musicOffsetInitialProgress ?: viewModel.audioOffsetMax,
				binding.editSliders.offsetTextMusic
		) { newOffsetMs ->
			viewModel.changeMusicDelay(newOffsetMs)
			stopPlay()
		}
		// Each step button stops playback first, then asks the view model for one step of delay
		// and takes the long touch lock.
		binding.editSliders.audioOffsetPlus.setOnClickListener {
			stopPlay()
			viewModel.incAudioDelay()
			BaseActivity.setLockTouchUILong()
		}
		binding.editSliders.audioOffsetMinus.setOnClickListener {
			stopPlay()
			viewModel.decAudioDelay()
			BaseActivity.setLockTouchUILong()
		}
		binding.editSliders.musicOffsetPlus.setOnClickListener {
			stopPlay()
			viewModel.incMusicDelay()
			BaseActivity.setLockTouchUILong()
		}
		binding.editSliders.musicOffsetMinus.setOnClickListener {
			stopPlay()
			viewModel.decMusicDelay()
			BaseActivity.setLockTouchUILong()
		}

		// The first call only sets the label; later changes also reload the delayed audio
		viewModel.audioOffsetMs.observe(viewLifecycleOwner, ObserverWithCallCount { offsetMs, callCount ->
			Timber.tag("AudioOffsetEdit").d("change audioOffsetMs:$offsetMs")
			// The same helper also moves the slider, so a step made with a button shows up on the
			// slider too.
			updateLabelTextForOffset(binding.editSliders.offsetTextAudio, binding.editSliders.timingSliderAudio, offsetMs)
			if (callCount > 0) applyAudioTimingAdjustment()
		})
		viewModel.musicOffsetMs.observe(viewLifecycleOwner, ObserverWithCallCount { offsetMs, callCount ->
			Timber.tag("AudioOffsetEdit").d("change musicOffsetMs:$offsetMs")
			updateLabelTextForOffset(binding.editSliders.offsetTextMusic, binding.editSliders.timingSliderMusic, offsetMs)
			if (callCount > 0) applyMusicTimingAdjustment()
		})

		// This reads isTwoTrack only once, at configure time, so a later change to it does not
		// show or hide the music timing row.
		if (viewModel.isTwoTrack.value == false) {
			binding.editSliders.timingSlidersLayout.findViewById<ConstraintLayout>(R.id.music_timing_layout).visibility = View.INVISIBLE
			binding.editSliders.audioTimingLayout.findViewById<ImageView>(R.id.audio_icon2).setImageResource(R.drawable.ic_practice_rec)
		}

		// While an offset is being applied, enableUI(false) shows the progress overlay.
		viewModel.isEditingOffset.observe(viewLifecycleOwner) { isEditingOffset ->
			enableUI(!isEditingOffset)
		}
	}

	/**
	 * Turns an offset back into slider progress; for example, offset -120 with max 500 gives 380.
	 * The progress is written only when it differs, which avoids an extra snap pass in
	 * setUpSeekBar's listener.
	 */
	private fun updateLabelTextForOffset(label: TextView, offsetSlider: SeekBar, newOffsetMs: Int) {
		label.text = getString(
				R.string.time_unit_ms,
				newOffsetMs
		)
		val uiProgress = (newOffsetMs + viewModel.audioOffsetMax)
		if (offsetSlider.progress != uiProgress) {
			offsetSlider.progress = uiProgress
		}
	}

	/**
	 * peekContent reads the play state without consuming the event, so the isPlaying observer
	 * still receives it.
	 */
	fun configurePlayControl() {
		requireView().findViewById<ImageButton>(R.id.tb_EditPlay).setOnClickListener {
			BaseActivity.setLockTouchUIShort()
			if (viewModel.isPlaying().value?.peekContent() == true) {
				stopPlay()
			} else {
				startPlay()
			}
		}
	}

	fun configureTrackVolumeControls() {
		// Only user drags are sent to the view model. Progress set by the musicVolumeUi and
		// audioVolumeUi observers therefore does not loop back as a new volume.
		binding.editSliders.volumeAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				if (fromUser) {
					viewModel.setAudioVolume(progress, notify = true, asInitValue = false)
				}
			}
			override fun onStartTrackingTouch(seekBar: SeekBar?) {}
			override fun onStopTrackingTouch(seekBar: SeekBar?) {}
		})
		PlusMinusButtonBarrages.bless(binding.editSliders.audioMinus)
		binding.editSliders.audioMinus.setOnClickListener {
			viewModel.stepAudioVolume(false, notify = true)
		}
		PlusMinusButtonBarrages.bless(binding.editSliders.audioPlus)
		binding.editSliders.audioPlus.setOnClickListener {
			viewModel.stepAudioVolume(true, notify = true)
		}

		binding.editSliders.volumeMusic.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				if (fromUser) {
					viewModel.setMusicVolume(progress, notify = true, asInitValue = false)
				}
			}
			override fun onStartTrackingTouch(seekBar: SeekBar?) {}
			override fun onStopTrackingTouch(seekBar: SeekBar?) {}
		})
		PlusMinusButtonBarrages.bless(binding.editSliders.musicMinus)
		binding.editSliders.musicMinus.setOnClickListener {
			viewModel.stepMusicVolume(false, notify = true)
		}
		PlusMinusButtonBarrages.bless(binding.editSliders.musicPlus)
		binding.editSliders.musicPlus.setOnClickListener {
			viewModel.stepMusicVolume(true, notify = true)
		}
	}

	/**
	 * resetPlay sets playableRange to the current trim bounds, so the move that follows goes to
	 * trimStartPos.
	 */
	fun configureRewindControl() {
		requireView().findViewById<ImageView>(R.id.iv_EditRewind).setOnClickListener {
			BaseActivity.setLockTouchUIShort()
			resetPlay()
			viewModel.movePlayPosition(viewModel.playableRange.lower.toInt(), AVPlayerNotify.Notify)
		}
	}

	fun configureSaveControl() {
		requireView().findViewById<ImageView>(R.id.iv_EditSave).setOnClickListener(
			SaveControlClickListener(this)
		)
	}

	fun configureCloseControl() {
		// Takes the long touch lock, then runs the unsaved-changes check used by back presses.
		requireView().findViewById<ImageView>(R.id.iv_EditClose).setOnClickListener {
			BaseActivity.setLockTouchUILong()
			checkUnsavedChanges()
		}
	}

	/**
	 * On touch down it records the time under the view centre. Events then go to the scale
	 * detector, to the scroll view unless a pinch is active, and to the trim view. The trim view
	 * gets every event except an ACTION_DOWN that arrives while the scroll view reports
	 * scrollChange.
	 */
	fun configureWaveformControl() {
		detector = ScaleGestureDetector(RecnShare.applicationContext(), ScaleListener())
		requireView().findViewById<View>(R.id.pinc_view_edit).setOnTouchListener(View.OnTouchListener { v, event ->
			if (activity == null) return@OnTouchListener true
			Timber.tag("EditWaveFormTouchEvent").d((event.action and MotionEvent.ACTION_MASK).toString())
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_DOWN -> {
					val waveformScrollEdit = binding.waveformScrollEdit
					// The view centre in content coordinates is scrollX plus half the view width.
					// totalTime / 1000 gives the length in seconds.
					musicPosition = waveform.getViewPositionMusicTime(
							waveformScrollEdit.scrollX.toFloat() + requireView().findViewById<View>(R.id.pinc_view_edit).width / 2,
							totalTime / 1000
					)
				}

				MotionEvent.ACTION_UP -> v.performClick()
				else -> {
				}
			}
			if (event.action and MotionEvent.ACTION_MASK != 6 ||
					event.action and MotionEvent.ACTION_MASK != 1) {
				detector!!.onTouchEvent(event)
				if (!waveformInfo.pinchInOut) {
					binding.waveformScrollEdit.onTouchEvent(event)
				}
				if (!binding.waveformScrollEdit.scrollChange ||
					event.action and MotionEvent.ACTION_MASK != MotionEvent.ACTION_DOWN) {
					waveform.onTouchEvent(event)
				}
			}
			true
		})

		// Hands the scroll view the same waveformInfo instance, including the pinchInOut flag it
		// shares with this fragment.
		binding.waveformScrollEdit.recordedEditPosition = waveformInfo

		binding.waveformScrollEdit.setScrollListener(object :
				CustomHorizonalScrollView.scrollListner {
			// Redraws on scroll unless a pinch is active. During a pinch, ScaleListener redraws
			// through waveformInvalidate.
			override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
				Timber.tag("EditWaveFormTouchEvent").d(" ")
				if (activity != null) {
					if (!waveformInfo.pinchInOut) {
						redrawWaveform()
					}
				} else {
					Timber.d("ActivityNullError Scroll")
				}
			}
		})

		waveform.setAudioSeekListener(object : EditWaveformCursorTrimView.AudioSeekListener {
			/**
			 * アイコンを移動したとき、ポジションを取る
			 */
			override fun onSeek(position: Int) {
				// Passes the current trim bounds with the chosen position, so the view model gets
				// the new start along with the range it must fall in.
				viewModel.setPlaybackStartingPosition(trimStartPos, trimStopPos, position)
			}

			/**
			 * PLAYABLEのバーを動かしたとき
			 */
			override fun onTrimChange() {
				Timber.d("[edit info] markDirty")
				// Any drag of a trim bar makes the edit dirty, which enables the save button
				// through the isDirty observer.
				viewModel.markDirty(true)
			}
		})
	}

	/**
	 * Each dialog row darkens on press and acts on release; other actions are ignored. Every
	 * listener returns true, so the row consumes the whole gesture.
	 */
	fun configureCameraControl() {
		requireView().findViewById<TextView>(R.id.dialog_shoot_now).setOnTouchListener(View.OnTouchListener { v, event ->
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_DOWN -> requireView().findViewById<TextView>(R.id.dialog_shoot_now).setBackgroundColor(resources.getColor(R.color.colorDarkGrayColor, null))
				MotionEvent.ACTION_UP -> {
					v.performClick()
					BaseActivity.setLockTouchUILong()
					requireView().findViewById<TextView>(R.id.dialog_shoot_now).setBackgroundColor(resources.getColor(R.color.colorWhite, null))
					// The shot goes to a new timestamp-named file in filesDir/IMG. Its
					// FileProvider URI is kept in viewModel.cameraUri, passed to the camera as
					// EXTRA_OUTPUT, and read again in onActivityResult.
					val outputDir = requireActivity().filesDir
					val path = File(outputDir, "IMG")
					if (!path.exists()) {
						path.mkdirs()
					}
					val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
					val time = sdf.format(Date())
					filePath = path.path + "/" + time + ".jpg"
					Timber.d("filePath:$filePath")
					val fileName = filePath!!
					cameraFile = File(fileName)
					viewModel.cameraUri = (
							FileProvider.getUriForFile(
									RecnShare.applicationContext(),
									"jp.co.dalratix.emi.rec_n_share.fileprovider", cameraFile!!
							)
					)
					val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					intent.putExtra(MediaStore.EXTRA_OUTPUT, viewModel.cameraUri)
					val intentChooser = Intent.createChooser(intent, "画像の選択")
					startActivityForResult(intentChooser, REQUEST_SHOOTING)
				}
				else -> {
				}
			}
			true
		})

		requireView().findViewById<TextView>(R.id.dialog_choose_now).setOnTouchListener(View.OnTouchListener { v, event ->
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_DOWN -> requireView().findViewById<TextView>(R.id.dialog_choose_now).setBackgroundResource(R.drawable.custom_rounded_couners_bottom_gray)
				MotionEvent.ACTION_UP -> {
					v.performClick()
					BaseActivity.setLockTouchUILong()
					requireView().findViewById<TextView>(R.id.dialog_choose_now).setBackgroundResource(R.drawable.custom_rounded_corners_bottom)
					// インテント作成
					val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
					intent.addCategory(Intent.CATEGORY_OPENABLE)
					intent.type = "image/jpeg"
					startActivityForResult(intent, REQUEST_CHOOSER)
				}
				else -> {
				}
			}
			true
		})

		requireView().findViewById<TextView>(R.id.dialog_cancel_button).setOnTouchListener(View.OnTouchListener { v, event ->
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_DOWN -> requireView().findViewById<TextView>(R.id.dialog_cancel_button).setBackgroundResource(R.drawable.custom_rounded_couners_gray)
				MotionEvent.ACTION_UP -> {
					v.performClick()
					BaseActivity.setLockTouchUILong()
					requireView().findViewById<TextView>(R.id.dialog_cancel_button).setBackgroundResource(R.drawable.custom_rounded_corners_white)
					val slideDown: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
					requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).startAnimation(slideDown)
					requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).visibility = View.GONE
				}
				else -> {
				}
			}
			true
		})

		// A tap on the dialog background closes the dialog, with the same slide-out used by the
		// cancel row.
		requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).setOnClickListener {
			BaseActivity.setLockTouchUILong()
			val slideDown: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
			requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).startAnimation(slideDown)
			requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).visibility = View.GONE
		}

		// Toggles the dialog: it slides in when not visible, and slides out otherwise.
		requireView().findViewById<ImageButton>(R.id.bt_camera).setOnClickListener {
			BaseActivity.setLockTouchUILong()
			val slideDown: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
			val slideUp: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
			if (requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).visibility != View.VISIBLE) {
				requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).startAnimation(slideUp)
				requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).visibility = View.VISIBLE
			} else {
				requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).startAnimation(slideDown)
				requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).visibility = View.GONE
			}
		}
	}

	/**
	 * Turns scroll position and zoom into a normalized origin and width for both models and
	 * waveformWave. Example: view 1000, scale 2, margin 50, data width 1900. At scrollX 500, width
	 * = 1000 / 1900 ≈ 0.526 and origin = 450 / 1900 ≈ 0.237. At scrollX 20, the end margin is 30,
	 * width = 970 / 1900 ≈ 0.511, and the negative origin is clamped to 0.
	 */
	private fun setWaveFormModelScrollPoint() {
		val canvasMargin = canvasMargin
		val scroll = binding.waveformScrollEdit
		val view = binding.pincViewEdit
		val viewWidth = view.width.toFloat()
		val waveWidth = viewWidth * waveformInfo.scale
		val scrollX = scroll.scrollX
		var scrollEndMargin = 0
		Timber.tag("EditWaveFormTouchEvent").d("view width:$viewWidth, waveform width:$waveWidth, scroll.x:$scrollX")
		// The end margin is the part of the view that shows padding instead of data, either at the
		// left edge or past the right end.
		if (scrollX < canvasMargin) {
			scrollEndMargin = canvasMargin - scrollX
		} else if ((scrollX + viewWidth) > (waveWidth - canvasMargin)) {
			scrollEndMargin = (scrollX + viewWidth - (waveWidth - canvasMargin)).toInt()
		}
		waveform.scrollViewPosition = scrollX

		viewModel.waveformModelAudio?.let { waveformModelAudio ->
			if (waveformInfo.scale < scaleMinFloat) {
				waveformModelAudio.normalizedWidth = scaleMinFloat
				viewModel.waveformModelMusic?.normalizedWidth = scaleMinFloat
				waveformWave.normalizedWidth = scaleMinFloat
			} else {
				waveformModelAudio.normalizedWidth = (viewWidth - scrollEndMargin).toFloat() / ((waveWidth - (canvasMargin * 2)).toFloat())
				viewModel.waveformModelMusic?.normalizedWidth = (viewWidth - scrollEndMargin).toFloat() / ((waveWidth - (canvasMargin * 2)).toFloat())
				waveformWave.normalizedWidth = (viewWidth - scrollEndMargin).toFloat() / ((waveWidth - (canvasMargin * 2)).toFloat())
				if (waveformModelAudio.normalizedWidth > scaleMinFloat) {
					waveformModelAudio.normalizedWidth = scaleMinFloat
					viewModel.waveformModelMusic?.normalizedWidth = scaleMinFloat
					waveformWave.normalizedWidth = scaleMinFloat
				}
			}
			// A scroll past the whole waveform width resets the origin to 0.
			if (binding.waveformScrollEdit.scrollX > waveWidth) {
				waveformModelAudio.normalizedOrigin = 0f
				viewModel.waveformModelMusic?.normalizedOrigin = 0f
				waveformWave.normalizedOrigin = 0f
			} else {
				waveformModelAudio.normalizedOrigin = (scrollX - canvasMargin).toFloat() / (waveWidth - (canvasMargin * 2))
				viewModel.waveformModelMusic?.normalizedOrigin = (scrollX - canvasMargin).toFloat() / (waveWidth - (canvasMargin * 2))
				waveformWave.normalizedOrigin = (scrollX - canvasMargin).toFloat() / (waveWidth - (canvasMargin * 2))
				if (waveformWave.normalizedOrigin < 0) {
					waveformModelAudio.normalizedOrigin = 0f
					viewModel.waveformModelMusic?.normalizedOrigin = 0f
					waveformWave.normalizedOrigin = 0f
				}
			}
		}
	}

	/**
	 * The image URI is the result's data when present, and viewModel.cameraUri otherwise. A
	 * gallery pick first points cameraUri at a new file in app storage, so rotateImage reads the
	 * picked image and writes the rotated copy there. A camera shot is read from and written back
	 * to the same cameraUri. On failure, the method returns with the dialog still open.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == REQUEST_CHOOSER || requestCode == REQUEST_SHOOTING) {
			if (resultCode != Activity.RESULT_OK) return
			val fileUri = if (data == null) {
				viewModel.cameraUri
			} else {
				if (data.data != null) {
					data.data
				} else {
					viewModel.cameraUri
				}
			}
			if (fileUri != null) {
				if (requestCode == REQUEST_CHOOSER) {
					val outputDir = requireActivity().filesDir
					val path = File(outputDir, "IMG")
					if (!path.exists()) {
						path.mkdirs()
					}
					val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
					val time = sdf.format(Date())
					filePath = path.path + "/" + time + ".jpg"
					Timber.d("filePath:$filePath")
					val fileName = filePath!!
					cameraFile = File(fileName)
					viewModel.cameraUri = (
							FileProvider.getUriForFile(
									RecnShare.applicationContext(),
									"jp.co.dalratix.emi.rec_n_share.fileprovider", cameraFile!!
							)
					)
				}
				if (rotateImage(fileUri!!) < 0) return
				//アップデートするアルバムに追加
				MediaScannerConnection.scanFile(context, arrayOf(fileUri!!.path), arrayOf("image/jpeg"), null)
				// Both the displayed image and the saved source path use cameraUri, which is the
				// rotated copy, not the original pick.
				requireView().findViewById<ImageView>(R.id.music_image).setImageURI(viewModel.cameraUri)
				viewModel.setImageSourcePath(
						viewModel.cameraUri.toString(),
						asInitValue = false
				)
				requireView().findViewById<ConstraintLayout>(R.id.dialog_layout).visibility = View.GONE
			}
		}
	}

	override fun onResume() {
		super.onResume()

		// While RecnShare.firstCreate is set, this fragment removes itself on every resume.
		if (RecnShare.firstCreate) {
			parentFragmentManager.beginTransaction().remove(this)
				.commit()
		}
	}

	/**
	 * Losing permissions finishes the activity. Otherwise the play time is stored before playback
	 * is cancelled, so the position is known when editing resumes.
	 */
	override fun onPause() {
		super.onPause()

		if (!hasValidPermissions()) {
			activity?.finish()
			return
		}
		viewModel.setRestorePlayTime()
		Timber.d("[exoplayer] playTimeSec@{${viewModel.playTimeSec}}")
		viewModel.cancelPlayback()
	}

	/**
	 * Every step runs on the main thread. A fresh start uses the minimum zoom. A restore rescales
	 * when preDisplayWidth * scale exceeds the current width. Then, for a fresh start or a minimum
	 * zoom, scale = 1 / mTrimLength + (scale - 1); for example, trim length 0.5 and minimum 1.102
	 * give 2.102, and a width of 1080 gives a scaleWidth of about 2270. An mTrimLength of 0 makes
	 * trimSecond zero and the scale infinite.
	 */
	suspend fun waveformTask() {
		var scale = 1.0f
		var scaleWidth = 0f
		withContext(Dispatchers.Main) {
			enableUI(false)
			scaleMinFloat = (displayWidth.toFloat()) / (displayWidth - (canvasMargin * 2f))
			if (mSaveState == null) {
				waveformInfo.scale = scaleMinFloat
			} else {
				// scale keeps the restored zoom for showLoadedWaveform. On a fresh start it stays
				// 1.0.
				scale = waveformInfo.scale
				val preScaleWidth = viewModel.preDisplayWidth * waveformInfo.scale
				if (preScaleWidth > displayWidth) {
					waveformInfo.scale = preScaleWidth / displayWidth
				}
			}

			if (mSaveState == null || waveformInfo.scale == scaleMinFloat) {
				val trimSecond = displayWidth * recordEditInfo.mTrimLength
				waveformInfo.scale = (displayWidth / trimSecond).toFloat() + (waveformInfo.scale - 1)
				scaleWidth = displayWidth * waveformInfo.scale
			}
		}
		// loaded starts true and is passed by reference, so the load step can change what the show
		// step sees.
		val loaded = Ref.BooleanRef().apply { element = true }
		withContext(Dispatchers.Main) { loadWaveformData(loaded, scaleWidth) }
		withContext(Dispatchers.Main) { showLoadedWaveform(loaded, scale) }
		withContext(Dispatchers.Main) { redrawWaveformAfterLoad() }
	}

	/**
	 * Scrolls only when the cursor lies outside the visible window, and then puts the cursor at
	 * the left edge.
	 */
	fun scrollToCursorPosition() {
		if (layout != null) {
			val view = binding.pincViewEdit
			val scroll = binding.waveformScrollEdit
			Timber.d("[exoplayer] trimCursorPos: getNowCursorPoint ${waveform.nowCursorPoint}")

			if (waveform.nowCursorPoint >= scroll.scrollX + view.width
					|| waveform.nowCursorPoint <= scroll.scrollX) {
				scroll.scrollTo(waveform.nowCursorPoint.toInt(), 0)
			}
		}
	}

	/**
	 * Sets the normalized window first, then asks each model for one sample per data pixel:
	 * viewWidth * scale - 2 * canvasMargin, for example 1000 * 2 - 100 = 1900. Music data is
	 * refreshed only in two-track mode. The !! requires the models to return data.
	 */
	fun redrawWaveform() {
		viewModel.waveformModelAudio?.let { waveformModelAudio ->
			setWaveFormModelScrollPoint()
			val viewWidth = binding.pincViewEdit.width.toFloat()
			waveformInfo.audioData = ShortArray((viewWidth * waveformInfo.scale - canvasMargin * 2).toInt())
			waveformInfo.audioData = waveformModelAudio.displayPixelDataMomentary(
					(viewWidth * waveformInfo.scale - canvasMargin * 2).toInt()
			)!!
			if (viewModel.isTwoTrack.value == true) {
				viewModel.waveformModelMusic?.let {
					waveformInfo.musicData = it.displayPixelDataMomentarySub(
							(viewWidth * waveformInfo.scale - canvasMargin * 2).toInt()
					)!!
				}
			}
			waveformWave.invalidate()
		}
	}

	fun musicDuration() {
		val waveformModelAudio = viewModel.waveformModelAudio
		totalTime = if (waveformModelAudio != null) {
			// The sample count is divided by 44100 to get seconds; for example, 2646000 samples
			// gives 60 s, which is 60000 ms. Without an audio model, viewModel.duration is used as
			// it is.
			recordEditInfo.duration = (waveformModelAudio.totalSamples) / 44100f
			recordEditInfo.duration * 1000
		} else {
			viewModel.duration
		}

		// The range is computed from the totalTime just set, so this must stay after the
		// assignment above.
		viewModel.playableRange = Range(trimStartPos, trimStopPos)

		Timber.tag("record_edit").d("tt@$totalTime")
	}

	/**
	 * Copies scroll, sample data, zoom, display width, play time and trim into the view model,
	 * where waveformTask and the restore path read them back.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		viewModel.preScrollX = binding.waveformScrollEdit.scrollX
		viewModel.preAudioData = waveformInfo.audioData
		viewModel.preMusicData = waveformInfo.musicData
		viewModel.preScale = waveformInfo.scale
		viewModel.preDisplayWidth = displayWidth
		viewModel.setRestorePlayTime()
		viewModel.trimStart = recordEditInfo.mTrimStart
		viewModel.trimLength = recordEditInfo.mTrimLength
	}

	/**
	 * Resets the range to the trim bounds and clears the stored play time. After 250 ms it updates
	 * the timeline and unlocks the player.
	 */
	private fun resetPlay() {
		viewModel.playableRange = Range(trimStartPos, trimStopPos)
		viewModel.isStartedBeforeTrimEnd = true
		viewModel.resetRestorePlayTime()
		Timber.d("[exoplayer] playTimeSec: ${viewModel.playTimeSec}")
		viewModel.setAudioPlayerVolumes()
		CoroutineScope(Dispatchers.Main).launch {
			delay(250)
			updateTimeline()
			viewModel.unlockPlayer()
		}
	}

	/**
	 * Does nothing while playing. Otherwise it sets the start position within the trim bounds
	 * before toggling playback on.
	 */
	private fun startPlay() {
		Timber.d("startPlay")

		if (viewModel.isPlaying().value?.peekContent() == true) return
		viewModel.setPlaybackStartingPosition(trimStartPos, trimStopPos)
		viewModel.togglePlay(AVPlayerNotify.Notify)
	}

	/**
	 * Toggles only while playing, then stores the pause time. The log line runs in both cases.
	 */
	private fun stopPlay() {
		if (viewModel.isPlaying().value?.peekContent() == true) {
			viewModel.togglePlay(AVPlayerNotify.Notify)
			viewModel.setRestorePlayTime()
		}
		Timber.d("[exoplayer] pauseSeekPosition: ${viewModel.playTimeSec}")
	}

	fun updateTimeline() {
		scrollToCursorPosition()

		waveform.invalidate()
	}

	/**
	 * Changes only the progress overlay; the controls' own enabled state is left alone.
	 */
	fun enableUI(enable: Boolean) {
		binding.progressLayoutEdit.visibility = if (enable) View.GONE else View.VISIBLE
		Timber.tag("AudioOffsetEdit").d("Enabled:$enable")
	}

	/**
	 * Maps EXIF orientation to 90, 180 or 270 degrees. Every other value, including flips, gives
	 * 0. An IOException returns -1.
	 */
	private fun getRotateDegree(uri: Uri): Int {
		var rotateDegree = 0

		try {
			requireActivity().contentResolver.openInputStream(uri)!!.use { ins ->
				val exifDecimal = ExifInterface.BITS_PER_SAMPLE_RGB
				val exifInterface = ExifInterface(ins)
				when (exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED)
				) {
					ExifInterface.ORIENTATION_ROTATE_90 -> rotateDegree = 90
					ExifInterface.ORIENTATION_ROTATE_180 -> rotateDegree = 180
					ExifInterface.ORIENTATION_ROTATE_270 -> rotateDegree = 270
					else -> {
						ExifInterface.ORIENTATION_UNDEFINED
					}
				}
				if (rotateDegree != 0) {
					exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "0")
				}
			}

		} catch (ioE: IOException) {
			ioE.printStackTrace()
			return -1
		}

		return rotateDegree
	}

	/**
	 * A -1 from getRotateDegree is raised to 0, so an unreadable EXIF block still re-encodes the
	 * image unrotated. The image is decoded in full, rotated with filtering and written to
	 * cameraUri as JPEG at quality 100. Any exception returns -1. The finally block closes the
	 * stream and recycles both bitmaps in every case.
	 */
	private fun rotateImage(uri: Uri): Int {
		val degree = getRotateDegree(uri).coerceAtLeast(0)
		Timber.d("degree:$degree")

		var os: OutputStream? = null
		var bitmap: Bitmap? = null
		var bmp: Bitmap? = null
		try {
			val matrix = Matrix()
			matrix.postRotate(degree.toFloat())

			val options = BitmapFactory.Options()
			options.inJustDecodeBounds = true
			val inputStream = requireActivity().contentResolver.openInputStream(uri)

			bitmap = inputStream.use { BitmapFactory.decodeStream(it, null, null) }!!

			bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)!!

			os = requireActivity().contentResolver.openOutputStream(viewModel.cameraUri!!)
			// 圧縮して指定したストリームに出力
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)
		} catch (e: Exception) {
			e.printStackTrace()
			return -1
		} finally {
			try {
				os?.close()
			} catch (ignored: IOException) {
			}

			bitmap?.recycle()
			bmp?.recycle()
		}
		return degree
	}

	/**
	 * The discard action is built up front. When edits are dirty, OK runs it through
	 * DiscardConfirmListener, and Cancel or dismissing the dialog does nothing. A null dirty value
	 * counts as clean and proceeds at once.
	 */
	private fun checkUnsavedChanges() {
		val proceed = ClearAndPopBackStack(this)

		if (viewModel.isDirty().value == true) {
			val dlg = AlertDialog.Builder(activity, R.style.AlertDialogStyle_Warning)
			dlg.setMessage(resources.getString(R.string.EditBackStackDialogStr))
			dlg.setPositiveButton(resources.getString(R.string.EditBackStackDialogOK),
				DiscardConfirmListener(proceed)
			)
			dlg.setNegativeButton(resources.getString(R.string.EditBackStackDialogCancel)) { _, _ ->
			}
			dlg.setOnCancelListener {
			}
			dlg.show()
		} else {
			proceed.invoke()
		}
	}

	/**
	 * Back is ignored while the touch lock is held, which stops repeated presses from opening
	 * stacked dialogs.
	 */
	override fun onBackPressed() {
		if (BaseActivity.lockTouch) return

		BaseActivity.setLockTouchUILong()
		checkUnsavedChanges()
	}

	/**
	 * Re-adds both views at a width of viewWidth * scale. waveformWave goes first, so FrameLayout
	 * draws the cursor view on top. During a pinch it scrolls so musicPosition sits at the view
	 * centre, capped at content width minus view width. Example: view 1000, scale 3, max 2000; a
	 * target of 2800 gives 2300, which is capped to 2000.
	 */
	fun waveformInvalidate() {
		layout!!.removeView(waveform)
		layout!!.removeView(waveformWave)

		val view = binding.pincViewEdit
		val viewWidth = view.width
		val params = LinearLayout.LayoutParams((viewWidth * waveformInfo.scale).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
		layout!!.addView(waveformWave, params)
		layout!!.addView(waveform, params)
		waveform.scrollViewPosition = binding.waveformScrollEdit.scrollX
		if (waveformInfo.pinchInOut) {

			var scrollTo = waveform.getViewMusicTimePosition(musicPosition, viewWidth, waveformInfo.scale, totalTime / 1000)
			var scrollViewPosition = binding.pincViewEdit.width.toFloat()
			scrollViewPosition *= waveformInfo.scale
			var scrollCenter = ((scrollTo - viewWidth / 2)).toInt()
			val scrollCenterMax = (scrollViewPosition - viewWidth).toInt()
			if (scrollCenter > scrollCenterMax) {
				Timber.d("scrollCenter=$scrollCenter scrollCenterMax=$scrollCenterMax")
				scrollCenter = scrollCenterMax
			}
			binding.waveformScrollEdit.scrollTo(scrollCenter, 0)
			Timber.d("[exoplayer] trimCursorPos: $scrollCenter")
			redrawWaveform()
		}
	}

	/**
	 * The dialog cannot be cancelled. OK deletes the model and opens MainActivity with CLEAR_TOP
	 * and SINGLE_TOP. Cancel pops the activity's back stack.
	 */
	fun showDeleteConfirmDialog() {
		AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle_Warning)
			.setCancelable(false)
			.setTitle(R.string.ErrorTitle)
			.setMessage(R.string.MsgErrorDataCorruptedText)
			.setPositiveButton(R.string.OK) { _, _ ->
				viewModel.deleteModel()

				//MainActivityに遷移する
				startActivity(
					Intent(requireActivity() as Context, MainActivity::class.java)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
				)
			}
			.setNegativeButton(R.string.CancelStr) { _, _ ->
				requireActivity().supportFragmentManager.popBackStack()
			}
			.show()
	}

	/**
	 * scaleFactor is the ratio since the previous scale event, so zoom multiplies step by step. A
	 * step is kept only if the zoom stays at or above the minimum, below VIEW_MAX, and below the
	 * total sample count, which allows no more than one sample per pixel. A rejected step leaves
	 * the scale unchanged. Every event marks a pinch and cancels scrolling, even when its step is
	 * rejected.
	 */
	private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

		override fun onScale(detector: ScaleGestureDetector): Boolean {
			if (activity == null) {
				Timber.tag("EditWaveFormTouchEvent").d("ActivityNullError onScale")
				return true
			}
			waveformInfo.scrollViewLongTap = false
			waveformInfo.pinchInOut = true
			binding.waveformScrollEdit.scrollCancel = true
			Timber.tag("EditWaveFormTouchEvent").d("scale factor: ${detector.scaleFactor}, display width: $displayWidth, viewMax: $VIEW_MAX")
			if (waveformInfo.scale * detector.scaleFactor >= scaleMinFloat
					&& displayWidth * (waveformInfo.scale * detector.scaleFactor) < VIEW_MAX
					&& displayWidth * (waveformInfo.scale * detector.scaleFactor) < viewModel.waveformModelAudio!!.totalSamples) {
				waveformInfo.scale = waveformInfo.scale * detector.scaleFactor
				setWaveFormModelScrollPoint()
				waveformInvalidate()
			}
			return true
		}
	}

}
