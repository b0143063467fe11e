/*
 * Builds an AutoClearedValue bound to the receiving Fragment, for use with by.
 */
package jp.co.dalratix.emi.rec_n_share.utilities

import androidx.fragment.app.Fragment

fun <T: Any> Fragment.autoCleared(): AutoClearedValue<T>{
    return AutoClearedValue(this)
}
