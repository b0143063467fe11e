package jp.co.dalratix.emi.rec_n_share.business.audio

import java.io.File

import jp.co.dalratix.emi.rec_n_share.business.WavFileReader
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter

import timber.log.Timber

/**
 * Works on raw PCM data that is assumed to be 2 channels of 2-byte samples at 44100 Hz. Byte
 * counts below use 176400 bytes per second.
 */
class WavEditor {

    val ch = 2
    val bytesPerSample = 2

    /**
     * Copies in 1 MiB chunks. The last chunk is sized to the exact remainder, so no extra bytes
     * are written. Zero or negative totalBytes writes nothing. Returns the byte count requested,
     * not a count confirmed by the reader.
     */
    private fun copyData(writer: WavFileWriter, reader: WavFileReader, totalBytes: Int): Int {
        var remain = totalBytes
        val BUFF_SIZE = 1024 * 1024;
        var buff = ByteArray(BUFF_SIZE)
        var totalSize = 0;
        while (remain > BUFF_SIZE) {
            reader.read(buff, BUFF_SIZE)
            writer.write(buff)
            remain -= BUFF_SIZE
            totalSize += BUFF_SIZE
        }
        if (remain > 0) {
            buff = ByteArray(remain)
            reader.read(buff, remain)
            writer.write(buff)
            totalSize += remain
        }
        return totalSize
    }

    private fun padWithZero(writer: WavFileWriter, totalBytes: Int): Int {
        var buff = ByteArray(totalBytes)
        writer.write(buff)
        return totalBytes
    }

    /**
     * Truncates to whole frames. For example, 10 ms gives 441 frames, 441 * 2 * 2 = 1764 bytes.
     */
    fun msToTotalDataBytes(ms: Double): Int {
        return ((ms * 44100) / 1000.0).toInt() * ch * bytesPerSample
    }

    fun audioTimeLengthSec(path: String):Float {
        var reader = WavFileReader(path)
        var dataSize = reader.getDataSize()
        reader.close()
        // For example, a 1,764,000-byte data chunk is 1764000 / 176400 = 10.0 seconds.
        return dataSize.toFloat() / ( ch*bytesPerSample*44100 )
    }

    /**
     * trimAndPad()
     * @param destinationPath 出力ファイルパス
     * @param originalFile 修正前のオリジナルファイルパス
     * @param delayMs オフセットの時間（ms）
     *
     * ms > 0 case : data padding of value 0 and original copy, ms should be bigger than zero,
     * ms < 0 case : skip original head and copy, ms should be less than zero,
     * ms == 0 case : copy of original file without conversion
     */
    fun trimAndPad(destinationPath: String, originalFile: String, delayMs: Double) {
        require(File(originalFile).exists())
        // Removes an existing output so that the writer starts from an empty file.
        if (File(destinationPath).exists()) {
            File(destinationPath).delete()
        }
        // No offset, just copy file
        if (delayMs == 0.0) {
            Timber.tag("AudioOffsetEdit").d("No offset. Just copy file from $originalFile")
            File(originalFile).copyTo(File(destinationPath), true)
            return
        }
        // padding of ABS(delayMs)
        val paddingAmountsBytes = msToTotalDataBytes(Math.abs(delayMs))
        Timber.tag("AudioOffsetEdit")
            .d("ms=$delayMs paddingAmountsBytes=$paddingAmountsBytes $originalFile")
        val writer = WavFileWriter(destinationPath)
        val reader = WavFileReader(originalFile)
        // Output data length stays equal to the input: padding plus copySize equals the data size.
        // If the padding exceeds the data size, copySize is negative and copyData copies nothing.
        val copySize = reader.getDataSize() - paddingAmountsBytes
        val paddingStart = if (delayMs > 0) true else false
        if (paddingStart) {
            // A positive delay puts silence first, which shifts the audio later.
            padWithZero(writer, paddingAmountsBytes)
            copyData(writer, reader, copySize)
        } else {
            // A negative delay drops the head, copies the rest, then adds trailing silence to keep
            // the length.
            reader.seek(paddingAmountsBytes.toLong())
            copyData(writer, reader, copySize)
            padWithZero(writer, paddingAmountsBytes)
        }
        writer.close()
        reader.close()
    }

    /*
     * trimWavFile()
     * @param destinationPath 出力ファイルパス
     * @param originalFile 修正前のオリジナルファイルパス
     * @param startpos 開始位置（0.0 to 1.0）
     * @param length 再生時間の長さ（0.0 to (1.0-startpos)）
     */
    fun trimWavFile(destinationPath: String, originalFile: String, startpos: Double, length: Double) {
        // Clamps the end so it never passes 1.0 of the data.
        var lengthInRange = minOf(1.0 - startpos, length)
        var reader = WavFileReader(originalFile)
        var bodysize = reader.getDataSize().toDouble()
        var fromOffset: Long = (startpos * bodysize).toLong()
        // Rounds down to a 4-byte stereo frame. For example, startpos 0.25 of 1,000,002 bytes
        // gives 250000.
        fromOffset = fromOffset / 4 * 4
        var toOffset: Long = ((startpos + lengthInRange) * bodysize).toLong()
        toOffset = toOffset / 4 * 4

        var writer = WavFileWriter(destinationPath)
        // Both offsets are multiples of 4, so 2-byte steps stop exactly at toOffset.
        var buff = ByteArray(2)
        var curr: Long = fromOffset
        reader.seek(fromOffset)
        while (curr < toOffset) {
            reader.read(buff, buff.size)
            writer.write(buff)
            curr += buff.size
        }
        writer.close()
        reader.close()
    }
}
