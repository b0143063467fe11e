/*
 * Each time system UI visibility changes, such as bars showing or hiding, re-reads the pinc_view
 * width on the UI thread and stores it in the shared AnalysisFragment.Position.waveform_real_size.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View
import jp.co.dalratix.emi.rec_n_share.R

class SystemUiVisibilityListener(
    private val fragment: AnalysisFragment
) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        // Detects when the layout is changed to re-draw
        // 波形描画領域の幅を取得する
        // ０で除算が発生しないか確認する必要あり！！
        fragment.activity!!.runOnUiThread {
            AnalysisFragment.Position.waveform_real_size =
                fragment.view!!.findViewById<View>(R.id.pinc_view).width
        }
    }
}
