/*
 * Passes each change on with a zero-based count, so the first onChanged gets 0.
 */
package jp.co.dalratix.emi.rec_n_share.utilities

import androidx.lifecycle.Observer

class ObserverWithCallCount<T>(val onChangedWithCount: (t: T, count: Int) -> Unit): Observer<T> {

    private var callCount = -1

    override fun onChanged(t: T) {
        onChangedWithCount(t, ++callCount)
    }

}
