package jp.co.dalratix.emi.rec_n_share.business.audio

import jp.co.dalratix.emi.rec_n_share.business.WavFileReader
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class WavEditorTest {
    private val editor = WavEditor()

    /** A take as the recorder writes it: data bytes 1, 2, 3... (never 0). */
    private fun take(dataBytes: Int): Pair<String, ByteArray> {
        val data = ByteArray(dataBytes) { (it % 127 + 1).toByte() }
        val file = File.createTempFile("take", ".wav")
        val writer = WavFileWriter(file.path)
        writer.write(data)
        writer.close()
        return Pair(file.path, data)
    }

    /** The data chunk of a file, as WavFileReader reads it. */
    private fun dataOf(path: String): ByteArray {
        val reader = WavFileReader(path)
        val data = ByteArray(reader.getDataSize())
        reader.read(data, data.size)
        reader.close()
        return data
    }

    @Test
    fun trimAndPadShiftsTheAudioByTheOffsetAndKeepsItsLength() {
        // Over 1 MiB, so the copy runs in more than one chunk.
        val (original, data) = take(1024 * 1024 + 4000)
        val out = File.createTempFile("offset", ".wav").path
        val pad = 176 // 1 ms: 44100 * 2 ch * 2 bytes / 1000, truncated

        editor.trimAndPad(out, original, 1.0)
        assertArrayEquals(ByteArray(pad) + data.copyOf(data.size - pad), dataOf(out))

        editor.trimAndPad(out, original, -1.0)
        assertArrayEquals(data.copyOfRange(pad, data.size) + ByteArray(pad), dataOf(out))

        editor.trimAndPad(out, original, 0.0)
        assertArrayEquals(File(original).readBytes(), File(out).readBytes())

        // 3 ms is 132.3 frames: whole frames only (528 bytes), so the channels stay in place.
        editor.trimAndPad(out, original, 3.0)
        assertArrayEquals(ByteArray(528) + data.copyOf(data.size - 528), dataOf(out))
    }

    @Test
    fun trimWavFileCutsWholeFramesWithinTheTake() {
        val (original, data) = take(1000)
        val out = File.createTempFile("trim", ".wav").path

        // 0.25 and 0.75 of 1000 bytes fall on 250 and 750, rounded down to frames: 248 and 748.
        editor.trimWavFile(out, original, 0.25, 0.5)
        assertArrayEquals(data.copyOfRange(248, 748), dataOf(out))
        assertEquals(500f / 176400, editor.audioTimeLengthSec(out), 0f)

        // A length past the end stops at the end.
        editor.trimWavFile(out, original, 0.5, 0.9)
        assertArrayEquals(data.copyOfRange(500, 1000), dataOf(out))
    }
}
