/*
 * Shown when waveform analysis fails: a non-cancelable warning dialog on the fragment's activity
 * whose only button, OK, finishes that activity, so the user cannot stay on the failed screen.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.AlertDialog
import jp.co.dalratix.emi.rec_n_share.R

class ShowErrorDialog(
    private val task: AnalysisFragment.waveformAsyncTask
) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(
            task.fragment.requireActivity(),
            R.style.AlertDialogStyle_Warning
        )
            .setCancelable(false)
            .setTitle(R.string.ErrorTitle)
            .setMessage(R.string.ErrorWaveAnalysisFailureText)
            .setPositiveButton(R.string.OK) { _, _ ->
                this.task.fragment.activity!!.finish()
            }
            .show()
    }
}
