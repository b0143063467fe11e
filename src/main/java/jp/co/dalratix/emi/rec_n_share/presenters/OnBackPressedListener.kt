/*
 * Declares a single callback for objects that handle a back press.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

interface OnBackPressedListener {

    fun onBackPressed()
}
