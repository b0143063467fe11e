/*
 * Sets up an H.264 encoder fed through a Surface on top of MediaEncoder. prepare picks the first
 * suitable encoder and builds a format from mSize, with a bit rate derived from BPP and
 * FRAME_RATE. It then configures the codec and takes its input Surface. Frames reach that Surface
 * through a RenderHandler created at construction, so setEglContext must follow prepare. stop ends
 * input with signalEndOfInputStream, and release frees the Surface and render handler before the
 * base class and thread.
 */
package jp.oblevik.mediacodecrecordsample

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.opengl.EGLContext
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import java.io.IOException

class MediaVideoEncoder : MediaEncoder() {
    private val LogTag = this::class.java.simpleName
    private val MIME_TYPE = "video/avc" // H.264 Advanced Video

    var mSurface: Surface? = null
    /**
     * Read with !! in prepare and calcBitRate, so it must be non-null when prepare runs; later
     * changes do not touch the configured codec.
     */
    var mSize: Size? = Size(720, 1280)

    private val FRAME_RATE = 30 // frame rate
    private val BPP = 0.25f// bits per pixel

    private var mRenderHandler: RenderHandler? = null

    init {
        mRenderHandler = RenderHandler.createHandler("MediaVideoEncoder")
    }

    @Throws(IOException::class)
    override fun prepare() {
        super.prepare()
        val videoCodecInfo = selectVideoCodec(MIME_TYPE)
        // With no match, prepare returns before creating the thread, codec or Surface, and
        // onPrepared is never called.
        if (videoCodecInfo == null) {
            Log.e(LogTag, "Unable to find an appropriate codec for " + MIME_TYPE)
            return
        }
        Log.d(LogTag, "selected codec: " + videoCodecInfo.name)

        val format: MediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mSize!!.width, mSize!!.height)
        format.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitRate())
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        // The interval is in seconds, so a sync frame comes every 3 seconds, about 90 frames at 30
        // fps.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3)
        Log.d(LogTag, "format: $format")

        mHandlerThread = HandlerThread("VideoEncoder")
        mHandlerThread?.start()
        mHandler = Handler(mHandlerThread?.looper)

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE)
        // createInputSurface is valid only between configure and start, so mSurface exists once
        // prepare finishes.
        mMediaCodec!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // get Surface for encoder input
        // this method only can call between #configure and #start
        mSurface = mMediaCodec!!.createInputSurface() // API >= 18

        mListener!!.onPrepared(this)
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
        // Surface input has no input buffers to flag, so the end of stream is signalled here after
        // the base stop.
        mMediaCodec!!.signalEndOfInputStream()
    }

    override fun release() {
        // The Surface and render handler go first, then the base release, and the thread quits
        // last after its pending messages.
        mSurface!!.release()
        mRenderHandler!!.release()
        super.release()
        mHandlerThread?.quitSafely()
    }

    @Throws(Throwable::class)
    fun setEglContext(shared_context: EGLContext, tex_id: Int) {
        // mSurface is null until prepare has run.
        mRenderHandler!!.setEglContext(shared_context, tex_id, mSurface, true)
    }

    fun renderFrame(tex_matrix: FloatArray, mvp_matrix: FloatArray): Boolean {
        mRenderHandler!!.draw(tex_matrix, mvp_matrix)
        // Returns true whatever the draw did.
        return true
    }

    /**
     * select the first codec that match a specific MIME type
     */
    protected fun selectVideoCodec(mimeType: String): MediaCodecInfo? {
        Log.d(LogTag, "selectVideoCodec:")
        // every entry of the regular codec list is checked
        for (codecInfo in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {

            // skipp decoder
            if (!codecInfo.isEncoder()) {
                continue
            }
            // select first codec that match a specific MIME type and color format
            val types: Array<String?> = codecInfo.getSupportedTypes()
            val typesSize: Int = types.size
            for (j in 0 until typesSize) {
                // The match ignores case, and a null entry compares false.
                if (types[j].equals(mimeType, ignoreCase = true)) {
                    Log.d(
                        LogTag,
                        "codec:" + codecInfo.getName() + ",MIME=" + types[j]
                    )
                    val format: Int = selectColorFormat(codecInfo, mimeType)
                    // The returned constant is positive, so the first encoder listing the MIME
                    // type is chosen.
                    if (format > 0) {
                        return codecInfo
                    }
                }
            }
        }
        return null
    }

    private fun calcBitRate(): Int {
        // 0.25 × 30 × 720 × 1280 gives 6,912,000 bps, logged as 6.59 Mbps after dividing by 1024
        // twice.
        val bitrate = (BPP * FRAME_RATE * mSize!!.width * mSize!!.height).toInt()
        Log.d(
            LogTag,
            String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f)
        )
        return bitrate
    }

    /**
     * always returns the surface color format (COLOR_FormatSurface)
     */
    protected fun selectColorFormat(codecInfo: MediaCodecInfo, mimeType: String): Int {
        return 0x7F000789
    }
}
