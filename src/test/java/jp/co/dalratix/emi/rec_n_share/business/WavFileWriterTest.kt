/*
 * Writes ten bytes of PCM through WavFileWriter, then reads the file back to check that close
 * fills in a 44-byte little-endian header: the RIFF and data sizes come from the bytes written,
 * and the format is fixed at 44.1 kHz, 16-bit stereo.
 */
package jp.co.dalratix.emi.rec_n_share.business

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class WavFileWriterTest {
    @Test
    fun closePatchesTheSizesOfACanonicalHeader() {
        val file = File.createTempFile("take", ".wav")
        val writer = WavFileWriter(file.path)
        writer.write(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8))
        writer.writeShort(0x0102)
        writer.close()

        val bytes = file.readBytes()
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(44 + 10, bytes.size)
        assertEquals("RIFF", String(bytes, 0, 4))
        // The RIFF size counts everything after its own field: the 10 data bytes plus the 36
        // header bytes that follow offset 8.
        assertEquals(10 + 36, header.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8))
        assertEquals(2, header.getShort(22).toInt())
        assertEquals(44100, header.getInt(24))
        // The byte rate is 44100 frames × 4 bytes per frame (2 channels × 2 bytes).
        assertEquals(176400, header.getInt(28))
        assertEquals(4, header.getShort(32).toInt())
        assertEquals(16, header.getShort(34).toInt())
        assertEquals("data", String(bytes, 36, 4))
        assertEquals(10, header.getInt(40))
        // writeShort stores its value low byte first, so 0x0102 lands as 2, 1.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 2, 1), bytes.copyOfRange(44, 54))
    }
}
