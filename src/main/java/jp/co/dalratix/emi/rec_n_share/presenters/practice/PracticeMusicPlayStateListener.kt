/*
 * Reacts to playback callbacks from MusicPlayAndRec for a PracticeFragment. It keeps the screen on
 * while music plays and allows it to turn off on pause or end of file. At end of file it also does
 * several things on the main thread: it adjusts the loop start, re-prepares the current model's
 * track, seeks and redraws the waveform. It then restores the play icon and cancels the fragment's
 * play-time job. A play-complete event is sent separately on the IO dispatcher.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.view.PracticeWaveformView

import android.content.res.Configuration
import android.view.WindowManager
import android.widget.ImageButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PracticeMusicPlayStateListener constructor(private val fragment: PracticeFragment): MusicPlayAndRec.MusicPlayStateListener {

    /**
     * Window flags are changed on the main thread, so the change is posted there; nothing happens
     * when the fragment has no activity.
     */
    override fun onStartMusicPlaying() {
        fragment.activity?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 画面消灯させない
            }
        }
    }

    override fun onPauseMusicPlaying() {
        fragment.activity?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 画面消灯許可
            }
        }
    }

    override fun onFinishedMusicPlayingAtEOF() {
        fragment.activity?.let {
            CoroutineScope(Dispatchers.Main).launch {
                if (!ModelManager.currentMusicModel!!.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff)) {
                    // Only with looping on: a loop start past the stop point is pulled back, e.g.
                    // start 95.0 with playTimeSec 90.0 becomes 90.0 in both model and player,
                    // while a start at or before playTimeSec is kept; a null currentMusicModel
                    // throws here.
                    if (ModelManager.currentMusicModel!!.mLoopStartPosSec > MusicPlayAndRec.playTimeSec) {
                        ModelManager.currentMusicModel!!.mLoopStartPosSec = MusicPlayAndRec.playTimeSec
                        MusicPlayAndRec.setLoopStartPosSec(MusicPlayAndRec.playTimeSec)  // ＳＴＯＰした時点にループ範囲開始位置を戻す
                    }
                }
                // Re-prepares the player with the current model's identifier so the track can be
                // played again, then seeks with -1.0f.
                MusicPlayAndRec.prepareForPlaying(arrayOf(ModelManager.currentMusicModel!!.mIdentifier))
                fragment.seek(-1.0f)
                val waveformView = it.findViewById<PracticeWaveformView>(R.id.waveformModelPractice)
                waveformView?.invalidate()
                // Only landscape phones get the small play icon; landscape tablets and every
                // portrait layout get the large one.
                if(it.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!fragment.isTablet(RecnShare.applicationContext())) {
                        val playButton = it.findViewById<ImageButton>(R.id.tb_practicePlay)
                        playButton?.setImageResource(R.drawable.ic_play)
                    }
                    else {
                        val playButton = it.findViewById<ImageButton>(R.id.tb_practicePlay)
                        playButton?.setImageResource(R.drawable.ic_play_large)
                    }
                }
                else {
                    val playButton = it.findViewById<ImageButton>(R.id.tb_practicePlay)
                    playButton?.setImageResource(R.drawable.ic_play_large)
                }
                fragment.mPlayTimeJob?.cancel()
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 画面消灯許可
            }
        }
        // Runs outside the activity check, so the event is sent even without an activity; a
        // missing model reports "unknown" for title and artist.
        CoroutineScope(Dispatchers.IO).launch {
            val param = mapOf(
                AdjustManager.PARAMETER_KEY_CATEGORY to (ModelManager.currentMusicModel?.title() ?: "unknown"),
                AdjustManager.PARAMETER_KEY_ARTIST to (ModelManager.currentMusicModel?.artist() ?: "unknown")
            )
            AdjustManager.Event.PlayComplete.sendEvent(param)
        }
    }

}
