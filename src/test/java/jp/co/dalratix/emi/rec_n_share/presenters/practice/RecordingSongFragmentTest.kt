package jp.co.dalratix.emi.rec_n_share.presenters.practice

import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordingSongFragmentTest {
    @After
    fun stopApp() = RecordingScreen.stop()

    // With the camera off, the take is the instrument's audio and the song, each a WAV file
    @Test
    fun recordAnAudioOnlyTake() {
        val (_, take) = RecordingScreen.audioTake(Song("Click 120", "Metronome", 120))

        assertFalse(take.mIsVideo)
        assertFalse(take.isSaved())
        val audio = RecordingScreen.wav(take.mAudioFileURL)
        assertEquals(441.0, RecordingScreen.frequency(audio), 5.0)
        // the tone repeats every 100 frames from the first frame to the last: no block is lost or written twice
        assertTrue((100 until audio.size).all { audio[it] == audio[it - 100] })
        val song = RecordingScreen.wav(take.mMusicFileURL)
        assertTrue(song.size > 44100 && song.any { it > 10000 })
    }
}
