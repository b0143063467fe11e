package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.view.MotionEvent
import android.view.View

/**
 * On-touch listener used to set its return value purely based on the [shouldShow] property.
 *
 * @property shouldShow The flag indicating whether the event should be consumed.
 */
internal class ShouldShowTouchListener(
    private val shouldShow: Boolean
) : View.OnTouchListener {
    /**
     * Returning true consumes every touch on this view; false lets normal handling continue.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = shouldShow
}
