/*
 * Fills the fragment's waveformInfo pixel arrays from the view model's WaveformModel objects,
 * either on a restore path or on a fresh-load path. It reports success through the shared result
 * flag, which showLoadedWaveform also takes. If opening a file fails, an alert is shown on the
 * main thread and the function returns early, skipping musicDuration.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import jp.co.dalratix.emi.rec_n_share.Model.WaveformModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecordedEditFragment.loadWaveformData(
    result: Ref.BooleanRef,
    width: Float,
) {
    try {
        run {
            // Restored state at a zoomed scale: the existing models are only resampled to the
            // zoomed width, and result is left untouched. For example, frame width 1000, scale 2
            // and canvasMargin 10 give 2000 - 20 = 1980 pixels.
            if (mSaveState != null && waveformInfo.scale != scaleMinFloat) {
                val frameWidth = binding.pincViewEdit.width.toFloat()
                waveformInfo.audioData =
                    ShortArray((frameWidth * waveformInfo.scale - canvasMargin * 2).toInt())
                waveformInfo.audioData =
                    viewModel.waveformModelAudio!!
                        .displayPixelDataMomentary((frameWidth * waveformInfo.scale - canvasMargin * 2).toInt())!!
                if (viewModel.isTwoTrack.value == true) {
                    waveformInfo.musicData =
                        viewModel.waveformModelMusic!!
                            .displayPixelDataMomentarySub((frameWidth * waveformInfo.scale - canvasMargin * 2).toInt())!!
                }
                return@run
            }

            if (viewModel.waveformModelAudio == null) {
                viewModel.waveformModelAudio = WaveformModel()
            }
            result.element =
                viewModel.waveformModelAudio!!.updateAudioFilePath(viewModel.audioResourcePath)
            if (!result.element) {
                withContext(Dispatchers.Main) {
                    showAudioWaveformLoadFailure(result)
                }
                return
            }

            waveformInfo.audioData = ShortArray(width.toInt())

            waveformInfo.audioData =
                viewModel.waveformModelAudio!!.displayPixelDataMomentary(width.toInt())!!
            // In single-track mode, loading stops here with result true.
            if (viewModel.isTwoTrack.value != true) {
                return@run
            }

            viewModel.waveformModelMusic = WaveformModel()
            result.element =
                viewModel.waveformModelMusic!!.updateAudioFilePathSub(viewModel.musicResourcePath)
            if (result.element) {
                // The music model takes the audio model's sample total, so both tracks are
                // resampled against the same total.
                viewModel.waveformModelMusic!!.totalSamples =
                    viewModel.waveformModelAudio!!.totalSamples
                waveformInfo.musicData =
                    viewModel.waveformModelMusic!!
                        .displayPixelDataMomentarySub(width.toInt())!!
                return@run
            }

            withContext(Dispatchers.Main) {
                showMusicWaveformLoadFailure(result)
            }
            return
        }
    } catch (ignored: java.lang.Exception) {
    }
    // Reached after the restore path, after a full successful load, or after a caught exception;
    // the two failure returns skip it.
    musicDuration()
}
