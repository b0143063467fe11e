/*
 * While playback runs, polls every 100 ms on the main thread. When music with a backing song is
 * playing and the waveform view is visible, it starts a fresh waveform task and stores it on the
 * fragment. A child coroutine sends a one-minute play event to two analytics services.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View
import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayingRunCoroutine(
    private val fragment: PracticeFragment,
    private val musicTitle: String,
    private val artist: String,
) {
    suspend fun CoroutineScope.run() {
        // Launched as a child of the receiver scope, so cancelling that scope before 60 s also
        // cancels the analytics events.
        launch {
            delay(60000L)
            FirebaseAnalyticsWrapper.Event.Play1min.sendEvent(mapOf("title" to musicTitle))

            AdjustManager.Event.Play1min.sendEvent(
                mapOf(
                    AdjustManager.PARAMETER_KEY_CATEGORY to musicTitle,
                    AdjustManager.PARAMETER_KEY_ARTIST to artist,
                )
            )
        }

        delay(100L)
        while (true) {
            withContext(Dispatchers.Main) {
                // Skipped when the most recent song's identifier is kNoBackingSong.
                if (MusicPlayAndRec.isPlaying && (ModelManager.appModel.recentSongs[0]!!
                        .identifier != kNoBackingSong) && fragment.activity?.findViewById<View>(R.id.waveform)?.visibility == View.VISIBLE
                ) {
                    fragment.waveRunAsyncTask = fragment.waveformRunAsyncTask()
                    fragment.waveRunAsyncTask!!.execute()
                }
            }
            delay(100L)
        }
    }
}
