/*
 * Polls until the analysis fragment's waveform scroll view reaches a target offset. While the
 * offset still differs, it reposts mWaveformTrimThread every 100 ms on mWaveformTrimHandler. When
 * the fragment holds a state and is zoomed past scaleMinFloat, the target is preScrollX; otherwise
 * the target comes from Position.mPositionStart. On a match it re-enables the UI and clears the
 * polling thread and the state. In the unzoomed path, five mismatches instead restart the waveform
 * task behind the progress overlay.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility
import jp.co.dalratix.emi.rec_n_share.presenters.view.CustomHorizonalScrollView
import kotlin.jvm.internal.Ref

/**
 * index is a shared mutable counter, so the mismatches counted below carry over across every run
 * given the same IntRef.
 */
class WaveformScrollRunnable(
    private val task: AnalysisFragment.waveformAsyncTask,
    private val index: Ref.IntRef
                            ) : Runnable {
    override fun run() {
        val fragment = task.fragment
        // The state and scale checks run on the calling thread before any work is posted to the
        // main thread.
        if (fragment.state != null && AnalysisFragment.Position.scale != fragment.scaleMinFloat) {
            ViewControllerUtility.execOnMainThread {
                // If the fragment has lost its activity by the time this block runs, this branch
                // does nothing and posts nothing, so polling stops.
                if (fragment.activity!= null) {
                    fragment.waveform.invalidate()
                    // Largest reachable scrollX is the content width minus the visible inner
                    // width. For example, content 3000, width 1080 and padding 40 on each side
                    // gives 3000 - 1000 = 2000.
                    val max: Int = (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).getChildAt(0).measuredWidth - ((fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).width - (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).paddingLeft - (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).paddingRight)
                    // Clamps a saved offset that lies past the current end; for example,
                    // preScrollX 2500 becomes 2000. A max of zero or less leaves it unchanged.
                    if (max > 0 && max < fragment.preScrollX) {
                        fragment.preScrollX =
                            max
                    }
                    // Polling continues until scrollX equals the target; each mismatch scrolls and
                    // checks again after 100 ms.
                    if ((fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).scrollX != fragment.preScrollX) {
                        (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).scrollTo(
                            fragment.preScrollX,
                            0
                        )
                        fragment.mWaveformTrimHandler!!.postDelayed(
                            fragment.mWaveformTrimThread,
                            100
                        )
                    } else {
                        // Only a restore to offset zero rebuilds the wave data. It is first reset
                        // to a zeroed array of the drawable width, then filled from the waveform
                        // model at that same width. For example, real size 1000 at scale 2 with
                        // margin 20 gives 2000 - 40 = 1960.
                        if (fragment.preScrollX == 0) {
                            fragment.setWaveFormModelScrollPoint()
                            fragment.waveformWave.setData(
                                ShortArray(
                                    (AnalysisFragment.Position.waveform_real_size * AnalysisFragment.Position.scale - fragment.CANVAS_MARGIN * 2).toInt()
                                )
                            )
                            fragment.waveformWave.setData(
                                ModelManager.currentMusicModel!!.mWaveformModel!!
                                    .displayPixelDataMomentary(
                                        (AnalysisFragment.Position.waveform_real_size * AnalysisFragment.Position.scale - fragment.CANVAS_MARGIN * 2).toInt()
                                    )
                            )
                            fragment.waveformWave.invalidate()
                        }
                        // Settled: re-enable the UI, drop any pending repost, and clear the thread
                        // and the state so later runs no longer restore preScrollX.
                        fragment.UIEnable(true)
                        fragment.mWaveformTrimHandler!!.removeCallbacks(
                            fragment.mWaveformTrimThread
                        )
                        fragment.mWaveformTrimThread = null
                        fragment.state = null
                    }
                }
            }
        } else {
            ViewControllerUtility.execOnMainThread {
                if (fragment.activity != null) {
                    // Maps mPositionStart across the drawable width inside the margins. For
                    // example, width 1000, margin 20 and start 0.5 give 960 * 0.5 + 20 = 500.
                    val prePx: Int = ((fragment.waveform.width - fragment.CANVAS_MARGIN * 2) * AnalysisFragment.Position.mPositionStart + fragment.CANVAS_MARGIN).toInt()
                    val max: Int = (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).getChildAt(0).measuredWidth - ((fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).width - (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).paddingLeft - (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).paddingRight)
                    // Uses max only when it is positive and below prePx. With max 300 the target
                    // is 300; with max 0, meaning the content is no wider than the view, it stays
                    // 500.
                    val ip = if (max in 1..(prePx - 1)) max else prePx
                    if ((fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).scrollX != ip) {
                        fragment.waveform.invalidate()
                        (fragment.requireView().findViewById<View>(R.id.waveform_scroll_ana) as CustomHorizonalScrollView).scrollTo(
                            ip,
                            0
                        )
                        fragment.mWaveformTrimHandler!!.postDelayed(
                            fragment.mWaveformTrimThread,
                            100
                        )
                        // Counts mismatching runs. On the fifth, removeCallbacks also cancels the
                        // postDelayed just above, and a fresh task recomputes the waveform while
                        // the overlay is shown.
                        index.element++
                        if (index.element == 5) {
                            fragment.mWaveformTrimHandler!!.removeCallbacks(fragment.mWaveformTrimThread)
                            fragment.mWaveformTrimThread = null
                            val progressLayout = fragment.requireView().findViewById<View>(R.id.progress_layout_ana) as FrameLayout
                            progressLayout.visibility = View.VISIBLE
                            fragment.mWaveformTask = fragment.waveformAsyncTask()
                            fragment.mWaveformTask!!.execute()
                        }
                    } else {
                        fragment.UIEnable(true)
                        fragment.mWaveformTrimHandler!!.removeCallbacks(fragment.mWaveformTrimThread)
                        fragment.mWaveformTrimThread = null
                        fragment.state = null
                    }
                } else {
                    // Only this path logs a detached fragment; in both paths no further run is
                    // posted.
                    Log.d(task.LogTag, "ActivityNullError waveformAsyncTask Runnable")
                }
            }
        }
    }
}
