/*
 * Builds an MPEG-4 movie from a list of pictures and a WAV file. encodeVideo and encodeAudio each
 * start a MediaCodec encoder and pass it to drain. drain's fill callback puts the next raw chunk
 * in an input buffer and returns its size and timestamp. drain copies each encoded sample into a
 * list and returns the codec's output format. encode then adds both formats as tracks, starts the
 * muxer and writes the held samples, so both streams stay in memory until muxing. The first
 * picture fixes the video size for all frames.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import jp.co.dalratix.emi.rec_n_share.business.muxer.MovieMuxer

/**
 * Makes an mp4 from pictures and a WAV: each picture is one H.264 frame at 5 frames per second,
 * and the WAV (16-bit stereo 44100 Hz, 44-byte header) becomes the AAC sound.
 */
class TimeLapseEncoder {

    /**
     * Holds an encoded sample copied out of the codec, with info offset 0, so it stays usable
     * after the codec buffer is released and the codec itself is freed.
     */
    private class Sample(val data: ByteBuffer, val info: MediaCodec.BufferInfo)

    /**
     * Throws when a picture or the WAV cannot be read or a codec fails; the output is then
     * incomplete.
     */
    fun encode(context: Context, imageUris: List<Uri>, audioPath: String, outpath: String) {
        Log.d(TimeLapseEncoder::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ${imageUris.size} frames $audioPath -> $outpath")
        // Both tracks are encoded first, since the muxer takes no track after it starts.
        val videoSamples = mutableListOf<Sample>()
        val videoFormat = encodeVideo(context, imageUris, videoSamples)
        val audioSamples = mutableListOf<Sample>()
        val audioFormat = encodeAudio(audioPath, audioSamples)

        val file = File(outpath)
        if (file.isFile) {
            file.delete()
        }
        val muxer = MediaMuxer(outpath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        /**
         * Both tracks must be added before start, which is why every sample is held in memory
         * until here.
         */
        val videoTrack = muxer.addTrack(videoFormat)
        val audioTrack = muxer.addTrack(audioFormat)
        muxer.start()
        videoSamples.forEach { muxer.writeSampleData(videoTrack, it.data, it.info) }
        audioSamples.forEach { muxer.writeSampleData(audioTrack, it.data, it.info) }
        muxer.stop()
        muxer.release()
    }

    private fun encodeVideo(context: Context, imageUris: List<Uri>, samples: MutableList<Sample>): MediaFormat {
        // An empty imageUris makes first() throw NoSuchElementException before any codec is made.
        val first = loadBitmap(context, imageUris.first())
        // The longer side at most 1280 and the shorter at most 720, both multiples of 16.
        val scale = minOf(1f, MAX_LONG_SIDE.toFloat() / maxOf(first.width, first.height), MAX_SHORT_SIDE.toFloat() / minOf(first.width, first.height))
        // For a 4000x3000 picture the scale is min(1, 0.32, 0.24) = 0.24, giving 960x720. A side
        // of 1000 after scaling would round down to 992, and tiny pictures still get at least 16.
        val width = maxOf(16, (first.width * scale).toInt() / 16 * 16)
        val height = maxOf(16, (first.height * scale).toInt() / 16 * 16)

        // The first encoder for H.264 decides the input layout: NV12 (semi-planar) or I420.
        val codecInfo = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull {
            it.isEncoder && it.supportedTypes.any { type -> type.equals(VIDEO_MIME_TYPE, true) }
        }
        // Without a matching encoder the list is empty, so the choice below falls back to
        // semi-planar and the codec is created by type instead.
        val colorFormats = codecInfo?.getCapabilitiesForType(VIDEO_MIME_TYPE)?.colorFormats ?: intArrayOf()
        // Whichever of NV12 or I420 comes first in the encoder's list wins; Flexible is used only
        // when neither is listed.
        val colorFormat = colorFormats.firstOrNull {
            it == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar || it == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
        } ?: if (colorFormats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)) {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
        } else {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        }
        // Only NV12 gets the interleaved layout; I420 and Flexible both get separate U and V
        // planes from toYuv420.
        val semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar

        val format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
            // At 960x720 this is 960*720*5*0.25 = 864000 bits per second.
            setInteger(MediaFormat.KEY_BIT_RATE, (width * height * FRAME_RATE * BPP).toInt())
            setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        val codec = codecInfo?.let { MediaCodec.createByCodecName(it.name) } ?: MediaCodec.createEncoderByType(VIDEO_MIME_TYPE)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()

        var frame = 0
        var frameUri: Uri? = imageUris.first()
        // The first picture's pixels are converted once here and reused for frame 0 rather than
        // decoded again.
        var yuv = toYuv420(first, width, height, semiPlanar)
        return drain(codec, samples) { buffer ->
            if (frame >= imageUris.size) {
                null
            } else {
                // Consecutive frames of the same picture reuse its converted pixels.
                if (imageUris[frame] != frameUri) {
                    frameUri = imageUris[frame]
                    yuv = toYuv420(loadBitmap(context, imageUris[frame]), width, height, semiPlanar)
                }
                buffer.put(yuv)
                // Frame n is stamped n*1000000/5 microseconds: frame 0 at 0, frame 1 at 200000,
                // frame 7 at 1400000; frame is then advanced.
                Pair(yuv.size, frame++ * 1000000L / FRAME_RATE)
            }
        }
    }

    private fun encodeAudio(audioPath: String, samples: MutableList<Sample>): MediaFormat {
        val wavStream = FileInputStream(File(audioPath))
        if (wavStream.skip(MovieMuxer.WAV_HEADER_SIZE.toLong()) != MovieMuxer.WAV_HEADER_SIZE.toLong()) {
            wavStream.close()
            throw IOException("$audioPath has no WAV header")
        }
        val format = MediaFormat.createAudioFormat(MovieMuxer.COMPRESSED_AUDIO_FILE_MIME_TYPE, MovieMuxer.SAMPLING_RATE, MovieMuxer.CHANNEL_COUNT).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, MovieMuxer.COMPRESSED_AUDIO_FILE_BIT_RATE)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MovieMuxer.COMPRESSED_MAX_INPUT_SIZE)
        }
        val codec = MediaCodec.createEncoderByType(MovieMuxer.COMPRESSED_AUDIO_FILE_MIME_TYPE)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()

        val tempBuffer = ByteArray(MovieMuxer.BUFFER_SIZE)
        var totalBytesRead = 0L
        val outputFormat = try { drain(codec, samples) { buffer ->
            val bytesRead = wavStream.read(tempBuffer, 0, minOf(buffer.remaining(), tempBuffer.size))
            if (bytesRead == -1) {
                null
            } else {
                // Stamped with the time of the bytes before this chunk: bytes -> frames -> microseconds
                val presentationTimeUs = totalBytesRead / 2 / MovieMuxer.CHANNEL_COUNT * 1000000L / MovieMuxer.SAMPLING_RATE
                totalBytesRead += bytesRead
                buffer.put(tempBuffer, 0, bytesRead)
                Pair(bytesRead, presentationTimeUs)
            }
        } } finally {
            wavStream.close()
        }
        return outputFormat
    }

    /**
     * Feeds the codec from [fill] (size and presentation time of what it put in the buffer, or
     * null at the end), keeps a copy of every encoded sample, then releases the codec. Returns the
     * codec's output format.
     */
    private fun drain(codec: MediaCodec, samples: MutableList<Sample>, fill: (ByteBuffer) -> Pair<Int, Long>?): MediaFormat {
        var outputFormat: MediaFormat? = null
        var inputDone = false
        var lastTimeUs = 0L
        val info = MediaCodec.BufferInfo()
        try {
        while (true) {
            if (!inputDone) {
                // With no free input buffer within 5 ms, the loop goes on to drain output and
                // retries input next time round, so output that fills up does not stall the
                // feeding.
                val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inputIndex >= 0) {
                    val buffer = codec.getInputBuffer(inputIndex)!!
                    buffer.clear()
                    val filled = fill(buffer)
                    if (filled == null) {
                        codec.queueInputBuffer(inputIndex, 0, 0, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        lastTimeUs = filled.second
                        codec.queueInputBuffer(inputIndex, 0, filled.first, filled.second, 0)
                    }
                }
            }
            val outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = codec.outputFormat
            } else if (outputIndex >= 0) {
                val encoded = codec.getOutputBuffer(outputIndex)!!
                // Codec config comes with the output format, so it is not kept as a sample.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    encoded.position(info.offset)
                    encoded.limit(info.offset + info.size)
                    // The output buffer goes back to the codec on release, so its valid range is
                    // copied; flip sets the copy to position 0 and limit size.
                    val copy = ByteBuffer.allocate(info.size).put(encoded)
                    copy.flip()
                    samples.add(Sample(copy, MediaCodec.BufferInfo().apply { set(0, info.size, info.presentationTimeUs, info.flags) }))
                }
                codec.releaseOutputBuffer(outputIndex, false)
                // The loop ends only when the codec marks an output buffer as end of stream.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    break
                }
            }
        }
            codec.stop()
        } finally {
            codec.release()
        }
        // Without a format-changed event during the run there is no format to add as a track, so
        // this throws.
        return outputFormat ?: throw IOException("the codec gave no output format")
    }

    private fun loadBitmap(context: Context, uri: Uri): Bitmap {
        // Both a null stream from the resolver and a null from decodeStream, which it returns for
        // undecodable data, end in the IOException.
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("$uri is no picture")
    }

    /**
     * BT.601 limited range; U and V from the top-left pixel of each 2x2 block, interleaved for
     * NV12 or in two planes for I420.
     */
    private fun toYuv420(picture: Bitmap, width: Int, height: Int, semiPlanar: Boolean): ByteArray {
        // Every picture is stretched to the size taken from the first one, whatever its own
        // proportions.
        val scaled = Bitmap.createScaledBitmap(picture, width, height, true)
        val argb = IntArray(width * height)
        scaled.getPixels(argb, 0, width, 0, 0, width, height)
        val frameSize = width * height
        // Y takes width*height bytes and chroma half as many: 960x720 gives 691200 + 345600 =
        // 1036800.
        val yuv = ByteArray(frameSize * 3 / 2)
        var uIndex = frameSize
        // For I420, V starts a quarter frame after U: for a 16x16 frame Y is 0..255, U 256..319
        // and V 320..383. NV12 writes U and V pairs from 256 on.
        var vIndex = frameSize + frameSize / 4
        for (j in 0 until height) {
            for (i in 0 until width) {
                val c = argb[j * width + i]
                val r = Color.red(c)
                val g = Color.green(c)
                val b = Color.blue(c)
                // White gives (220*255 + 128) >> 8 = 219, plus 16 = 235; black gives 16, the
                // limited-range ends.
                yuv[j * width + i] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
                if (j % 2 == 0 && i % 2 == 0) {
                    val u = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                    val v = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                    if (semiPlanar) {
                        yuv[uIndex++] = u
                        yuv[uIndex++] = v
                    } else {
                        yuv[uIndex++] = u
                        yuv[vIndex++] = v
                    }
                }
            }
        }
        return yuv
    }

    companion object {
        private const val VIDEO_MIME_TYPE = "video/avc"
        private const val FRAME_RATE = 5
        private const val BPP = 0.25f
        private const val MAX_LONG_SIDE = 1280
        private const val MAX_SHORT_SIDE = 720
        private const val TIMEOUT_US = 5000L
    }
}
