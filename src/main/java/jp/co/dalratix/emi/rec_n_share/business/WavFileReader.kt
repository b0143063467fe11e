package jp.co.dalratix.emi.rec_n_share.business

import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the data of a WAV file with the 44-byte header that WavFileWriter writes. Positions are
 * counted from the start of the data.
 */
class WavFileReader @Throws(IOException::class)
constructor(path: String) {
    private val kHeaderSize = 44
    private val reader = RandomAccessFile(path, "r")
    private val dataSize: Int

    init {
        val header = ByteArray(kHeaderSize)
        try {
            reader.readFully(header)
        } catch (e: IOException) {
            reader.close()
            throw e
        }
        // The data size field sits at offset 40, just after "data".
        dataSize = ByteBuffer.wrap(header, 40, 4).order(ByteOrder.LITTLE_ENDIAN).int
    }

    fun getDataSize(): Int {
        return dataSize
    }

    @Throws(IOException::class)
    fun read(buffer: ByteArray, size: Int): Int {
        return reader.read(buffer, 0, size)
    }

    @Throws(IOException::class)
    fun seek(position: Long) {
        reader.seek(kHeaderSize + position)
    }

    fun close() {
        reader.close()
    }
}
