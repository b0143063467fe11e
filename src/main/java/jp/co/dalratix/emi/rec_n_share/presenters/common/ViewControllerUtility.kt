package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.os.Handler
import android.os.Looper

object ViewControllerUtility {
    fun isMainThread(): Boolean {
        return Handler(Looper.getMainLooper()).looper.thread == Thread.currentThread()
    }
    /**
     * Already on the main thread, func runs synchronously; from any other thread it is posted and
     * runs later.
     */
    fun execOnMainThread(func: () -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        if (handler.looper.thread == Thread.currentThread()) {
            // Do your operation on the main thread
            func()
        } else {
            handler.post {
                // Do your operation on the main thread
                func()
            }
        }
    }
}
