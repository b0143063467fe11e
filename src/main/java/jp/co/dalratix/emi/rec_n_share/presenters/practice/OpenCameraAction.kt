/*
 * Internal no-argument action; invoke does nothing and returns Unit.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

internal class OpenCameraAction() : () -> Unit {
    override fun invoke() {  }
}
