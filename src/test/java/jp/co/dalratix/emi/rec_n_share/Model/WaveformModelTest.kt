/*
 * Robolectric tests of audio analysis in WaveformModel. The first test generates a 12-second click
 * track at 120 BPM, analyses it as the practice screen does, and checks after a restart that the
 * stored tempo, sample count and beats survive. The second checks that a path that cannot be read
 * ends the analysis with FileOpError and clears isAnalyzing before setup returns.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper.AnalyzeAudioError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WaveformModelTest {
    @Before
    fun load() {
        ModelManager.unarchiveObjects()
    }

    @After
    fun stop() {
        stopKoin()
    }

    /** A song of 12 s of stereo clicks at 120 BPM. */
    private fun clickTrack(): String {
        val path = File(RuntimeEnvironment.getApplication().filesDir, "clicks.wav").path
        // 12 s at 44100 frames a second gives 529200 frames.
        val frames = 44100 * 12
        // 4 bytes per frame: two 16-bit channels. 529200 × 4 = 2116800 bytes.
        val data = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until frames) {
            // Every 22050 frames (0.5 s, so 120 a minute), the first 441 frames (10 ms) alternate
            // +20000 and -20000; the rest of each period is silent.
            val sample = if (i % 22050 < 441 && i % 2 == 0) 20000 else if (i % 22050 < 441) -20000 else 0
            // The same sample goes to the left and the right channel.
            data.putShort(sample.toShort()).putShort(sample.toShort())
        }
        WavFileWriter(path).apply {
            write(data.array())
            close()
        }
        return path
    }

    @Test
    fun analysingANewSongStoresItsTempoAndBeats() {
        val path = clickTrack()
        // As the practice screen does for a song with no model: setup, then save and reload
        val song = MusicModel(path)
        ModelManager.currentMusicModel = song
        // Capacity 1 is enough for the single result handed from the callback to the test thread.
        val result = ArrayBlockingQueue<AnalyzeAudioError>(1)
        // The callback archives and reloads the music models before handing back the result, so
        // the analysis is stored before the restart.
        song.mWaveformModel!!.setup(path, { true }) {
            ModelManager.archiveMusicModelObjects()
            ModelManager.setupMusicModels()
            result.add(it)
        }
        // poll returns null after 60 s, which fails the assert.
        assertEquals(AnalyzeAudioError.Success, result.poll(60, TimeUnit.SECONDS))

        restartApp()
        ModelManager.unarchiveObjects()
        val stored = ModelManager.getMusicModel(path)!!.mWaveformModel!!
        // The detected tempo must be within 1 BPM of 120.
        assertEquals(120f, stored.tempo, 1f)
        // totalSamples counts frames per channel: 44100 × 12.
        assertEquals(44100L * 12, stored.totalSamples)
        // The track has 24 clicks; at least 20 detected beats are required.
        assertTrue(stored.analyzedBeatOutData().size >= 20)
    }

    @Test
    fun aSongThatCannotBeReadEndsTheAnalysisWithAFileError() {
        // isAnalyzing is set first so that the test can see setup clear it.
        val waveform = WaveformModel().apply { isAnalyzing = true }
        var error: AnalyzeAudioError? = null
        waveform.setup("/no/such/song.wav", { true }) { error = it }
        // The error is read right after setup returns, so the callback must have run
        // synchronously.
        assertEquals(AnalyzeAudioError.FileOpError, error)
        assertFalse(waveform.isAnalyzing)
    }
}
