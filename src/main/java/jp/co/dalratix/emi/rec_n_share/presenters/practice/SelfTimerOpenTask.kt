/*
 * Timer task that shows the self-timer layout and re-enables the off button and the five timer
 * buttons, the reverse of what the close runnable and close task do. Timer runs tasks on its own
 * thread, so all view changes are posted to the fragment's handler.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import java.util.TimerTask

import jp.co.dalratix.emi.rec_n_share.R

internal class SelfTimerOpenTask(private val task: RecordingFragment.selfTimerOpenAnimationAsyncTask) : TimerTask() {
    override fun run() {
        task.fragment.mHandler.post {
            // Every view is looked up again at post time; view!! throws if the fragment lost its
            // view first.
            task.fragment.view!!.findViewById<ConstraintLayout>(R.id.timerLayout)?.visibility = View.VISIBLE
            task.fragment.view!!.findViewById<ImageButton>(R.id.timerOff)?.isEnabled = true
            task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn1)?.isEnabled = true
            task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn2)?.isEnabled = true
            task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn3)?.isEnabled = true
            task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn4)?.isEnabled = true
            task.fragment.view!!.findViewById<ImageButton>(R.id.timerOn5)?.isEnabled = true
        }
    }
}
