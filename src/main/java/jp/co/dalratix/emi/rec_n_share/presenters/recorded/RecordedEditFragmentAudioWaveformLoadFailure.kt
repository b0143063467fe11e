/*
 * Reports a failed audio waveform load: logs the result flag, then shows an error alert with an OK
 * button through BaseActivity's current-activity helper.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import kotlin.jvm.internal.Ref
import timber.log.Timber

fun showAudioWaveformLoadFailure(result: Ref.BooleanRef) {
    Timber.d("memory storage : ${result.element}")

    // ファイル欠損などで波形取得に失敗
    BaseActivity.showAlertFromCurrentActivity(
        R.string.ErrorTitle, R.string.ErrorWaveAnalysisFailureText, R.string.OK
    )

}
