/*
 * Disables the off button and the five timer buttons in the fragment's view, so no timer choice
 * can be tapped. It touches views, so it must run on the UI thread.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.widget.ImageButton

import jp.co.dalratix.emi.rec_n_share.R

internal class SelfTimerCloseRunnable(private val task: RecordingFragment.selfTimerCloseAnimationAsyncTask) : Runnable {
    override fun run() {
        // view!! throws if the fragment has no view; a button missing from the layout is skipped
        // by ?.
        task.fragment.view!!.findViewById<ImageButton>(R.id.timerOff)?.isEnabled = false
        task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn1)?.isEnabled = false
        task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn2)?.isEnabled = false
        task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn3)?.isEnabled = false
        task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn4)?.isEnabled = false
        task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn5)?.isEnabled = false
    }
}
