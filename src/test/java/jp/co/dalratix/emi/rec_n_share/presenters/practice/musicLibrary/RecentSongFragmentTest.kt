/*
 * Picks two songs in turn, then re-picks the first from the library's recent list. The library
 * reopens on its Songs list, so the test goes back to the source choice before opening the recent
 * list. It then checks that the first song is current again with its earlier tempo, and that the
 * recent list holds each song once.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.view.View

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentSongFragmentTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    // An earlier song comes back from the recent list with the tempo it was analysed with
    @Test
    fun aSongPickedAgainFromTheRecentListBecomesTheCurrentSong() {
        val first = Song("First", "Metronome", 120)
        val second = Song("Second", "Metronome", 100)
        // Both songs are made available at start so that each can be picked in turn.
        val main = PracticeScreen.start(first, second)
        PracticeScreen.pick(main, first)
        PracticeScreen.pick(main, second)

        // Opens the library on the main screen and runs these taps inside it.
        PracticeScreen.library(main) { library ->
            // from the Songs list, where the library opens again, back to the choice of source
            library.findViewById<View>(R.id.backBtn).performClick()
            AppStart.idle()
            // Opens the recent-songs list from the source choice.
            library.findViewById<View>(R.id.recent_playing_layout).performClick()
            AppStart.idle()
            // Taps the row titled "First" in the recent list.
            PracticeScreen.tapRow(library.findViewById(R.id.recycle_recent), "First")
        }

        val current = ModelManager.currentMusicModel!!
        assertEquals(first.path, current.mIdentifier)
        // The re-picked song keeps its analysed state and its tempo of about 120.
        assertTrue(current.mWaveformModel!!.isBpmAnalyzed)
        assertEquals(120f, current.mWaveformModel!!.tempo, 1f)
        // After picks of First, Second and then First again, the list is [First, Second]. The
        // re-picked song is at the front, and there is no duplicate entry.
        assertEquals(listOf(first.path, second.path), ModelManager.appModel.recentSongs.map { it.identifier })
    }
}
