/*
 * Horizontal scroll view that can hold its scrolling still during a long tap or a requested
 * cancel, and reports when scrolling starts and stops. Every touch event is routed through
 * onTouchEvent, even during interception. Move events are consumed without scrolling while the
 * static AnalysisFragment flag, the attached WaveformInfo flag or scrollCancel is set, and lifting
 * or cancelling clears all three. Each scroll change is forwarded to an optional listener and also
 * drives a 100 ms poll that flips scrollChange on at the first change and off after a quiet spell.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

import java.util.Timer

import jp.co.dalratix.emi.rec_n_share.presenters.practice.AnalysisFragment
import jp.co.dalratix.emi.rec_n_share.presenters.recorded.WaveformInfo

class CustomHorizonalScrollView : HorizontalScrollView {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * When true, moves are consumed, and the next up or cancel is kept from the base class, which
     * also resets this flag.
     */
    var scrollCancel = false
    /**
     * Ignoring child requests keeps onInterceptTouchEvent being called, so the long-tap and cancel
     * checks always see the gesture.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // Do nothing
    }

    // Every event is handled in onTouchEvent; children keep receiving them
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        onTouchEvent(ev)
        return false
    }

    var recordedEditPosition: WaveformInfo? =
        null

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        val action = ev!!.action
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_MOVE -> {
                if (AnalysisFragment.Position.scrollViewLongTap) return true
                if (recordedEditPosition != null) {
                    if (recordedEditPosition!!.scrollViewLongTap) return true
                }
                if (scrollCancel) return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                AnalysisFragment.Position.scrollViewLongTap = false
                if (recordedEditPosition != null) {
                    recordedEditPosition!!.scrollViewLongTap = false
                }
                // With a cancel pending, the base class never sees the up event; the flag is reset
                // either way for the next gesture.
                val sendEvent = !scrollCancel
                scrollCancel = false
                return if (sendEvent) {
                    super.onTouchEvent(ev)
                } else {
                    false
                }
            }
            // The masked value matches any additional pointer going down, so multi-touch downs are
            // consumed and not forwarded.
            MotionEvent.ACTION_POINTER_1_DOWN -> return true
        }
        return super.onTouchEvent(ev)
    }

    private var lastScrollUpdate: Long = -1

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // -1 means no scroll is in progress, so only the first change of a burst starts the poll
        // and one handler runs at a time.
        if (lastScrollUpdate == -1L) {
            onScrollStart()
            postDelayed(
                ScrollStateHandler(),
                100
            )
        }
        lastScrollUpdate = System.currentTimeMillis()
        if (scrollLisntener != null) {
            scrollLisntener!!.onScroll(l, t, oldl, oldt)
        }
    }

    private var scrollLisntener: scrollListner? = null
    fun setScrollListener(listener: scrollListner) {
        scrollLisntener = listener
    }

    var scrollChange = false
    protected var timer: Timer? = null


    interface scrollListner {
        fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private fun onScrollStart() {
        scrollChange = true
    }

    private fun onScrollEnd() {
        scrollChange = false
    }

    private inner class ScrollStateHandler : Runnable {
        override fun run() {
            // For example, with the last change at 1000 ms a check at 1050 reposts itself, while
            // one at 1101 ends the scroll and resets to -1 so the next change starts again.
            if (System.currentTimeMillis() - lastScrollUpdate > 100) {
                lastScrollUpdate = -1
                onScrollEnd()
            } else {
                postDelayed(this, 100L)
            }
        }
    }
}
