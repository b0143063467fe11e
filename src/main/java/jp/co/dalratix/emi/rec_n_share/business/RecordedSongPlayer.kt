/*
 * A VideoView that plays a recorded song from a file path and reports preparation, errors,
 * completion and seek completion to a single listener. setItem must be called first. The
 * MediaPlayer captured in onPrepared is what seek, setSpeed and setVolume act on, so those calls
 * do nothing before preparation. On API 26 and above, seeks land on the exact frame. Below that,
 * seeks snap to the nearest video sync sample found by a MediaExtractor, which
 * initKeyframeTimestamp loads and which onAttachedToWindow rebuilds after a detach.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.widget.VideoView
import java.io.IOException
import kotlin.math.ln

class RecordedSongPlayer : VideoView, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The callbacks this player reports to; onSeekComplete receives the player position in
     * milliseconds once a seek finishes.
     */
    interface RecordedSongPlayerListener {
        fun onPrepared()
        fun onError(what: Int, extra: Int)
        fun onDidPlayToEndTime()

        fun onSeekComplete(position: Int)
    }

    // 楽曲へのパス
    lateinit var currentItem: String
    var avPlayerListener: RecordedSongPlayerListener? = null
    private var _isMuted = false
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Volume is only touched when the value changes; a flag set before preparation is still stored
     * and is applied in onPrepared.
     */
    var isMuted: Boolean
        get() {
            return _isMuted
        }
        set(newValue) {
            if (_isMuted != newValue) {
                _isMuted = newValue
                setVolume(if (isMuted) {
                    0
                } else {
                    100
                })
            }
        }

    // z Androidではシーク位置を特定するのにMediaExtractorが必要となる
    var extractor: MediaExtractor? = MediaExtractor()
    /**
     * Remembered so that onAttachedToWindow can reload the same file into a new extractor after
     * onDetachedFromWindow released the old one.
     */
    private var keyframeFilePath: String? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The extractor is only recreated after an earlier detach nulled it; a failed reload is
        // logged instead of thrown.
        if (extractor == null) {
            extractor = MediaExtractor()
            val path = keyframeFilePath ?: return
            try {
                initKeyframeTimestamp(path)
            } catch (e: IOException) {
                Log.w("AvPlayer", "initKeyframeTimestamp failed", e)
            }
        }
    }

    override fun onDetachedFromWindow() {
        extractor?.release()
        extractor = null
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : super(context) {
        setOnPreparedListener(this)
        setOnCompletionListener(this)
        setOnErrorListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setOnPreparedListener(this)
        setOnCompletionListener(this)
        setOnErrorListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnPreparedListener(this)
        setOnCompletionListener(this)
        setOnErrorListener(this)
    }

    fun setItem(item: String, listener: RecordedSongPlayerListener) {
        currentItem = item
        avPlayerListener = listener
        setVideoPath(item)
    }

    fun play() {
        start()
    }

    fun seek(time: Long) {
        Log.d("test_audio", "seek[$time]")
        if (Build.VERSION.SDK_INT >= 26) {
            // time is in milliseconds; SEEK_CLOSEST lands on the requested frame even when that
            // frame is not a sync frame.
            mediaPlayer?.seekTo(time, MediaPlayer.SEEK_CLOSEST)
        } else {
            // The target is first moved to the nearest sync sample; for example, seek(5300) with
            // sync samples at 5000 and 6000 goes to 5000.
            val timestampMs = getKeyframeTimestamp(time)
            mediaPlayer?.seekTo(timestampMs.toInt())
        }
    }

    fun currentTime(): CMTime {
        val currentMS = super.getCurrentPosition()
        // Milliseconds become seconds, for example 1500 becomes 1.5, then pass to CMTime with a
        // timescale of 1000000000.
        return CMTime.CMTimeMakeWithSeconds(currentMS / 1000.0, 1000000000)
    }

    fun duration(): CMTime {
        val durationMS = super.getDuration()
        return CMTime.CMTimeMakeWithSeconds(durationMS / 1000.0, 1000000000)
    }

    //--------------------MediaPlayer
    //MediaPlayer
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        // Stored so that later seek, speed and volume calls reach this player; the seek-complete
        // listener can only be attached once the player exists.
        this.mediaPlayer = mediaPlayer
        this.setVolume(if (isMuted) {
            0
        } else {
            100
        })
        avPlayerListener?.onPrepared()
        mediaPlayer.setOnSeekCompleteListener {
            avPlayerListener?.onSeekComplete(mediaPlayer.currentPosition)
        }
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        avPlayerListener?.onError(what, extra)

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        Log.d("AvPlayer", "Mediaの再生終了検知。")
        avPlayerListener?.onDidPlayToEndTime()
    }

    // Volumeを0-100であらわす
    private fun setVolume(amount: Int) {
        val numberVolume = 100
        // Maps 0–100 onto a logarithmic curve, 1 - ln(100 - amount)/ln(100). An amount of 0 gives
        // 0.0, 100 skips the ln and gives 1.0, and 50 gives about 0.15.
        val volume = 1 - (if (numberVolume - amount > 0) ln(numberVolume - amount.toDouble()) else 0.0) / ln(
            numberVolume.toDouble()
        )
        val fvolume = volume.toFloat()
        mediaPlayer?.setVolume(fvolume, fvolume)
    }

    // 新しいSpeedを渡す
    fun setSpeed(newSpeed: Float) {
        var newSpeedCoerce = newSpeed

        // Clamped to the range 0.5–2.0; for example, 3.0 becomes 2.0 and 0.1 becomes 0.5.
        newSpeedCoerce = newSpeedCoerce.coerceAtLeast(0.5F)
        newSpeedCoerce = newSpeedCoerce.coerceAtMost(2.0F)

        val params = PlaybackParams()
        params.speed = newSpeedCoerce
        mediaPlayer?.playbackParams = params
    }

    private fun getKeyframeTimestamp(time: Long): Long {
        var presentationTimeUs = 0L

        // The extractor works in microseconds, hence the multiply by 1000 going in and the divide
        // by 1000 coming out; with no extractor the result is 0.
        extractor?.seekTo(time * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        presentationTimeUs = extractor?.sampleTime ?: 0

        return presentationTimeUs / 1000
    }

    @Throws(IOException::class)
    fun initKeyframeTimestamp(filePath: String) {
        // 一番初めのVideoTrackをTargetとする
        keyframeFilePath = filePath
        if (extractor != null) {
            extractor?.setDataSource(filePath)
            // Only the first track whose MIME type starts with "video" is selected, and it is the
            // track used for seek positions below API 26.
            for (i in 0 until extractor!!.trackCount) {
                val mediaFormat = extractor!!.getTrackFormat(i)
                val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
                if (mime.startsWith("video")) {
                    extractor!!.selectTrack(i)
                    break
                }
            }
        }
    }
}

const val NO_TIMESTAMP = -1L
