/*
 * Runs when the waveform analysis task completes: if the fragment still has an activity, it stores
 * the drawing area's width in the shared Position field, refreshes and shows both waveform views,
 * hides the progress overlay and unlocks the screen orientation.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import jp.co.dalratix.emi.rec_n_share.R

class OnWaveformReady(
    private val task: AnalysisFragment.waveformAsyncTask
) : () -> Unit {
    override fun invoke() {
        // 画面回転または戻るを行ってAnalysisFragmentが破棄されていたら処理しない
        if (task.fragment.activity != null) {

            // 波形描画領域の幅を取得する
            // ０で除算が発生しないか確認する必要あり！！
            AnalysisFragment.Position.waveform_real_size =
                task.fragment.view!!.findViewById<View>(R.id.pinc_view).width
            // Called after the width is stored, so anything reading waveform_real_size during this
            // refresh sees the new value.
            task.fragment.waveformInvalidate()
            // 波形描画
            task.fragment.waveform.visibility = View.VISIBLE
            task.fragment.waveformWave.visibility = View.VISIBLE
            // プログレス非表示
            (task.fragment.view!!
                .findViewById<View>(R.id.progress_layout_ana) as FrameLayout).visibility = View.INVISIBLE

            // 画面固定解除
            task.fragment.activity!!.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
