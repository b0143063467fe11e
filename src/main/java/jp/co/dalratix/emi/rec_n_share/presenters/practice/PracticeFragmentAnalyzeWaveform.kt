/*
 * Prepares a waveform for an audio path and starts BPM analysis, as a Runnable. It first points
 * the waveform model at the file. On failure it shows an alert, hides the progress group, removes
 * the first recent song, clears both analysis flags and resumes the fragment, all on the main
 * thread. On success it sets the display data, installs the waveform model into the current music
 * model, registers that model with the path, and starts BPM analysis with the progress and
 * completion callbacks taken from the fragment.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.WaveformModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

import timber.log.Timber

/**
 * クラス: Waveformの解析開始処理
 */
class PracticeFragmentAnalyzeWaveform(
    private val fragment: PracticeFragment,
    private val waveformModel: WaveformModel,
    private val path: String
): Runnable{
    override fun run() {
        val isSuccess = waveformModel.updateAudioFilePath(path)

        Timber.d("song import updateAudioFilePath@" + isSuccess);
        if (!isSuccess) {
            Timber.d("song import error");
            ViewControllerUtility.execOnMainThread {
                BaseActivity.showAlertFromCurrentActivity(R.string.ErrorTitle,R.string.ErrorWavePrepareFailureText,R.string.OK)

                fragment?.activity?.let {
                    (it.findViewById(R.id.progress_layout_group) as androidx.constraintlayout.widget.Group?)?.also { group ->
                        group.visibility = View.GONE
                    }
                }
                // Index 0 is read with no size check, so the recent songs list must be non-empty
                // here. A null entry skips both the delete and the refresh.
                val recentSong = ModelManager.appModel.recentSongs[0]
                recentSong?.let {
                    ModelManager.deleteRecentSong(it)
                    ModelManager.updateRecentSongs()
                }
                // Both flags are cleared here because this branch never starts analysis, so no
                // completion callback will run to clear them.
                ModelManager.isAnalysisInProgress = false
                waveformModel.isAnalyzing = false
                fragment.resume()
            }
        } else {
            waveformModel.setDisplayData(2048L)
            // The model must be installed before analysis starts, because the completion callback
            // dereferences currentMusicModel's mWaveformModel with `!!`.
            ModelManager.currentMusicModel!!.mWaveformModel = waveformModel
            ModelManager.setMusicModel(ModelManager.currentMusicModel!!, path)

            val completion: (AnalyzeAudio_Wrapper.AnalyzeAudioError) -> Unit = fragment.analyzeCompletion(
                path,
                waveformModel
            )
            // Progress updates and the final error code are delivered through the two callbacks
            // obtained from the fragment.
            waveformModel.startAnalyzingBpm(
                waveformModel.tempoType,
                fragment.analyzeProgressHandler(),
                completion
            )
        }
    }
}
