package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.content.pm.ActivityInfo
import android.util.Range
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The observer indicating whether edit is ready to begin.
 *
 * @property fragment The fragment on which all of the views exist, and where all of the tasks will take place.
 */
internal class EditReadyObserver(
    private val fragment: RecordedEditFragment
) : Observer<Event<Boolean>> {
    /**
     * When edit is ready to begin.
     *
     * Pass along all of the waveform infos, waveform scale, trim start and length.
     * The view model will set a range of trim start and stop positions.
     * Add the waveform layout to the edit scroll view and configure the controls.
     * The progress layout consumes all touches so that views below it are not touched.
     *
     * If the event content is true, hide the dialog layout, and if there is no audio data
     * or a saved state exists, launch a background coroutine to load the waveform.
     */
    override fun onChanged(event: Event<Boolean>) {
        // All setup up to the content check runs for every event, true or false; only waveform
        // loading depends on the content.
        fragment.waveformInfo.audioData = fragment.viewModel.preAudioData
        fragment.waveformInfo.musicData = fragment.viewModel.preMusicData
        fragment.waveformInfo.scale = fragment.viewModel.preScale
        fragment.recordEditInfo.mTrimStart = fragment.viewModel.trimStart
        fragment.recordEditInfo.mTrimLength = fragment.viewModel.trimLength
        // Trim values are copied in first, then the playable range is set from trimStartPos to
        // trimStopPos.
        fragment.viewModel.playableRange = Range<Int>(fragment.trimStartPos, fragment.trimStopPos)

        fragment.binding.waveformScrollEdit.addView(fragment.layout)
        fragment.subscribeUiToViewModel()

        fragment.configurePlayControl()
        fragment.configureAudioOffsetControls()
        fragment.configureTrackVolumeControls()
        fragment.configureRewindControl()
        fragment.configureSaveControl()
        fragment.configureCloseControl()
        fragment.configureWaveformControl()
        fragment.configureCameraControl()

        // The progress overlay swallows every touch so controls beneath it cannot be used while it
        // is shown.
        fragment.view!!.findViewById<FrameLayout>(R.id.progress_layout_edit).also {
            it.setOnTouchListener { _, _ -> true }
        }

        // peekContent leaves the event unhandled, so another observer can still consume it.
        if (event.peekContent()) {
            val layout = fragment.view!!.findViewById<ConstraintLayout>(R.id.dialog_layout)
            layout.visibility = View.GONE
            // The waveform is loaded when no audio data exists yet, or when restoring a saved
            // state even if data is present.
            if (fragment.waveformInfo.audioData.size == 0 || fragment.mSaveState != null) {
                // waveformTask runs off the main thread, and the orientation is unlocked only
                // after it finishes.
                CoroutineScope(Dispatchers.Default).launch {
                    fragment.waveformTask()
                    fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
        }
    }
}
