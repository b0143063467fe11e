/*
 * Handles the tempo-decrease button through the fragment's shared plus/minus touch handling. Each
 * action writes a trace log, sends a TempoChange analytics event tagged dec_button, and may lower
 * the sb_stretch seek bar by one step.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import java.lang.reflect.Method

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper

/**
 * クラス：テンポコントロールボタン（減）処理
 */
class PracticeFragmentMinusTouchListener(val fragment: PracticeFragment): View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return fragment.plusMinusTouchEvent(view, event) {
            // 呼び出し元メソッド名付きのトレースログ
            val enclosingMethod: Method? = object {}.javaClass.enclosingMethod
            Log.d(PracticeFragment::class.java.simpleName, "${enclosingMethod?.name} temp minus")
            val sbStretch = fragment.view!!.findViewById(R.id.sb_stretch) as SeekBar?
            sbStretch?.let {
                FirebaseAnalyticsWrapper.Event.TempoChange.sendEvent(mapOf(
                    "type" to "dec_button"
                ))
                // The event above is sent even when no step happens. For example, at progress 0
                // nothing changes. At progress 5, when clampTempoToValidRange returns false,
                // progress becomes 4 and plusMinusButtonClickable is set true.
                if (!fragment.clampTempoToValidRange() && sbStretch.progress > 0) {
                    fragment.plusMinusButtonClickable = true
                    sbStretch.progress -= 1
                }
            }
        }
    }
}
