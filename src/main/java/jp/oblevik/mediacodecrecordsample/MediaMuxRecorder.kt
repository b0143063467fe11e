/*
 * Owns one MPEG-4 MediaMuxer and, when video is enabled, one MediaVideoEncoder tied to it.
 * Encoders call start when their track is added, and the muxer starts once the start count reaches
 * encoderCount. Each stop lowers the count, and the muxer is finalized and released when it
 * reaches zero. startRecording must precede any encoder's start, since it creates the latch that
 * start counts down and the encoders await. Audio capture is started and stopped through
 * AudioRecordTask.
 */
package jp.oblevik.mediacodecrecordsample

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import android.util.Size
import android.view.Surface

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask

class MediaMuxRecorder(name: String, isVideoEnable: Boolean) {

    private val LogTag = this::class.java.simpleName
    private val lock = ReentrantLock()

    private val mMediaMuxer: MediaMuxer = MediaMuxer(name,
        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
    )
    private var mEncoderStartCount: Int = 0
    private var mIsMixerStarted = false
    private val isVideo: Boolean
    private var mLatch: CountDownLatch? = null
    private var mVideoEncoder: MediaVideoEncoder? = null

    /**
     * Incremented only for video, so it is either 0 or 1.
     */
    private var encoderCount: Int = 0
    init {
        isVideo = isVideoEnable
        if (isVideoEnable) {
            mVideoEncoder = MediaVideoEncoder()
            mVideoEncoder?.setMediaMuxer(this)
            mVideoEncoder!!.mSize = getVideoQuality()
            encoderCount++
        }
    }

    fun start() {
        Log.d(LogTag, "start")
        // Counted down before taking the lock; mLatch is null until startRecording has run.
        mLatch!!.countDown()
        lock.lock()
        try {
            mEncoderStartCount++
            if (mEncoderStartCount >= encoderCount) {
                mMediaMuxer.start()
                mIsMixerStarted = true
                Log.d(LogTag, "MediaMuxer start")
            }
        } finally {
            lock.unlock()
        }
    }

    fun stop() {
        lock.lock()
        try {
            // Example: one start leaves the count at 1, and a single stop brings it to 0,
            // finalizing the file.
            mEncoderStartCount--
            if (mEncoderStartCount <= 0) {
                mIsMixerStarted = false
                mMediaMuxer.stop()
                mMediaMuxer.release()
                Log.d(LogTag, "MediaMuxer stop")
                AudioRecordTask.stopRecording(0)
            }
        } finally {
            lock.unlock()
        }
    }

    fun release() {
        if (isVideo) mVideoEncoder!!.release()
    }

    fun prepare() {
        if (isVideo) mVideoEncoder!!.prepare()
    }

    fun startRecording(count: Long) {
        Log.d(LogTag, "startRecording")
        // With a count of 0 the latch is already open, so any await returns at once.
        mLatch = CountDownLatch(encoderCount)
        if (isVideo) {
            mVideoEncoder!!.setLatch(mLatch)
            mVideoEncoder!!.start()
        }
        AudioRecordTask.startRecording(count)
    }

    fun stopRecording(count: Long) {
        Log.d(LogTag, "stopRecording")
        if (isVideo) {
            mVideoEncoder!!.stop()
        } else {
            AudioRecordTask.stopRecording(count)
            // Audio-only takes never start the muxer; releasing it closes its file.
            mMediaMuxer.release()
        }
    }

    fun addTrack(format: MediaFormat): Int {
        return mMediaMuxer.addTrack(format)
    }

    fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        if (mIsMixerStarted) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo)
        }
    }

    /**
     * Requires video to be enabled and the encoder surface to be created; otherwise the !! throws.
     */
    fun getSurface(): Surface {
        return mVideoEncoder!!.mSurface!!
    }

    fun setMediaEncoderListener(listener: MediaEncoder.MediaEncoderListener) {
        if (isVideo) { mVideoEncoder!!.setMediaEncoderListener(listener) }
    }

    fun isMixerStarted(): Boolean {
        return mIsMixerStarted
    }

    /**
     * Any quality value outside 0 to 2 keeps the 720x1280 default.
     */
    private fun getVideoQuality(): Size? {
        // VideoQuality:low=0, medium=1, high=2
        var size: Size? = Size(720, 1280)
        val quality = ModelManager.appModel.mVideoQuality
        if (quality == 0) {
            size = Size(180, 320) // 180p
        } else if (quality == 1) {
            size = Size(480, 720) // 480p
        } else if (quality == 2) {
            size = Size(720, 1280) // 720p
        }
        return size
    }
}
