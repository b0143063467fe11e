package jp.co.dalratix.emi.rec_n_share.utilities

import androidx.lifecycle.MutableLiveData

/*
Set only if the value changed.
 */
fun <T> MutableLiveData<T>.setProperty(newValue: T?) {
    // Compared with equals, so an equal value never re-notifies observers.
    if(this.value == newValue) return
    this.value = newValue
}
