/*
 * Writes a PCM WAV file. The constructor deletes any file already at the path and writes a 44-byte
 * RIFF/fmt/data header whose two size fields are zero. Each write call appends raw sample bytes
 * and adds their length to dataCount. close() then seeks back and patches both sizes from that
 * count, so it must come last; a file that is never closed keeps zero sizes.
 */
package jp.co.dalratix.emi.rec_n_share.business

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

class WavFileWriter @Throws(IOException::class)
constructor(path: String, chCount: Short = kChannel
			, samplingRate: Int = 44100,
			bytePerSec: Int = kBytePerSec, blockSize: Short = kBlockSize,
			bitPerSample: Short = kBit) {

	val kRiff = "RIFF"
	val kWave = "WAVE"
	val kFmt = "fmt " //末尾は半角スペース
	val kData = "data"
	var kInt = 0
		private set
	val kByteNum = 16
	val kFormatId: Short = 1
	val mChannel: Short
	val mRate:Int
	val mBytePerSec:Int
	val mBlockSize:Short
	val mBit:Short
	var dataCount: Int = 0

	var writer: RandomAccessFile

	init {
		val file = File(path)
		if(file.exists()){
			file.delete()
		}

		mChannel = chCount
		mRate = samplingRate
		mBytePerSec = bytePerSec
		mBlockSize = blockSize
		mBit = bitPerSample

		writer = RandomAccessFile(path, "rw")
		writer.seek(0)
		writer.writeBytes(kRiff) //Riffの文字
		// This is a placeholder for the RIFF size. close() overwrites it at offset 4 with
		// dataCount + 36, the 36 header bytes after this field plus the data.
		writer.write(bytes(kInt)) //ファイルサイズ以降を後で足さないとダメ
		writer.writeBytes(kWave) //WAVEの文字
		writer.writeBytes(kFmt) //fmtの文字
		writer.write(bytes(kByteNum))
		writer.write(bytes(kFormatId))
		writer.write(bytes(mChannel))
		writer.write(bytes(mRate))
		writer.write(bytes(mBytePerSec))
		writer.write(bytes(mBlockSize))
		writer.write(bytes(mBit))
		writer.writeBytes(kData)
		// This data-size placeholder sits at offset 40 (4+4+4+4+4+2+2+4+4+2+2+4). close() patches
		// it with dataCount.
		writer.write(bytes(kInt)) //dataサイズ。1秒で176400ずつ
	}

	fun bytes(value: Int): ByteArray {
		val buff = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
		buff.putInt(value)
		return buff.array()
	}

	fun bytes(value: Short): ByteArray {
		val buff = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
		buff.putShort(value)
		return buff.array()
	}

	/**
	 * Copies from index 0 of the backing array and ignores the buffer's position, so the buffer
	 * must be array-backed with the samples at its start.
	 */
	fun write(buffer: ByteBuffer, size: Int) {
		writer.write(buffer.array(), 0, size)
		dataCount += size
	}

	@Throws(IOException::class)
	fun write(array: ByteArray) {
		writer.write(array, 0, array.size)
		dataCount += array.size
	}

	@Throws(IOException::class)
	fun writeShort(v: Short) {
		writer.write(bytes(v))
		dataCount += 2
	}

	fun close() {
		writer.seek(4) //Riffの後に足す
		writer.write(bytes(dataCount + 36))
		writer.seek(40)
		writer.write(bytes(dataCount))
		writer.close()
	}
}

val kBit = 16.toShort()
val kChannel = 2.toShort()
private const val kRate = 44100
/**
 * With the defaults, 44100 * 2 * 16 / 8 = 176400. It is derived from kRate, not from the
 * samplingRate constructor argument.
 */
var kBytePerSec = kRate * kChannel * kBit / 8
	private set
/**
 * 2 channels * 16 bits / 8 = 4 bytes per frame.
 */
var kBlockSize = (kChannel * kBit / 8).toShort()
	private set
