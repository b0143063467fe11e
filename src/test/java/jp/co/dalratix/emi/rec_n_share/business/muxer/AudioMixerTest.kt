/*
 * Checks AudioMixer's sample arithmetic on hand-built 16-bit little-endian buffers. It also checks
 * that mix_file throws when the take file does not exist.
 */
package jp.co.dalratix.emi.rec_n_share.business.muxer

import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.ByteOrder

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioMixerTest {
    /**
     * Packs each Int as a little-endian 16-bit sample, keeping only its low 16 bits.
     */
    private fun pcm(vararg samples: Int): ByteArray {
        val buffer = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { buffer.putShort(it.toShort()) }
        return buffer.array()
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun mixingAddsTheGainedSamplesClampedToSixteenBits() {
        val drums = pcm(30000, -30000, 1000, 2000, 5, 5)
        val song = pcm(10000, -10000, 3000, -4000)

        val mixed = AudioMixer().mix(drums, 1.0, song, 0.5)

        // two common frames; the drums' third frame has no partner
        val out = ByteBuffer.wrap(mixed).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Worked through: 30000 + 0.5 × 10000 = 35000 clamps to 32767, and -35000 clamps to
        // -32768. Then 1000 + 1500 = 2500 and 2000 - 2000 = 0. The output stops at the song's four
        // samples, so the drums' trailing 5, 5 are dropped.
        assertEquals(listOf(32767, -32768, 2500, 0), (0 until out.limit()).map { out.get(it).toInt() })
    }

    @Test(expected = FileNotFoundException::class)
    fun mixingAMissingTakeFailsInsteadOfLeavingNoFile() {
        val dir = File(System.getProperty("java.io.tmpdir"))
        AudioMixer().mix_file(File(dir, "missing-take.wav").path, File(dir, "missing-song.wav").path,
            File(dir, "mixed.wav").path, 1.0, 1.0, 0.0, 0.0)
    }
}
