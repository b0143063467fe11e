/*
 * Builds takes with Takes.wav, mixes them down through RecordModel.mixdown, and decodes the result
 * with Takes.pcm. The tests check the mix's sample values under an instrument delay and a drum
 * volume ratio, and that the intermediate files are gone afterwards.
 */
package jp.co.dalratix.emi.rec_n_share.business.muxer

import java.io.File

import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.presenters.recorded.Takes

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The mixdown of a take into an m4a; the host's AAC encoder passes the mixed PCM through. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AVMuxerTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    @Test
    fun theTimingOffsetDelaysTheInstrumentInTheMixAndItsCopiesAreRemoved() {
        val take = RecordModel(isVideo = false, isNoBacking = false, trackCount = 2)
        Takes.wav(take.mAudioFileURL, 1, 1000)
        Takes.wav(take.mMusicFileURL, 1, 2000)
        take.mAudioDelay = 10

        assertTrue(take.mixdown(take.mixdownFileURL()))

        // 10 ms is 441 frames of the song alone, then both; the mix keeps the take's length
        val mixed = Takes.pcm(File(take.mixdownFileURL()).readBytes())
        // The mix holds 44100 frames of two channels, matching the take.
        assertEquals(44100 * 2, mixed.size)
        // 10 ms is 441 frames, or 882 interleaved samples, of the song alone at 2000. After that
        // both tracks are summed: 1000 + 2000 = 3000.
        assertTrue(mixed.take(882).all { it == 2000.toShort() })
        assertTrue(mixed.drop(882).all { it == 3000.toShort() })
        // Neither the temporary audio file nor the _mix.wav copy may be left beside the take.
        assertFalse(File(take.getAudioTmpFilePath()).exists())
        assertFalse(File(take.mAudioFileURL.replace(".wav", "_mix.wav")).exists())
    }

    @Test
    fun aTakeWithoutBackingSongMixesTheInstrumentAlone() {
        val take = RecordModel(isVideo = false, isNoBacking = true, trackCount = 1)
        Takes.wav(take.mAudioFileURL, 1, 1000)
        take.mDrumVolumeRatio = 0.5f

        assertTrue(take.mixdown(take.mixdownFileURL()))

        val mixed = Takes.pcm(File(take.mixdownFileURL()).readBytes())
        assertEquals(44100 * 2, mixed.size)
        // With no backing song, a ratio of 0.5 halves the instrument: 1000 becomes 500 in every
        // sample.
        assertTrue(mixed.all { it == 500.toShort() })
    }
}
