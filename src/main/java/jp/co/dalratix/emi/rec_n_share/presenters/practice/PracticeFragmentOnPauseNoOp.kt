/*
 * A shared no-argument callback that does nothing when invoked.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

/**
 * クラス：onPause時の空処理
 */
object PracticeFragmentOnPauseNoOp
    : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
