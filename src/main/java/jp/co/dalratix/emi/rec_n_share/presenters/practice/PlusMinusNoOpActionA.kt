/*
 * An action object whose invoke does nothing when called.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

internal object PlusMinusNoOpActionA : () -> Unit {
    override fun invoke() {
    }
}
