/*
 * Handles playback reaching the end of the file: when the fragment is still attached it stops
 * playback, then on the UI thread re-prepares the current music model, seeks with -1.0f, redraws
 * the waveform, switches the toggle button to the play icon and clears mPlayTimeThread.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.util.Log
import android.view.View
import android.widget.ImageButton
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec

class PlayStateListener(
    private val fragment: AnalysisFragment
) : MusicPlayAndRec.MusicPlayStateListener {

    override fun onFinishedMusicPlayingAtEOF() {
        if (fragment.activity != null) {
            // 再生時のみ進むタイマーを停止
            MusicPlayAndRec.stopPlaying()

            fragment.activity!!.runOnUiThread {
                // 波形の位置を最初に戻す

                MusicPlayAndRec.prepareForPlaying(arrayOf(ModelManager.currentMusicModel!!.mIdentifier))

                fragment.seek(-1.0f)

                // 再描画
                fragment.waveform.invalidate()

                (fragment.view!!.findViewById<View>(R.id.toggle_play_stop) as ImageButton).setImageResource(
                    R.drawable.ic_play
                )

                // スレッド停止
                fragment.mPlayTimeThread = null
            }
        } else {
            // A detached fragment only gets a log line; playback is neither stopped nor
            // re-prepared here.
            Log.d(fragment.LogTag, "onStopMusicPlaying NULL")
        }
    }
}
