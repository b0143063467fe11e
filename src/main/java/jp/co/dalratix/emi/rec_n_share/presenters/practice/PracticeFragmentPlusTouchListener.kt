/*
 * Handles the tempo-increase button through the fragment's shared plus/minus touch handling. Each
 * action sends a TempoChange event tagged inc_button and may raise sb_stretch by one step.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper

/**
 * クラス：テンポコントロールボタン（加）処理
 */
class PracticeFragmentPlusTouchListener(val fragment: PracticeFragment): View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return fragment.plusMinusTouchEvent(view, event) {
            val sbStretch = fragment.view!!.findViewById(R.id.sb_stretch) as SeekBar?
            sbStretch?.let {
                FirebaseAnalyticsWrapper.Event.TempoChange.sendEvent(mapOf(
                    "type" to "inc_button"
                ))
                // The step happens only when clampTempoToValidRange returns false and progress is
                // below max. For example, with max 20, progress 20 stays at 20 while the event is
                // still sent.
                if (!fragment.clampTempoToValidRange() && sbStretch.progress < sbStretch.max) {
                    fragment.plusMinusButtonClickable = true
                    sbStretch.progress += 1
                }
            }
        }
    }
}
