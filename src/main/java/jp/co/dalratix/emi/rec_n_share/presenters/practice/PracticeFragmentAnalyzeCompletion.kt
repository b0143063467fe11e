/*
 * Handles the end of BPM analysis. It receives the error code and does all of its work on the main
 * thread. On failure it hides the progress group and, unless the analysis was cancelled, shows an
 * alert whose text depends on the error. On success, if the fragment still has an activity and a
 * current music model exists, it marks the waveform analysis complete, registers the music model
 * again with the path, prepares playback and resets the progress UI. The manager's in-progress
 * flag is cleared only on the success branch, because every failure branch returns before reaching
 * it.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.WaveformModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

/**
 * クラス: 前処理完了後処理
 */
class PracticeFragmentAnalyzeCompletion(private val fragment: PracticeFragment, private val path: String, private val waveformModel: WaveformModel)
    : (AnalyzeAudio_Wrapper.AnalyzeAudioError) -> Unit {
    /**
     * Called with the result of startAnalyzingBpm, where PracticeFragmentAnalyzeWaveform passes
     * the fragment's completion callback.
     */
    override fun invoke(errorCode: AnalyzeAudio_Wrapper.AnalyzeAudioError) {
        // All view and dialog access is posted to the main thread, because Android views may only
        // be touched there.
        ViewControllerUtility.execOnMainThread {
            Log.d(fragment.LogTag, "startAnalyzingBpm complete with " + errorCode)
            if (errorCode != AnalyzeAudio_Wrapper.AnalyzeAudioError.Success) {
                // If the fragment has no activity, there is nowhere to show UI, so all failure
                // handling, including the dialog, is skipped.
                val activity = fragment.activity ?: return@execOnMainThread
                val progressLayoutGroup: androidx.constraintlayout.widget.Group? = activity.findViewById(R.id.progress_layout_group)
                progressLayoutGroup?.visibility = View.GONE
                // A cancel only hides the progress group and shows no dialog.
                if (errorCode == AnalyzeAudio_Wrapper.AnalyzeAudioError.AnalyzeCancel ) {
                    return@execOnMainThread
                }
                // For example, FileOpError maps to the prepare-failure text, and any other code
                // that is neither Success nor AnalyzeCancel maps to the analysis-failure text.
                val message = when (errorCode) {
                    AnalyzeAudio_Wrapper.AnalyzeAudioError.FileOpError -> R.string.ErrorWavePrepareFailureText
                    else -> R.string.ErrorWaveAnalysisFailureText
                }
                // The dialog cannot be dismissed by back or an outside touch. The OK button has a
                // null listener, so pressing it only closes the dialog.
                AlertDialog.Builder(fragment.requireActivity() as Context)
                    .setCancelable(false)
                    .setTitle(R.string.ErrorTitle)
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, null)
                    .show()
                return@execOnMainThread
            }

            if (fragment?.activity != null) {
                if (ModelManager.currentMusicModel != null) {
                    // Both `!!` rely on the waveform model having been installed into the current
                    // music model before analysis started, as PracticeFragmentAnalyzeWaveform
                    // does.
                    ModelManager.currentMusicModel!!.mWaveformModel!!.completeAnalayzing()
                    ModelManager.setMusicModel(ModelManager.currentMusicModel!!, path)

                    fragment.preparePlay()
                    fragment.activity?.let {
                        it.findViewById<View>(R.id.mask)?.visibility = View.GONE
                        it.findViewById<View>(2131362541)?.let { layout ->
                            layout.invalidate()
                            // Screen orientation is released back to unspecified only when that
                            // layout is found.
                            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                        (it.findViewById(R.id.asyncProgress) as ProgressBar?)?.let { bar ->
                            bar.progress = 0
                            bar.visibility = ProgressBar.INVISIBLE
                        }
                    }

                    // The model's own analyzing flag is cleared only when both the activity and
                    // the music model were present.
                    waveformModel.isAnalyzing = false
                }
            }
            ModelManager.isAnalysisInProgress = false
        }
    }
}
