package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.View

import jp.co.dalratix.emi.rec_n_share.MahaTempoType
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Checks analysing a song again from the analysis screen. A 120 bpm click song is picked and
 * analysed, then the analysis screen is opened with a range and half tempo chosen. Afterwards, the
 * song's waveform model must hold about 60 bpm, the half-tempo type and exactly the chosen range.
 */
@RunWith(RobolectricTestRunner::class)
class AnalysisFragmentTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    // From the analysis screen: half tempo over the chosen range, analysed again on return
    @Test
    fun analysingAgainAtHalfTempoStoresHalfTheTempo() {
        val song = Song("Click 120", "Metronome", 120)
        val main = PracticeScreen.start(song)
        PracticeScreen.pick(main, song)

        PracticeScreen.view<View>(main, R.id.iv_analysis).performClick()
        AppStart.runNext(main, AnalyzeActivity::class.java) { analysis ->
            AppStart.pass(1000)
            // The range is set on the shared Position object as fractions of the song: it starts
            // at 0.25 with a length of 0.5, and both must be stored unchanged.
            AnalysisFragment.Position.mPositionStart = 0.25
            AnalysisFragment.Position.mPositionLength = 0.5
            analysis.findViewById<View>(R.id.toggle_half).performClick()
            analysis.findViewById<View>(R.id.analyze_button).performClick()
        }

        // The first analysis already left isBpmAnalyzed true at about 120 bpm, so the wait also
        // needs the tempo below 90 to know the second result has arrived.
        AppStart.waitFor { ModelManager.currentMusicModel!!.mWaveformModel!!.let { it.isBpmAnalyzed && it.tempo < 90 } }
        // The model is fetched again by the song's path, so the stored entry is checked and not
        // only the current reference.
        val waveform = ModelManager.getMusicModel(song.path)!!.mWaveformModel!!
        // Half of 120 bpm is 60; a 1 bpm tolerance is allowed for the analysed value.
        assertEquals(60f, waveform.tempo, 1f)
        assertEquals(MahaTempoType.MahaTempoType_HalfTempo.int, waveform.tempoType)
        assertEquals(0.25, waveform.startToAnalyze, 0.0)
        assertEquals(0.5, waveform.lengthToAnalyze, 0.0)
    }
}
