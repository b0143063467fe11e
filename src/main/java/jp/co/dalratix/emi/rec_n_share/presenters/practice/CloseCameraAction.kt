/*
 * Private no-argument action; invoke does nothing and returns Unit.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

private class CloseCameraAction : () -> Unit {
    override fun invoke() {  }
}
