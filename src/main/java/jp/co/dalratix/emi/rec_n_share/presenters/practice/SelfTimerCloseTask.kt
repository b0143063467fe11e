/*
 * Timer task that hides the self-timer layout by posting the change to the fragment's handler.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import java.util.TimerTask

import jp.co.dalratix.emi.rec_n_share.R

internal class SelfTimerCloseTask(private val task: RecordingFragment.selfTimerCloseAnimationAsyncTask) : TimerTask() {
    override fun run() {
        task.fragment.mHandler.post {
            // INVISIBLE keeps the layout's space; view!! throws if the view is gone when this
            // runs.
            task.fragment.view!!.findViewById<ConstraintLayout>(R.id.timerLayout)?.visibility = View.INVISIBLE
        }
    }
}
