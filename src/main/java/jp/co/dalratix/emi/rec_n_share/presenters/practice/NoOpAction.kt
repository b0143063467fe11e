/*
 * An action object whose invoke does nothing at all.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
