/*
 * Suspending extension on RecordedEditFragment that only delegates to redrawWaveform.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

suspend fun RecordedEditFragment.redrawWaveformAfterLoad() {
    redrawWaveform()
}
