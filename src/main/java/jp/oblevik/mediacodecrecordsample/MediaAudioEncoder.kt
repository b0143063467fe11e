/*
 * Encodes raw audio buffers into AAC through a MediaCodec whose output the base class drain loop
 * writes into the shared MediaMuxRecorder. prepare must run before start, because it creates the
 * handler thread, the codec and its format that the base start dereferences. start registers a
 * callback with AudioRecordTask, so each captured buffer reaches encode stamped with getPTSUs.
 * stop ends the capture. release quits this class's threads after the base release has torn down
 * the codec and muxer.
 */
package jp.oblevik.mediacodecrecordsample

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log

import java.nio.ByteBuffer

import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec

class MediaAudioEncoder : MediaEncoder() {

    private val LogTag = this::class.java.simpleName
    private val MIME_TYPE = "audio/mp4a-latm"
    private val BIT_RATE = 64_000

    private val AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO
    private val CHANNEL_COUNT = 2

    private var mAudioHandler : Handler? = null

    // Audio input sources
    private val AudioSources = intArrayOf(
        MediaRecorder.AudioSource.MIC,
        MediaRecorder.AudioSource.DEFAULT,
        MediaRecorder.AudioSource.CAMCORDER,
        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
        MediaRecorder.AudioSource.VOICE_RECOGNITION
    )

    override fun prepare() {
        super.prepare()
        // Stays -1 until the drain loop sees INFO_OUTPUT_FORMAT_CHANGED and assigns the real muxer
        // track.
        mTrackIndex = -1

        val codecInfo = selectAudioCodec(MIME_TYPE)
        // On this early return mHandler and mMediaCodec stay null, so start must not follow it:
        // the base start dereferences both with !!.
        if (codecInfo == null) {
            Log.e(LogTag, "Unable to find an appropriate codec for $MIME_TYPE")
            return
        }
        Log.d(LogTag, "selected codec: ${codecInfo.name}")

        // The base class posts both the codec start and the endless drain loop to this handler, so
        // this thread is taken over by the drain loop until end of stream.
        mHandlerThread = HandlerThread("AudioRecordEncoder")
        mHandlerThread?.start()
        mHandler = Handler(mHandlerThread?.looper)

        // The looper of this thread is only quit in release.
        val aThread = HandlerThread("AudioThread", Process.THREAD_PRIORITY_AUDIO)
        aThread.start()
        mAudioHandler = Handler(aThread.looper)

        // The later setInteger for KEY_CHANNEL_COUNT replaces the channel count given here, so the
        // format carries 2.
        val audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, 44100, 1)

        // AAC profile 2:LC
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        // Audio ch
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AUDIO_CHANNEL)

        // bit/s
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)

        // ch count
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT)

        Log.d(LogTag, "format: $audioFormat")
        // The codec found by selectAudioCodec is used only for the null check and the log line;
        // the encoder created here is picked again by MIME type.
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE)
        mMediaCodec!!.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    fun start(count: Long) {
        // The base start queues the codec start before the drain loop on the same looper, so the
        // codec is running before the loop dequeues.
        super.start()
        AudioRecordTask.setAudioEncoder(object : AudioRecordTask.AudioRecordEncoder {
            override fun encode(buffer: ByteBuffer, length: Int) {
                // Timestamps come from the wall clock, clamped so they never fall below the last
                // drained output time.
                encode(buffer, length, getPTSUs())
            }
        })
        AudioRecordTask.startRecording(count)
    }

    override fun stop() {
        Log.d(LogTag, "stop")
        super.stop()
        AudioRecordTask.stopRecording(MusicPlayAndRec.getAccumCount())
    }

    /**
     * The base release is called from the drain loop on mHandlerThread, so quitSafely lets that
     * running task return before the looper ends.
     */
    override fun release() {
        super.release()
        mHandlerThread?.quitSafely()
        mAudioHandler?.looper?.quitSafely()
        mAudioHandler = null
    }

    /**
     * Returns the first encoder in the regular codec list that lists the MIME type, compared
     * ignoring case, or null if none does.
     */
    private fun selectAudioCodec(mimeType: String): MediaCodecInfo? {
        Log.v(LogTag, "selectAudioCodec:")

        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)

        for (codec in mediaCodecList.codecInfos) {
            // Encoderでない場合次へ
            if (!codec.isEncoder) continue

            val types = codec.supportedTypes

            // codec name 、サポートしている ContentType MIME
            for (type in types) {
                Log.d(LogTag, "supportedType:" + codec.name + ",MIME=" + type)
                if (type.equals(mimeType, ignoreCase = true)) {
                    return codec
                }
            }
        }
        return null
    }

    /**
     * 音声データをコーデックへ渡す。length <= 0 の場合は終端を通知する
     *
     * @param buffer 音声データが入っているByteBuffer
     */
    protected fun encode(buffer: ByteBuffer?, length: Int, presentationTimeUs: Long) {
        // Retries every TIMEOUT_USEC (10 ms) with no other exit, so the caller blocks until the
        // codec frees an input buffer.
        while (true) {
            val inputBufferIndex = mMediaCodec!!.dequeueInputBuffer(TIMEOUT_USEC)
            if (inputBufferIndex < 0) {
                continue
            }

            val inputBuffer = mMediaCodec!!.getInputBuffer(inputBufferIndex)!!
            inputBuffer.clear()
            if (buffer != null) {
                // put copies all remaining bytes of buffer and throws BufferOverflowException if
                // they exceed the input buffer's capacity.
                inputBuffer.put(buffer)
            }

            // An empty buffer flagged end of stream makes the drain loop call release and end.
            if (length <= 0) {
                Log.d(LogTag, "send BUFFER_FLAG_END_OF_STREAM")
                mMediaCodec!!.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            } else {
                // The size is taken from length, not from the bytes copied, so the caller must
                // keep the two equal.
                mMediaCodec!!.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0)
            }
            break
        }
    }

}
