package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.view.MotionEvent
import android.view.View

/**
 * On-touch listener used to set its return value as the inverse value of the [shouldShow].
 *
 * @property shouldShow The flag used to compare the inverse against.
 */
internal class InverseTouchListener(
    private val shouldShow: Boolean
) : View.OnTouchListener {
    /**
     * This is the opposite of ShouldShowTouchListener: touches are consumed only while shouldShow
     * is false.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = !shouldShow
}
