/*
 * Playback timer step, reposted every 100 ms on mPlayTimeHandler: scrolls the waveform so the
 * cursor stays visible, then redraws the cursor while MusicPlayAndRec is playing, or cancels
 * itself and clears mPlayTimeThread once playback stops.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.view.CustomHorizonalScrollView

class PlayingRunnable(
    private val fragment: AnalysisFragment
) : Runnable {

    override fun run() {
        val pinchView = fragment.view!!.findViewById<View>(R.id.pinc_view)
        val horizontalScrollView =
            fragment.view!!.findViewById<CustomHorizonalScrollView>(R.id.waveform_scroll_ana)

        if (fragment.layout?.let { layout -> pinchView?.let { view -> horizontalScrollView?.let { view } } } != null) {
            fragment.activity?.runOnUiThread {
                // Scrolls only when the cursor is outside scrollX..scrollX+width; with scrollX 0,
                // width 1000 and cursor 1200, scrollX becomes 1200, putting the cursor at the left
                // edge.
                if (fragment.waveform.nowCursorPoint > horizontalScrollView.scrollX + pinchView.width ||
                    fragment.waveform.nowCursorPoint < horizontalScrollView.scrollX
                ) {
                    horizontalScrollView.scrollTo(fragment.waveform.nowCursorPoint.toInt(), 0)
                }
            }
        }
        // Posted before the playing check, so the stop branch must remove this pending run again.
        fragment.mPlayTimeHandler!!.postDelayed(fragment.mPlayTimeThread, 100)
        if (MusicPlayAndRec.isPlaying) {
            fragment.activity!!.runOnUiThread {
                // カーソル再描画
                fragment.waveform.invalidate()
            }
        } else {
            fragment.mPlayTimeHandler!!.removeCallbacks(fragment.mPlayTimeThread)
            fragment.mPlayTimeThread = null
        }
    }

}
