package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.ClickRenderer
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Drives the practice tab with a generated 120 bpm click song picked from the library. It checks
 * what reaches MusicPlayAndRec and the shared models: play, stop and the rewinds, speed steps
 * within the settings limits, click and song volume, the off-beat shift, the precount and the A-B
 * loop. The helpers tap (click, then run the looper), hold (touch down, wait, touch up) and play
 * (tap play, then sleep real time) keep each step short. Playback is measured in wall-clock time,
 * so those checks use tolerances.
 */
@RunWith(RobolectricTestRunner::class)
class PracticeFragmentTest {
    @After
    fun stopApp() {
        // Stopping the player before stopKoin ends any playback a test left running, so the next
        // test starts silent.
        MusicPlayAndRec.stopPlaying()
        stopKoin()
    }

    /** The practice tab with a 120 bpm song picked and analysed; [settings] run before the pick. */
    private fun withSong(settings: () -> Unit = {}): ActivityController<MainActivity> {
        val song = Song("Click 120", "Metronome", 120)
        // settings runs after the screen starts but before the pick, so limits set there are in
        // place when the song loads.
        return PracticeScreen.start(song).also { settings(); PracticeScreen.pick(it, song) }
    }

    private fun tap(main: ActivityController<MainActivity>, id: Int) {
        PracticeScreen.view<View>(main, id).performClick()
        AppStart.idle()
    }

    /** Holds a +/- button for [millis] ms (it steps once, then every 100 ms after 500 ms). */
    private fun hold(main: ActivityController<MainActivity>, id: Int, millis: Long = 0) {
        val button = PracticeScreen.view<View>(main, id)
        PracticeScreen.touch(button, MotionEvent.ACTION_DOWN)
        AppStart.idle()
        // The second idle lets the held button's repeats fire for millis ms; with the default 0
        // only the first step happens.
        AppStart.idle(millis)
        PracticeScreen.touch(button, MotionEvent.ACTION_UP)
        AppStart.idle()
    }

    private fun play(main: ActivityController<MainActivity>, seconds: Double) {
        tap(main, R.id.tb_practicePlay)
        // Playback advances in real time, so the test sleeps rather than only running the looper.
        Thread.sleep((seconds * 1000).toLong())
        AppStart.idle()
    }

    // Play moves the play time, stop holds it, back 2 s and rewind move it back
    @Test
    fun playStopBackTwoSecondsAndRewind() {
        val main = withSong()
        // Tapping the precount toggle turns the precount off, so play starts the song at once; the
        // precount test below expects it on by default.
        tap(main, R.id.tb_precount)

        play(main, 3.0)
        assertTrue(MusicPlayAndRec.isPlaying)
        tap(main, R.id.tb_practicePlay)
        assertFalse(MusicPlayAndRec.isPlaying)
        val stopped = MusicPlayAndRec.playTimeSec
        // Three seconds of play, less start-up delay, must leave the time above 2.5 s.
        assertTrue(stopped > 2.5f)
        Thread.sleep(300)
        // An unchanged time after 300 ms shows a stopped player holds its position.
        assertEquals(stopped, MusicPlayAndRec.playTimeSec)

        tap(main, R.id.iv_rewind2sec)
        // Back 2 s subtracts two seconds, within 0.05 s.
        assertEquals(stopped - 2, MusicPlayAndRec.playTimeSec, 0.05f)
        tap(main, R.id.iv_rewind)
        assertEquals(0f, MusicPlayAndRec.playTimeSec)
    }

    // The tempo buttons step the speed within the limits from the settings; reset gives 100 %
    @Test
    fun speedStepsWithinTheSettingsLimitsAndResets() {
        val main = withSong {
            // Limits of 0.8 and 1.2 are set before the pick so the steps below are bounded by
            // them.
            ModelManager.appModel.mMinimumTempoRate = 0.8f
            ModelManager.appModel.mMaximumTempoRate = 1.2f
        }
        val model = ModelManager.currentMusicModel!!

        hold(main, R.id.tempo_sd_plus)
        // One step is one percent: from 1.00 to 1.01.
        assertEquals(1.01f, model.mPlaySpeedRate, 0.001f)
        // The label shows the percentage and the resulting bpm to one decimal, about 121.2 for a
        // 120 bpm song; String.format uses the default locale, as the app's text is expected to.
        val bpm = String.format("%.1f", model.mWaveformModel!!.tempo * 1.01f)
        assertEquals("101% ($bpm bpm)", PracticeScreen.view<TextView>(main, R.id.tv_tempo).text.toString())
        // Three seconds of holding gives far more than 20 one-percent steps, so the rate must stop
        // at the 1.2 limit.
        hold(main, R.id.tempo_sd_plus, 3000)
        assertEquals(1.2f, model.mPlaySpeedRate, 0.001f)
        // The stretch bar follows the rate and reads 40 at 1.2.
        assertEquals(40, PracticeScreen.view<SeekBar>(main, R.id.sb_stretch).progress)

        tap(main, R.id.tb_precount)
        play(main, 0.5)
        val start = MusicPlayAndRec.playTimeSec to System.nanoTime()
        Thread.sleep(2000)
        // The rate is song seconds over wall-clock seconds across a 2 s sleep; 1.2 ± 0.1 passes.
        val rate = (MusicPlayAndRec.playTimeSec - start.first) / ((System.nanoTime() - start.second) / 1e9)
        assertEquals(1.2, rate, 0.1)

        tap(main, R.id.iv_resetStretch)
        assertEquals(1.0f, model.mPlaySpeedRate)
    }

    // Click, its volume, the off-beat shift and the precount
    @Test
    fun clickVolumeShiftAndPrecountReachThePlayer() {
        val main = withSong()

        tap(main, R.id.tb_click)
        // The click starts enabled, so the first tap turns it off and the second turns it back on.
        assertFalse(ModelManager.isClickEnabled.get())
        tap(main, R.id.tb_click)
        assertTrue(ModelManager.isClickEnabled.get())

        hold(main, R.id.click_minus_button)
        assertEquals(0.99f, ModelManager.appModel.mClickVolume, 0.001f)
        // The renderer is a private field of MusicPlayAndRec and is read by reflection to see that
        // the new volume reached the player, not only the settings.
        val click = MusicPlayAndRec::class.java.getDeclaredField("click").apply { isAccessible = true }
        assertEquals(0.99f, (click.get(MusicPlayAndRec) as ClickRenderer).clickVolume, 0.001f)

        // The starting value is read and expected to flip, so the test does not depend on it; the
        // flip must reach both the shared flag and the song's waveform model.
        val shifted = ModelManager.isClickShifted.get()
        tap(main, R.id.tb_shiftClick)
        assertEquals(!shifted, ModelManager.isClickShifted.get())
        assertEquals(!shifted, ModelManager.currentMusicModel!!.mWaveformModel!!.shiftClick8thNt)

        // the precount of 4 beats at 120 bpm holds the song for 2 s
        assertTrue(ModelManager.appModel.mEnabledPreCount)
        play(main, 0.5)
        // Half a second into the precount the song time has not moved.
        assertEquals(0f, MusicPlayAndRec.playTimeSec)
        Thread.sleep(2500)
        // After about 3 s in all, past the 2 s precount, the song time must be beyond 0.5 s.
        assertTrue(MusicPlayAndRec.playTimeSec > 0.5f)
    }

    // The song volume follows its buttons
    @Test
    fun songVolumeStepsDown() {
        val main = withSong()
        hold(main, R.id.song_vol_minus_button)
        // One step down gives 99 on the bar and 0.99 in the model, the bar holding the volume in
        // hundredths.
        assertEquals(99, PracticeScreen.view<SeekBar>(main, R.id.sb_songVol).progress)
        assertEquals(0.99f, ModelManager.appModel.mMusicVolume, 0.001f)
    }

    // A and B set while playing make the player loop between them; a third tap clears it
    @Test
    fun abLoopPlaysBetweenTheTwoPoints() {
        val main = withSong()
        tap(main, R.id.tb_precount)
        val repeat = PracticeScreen.view<View>(main, R.id.tb_abRepert)

        play(main, 1.0)
        // Each touch down on the repeat button sets the next point: first A, then B 1.5 s later,
        // so the loop must be at least 1.4 s long to allow for timing.
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        Thread.sleep(1500)
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        val model = ModelManager.currentMusicModel!!
        assertEquals(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn.loopStatusValue, model.mLoopStatus)
        assertTrue(model.mLoopEndPosSec - model.mLoopStartPosSec >= 1.4f)
        assertEquals(model.mLoopStartPosSec, MusicPlayAndRec.getLoopStartPosSec())
        assertEquals(model.mLoopEndPosSec, MusicPlayAndRec.getLoopEndPosSec())
        assertTrue(MusicPlayAndRec.getLoopPlay())
        // Sampled every 500 ms over 2 s, longer than the loop itself, the play time must stay
        // between A and B with 0.05 s of slack, which holds only if playback jumps back to A.
        repeat(4) {
            Thread.sleep(500)
            assertTrue(MusicPlayAndRec.playTimeSec in model.mLoopStartPosSec - 0.05f..model.mLoopEndPosSec + 0.05f)
        }

        // A third touch clears the loop, turning off loop play and resetting the start point to 0.
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        assertFalse(MusicPlayAndRec.getLoopPlay())
        assertEquals(0f, MusicPlayAndRec.getLoopStartPosSec())
    }

    // A speed above a maximum lowered in the settings is pulled to it on the next press
    @Test
    fun aSpeedAboveALoweredMaximumIsPulledToIt() {
        val main = withSong()
        val model = ModelManager.currentMusicModel!!
        // Two seconds of holding lifts the speed past 1.1.
        hold(main, R.id.tempo_sd_plus, 2000)
        assertTrue(model.mPlaySpeedRate > 1.1f)

        // The maximum is lowered directly in the shared model; the next step, even a step down,
        // must land on the new maximum rather than below the old speed.
        ModelManager.appModel.mMaximumTempoRate = 1.1f
        hold(main, R.id.tempo_sd_minus)
        assertEquals(1.1f, model.mPlaySpeedRate, 0.001f)
    }

    // B at or before A clears the points; while looping, rewind goes back to A
    @Test
    fun abLoopRules() {
        val main = withSong()
        val model = ModelManager.currentMusicModel!!
        val repeat = PracticeScreen.view<View>(main, R.id.tb_abRepert)
        // Both touches come while stopped, at the same play time, so B is not after A and the
        // points are cleared.
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        assertEquals(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOff.loopStatusValue, model.mLoopStatus)
        assertFalse(MusicPlayAndRec.getLoopPlay())

        tap(main, R.id.tb_precount)
        play(main, 1.0)
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        Thread.sleep(2000)
        PracticeScreen.touch(repeat, MotionEvent.ACTION_DOWN)
        Thread.sleep(1000)
        // Rewinding while looping must keep playback running and move it to A, within 0.2 s.
        tap(main, R.id.iv_rewind)
        assertTrue(MusicPlayAndRec.isPlaying)
        assertEquals(model.mLoopStartPosSec, MusicPlayAndRec.playTimeSec, 0.2f)
    }

    // Error paths of picking and analysing a song: a file that is no audio is refused, a song without a beat is reported
    @Test
    fun songsThatCannotBePlayedOrAnalysedAreReported() {
        // The also block overwrites the generated WAV with plain text, so the file is no longer
        // readable as audio; a bpm of 0 makes the second song silent.
        val text = Song("Notes", "Nobody", 120).also { File(it.path).writeText("not audio") }
        val silence = Song("Silence", "Nobody", 0)
        val main = PracticeScreen.start(text, silence)

        PracticeScreen.choose(main, text)
        assertEquals(app.getString(R.string.NonSupportedAudioFormatSentence), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A refused file must not be added to the recent songs.
        assertTrue(ModelManager.appModel.recentSongs.isEmpty())

        PracticeScreen.choose(main, silence)
        // Analysis of the silent song runs in the background, so the test polls for its error
        // dialog.
        AppStart.waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == app.getString(R.string.ErrorWaveAnalysisFailureText) }
        // The progress overlay must be hidden again after the failure so the screen takes touches.
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.progress_layout_group).visibility)
        // The model stays registered under the song's path but is marked as not analysed.
        assertFalse(ModelManager.getMusicModel(silence.path)!!.mWaveformModel!!.isBpmAnalyzed)
    }
}
