/*
 * Builds a 20 s stereo click track at 120 BPM and hands it to AnalyzeAudio_Wrapper. One test
 * checks the tempo, beat and measure positions the wrapper reports; the other checks that a false
 * answer from the progress callback ends the run with no result. The analysis reports back through
 * callbacks, so analyse blocks on a latch until the completion arrives.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper.AnalyzeAudioError

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyzeAudio_WrapperTest {
    /** 20 s of 120 BPM clicks (a beat every 22050 frames) starting at 0.1 s. */
    private val firstClick = 4410

    /**
     * Each click is a 441-frame (10 ms) 1 kHz sine burst that fades linearly to zero, repeated
     * every 22050 frames. Every other frame is silent, and both channels carry the same value.
     */
    private fun clickTrack(): String {
        val path = File(RecnShare.applicationContext().filesDir, "clicks.wav").path
        val frames = 20 * 44100
        val pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until frames) {
            // mod, unlike %, keeps t in 0..22049 for frames before the first click: frame 0 gets t
            // = 17640 and stays silent.
            val t = (i - firstClick).mod(22050)
            val v = if (t < 441) (12000 * Math.sin(2 * Math.PI * 1000 * t / 44100) * (1 - t / 441.0)).toInt() else 0
            pcm.putShort(v.toShort()).putShort(v.toShort())
        }
        WavFileWriter(path).apply { write(pcm.array()); close() }
        return path
    }

    /** Runs an analysis of [type] to its end; [goOn] answers each progress report. */
    private fun analyse(type: Int, goOn: Boolean = true): AnalyzeAudioError {
        val done = CountDownLatch(1)
        // This is only read after the latch has opened, so the value returned always comes from
        // the callback; Other is never returned.
        var result = AnalyzeAudioError.Other
        AnalyzeAudio_Wrapper.setStartToAnalyze(0.0)
        AnalyzeAudio_Wrapper.setLengthToAnalyze(1.0)
        AnalyzeAudio_Wrapper.startAnalyzingBpm(type, object : AnalyzeAudio_Wrapper.CompletionInterface {
            override fun analyzeCompletion(errorCode: AnalyzeAudioError) {
                result = errorCode
                done.countDown()
            }
            override fun progressHandler(progress: Float) = goOn
        })
        // Fails the test if no completion arrives within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return result
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun aClickTrackGivesItsTempoBeatsAndMeasures() {
        assertTrue(AnalyzeAudio_Wrapper.updateAudioFilePath(clickTrack()))
        assertEquals(20L * 44100, AnalyzeAudio_Wrapper.totalSamples)

        assertEquals(AnalyzeAudioError.Success, analyse(0))
        assertEquals(120f, AnalyzeAudio_Wrapper.analyzedTempo, 3f)
        val beats = AnalyzeAudio_Wrapper.analyzedBeatOutData
        // Beats every 0.5 s from 0.1 s give 40 beats in 20 s; the last one falls at frame 4410 +
        // 39 × 22050 = 864360.
        assertEquals(40, beats.size)
        // Each beat must lie within 512 frames (about 11.6 ms) of its own click.
        beats.forEachIndexed { i, beat -> assertTrue("beat $i at $beat", abs(beat - firstClick - i * 22050L) < 512) }
        val measures = AnalyzeAudio_Wrapper.analyzedMeasOutData
        // Ten measures over 40 beats means four beats each, and every measure start must be one of
        // the beats.
        assertEquals(10, measures.size)
        assertTrue(measures.all { it in beats })

        // Type -1 halves the reported tempo to 60 and type 1 doubles it to 240, each checked
        // within 2.5 %.
        assertEquals(AnalyzeAudioError.Success, analyse(-1))
        assertEquals(60f, AnalyzeAudio_Wrapper.analyzedTempo, 1.5f)
        assertEquals(AnalyzeAudioError.Success, analyse(1))
        assertEquals(240f, AnalyzeAudio_Wrapper.analyzedTempo, 6f)
    }

    @Test
    fun cancellingStopsTheAnalysisWithNoResult() {
        AnalyzeAudio_Wrapper.updateAudioFilePath(clickTrack())

        assertEquals(AnalyzeAudioError.AnalyzeCancel, analyse(0, goOn = false))
        assertEquals(0f, AnalyzeAudio_Wrapper.analyzedTempo)
        assertEquals(0, AnalyzeAudio_Wrapper.analyzedBeatOutData.size)
    }
}
