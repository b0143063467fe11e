/*
 * Touch listener for the click-volume plus button: each touch goes to the fragment's
 * plusMinusTouchEvent along with an action that raises the sb_clickVol seek bar by one step.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import jp.co.dalratix.emi.rec_n_share.R

internal class ClickVolPlusTouchListener(
    private val fragment: PracticeFragment,
) :
    View.OnTouchListener {
    override fun onTouch(
        view: View,
        motionEvent: MotionEvent,
    ): Boolean = fragment.plusMinusTouchEvent(view, motionEvent) {
        fragment.view!!.findViewById<SeekBar>(R.id.sb_clickVol)
            ?.let { it.progress = it.progress + 1 }
    }
}
