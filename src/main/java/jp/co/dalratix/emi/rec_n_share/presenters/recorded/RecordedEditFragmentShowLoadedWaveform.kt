/*
 * Puts loaded waveforms on screen, or pops the back stack when the result flag is false or the
 * fragment has no activity. On success it first rescales the saved scroll offset from preScale to
 * the current scale (300 at scale 1 becomes 600 at scale 2). It then reveals the waveform views,
 * hides the progress overlay, scrolls to the restored offset or the trim start, re-enables the UI,
 * moves playback and, after 100 ms, scrolls to the cursor.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.view.View
import android.widget.FrameLayout
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerNotify
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun RecordedEditFragment.showLoadedWaveform(
    result: Ref.BooleanRef,
    preScale: Float,
) {
    if (!result.element || null == activity) {
        activity?.supportFragmentManager?.popBackStack()
        Timber.d("invalid waveform: ${result.element}, or invalid activity: ${activity}")
    } else {
        // 波形を表示します
        viewModel.preScrollX =
            ((viewModel.preScrollX.toFloat() / preScale) * waveformInfo.scale).toInt()
        // Any exception in these view updates is swallowed, and playback is still repositioned
        // below.
        try {
            waveformInvalidate()
            waveform.visibility = View.VISIBLE
            waveformWave.visibility = View.VISIBLE
            val progressLayout: FrameLayout =
                view!!.findViewById(R.id.progress_layout_edit)
            progressLayout.visibility = View.INVISIBLE
            if (mSaveState != null && waveformInfo.scale != scaleMinFloat) {
                val view: View = binding.waveformScrollEdit.getChildAt(0)
                val contentWidth: Int = view.measuredWidth
                // This is the largest valid scroll offset: content width minus the scroll view's
                // inner width. For example, 2000 content and 500 inner width give 1500.
                val maxXPosition =
                    contentWidth - (binding.waveformScrollEdit.width - binding.waveformScrollEdit.paddingLeft - binding.waveformScrollEdit.paddingRight)
                if (maxXPosition > 0 && maxXPosition < viewModel.preScrollX)
                    viewModel.preScrollX = maxXPosition
                // mSaveState is cleared only when the scroll view already sits at the saved
                // offset; if a scroll is still needed, it stays set.
                if (binding.waveformScrollEdit.getScrollX() != viewModel.preScrollX) {
                    binding.waveformScrollEdit.scrollTo(viewModel.preScrollX, 0)
                    Timber.d("[exoplayer] trimCursorPos: preScrollX@${viewModel.preScrollX}")
                } else {
                    if (viewModel.preScrollX == 0) {
                        Timber.d("[exoplayer] trimCursorPos: preScrollX==0")
                        redrawWaveform()
                    }
                    mSaveState = null
                }
            } else {
                // On a fresh layout, scroll to the trim start's x position. For example, margin
                // 10, waveform width 1020 and mTrimStart 0.5 give 10 + 1000 × 0.5 = 510.
                var scrollX: Int =
                    (canvasMargin + (waveform.width - canvasMargin * 2) * recordEditInfo.mTrimStart).toInt()
                val view: View = binding.waveformScrollEdit.getChildAt(0)
                val contentWidth: Int = view.measuredWidth
                val maxXPosition =
                    contentWidth - (binding.waveformScrollEdit.width - binding.waveformScrollEdit.paddingLeft - binding.waveformScrollEdit.paddingRight)
                // Clamp only when the content is wider than the view (maxXPosition at least 1) and
                // scrollX would pass the end.
                if (maxXPosition in 1..<scrollX) {
                    // 末端に達した場合、美しくないが、これで良しとします。
                    scrollX = maxXPosition
                }
                if (binding.waveformScrollEdit.getScrollX() != scrollX) {
                    waveform.invalidate()
                    binding.waveformScrollEdit.scrollTo(scrollX, 0)
                    Timber.d("[exoplayer] trimCursorPos: scrollX@$scrollX")
                }
            }
            enableUI(true)
        } catch (ignored: Exception) {
        }
        // Uses the saved play time in milliseconds if it is set, otherwise trimStartPos.
        viewModel.movePlayPosition(
            viewModel.playTimeSec?.times(1000)?.toInt() ?: trimStartPos,
            AVPlayerNotify.Notify
        )
        Timber.d("[exoplayer] playTimeSec@{${viewModel.playTimeSec}")

        delay(100)
        scrollToCursorPosition()
    }
}
