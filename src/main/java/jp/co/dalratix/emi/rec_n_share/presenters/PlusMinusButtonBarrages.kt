/*
 * Makes one view repeat its click while held: a long press starts a Runnable that calls
 * performClick and reposts itself every interval, 100 ms by default. Lifting or cancelling the
 * touch clears a flag shared by both listeners, so the next scheduled run returns without
 * reposting.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * <p>特定のView1つのみインターバル連打を利かせたい時に使用</p>
 * ex. 一覧表でボタンを設置したい場合、ViewHolderを動的に変化させないために、
 * インターバル連打をしたいViewだけ設定して自身を扱う
 */
object PlusMinusButtonBarrages {

    private var REPEAT_INTERVAL = 100

    fun bless(view: View) {
        bless(REPEAT_INTERVAL, view)
    }

    fun bless(repeatInterval: Int, view: View) {
        val handler = Handler()
        // A boxed flag lets the long-click listener, the touch listener and the Runnable read and
        // change one shared value.
        val isLongClicked = BooleanWrapper(false)
        val action = object : Runnable {
            override fun run() {
                if(!isLongClicked.value)
                    return
                view.performClick()
                handler.postDelayed(this, repeatInterval.toLong())
            }
        }
        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                isLongClicked.value = true
                handler.post(action)
                return true
            }
        })
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    isLongClicked.value = false
                }
                // Returning false leaves the touch unconsumed, so the view's own long-click
                // detection still fires.
                return false
            }
        })
    }

    internal class BooleanWrapper(var value: Boolean)
}
