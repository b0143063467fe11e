/*
 * Shows analysis progress. Each call posts to the main thread, makes the spot alert layout and the
 * progress bar visible, and sets the bar from a fraction.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View
import android.widget.ProgressBar

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

/**
 * クラス: 解析処理の経過表示
 */
class PracticeFragmentAnalyzeProgressHandler(private val fragment: PracticeFragment)
    : (Float) -> Boolean{
    override fun invoke(progress: Float): Boolean {
        ViewControllerUtility.execOnMainThread {
            fragment.activity?.let {
                it.findViewById<View>(R.id.spot_alert_layout)?.let { layout ->
                    layout.visibility = View.VISIBLE
                    layout.invalidate()
                }
                (it.findViewById(R.id.asyncProgress) as ProgressBar?)?.let { bar ->
                    bar.visibility = ProgressBar.VISIBLE
                    // The fraction is scaled to a percentage and truncated, so 0.42f becomes 42
                    // and 0.999f becomes 99.
                    bar.progress = (progress * 100.0f).toInt()
                }
            }
        }
        // Returns false on every call, right away, without waiting for the posted UI update.
        return false
    }
}
