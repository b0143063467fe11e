/*
 * Mixes two 16-bit stereo 44.1 kHz WAV sources into one WAV of the same format. Both file methods
 * skip the 44-byte header and turn microsecond offsets into byte counts with
 * getOffsetBufferLength. They then read matching chunks from both streams and pass each pair to
 * mix, which sizes the output and calls the native call_mix, writing results through a
 * WavFileWriter. mixFile also trims by fractions of the first source's data size. mix_file turns
 * positive offsets into leading zeros and runs until both streams are empty.
 */
package jp.co.dalratix.emi.rec_n_share.business.muxer

import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Arrays

import jp.co.dalratix.emi.rec_n_share.business.WavFileReader
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter

class AudioMixer {

    // add native mixing process
    private external fun call_mix(
        src1: ByteArray?,
        src1_ch: Int,
        src1_length: Int,
        src1_rete: Double,
        src2: ByteArray?,
        src2_ch: Int,
        src2_length: Int,
        src2_rete: Double,
        dst1: ByteArray?,
        dst1_ch: Int,
        dst1_length: Int
    ): Int

    /**
     * Any exception is printed and thrown on, so a caller never takes an incomplete output for a
     * mix.
     */
    @Throws(IOException::class)
    fun mix_file(
        inputAudFilePath1: String,
        inputAudFilePath2: String,
        dstMediaPath: String,
        src1VolumeRate: Double,
        src2VolumeRate: Double,
        src1OffsetTimeUs: Double,
        src2OffsetTimeUs: Double
    ) {
        // The streams and writer are declared outside try so finally can close whatever was opened
        // before a failure.
        var fis_src1: FileInputStream? = null
        var fis_src2: FileInputStream? = null
        var wavWriter: WavFileWriter? = null
        try {
            fis_src1 = FileInputStream(File(inputAudFilePath1))
            fis_src2 = FileInputStream(File(inputAudFilePath2))
            fis_src1.skip(AUDIO_WAVE_HEADER_SIZE.toLong())
            fis_src2.skip(AUDIO_WAVE_HEADER_SIZE.toLong())

            val src1BufferOffset = getOffsetBufferLength(
                src1OffsetTimeUs,
                BLOCK_SIZE_S1.toInt(), SAMPLING_RATE
            )
            val src2BufferOffset = getOffsetBufferLength(
                src2OffsetTimeUs,
                BLOCK_SIZE_S2.toInt(), SAMPLING_RATE
            )

            // The first buffer is big enough for either offset, so a positive offset can become
            // leading zeros inside it. For example, a 10,000,000 µs offset gives 441,000 frames,
            // or 1,764,000 bytes, which is below the 2 MiB default.
            val firstLength = maxOf(MIX_BUFFER_SIZE_S1, src1BufferOffset, src2BufferOffset)
            var buff_src1 = ByteArray(firstLength)
            var buff_src2 = ByteArray(firstLength)
            wavWriter = WavFileWriter(dstMediaPath, CHANNEL_COUNT_D, SAMPLING_RATE, BYTE_RATE_D, BLOCK_SIZE_D, BIT_PER_SAMPLE)
            // A negative offset drops that many bytes from the start of its own source.
            if (src1BufferOffset < 0) {
                fis_src1.skip((src1BufferOffset * -1).toLong())
            }
            if (src2BufferOffset < 0) {
                fis_src2.skip((src2BufferOffset * -1).toLong())
            }

            // first mixing
            if (src1BufferOffset > 0) {
                fis_src1.read(buff_src1, src1BufferOffset, firstLength - src1BufferOffset)
            } else {
                fis_src1.read(buff_src1)
            }
            if (src2BufferOffset > 0) {
                fis_src2.read(buff_src2, src2BufferOffset, firstLength - src2BufferOffset)
            } else {
                fis_src2.read(buff_src2)
            }
            var buff_dst = mix(buff_src1, src1VolumeRate, buff_src2, src2VolumeRate)
            wavWriter.write(buff_dst)
            // After the first mix, the buffers fall back to the standard chunk size.
            buff_src1 = ByteArray(MIX_BUFFER_SIZE_S1)
            buff_src2 = ByteArray(MIX_BUFFER_SIZE_S2)

            // next mixing
            var src1Remain: Int
            var src2Remain: Int
            do {
                src1Remain = fis_src1.available()
                src2Remain = fis_src2.available()
                // The loop continues while either stream has bytes left. An empty stream gets a
                // 1-byte buffer, which holds no whole 4-byte frame, so mix returns nothing for
                // that pass while the other stream is still read. A short remainder shrinks its
                // buffer to fit, and later passes keep that size.
                if (src1Remain > 0 || src2Remain > 0) {
                    if (src1Remain <= 0) {
                        buff_src1 = ByteArray(1)
                    } else if (src1Remain < MIX_BUFFER_SIZE_S1) {
                        buff_src1 = ByteArray(src1Remain)
                    }
                    if (src2Remain <= 0) {
                        buff_src2 = ByteArray(1)
                    } else if (src2Remain < MIX_BUFFER_SIZE_S2) {
                        buff_src2 = ByteArray(src2Remain)
                    }
                    fis_src1.read(buff_src1)
                    fis_src2.read(buff_src2)
                    buff_dst = mix(buff_src1, src1VolumeRate, buff_src2, src2VolumeRate)
                    wavWriter.write(buff_dst)
                } else {
                    break
                }
            } while (true)
            wavWriter.close()
            // Clearing the reference keeps finally from closing the writer a second time after a
            // normal finish.
            wavWriter = null
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            runCatching { fis_src1?.close() }
            runCatching { fis_src2?.close() }
            runCatching { wavWriter?.close() }
        }
    }

    /**
     * mixFile()
     * @inputAudFilePath1: primary source, normally drums
     * @inputAudFilePath2: secondary source, normally music
     * @dstMediaPath: output mixed audio path
     * @src1VolumeRate: mixing rate of audio content 1, 0.0 to 1.0
     * @src2VolumeRate: mixing rate of audio content 2, 0.0 to 1.0
     * @trimStartPos : trim start position, represent in rate, 0.0 to 1.0
     * @trimLength : trim length, represent in rate, 0.0 to 1.0
     * @src1OffsetTimeUs : audio content 1 offset time in microseconds
     * @src2OffsetTimeUs : audio content 2 offset time in microseconds
     */
    @Throws(IOException::class)
    fun mixFile(
        inputAudFilePath1: String,
        inputAudFilePath2: String,
        dstMediaPath: String,
        src1VolumeRate: Double,
        src2VolumeRate: Double,
        trimStartPos: Double = 0.0,
        trimLength: Double = 1.0,
        src1OffsetTimeUs: Double = 0.0,
        src2OffsetTimeUs: Double = 0.0
    ) {
        // read WAV file length
        var wavlength = 0
        var wavReader = WavFileReader(inputAudFilePath1)
        wavlength = wavReader.getDataSize()
        Log.d("AudioMixer", "wavlength ${wavlength}")
        wavReader.close()

        // calc trim positions
        val sampleBlockSize: Long = 4
        // Trim points are fractions of the first source's data size, rounded down to whole 4-byte
        // frames, and the same start is applied to both sources. Example: 1,000,000 data bytes
        // with start 0.123457 gives 123457, rounded down to 123456.
        val bodysize = wavlength.toDouble()
        var trimStartByte: Long = (bodysize * trimStartPos).toLong()
        trimStartByte = trimStartByte / sampleBlockSize * sampleBlockSize
        var trimLengthByte: Long = (bodysize * trimLength).toLong()
        trimLengthByte = trimLengthByte / sampleBlockSize * sampleBlockSize
        Log.d("AudioMixer", "startByte ${trimStartByte}, trimLengthByte:${trimLengthByte}")

        var fis_src1: FileInputStream? = null
        var fis_src2: FileInputStream? = null
        var wavWriter: WavFileWriter? = null
        try {
        // prepare buffer memory
        fis_src1 = FileInputStream(File(inputAudFilePath1))
        fis_src2 = FileInputStream(File(inputAudFilePath2))
        var buff_src1 = ByteArray(MIX_BUFFER_SIZE_S1)
        var buff_src2 = ByteArray(MIX_BUFFER_SIZE_S2)
        fis_src1.skip(AUDIO_WAVE_HEADER_SIZE.toLong())
        fis_src2.skip(AUDIO_WAVE_HEADER_SIZE.toLong())
        // src offset
        val src1BufferOffset = getOffsetBufferLength(
            src1OffsetTimeUs,
            BLOCK_SIZE_S1.toInt(), SAMPLING_RATE
        )
        val src2BufferOffset = getOffsetBufferLength(
            src2OffsetTimeUs,
            BLOCK_SIZE_S2.toInt(), SAMPLING_RATE
        )

        // set output writer
        wavWriter = WavFileWriter(dstMediaPath, CHANNEL_COUNT_D, SAMPLING_RATE, BYTE_RATE_D, BLOCK_SIZE_D, BIT_PER_SAMPLE)

        // skip Audio with negative offset
        if (src1BufferOffset < 0) {
            // A negative offset for one source is applied as a skip on the other source, and a
            // positive offset as a skip on its own source.
            fis_src2.skip((src1BufferOffset * -1).toLong())
        } else {
            fis_src1.skip(src1BufferOffset.toLong())
        }
        if (src2BufferOffset < 0) {
            fis_src1.skip((src2BufferOffset * -1).toLong())
        } else {
            fis_src2.skip(src2BufferOffset.toLong())
        }
        // skip Audio for content trimming
        fis_src1.skip(trimStartByte)
        // The trim start is skipped after the offsets, so it counts from wherever each stream
        // already stands.
        fis_src2.skip(trimStartByte)

        // determine trim length
        val src1Remain = fis_src1.available()
        val src2Remain = fis_src2.available()
        // FileInputStream.available gives the bytes left in each file, so the mix length is
        // clamped to the shorter remaining source.
        if (trimLengthByte > src1Remain.toLong()) {
            trimLengthByte = src1Remain.toLong()
        }
        if (trimLengthByte > src2Remain.toLong()) {
            trimLengthByte = src2Remain.toLong()
        }

        // perform mixing
        do {
            // Each pass mixes one chunk and then subtracts the full chunk size, so a final short
            // chunk drives the count to zero or below and ends the loop. Example: 5,000,000 bytes
            // mixes 2,097,152 twice, then 805,696, then stops.
            if (trimLengthByte <= 0) {
                // normal exit
                break
            }
            // The last, shorter chunk gets exactly sized buffers, so no bytes past the trim end
            // are read.
            if (trimLengthByte < MIX_BUFFER_SIZE_S1) {
                buff_src1 = ByteArray(trimLengthByte.toInt())
                buff_src2 = ByteArray(trimLengthByte.toInt())
            }
            fis_src1.read(buff_src1)
            fis_src2.read(buff_src2)
            var buff_dst = mix(buff_src1, src1VolumeRate, buff_src2, src2VolumeRate)
            wavWriter.write(buff_dst)
            trimLengthByte -= MIX_BUFFER_SIZE_S1
        } while (true)
        wavWriter.close()
        wavWriter = null
        } finally {
            // The writer is still non-null here only if mixing did not finish, and its close is
            // wrapped in runCatching.
            fis_src1?.close()
            fis_src2?.close()
            runCatching { wavWriter?.close() }
        }
    }

    // add native mixing process
    fun mix(
        buff_src1: ByteArray,
        src1_volume_rate: Double,
        buff_src2: ByteArray,
        src2_volume_rate: Double
    ): ByteArray {
        // The output holds as many whole 4-byte frames as the shorter input. For example, inputs
        // of 8 and 6 bytes give 2 and 1 frames, so the output buffer is 4 bytes.
        val src1_length = buff_src1.size / BLOCK_SIZE_S1
        val src2_length = buff_src2.size / BLOCK_SIZE_S2
        val dst_length = if (src1_length >= src2_length) src2_length else src1_length
        var dst_buff = ByteArray(dst_length * BLOCK_SIZE_D);
        val dst_resize_len = call_mix(
            buff_src1,
            CHANNEL_COUNT_S1.toInt(),
            buff_src1.size,
            src1_volume_rate,
            buff_src2,
            CHANNEL_COUNT_S2.toInt(),
            buff_src2.size,
            src2_volume_rate,
            dst_buff,
            CHANNEL_COUNT_D.toInt(),
            dst_buff.size
        )
        // call_mix returns the byte count it produced, and the copy cuts the buffer to that
        // length.
        val dst_rawBuff = Arrays.copyOf(dst_buff, dst_resize_len)
        return dst_rawBuff
    }

    /**
     * Converts a microsecond offset into bytes, truncated to whole frames. For example, 10,000 µs
     * is 441 frames at 44,100 Hz, or 1,764 bytes with 4-byte blocks. Negative offsets stay
     * negative and are truncated toward zero.
     */
    fun getOffsetBufferLength(offset_time_us: Double, blockSize: Int, samplerate: Int): Int {
        val bufferRate: Double =
            offset_time_us / (1000000.0 / samplerate)
        return bufferRate.toInt() * blockSize
    }

    /**
     * Every format is fixed at 44,100 Hz, 16-bit stereo, so each block is 4 bytes and the output
     * byte rate is 176,400 per second. Inputs are taken to begin with a 44-byte header, and chunks
     * are 2 MiB.
     */
    companion object {
        val SAMPLING_RATE = 44100
        val CHANNEL_COUNT_S1: Short = 2
        val CHANNEL_COUNT_S2: Short = 2
        val CHANNEL_COUNT_D: Short = 2
        val BIT_PER_SAMPLE: Short = 16
        val BLOCK_SIZE_S1: Short = (BIT_PER_SAMPLE / 8 * CHANNEL_COUNT_S1).toShort()
        val BLOCK_SIZE_S2: Short = (BIT_PER_SAMPLE / 8 * CHANNEL_COUNT_S2).toShort()
        val BLOCK_SIZE_D: Short = (BIT_PER_SAMPLE / 8 * CHANNEL_COUNT_D).toShort()
        val BYTE_RATE_D: Int = SAMPLING_RATE * BLOCK_SIZE_D
        val AUDIO_WAVE_HEADER_SIZE = 44
        val MIX_BUFFER_SIZE_S1 = 2 * 1024 * 1024
        val MIX_BUFFER_SIZE_S2 = 2 * 1024 * 1024
    }
}
