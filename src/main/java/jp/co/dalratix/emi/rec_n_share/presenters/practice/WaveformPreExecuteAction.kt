/*
 * Runs as a function before the waveform task and disables the owning fragment's UI through
 * UIEnable(false).
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

class WaveformPreExecuteAction(
    private val task: AnalysisFragment.waveformAsyncTask
                              ) : () -> Unit{
    override fun invoke() {
        task.fragment.UIEnable(false)
    }
}
