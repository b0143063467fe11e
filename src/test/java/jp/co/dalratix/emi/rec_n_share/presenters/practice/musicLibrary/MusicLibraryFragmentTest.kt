/*
 * Starts the practice screen with two songs on hand, picks one and checks what the pick leaves
 * behind. It checks the music model's analysed tempo, the head of the recent-songs list and the
 * title shown on screen. Only Koin is stopped afterwards, since no instrument or recording is
 * involved.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import androidx.appcompat.widget.AppCompatTextView

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicLibraryFragmentTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    // The song is stored with the tempo the analysis found
    @Test
    fun aSongPickedInTheSongsTabIsAnalysedAndStoredWithItsTempo() {
        val song = Song("Click 120", "Metronome", 120)
        // "Another" is passed first and "Click 120" second, so the pick below is not of the first
        // song offered.
        val main = PracticeScreen.start(Song("Another", "Metronome", 90), song)

        PracticeScreen.pick(main, song)

        val model = ModelManager.getMusicModel(song.path)!!
        // The analysed tempo must be within 1 of 120, so anything from 119 to 121 passes.
        assertEquals(120f, model.mWaveformModel!!.tempo, 1f)
        // The song just picked is at index 0 of the recent list.
        assertEquals(song.path, ModelManager.appModel.recentSongs[0]!!.identifier)
        assertEquals("Click 120", PracticeScreen.view<AppCompatTextView>(main, R.id.textView_SongTitle).text.toString())
    }
}
