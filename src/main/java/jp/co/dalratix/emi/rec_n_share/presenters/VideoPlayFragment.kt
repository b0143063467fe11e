/*
 * Plays a recorded item either as video or as an audio track shown with a still image, chosen by
 * the shared RecordPlayViewModel's isVideoUI flag. Buttons and the seek bar send commands to the
 * view model (togglePlay, mute, movePlayPosition), and LiveData observers send state back into the
 * views: playing, mute, current time, end of playback and file errors. The top and bottom control
 * bars hide themselves: a touch shows them and restarts a 3-second countdown that only runs while
 * playback is on. Methods share isPlayerControlVisible and the single autoCloseNavBarTimer, and
 * onPause stops playback and cancels that timer.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import java.util.Locale
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.MixAudioPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerNotify
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.Event
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordPlayViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class VideoPlayFragment : Fragment() {

    companion object {
        fun newInstance() = VideoPlayFragment()
    }

    /**
     * Holds at most one pending countdown, because every setAutoCloseTimer call cancels the
     * previous timer before it may create a new one, so restarts replace the countdown instead of
     * stacking.
     */
    private var autoCloseNavBarTimer: CountDownTimer? = null
    /**
     * Assigned only in the video branch of the isVideoUI observer, so it stays null while the
     * image layout is shown.
     */
    var playerView: PlayerView? = null

    /**
     * getSharedViewModel takes the instance from the host activity, so any other fragment of that
     * activity sees the same playback state; LazyThreadSafetyMode.NONE resolves it on first use
     * without locking.
     */
    internal val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<RecordPlayViewModel>()
    }
    /**
     * Starts true and changes only in navigationBarHiddenControl, which uses it to decide whether
     * a show or hide request actually changes the bars.
     */
    private var isPlayerControlVisible: Boolean =  true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_video_play,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without permissions the host activity is closed, and the early return also skips wiring
        // listeners and observers that would call into the view model.
        if(!hasValidPermissions()) {
            activity?.finish()
            return
        }

        Log.d(VideoPlayFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} onViewCreated ${Process.myTid()} $savedInstanceState")

        requireView().findViewById<ImageButton>(R.id.bt_end).setOnClickListener {
            BaseActivity.setLockTouchUILong()
            requireActivity().finish()
        }

        // Everything except the end button is wired in the observers, so it depends on the view
        // model emitting isVideoUI.
        subscribeUIToViewModel(view)
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the check in onViewCreated, so a screen that closed for missing permissions
        // makes no view-model calls here.
        if(!hasValidPermissions()) {
            return
        }

        viewModel.stopPlay(AVPlayerNotify.Notify)
        // Cancelling matters because the timer's onFinish calls requireView, which throws once the
        // fragment has no view.
        autoCloseNavBarTimer?.cancel()
    }

    // UI
    private fun subscribeUIToViewModel(view: View) {
        // Every emission of isVideoUI re-registers all listeners and resets the time labels and
        // bar timer; setOnClickListener replaces the old listener, so repeats do not stack. A null
        // value runs neither layout branch but still does the rest.
        viewModel.isVideoUI.observe(viewLifecycleOwner, { forVideoUI: Boolean? ->

            requireView().findViewById<ImageButton>(R.id.play_bt).setOnClickListener {
                BaseActivity.setLockTouchUIShort()
                viewModel.togglePlay(AVPlayerNotify.Notify)
            }
            requireView().findViewById<ImageButton>(R.id.vol_tb).setOnClickListener {
                BaseActivity.setLockTouchUIShort()
                viewModel.mute(AVPlayerNotify.Notify)
            }
            requireView().findViewById<ImageButton>(R.id.sec_move_go).setOnClickListener {
                BaseActivity.setLockTouchUIShort()
                // Seek bar progress is in milliseconds, matching its max of playbackLength. With
                // progress 12000 and an increment of 5000, 17000 is requested, and whatever
                // position movePlayPosition returns is written back to the bar.
                val movePlayPosition = requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress + viewModel.increment
                requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress = viewModel.movePlayPosition(movePlayPosition, AVPlayerNotify.Notify)
                MainScope().launch {
                    Log.d(CoroutineScope::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} [timing info forward] $movePlayPosition -> seekBar Progress@${requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress} ct@${viewModel.playerCurrentTime.value} audio@${MixAudioPlayer.getPlayTimeSec()}")
                }
            }
            requireView().findViewById<ImageButton>(R.id.sec_return).setOnClickListener {
                BaseActivity.setLockTouchUIShort()
                // A rewind near the start can give a negative value, such as 2000 - 5000 = -3000;
                // the fragment passes it as is and shows the returned position.
                val movePlayPosition = requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress - viewModel.increment
                requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress =  viewModel.movePlayPosition(movePlayPosition, AVPlayerNotify.Notify)
                MainScope().launch {
                    Log.d(CoroutineScope::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} [timing info rewind] $movePlayPosition -> seekBar Progress@${requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress} ct@${viewModel.playerCurrentTime.value} audio@${MixAudioPlayer.getPlayTimeSec()}")
                }
            }
            requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
                var isTouch : Boolean = false

                // Only user drags seek the player. Changes made in code, such as the
                // playerCurrentTime observer setting progress, arrive with fromUser false and only
                // refresh the labels, so they never trigger another seek.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val msg = viewModel.movePlayPosition(progress, AVPlayerNotify.Notify)
                        timeUpdate(msg)
                    } else {
                        timeUpdate(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) { isTouch = true }

                override fun onStopTrackingTouch(seekBar: SeekBar?) { isTouch = false }
            })

            // initTime runs before the layout switch, so the seek bar max and labels reflect
            // playbackLength as it is at this emission.
            initTime()
            setupControlAutoVisibility()
            Log.d(VideoPlayFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} [timing info] forVideoUI@$forVideoUI")
            // Compared with true and false explicitly because the LiveData value is a nullable
            // Boolean.
            if(forVideoUI == true) {
                requireView().findViewById<FrameLayout>(R.id.surfaceLinearLayoutVideo).apply {
                    isEnabled = true
                    visibility = View.VISIBLE
                }
                requireView().findViewById<FrameLayout>(R.id.imageLayout).apply {
                    isEnabled = false
                    visibility = View.GONE
                }
                playerView = view.findViewById(R.id.surfaceView_play_video)
                // Binds the view model's ExoPlayer instance to the PlayerView so video frames
                // render there; the bar is then reset to the start.
                playerView?.player = viewModel.player.getAVPlayerControl(SimpleExoPlayer::class) as Player
                requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress = 0
            } else if(forVideoUI == false) {
                requireView().findViewById<FrameLayout>(R.id.imageLayout).apply {
                    isEnabled = true
                    visibility = View.VISIBLE
                }
                requireView().findViewById<FrameLayout>(R.id.surfaceLinearLayoutVideo).apply {
                    isEnabled = false
                    visibility = View.GONE
                }
                // With a blank path the ImageView is left with whatever image it already had.
                if (viewModel.musicImagePath.isNotBlank()) {
                    requireView().findViewById<ImageView>(R.id.music_images).setImageURI(
                            Uri.parse(viewModel.musicImagePath)
                    )
                }
            }
        })

        // getContentIfNotHandled yields the value only for an event not yet consumed, so each
        // play/pause change updates the icon once.
        viewModel.isPlaying().observe(viewLifecycleOwner, { isPlaying: Event<Boolean> ->
            requireActivity().runOnUiThread {
                isPlaying.getContentIfNotHandled()?.let {
                    requireView().findViewById<ImageButton>(R.id.play_bt)
                        .setImageResource(
                            if (it) android.R.drawable.ic_media_pause
                            else android.R.drawable.ic_media_play
                        )
                }
            }
        })

        // A null mute value throws NoWhenBranchMatchedException instead of leaving the icon
        // unchanged.
        viewModel.isMute.observe(viewLifecycleOwner, { isMute: Boolean? ->
            requireView().findViewById<ImageButton>(R.id.vol_tb).setImageResource(
                    when (isMute) {
                        true -> android.R.drawable.ic_lock_silent_mode
                        false -> android.R.drawable.ic_lock_silent_mode_off
                        else -> throw NoWhenBranchMatchedException()
                    }
            )
        })

        // Shows the corruption dialog once per error event, only when its content is true.
        viewModel.isFileError.observe(viewLifecycleOwner, { isError: Event<Boolean> ->
            requireActivity().runOnUiThread {
                isError.getContentIfNotHandled()?.let {
                    if (it) showDeleteConfirmDialog()
                }
            }
        })

        viewModel.playerCurrentTime.observe(viewLifecycleOwner, { currentTime ->
            requireActivity().runOnUiThread {
                // Setting progress here calls onProgressChanged with fromUser false, which also
                // calls timeUpdate; the explicit call after it writes the same text again.
                requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress = currentTime
                timeUpdate(currentTime)
            }
        })

        // The reset runs in a coroutine not tied to the view lifecycle, so it checks after the 250
        // ms delay that the view still exists, since requireView would throw otherwise.
        viewModel.hasReachedEndOfPlayback.observe(viewLifecycleOwner,{ isReachedEnd ->
            isReachedEnd.getContentIfNotHandled()?.let {
                if(it) {
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(250)
                        if (this@VideoPlayFragment.view == null) return@launch
                        requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).progress = 0
                        timeUpdate(0)
                    }
                }
            }
        })
    }

    /*==============================================================*
     * time
     *==============================================================*/

    internal fun initTime() {
        // The bar's max equals the full length in milliseconds, so progress and player position
        // share one scale; the end label starts with the total and the current label is formatted
        // from two zero arguments.
        requireView().findViewById<SeekBar>(R.id.video_duration_seekbar).max = viewModel.playbackLength
        requireView().findViewById<TextView>(R.id.time_end_txt).text =
            getString(
                    R.string.time_end_label,
                    formatMinSec(viewModel.playbackLength.toLong())
            )
        requireView().findViewById<TextView>(R.id.time_now_txt).text =
            getString(R.string.time_now_label, 0, 0)
    }

    /**
     * The end label shows the time remaining: with a length of 95000 and current 30000, 65000
     * remains and shows as "01:05". The current label uses formatMinSec directly rather than the
     * time_now_label string used in initTime.
     */
    fun timeUpdate(currentTimeMs: Int) {
        requireView().findViewById<TextView>(R.id.time_end_txt).text =
            getString(
                    R.string.time_end_label,
                    formatMinSec((viewModel.playbackLength - currentTimeMs).toLong())
            )
        requireView().findViewById<TextView>(R.id.time_now_txt).text = formatMinSec(currentTimeMs.toLong())
    }

    /**
     * Integer division truncates, so 59999 gives "00:59"; minutes are not wrapped at 60, so
     * 3725000 gives "62:05", and negative input gives negative fields.
     */
    private fun formatMinSec(ms: Long): String =
        String.format(Locale.getDefault(), "%02d:%02d", ms / 60000, ms / 1000 % 60)

    /*==============================================================*
     * error
     *==============================================================*/

    internal fun showDeleteConfirmDialog() {
        // The dialog cannot be cancelled, so the user must choose. OK deletes the model and
        // returns to MainActivity: CLEAR_TOP finishes the activities above an existing
        // MainActivity, and SINGLE_TOP delivers the intent to that instance instead of creating
        // another. Cancel only closes this screen.
        AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle_Warning)
            .setCancelable(false)
            .setTitle(R.string.ErrorTitle)
            .setMessage(R.string.MsgErrorDataCorruptedText)
            .setPositiveButton(R.string.OK) { _, _ ->
                viewModel.deleteModel()
                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
            .setNegativeButton(R.string.CancelStr) { _, _ ->
                requireActivity().finish()
            }
            .show()
    }

    /*==============================================================*
     * Auto close Navi/Bottom Bar
     *==============================================================*/

    @SuppressLint("ClickableViewAccessibility")
    internal fun setupControlAutoVisibility() {
        // Touches on both bars and on each control feed the auto-hide logic.
        setTouchListener(requireView().findViewById(R.id.navi))
        setTouchListener(requireView().findViewById(R.id.navigation_bottom))
        setTouchListener(requireView().findViewById(R.id.video_duration_seekbar))
        setTouchListener(requireView().findViewById(R.id.sec_move_go))
        setTouchListener(requireView().findViewById(R.id.sec_return))
        setTouchListener(requireView().findViewById(R.id.play_bt))
        setTouchListener(requireView().findViewById(R.id.vol_tb))
        Log.d(VideoPlayFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} [ui] setAutoCloseTimer true")
        // Passing true only cancels any running timer, so no countdown starts until the first
        // touch or show request.
        setAutoCloseTimer(true)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener(view: View) {
        // The listener returns true only for the two bar containers, so the controls still receive
        // their own clicks and drags.
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A press on the top bar toggles: when the controls are visible, hidden is
                    // true and they hide; when they are hidden, hidden is false and they are
                    // shown. A press on any other registered view always asks to show them.
                    if(view == requireView().findViewById<ConstraintLayout>(R.id.navi)) {
                        navigationBarHiddenControl(isPlayerControlVisible)
                    } else {
                        navigationBarHiddenControl(false)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Restart the auto-close timer on release, except for the play button
                    if(view != requireView().findViewById<ImageButton>(R.id.play_bt)) {
                        Log.d(VideoPlayFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} [ui] MotionEvent.ACTION_UP setAutoCloseTimer")
                        // With false, this restarts the countdown while playback runs.
                        // Because the play button is excluded, its countdown keeps running after
                        // release.
                        setAutoCloseTimer(false)
                    }
                }
            }

            // Only the bar containers consume the touch event
            view == requireView().findViewById<ConstraintLayout>(R.id.navigation_bottom)
                    || view == requireView().findViewById<ConstraintLayout>(R.id.navi)
        }
    }

    /**
     * isValid true only cancels. A new 3-second countdown starts only when isValid is false and
     * playback is on, and a missing playing state counts as stopped. onTick is empty, so the 1000
     * ms interval has no effect.
     */
    private fun setAutoCloseTimer(isValid: Boolean) {
        autoCloseNavBarTimer?.cancel()
        val isPlaying = (viewModel.isPlaying().value?.peekContent() ?: false)

        if(!isValid && isPlaying) {
            // When the countdown ends the bars hide, and that call restarts the countdown again
            // while playback continues.
            autoCloseNavBarTimer = object: CountDownTimer(3000, 1000) {

                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    navigationBarHiddenControl(true)
                }
            }
            autoCloseNavBarTimer?.start()
        }

    }

    /**
     * Every call first restarts the countdown. The bars change only when they are hidden or hiding
     * is requested, so a show request while they are visible just restarts the timer.
     */
    private fun navigationBarHiddenControl(hidden: Boolean) {
        Log.d(VideoPlayFragment::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} [ui] setAutoCloseTimer false hidden@$hidden ")
        setAutoCloseTimer(false)
        if(!isPlayerControlVisible || hidden) {
            // Set before the animations, so isPlayerControlVisible already holds the new state
            // while the slide animations run.
            isPlayerControlVisible = !hidden
            if (hidden) {
                AnimationUtils.loadAnimation(context, R.anim.slide_out_top).let {
                    requireView().findViewById<FrameLayout>(R.id.navigation).startAnimation(it)
                }
                requireView().findViewById<FrameLayout>(R.id.navigation).visibility = View.GONE
                AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom).let {
                    requireView().findViewById<ConstraintLayout>(R.id.navigation_bottom).startAnimation(it)
                }
                requireView().findViewById<ConstraintLayout>(R.id.navigation_bottom).visibility = View.GONE

            } else {
                AnimationUtils.loadAnimation(context, R.anim.slide_in_top).let {
                    requireView().findViewById<FrameLayout>(R.id.navigation).startAnimation(it)
                }
                requireView().findViewById<FrameLayout>(R.id.navigation).visibility = View.VISIBLE
                AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom).let {
                    requireView().findViewById<ConstraintLayout>(R.id.navigation_bottom).startAnimation(it)
                }
                requireView().findViewById<ConstraintLayout>(R.id.navigation_bottom).visibility = View.VISIBLE
            }
        }
    }

}
