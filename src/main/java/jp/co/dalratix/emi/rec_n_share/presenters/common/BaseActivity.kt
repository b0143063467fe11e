/*
 * Keeps the activity that most recently ran onCreate or onStart in a shared weak reference, so
 * static code can show alerts on it. Also holds two global touch locks. setLockTouchUILong or
 * setLockTouchUIShort raises the UI lock, and a posted handler clears it after 600 or 200 ms.
 * Callers set and clear the MIDI lock themselves. While either lock is up, touches are dropped and
 * back presses do nothing.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import java.lang.ref.WeakReference

/**
 * Parent class that covers all activities.
 * <python-comment>
 * 全てのActivityをカバーする親クラス。
 * </python-comment>
 */
abstract class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Because this is lateinit, calling showAlertFromCurrentActivity before any BaseActivity
         * has run onCreate throws UninitializedPropertyAccessException.
         */
        private lateinit var weakCurrentActivity: WeakReference<BaseActivity>
        private var protectionDualPressTimer: Handler? = null
        private var lockTouchUI = false
        private var lockTouchMidi = false

        fun showAlertFromCurrentActivity(@StringRes title: Int, @StringRes message: Int, @StringRes positiveButtonText: Int, positiveButtonListener: DialogInterface.OnClickListener? = null, @StringRes negativeButtonText: Int? = null, negativeButtonListener: DialogInterface.OnClickListener? = null) {
            // If the activity has already been collected, no dialog is shown and only a debug
            // message is logged.
            weakCurrentActivity.get()?.also { activity ->
                AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonText, positiveButtonListener).let { dialogBuilder ->
                        negativeButtonText?.also { text ->
                            dialogBuilder.setNegativeButton(text, negativeButtonListener)
                        }
                        // Dialogs are shown on the main thread; calls from other threads post the
                        // show to the main looper.
                        if (Thread.currentThread() == Looper.getMainLooper().thread) {
                            dialogBuilder.show()
                        } else Handler(Looper.getMainLooper()).post {
                            dialogBuilder.show()
                        }
                    }
            } ?: Log.d("${this::class.java.simpleName}", "Reference not found")
        }

        fun setLockTouchUILong() { setLockTouchUI(600) }
        fun setLockTouchUIShort() { setLockTouchUI(200) }
        private fun setLockTouchUI(millisecond: Long) {
            Log.d("BASEACTIVITYLOCK", "lockTouchUI delay=" + millisecond)
            // A request made while locked is ignored, so it does not restart the timer; for
            // example, Short then Long still unlocks after 200 ms.
            if (lockTouchUI) return
            lockTouchUI = true
            // Handler() binds to the calling thread's looper, so these methods need a thread with
            // a looper, normally the main thread.
            protectionDualPressTimer = Handler().also { handler ->
                handler.postDelayed ({
                    lockTouchUI = false
                }, millisecond)
            }
        }

        /**
         * Unlike the UI lock, this stays set until it is called again with false.
         */
        fun setLockTocuhMidi(value: Boolean) {
            lockTouchMidi = value
            Log.d("BASEACTIVITYLOCK", "lockTouchMidi=" + value)
        }
        val lockTouch: Boolean get() {
            return lockTouchUI || lockTouchMidi
        }
    }

    /**
     * Control the activities.
     * <python-comment>
     * Activity の状態を知らせる。このメソッドは、Activity が最初に作成されたときに実行される
     * </python-comment>
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        weakCurrentActivity = WeakReference(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Control the activities.
     * <python-comment>
     * Activity の状態を知らせる。このメソッドは、onCreate(),の後に実行される
     * </python-comment>
     */
    override fun onStart() {
        weakCurrentActivity = WeakReference(this)
        super.onStart()
    }

    fun showToastMessage(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Touch event lock.
     * <python-comment>
     * タッチイベントのロックを有効にする
     * return false UI ロック
     * </python-comment>
     */
    override fun dispatchTouchEvent(ev : MotionEvent?) : Boolean {
        // Returning false without dispatching keeps every view from receiving the event while a
        // lock is held.
        return if(lockTouchUI || lockTouchMidi){
            Log.d("BASEACTIVITYLOCK", "lock dispatchTouchEvent. lockTouchUI=" + lockTouchUI + ", lockTouchMidi=" + lockTouchMidi)
            false
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Control the back button.
     * <python-comment>
     * 戻るボタンを制御する
     * </python-comment>
     */
    override fun onBackPressed() {
        if (lockTouchUI || lockTouchMidi) {
        } else {
            // Locks before going back, so a second press within 600 ms is ignored.
            setLockTouchUILong()
            super.onBackPressed()
        }
    }
}
