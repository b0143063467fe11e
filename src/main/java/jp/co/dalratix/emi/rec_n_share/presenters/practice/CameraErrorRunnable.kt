/*
 * Finishes the fragment's host activity when run, doing nothing if already detached.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

internal class CameraErrorRunnable(private val callback: CameraStateCallback) : Runnable {
    override fun run() {
        callback.fragment.activity?.finish()
    }
}
