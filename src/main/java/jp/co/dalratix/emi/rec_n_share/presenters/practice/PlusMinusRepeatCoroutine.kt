/*
 * Invokes an optional handler on the main thread repeatedly until the fragment's mViewJob is
 * missing or inactive. The pause after each call is 500 ms while isContinueButton is false,
 * otherwise 100 ms.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class PlusMinusRepeatCoroutine(
    private val fragment: PracticeFragment,
    private val handler: (() -> Unit)?,
) {
    suspend fun run() {
        while (true) {
            if (fragment.mViewJob?.isActive != true) {
                return
            }
            withContext(Dispatchers.Main) {
                Log.d(fragment.LogTag, "Perform Click")
                handler?.invoke()
            }
            // A false flag marks the first repeat: wait longer once, then switch to the fast rate.
            if (!fragment.isContinueButton) {
                fragment.isContinueButton = true
                delay(500L)
            } else {
                delay(100L)
            }
        }
    }

}
