/*
 * Lowers the metronome click volume by one step on each action from the fragment's shared
 * plus/minus touch handling.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import jp.co.dalratix.emi.rec_n_share.R

/**
 * クラス：メトロノームボリュームダウン処理
 */
class PracticeFragmentClickVolDownTouchListener(val fragment: PracticeFragment) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return fragment.plusMinusTouchEvent(view, event) {
            val sbClickVol = fragment.view!!.findViewById(R.id.sb_clickVol) as SeekBar?
            sbClickVol?.let {
                // SeekBar clamps progress to its range, so at 0 this has no effect.
                sbClickVol.progress -= 1
            }
        }
    }
}
