/*
 * Forms the shared base of the encoders: one drain loop per encoder, running on mHandler, pulls
 * encoded output from mMediaCodec and writes it to the MediaMuxRecorder. When the output format
 * appears, the loop adds a track, calls the muxer start (which counts down the shared latch) and
 * waits on the latch, so no encoder writes before every encoder has its track. When end of stream
 * arrives, the loop calls release, which notifies the listener, stops the codec and stops the
 * muxer. A subclass must set mMediaCodec and mHandler, and the owner must call setMediaMuxer and
 * setLatch, before start.
 */
package jp.oblevik.mediacodecrecordsample

import android.media.MediaCodec
import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

abstract class MediaEncoder {

    /**
     * Guards only the mIsPrepared and mIsRecording flags.
     */
    protected val lock = ReentrantLock()
    /**
     * In microseconds, so each dequeue waits at most 10 ms.
     */
    protected val TIMEOUT_USEC: Long = 10000

    private val LogTag = this::class.java.simpleName
    protected var mMediaCodec: MediaCodec? = null
    protected var mHandler: Handler? = null
    protected var mHandlerThread: HandlerThread? = null
    protected var mLatch: CountDownLatch? = null
    protected var mTrackIndex = 0

    protected var mMediaMuxRecorder: MediaMuxRecorder? = null
    protected var mListener: MediaEncoderListener? = null

    protected var mIsPrepared = false
    protected var mIsRecording = false

    // 最終出力ptsを保持して混ぜてもstamp overtakenが発生しないようにする
    private var prevOutputPTSUs: Long = 0

    interface MediaEncoderListener {
        fun onPrepared(encoder: MediaEncoder)
        fun onStarted(encoder: MediaEncoder)
        fun onStopped(encoder: MediaEncoder)
    }

    open fun setMediaMuxer(muxer: MediaMuxRecorder) {
        mMediaMuxRecorder = muxer
    }

    open fun setMediaEncoderListener(listener: MediaEncoderListener) {
        mListener = listener
    }

    open fun prepare() {
        Log.d(LogTag, "prepare")
        lock.lock()
        try {
            mIsPrepared = true
        } finally {
            lock.unlock()
        }
    }

    /**
     * Both runnables go to the same looper in order, so the codec is started before the drain loop
     * first dequeues.
     */
    open fun start() {
        mHandler!!.post {
            mMediaCodec!!.start()
            Log.d(LogTag, "MediaCodec start")
        }
        startEncodeThread()
    }

    /**
     * Only clears the flags under the lock; the codec keeps producing output until an
     * end-of-stream buffer arrives.
     */
    open fun stop() {
        lock.lock()
        try {
            mIsRecording = false
            mIsPrepared = false
        } finally {
            lock.unlock()
        }
        Log.d(LogTag, "stop : mIsRecording = false")
    }

    /**
     * The muxer stop only decrements its count and finalizes the file once the count reaches zero.
     */
    open fun release() {
        mListener!!.onStopped(this)
        mMediaCodec!!.stop()
        mMediaCodec!!.release()
        mMediaMuxRecorder!!.stop()
    }

    open fun setLatch(latch: CountDownLatch?) {
        mLatch = latch
    }

    fun startEncodeThread() {
        mHandler?.post(object: Runnable{
            override fun run() {
                Log.d(LogTag, "Encode Thread start")

                while (true) {
                    // A fresh BufferInfo each pass, so no flags carry over from the previous
                    // buffer.
                    val bufferInfo = MediaCodec.BufferInfo()
                    val outputBufferIndex = mMediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC)

                    if (outputBufferIndex >= 0) {

                        val outputBuffer = mMediaCodec!!.getOutputBuffer(outputBufferIndex)

                        // Codec config data reaches the muxer through the output format passed to
                        // addTrack, so the size is zeroed to skip writing it as a sample.
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            Log.d(LogTag, "BUFFER_FLAG_CODEC_CONFIG")
                            // BUFFER_FLAG_CODEC_CONFIG
                            bufferInfo.size = 0
                        }

                        if (bufferInfo.size > 0) {
                            // The muxer silently drops samples until it has started.
                            mMediaMuxRecorder!!.writeSampleData(mTrackIndex, outputBuffer!!, bufferInfo)
                        }

                        mMediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
                        // Updated even for skipped config buffers, which getPTSUs then uses as its
                        // floor.
                        prevOutputPTSUs = bufferInfo.presentationTimeUs

                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            // video encoder only
                            if (this@MediaEncoder is MediaVideoEncoder) Log.d(
                                LogTag,
                                "MediaVideoEncoder BUFFER_FLAG_END_OF_STREAM"
                            )
                            // audio encoder only
                            else Log.d(LogTag, "MediaAudioEncoder BUFFER_FLAG_END_OF_STREAM")
                            // release runs on this same thread, and the return ends the loop and
                            // frees the looper.
                            release()
                            Log.d(LogTag, "Encode Thread end")
                            return
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // トラックを追加してmuxerを開始し、全エンコーダの準備完了を待つ
                        Log.d(LogTag, "INFO_OUTPUT_FORMAT_CHANGED")
                        val format = mMediaCodec!!.outputFormat
                        mTrackIndex = mMediaMuxRecorder!!.addTrack(format)
                        mMediaMuxRecorder!!.start()
                        // Blocks this thread until every encoder has called the muxer start; with
                        // a latch of count 1, the await returns right after this encoder's own
                        // countDown.
                        mLatch!!.await()
                    }
                }
            }
        })
    }

    /**
     * Example: nanoTime 5_000_000_000 gives 5_000_000 us, but if the last output was at 5_000_100
     * us, 5_000_100 is returned.
     */
    protected fun getPTSUs(): Long {
        // 前回出力分より小さい場合は前回の値を使う
        var result = System.nanoTime() / 1000L
        if (result < prevOutputPTSUs) result = prevOutputPTSUs
        return result
    }

}
