/*
 * Records a take with the camera on and checks where its parts go. The preview surface is faked
 * twice, once on the recording screen and once on the record screen. The test waits for the video
 * fragment to report RECORDING_NOW and for the shadowed MediaRecorder to reach its recording
 * state. It then checks the output path, the picture size and the stored loop-back time. After the
 * end button, the preview appears and the two WAV files are checked.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song
import jp.co.dalratix.emi.rec_n_share.presenters.practice.RecordingScreen.tap

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The same camera shadows as the recording-screen test. Without them the sessions here would never
 * report a configured or started capture.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingScreen.CapturingSession::class, RecordingScreen.Camera::class])
class RecordingVideoFragmentTest {
    @After
    fun stopApp() = RecordingScreen.stop()

    // The camera records the picture at its default size; the instrument's audio and the song go to WAV files
    @Test
    fun recordAVideoTake() {
        val main = RecordingScreen.start(Song("Click 120", "Metronome", 120))
        val rec = RecordingScreen.recording(main)
        RecordingScreen.surfaceReady(rec.textureView!!)
        AppStart.waitFor { RecordingScreen.sessionRunning(rec) }
        tap(rec, R.id.selfTimer)
        tap(rec, R.id.timerOff)
        tap(rec, R.id.toggleButton_rec)
        val record = RecordingScreen.recordActivity(main)
        val video = record.get().supportFragmentManager.findFragmentByTag("RecordingVideoFragment") as RecordingVideoFragment
        // RecordActivity's video fragment has its own TextureView, which also needs a surface
        // before it records.
        RecordingScreen.surfaceReady(video.textureView!!)
        AppStart.waitFor { video.action == "RECORDING_NOW" }
        // Real wall-clock time, so about two seconds of sound reach the WAV files.
        Thread.sleep(2000)
        val take = ModelManager.recordModels[video.recordModel!!.mIdentifier]!!
        AppStart.waitFor { shadowOf(video.mediaRecorder).state == ShadowMediaRecorder.STATE_RECORDING }
        assertEquals(take.mVideoFileURL, shadowOf(video.mediaRecorder).outputPath)
        // 1280x720 is one of the four sizes RecordingScreen.cameras lists for each camera.
        assertEquals(1280 to 720, shadowOf(video.mediaRecorder).videoWidth to shadowOf(video.mediaRecorder).videoHeight)
        // the recorder started after the loop-back latency measured when the instrument was plugged in
        assertEquals(10 + 5.8 + 5.8, take.mLoopbackTime.toDouble(), 2 * 5.8)
        tap(video, R.id.end_button)
        AppStart.waitFor { RecordingScreen.preview(record) != null }

        assertTrue(take.mIsVideo)
        assertFalse(take.isSaved())
        // The instrument's audio must read as 441 Hz within 5 Hz, from rising zero crossings of
        // its left channel.
        assertEquals(441.0, RecordingScreen.frequency(RecordingScreen.wav(take.mAudioFileURL)), 5.0)
        val song = RecordingScreen.wav(take.mMusicFileURL)
        // More than 44100 left-channel samples is over one second at 44.1 kHz. At least one sample
        // above 10000 rules out a silent file.
        assertTrue(song.size > 44100 && song.any { it > 10000 })
    }
}
