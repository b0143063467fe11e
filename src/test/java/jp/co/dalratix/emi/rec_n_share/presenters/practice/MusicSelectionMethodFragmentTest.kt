package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Checks that choosing no music in the library leaves the metronome alone. The current model must
 * take the no-backing identifier, with its tempo shown in bpm. One press of the plus button must
 * raise the tempo by one, and play must start the player. The player is stopped after the test
 * because its state lives in an object that outlives it.
 */
@RunWith(RobolectricTestRunner::class)
class MusicSelectionMethodFragmentTest {
    @After
    fun stopApp() {
        MusicPlayAndRec.stopPlaying()
        stopKoin()
    }

    // No backing song gives the metronome alone, its tempo set in bpm
    @Test
    fun noMusicPlaysTheMetronomeAtTheTempoSetInBpm() {
        val main = PracticeScreen.start()
        PracticeScreen.library(main) { it.findViewById<View>(R.id.no_music_layout).performClick() }

        val model = ModelManager.currentMusicModel!!
        assertEquals(kNoBackingSong, model.mIdentifier)
        // Before any change, the stretch bar is expected at 70.
        assertEquals(70, PracticeScreen.view<SeekBar>(main, R.id.sb_stretch).progress)
        val plus = PracticeScreen.view<View>(main, R.id.tempo_sd_plus)
        // The button steps on touch down, so a down, a looper run and an up give a single step:
        // 120 becomes 121.
        PracticeScreen.touch(plus, MotionEvent.ACTION_DOWN)
        AppStart.idle()
        PracticeScreen.touch(plus, MotionEvent.ACTION_UP)
        assertEquals(121f, model.mWaveformModel!!.tempo)
        // With no song the tempo text shows bpm only, not a percentage as it does for a song.
        assertEquals("121 bpm", PracticeScreen.view<TextView>(main, R.id.tv_tempo).text.toString())

        PracticeScreen.view<View>(main, R.id.tb_practicePlay).performClick()
        assertTrue(MusicPlayAndRec.isPlaying)
    }
}
