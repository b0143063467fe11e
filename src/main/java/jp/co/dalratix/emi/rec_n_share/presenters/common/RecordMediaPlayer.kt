/*
 * Plays a trimmed range of multitrack audio through the MixAudioPlayer singleton, optionally kept
 * in step with a video player, and reports state through LiveData. open() resets the global loop
 * settings and prepares the audio. With video, it registers a seek listener. It then either
 * auto-starts playback or reports a paused state. Starting with video seeks the video to the audio
 * position. The seek callback starts the audio, waits the measured latency, then plays the video.
 * A 50 ms timer posts the position relative to the range start, detects the end and calls
 * resetPlay(). close() restores the loop settings of the current music model.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.os.Handler
import android.os.HandlerThread
import android.util.Range

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.Player

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.business.MixAudioPlayer
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRecErrorType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * isPreviewOnly switches on auto-start in open() and makes movePosition() treat positions as
 * offsets from the range start.
 */
open class RecordMediaPlayer(
    final override val avPlayerModel: AVPlayerModel,
    final override val avPlayerControl: AVPlayerControl,
    private val isPreviewOnly: Boolean
) : AVPlayer {

    override val musicImagePath: String by lazy { avPlayerModel.mediaArtResourcePath }
    /**
     * The skip step is 10,000 ms with video and 15,000 ms without; lazy, so it is read from the
     * model once.
     */
    override val increment: Int by lazy { if (avPlayerModel.hasVideo) 10_000 else 15_000 }

    /**
     * Read from playbackRange on each access, so an overriding range is honoured; a trim of
     * 5000..65000 gives 60000.
     */
    override val playbackLength: Int
        get() = playbackRange.upper - playbackRange.lower

    protected val isPlayingState = MutableLiveData<Boolean>()
    override val isPlaying: LiveData<Boolean> = isPlayingState

    private val isMuteState = MutableLiveData<Boolean>()
    override val isMute: LiveData<Boolean> = isMuteState

    private val currentPlayerTimeMs = MutableLiveData<Int>(0)
    override val currentTimeMs: LiveData<Int> = currentPlayerTimeMs

    private val endOfPlaybackEvent = MutableLiveData<Event<Boolean>>()
    override val endOfPlayback: LiveData<Event<Boolean>> = endOfPlaybackEvent

    /**
     * Set by resetPlay() outside preview mode so the seek listener will not auto-start; only
     * unlockPlayer() clears it.
     */
    private var resetPlayerIsOnGoing: Boolean = false
    /**
     * Makes an in-flight timer tick skip rescheduling and skip resetPlay(). playTimeJobStop() and
     * the start of every tick clear it, so it only takes effect when set while a tick is past that
     * start.
     */
    private var forceStop: Boolean = false

    protected val fileErrorRaised = MutableLiveData<MusicPlayAndRecErrorType>()
    override val fileError: LiveData<MusicPlayAndRecErrorType> = fileErrorRaised

    protected open val playbackRange: Range<Int> = avPlayerModel.trimRange
    private val timerDelayMs = 50

    /**
     * A one-shot Event: the seek listener consumes it, so each assignment decides at most one
     * post-seek resume.
     */
    protected var playerState: Event<AVPlayerState> =
        Event(AVPlayerState.PlayOnReady)

    override fun open() {
        // Loop playback is cleared so the range is played straight through.
        setMusicState(true)

        Timber.d("[timing info]")

        // setup MixAudioPlayer
        if (!setUpMixAudioPlayer()) return

        // With video, audio is not started in startPlay(); the seek callback below starts both.
        if (avPlayerModel.hasVideo) {
            // open video
            avPlayerControl.open(avPlayerModel.videoResourcePath,
                object : Player.Listener {
                    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                        // A seek ends here; other discontinuities are not seeks.
                        if (reason != Player.DISCONTINUITY_REASON_SEEK) return
                        // the pending state is consumed on every seek, even while a reset is going on
                        val mState = playerState.getContentIfNotHandled()

                        // `and` evaluates both sides, so the state is consumed even when a reset
                        // blocks the start. Audio starts first and the video follows after
                        // measuredLatency, which lines the two up.
                        if (resetPlayerIsOnGoing.not() and (mState == AVPlayerState.PlayOnReady)) {
                            MainScope().launch {
                                MixAudioPlayer.startPlaying(false)
                                delay(avPlayerModel.measuredLatency)
                                videoPlayStart(AVPlayerNotify.Notify)
                            }
                        }
                    }
                })
        }

        // The HandlerThread created here carries the timer's delayed ticks; close() quits its
        // looper.
        MainScope().launch {
            when (isPreviewOnly) {
                true -> autoStartOnOpen(AVPlayerNotify.Notify)
                false -> isPlayingState.postValue(false)
            }

            val thread = HandlerThread("WaveformThread")
            thread.start()
            playTimeBackgroundHandler = Handler(thread.looper)
        }
    }

    /**
     * Undoes open(): it restores model loop and click settings, releases the video and stops the
     * timer before ending the handler thread.
     */
    override fun close() {
        setMusicState(false)
        avPlayerControl.close()
        playTimeJobStop()
        playTimeBackgroundHandler?.looper?.quitSafely()
    }

    /**
     * Does nothing for an invalid model. The fresh PlayOnReady event lets the next video seek
     * start playback.
     */
    override fun startPlay(notify: AVPlayerNotify?) {
        if (avPlayerModel.isValid) {
            playerState = Event(AVPlayerState.PlayOnReady)

            if (notify == AVPlayerNotify.Notify) {
                isPlayingState.postValue(true)
            }

            // The bounds are compared in whole seconds, e.g. lower 5500 gives 5, so an audio time
            // of 5.2 s counts as inside and is not reset.
            if (MixAudioPlayer.getPlayTimeSec() < playbackRange.lower / 1000 ||
                MixAudioPlayer.getPlayTimeSec() > playbackRange.upper / 1000
            ) {
                MixAudioPlayer.setPlayPosition(playbackRange.lower)
            }

            if (avPlayerModel.hasVideo) {
                val time =
                    (MixAudioPlayer.getPlayTimeSec() * 1000).toLong()

                Timber.d("[timing info] time@$time")
                // The seek completes in the listener registered in open(), which starts audio and
                // video.
                avPlayerControl.seek(time)
            } else {
                MixAudioPlayer.startPlaying(false)
            }

            // A timer is started only when none is current.
            if (playTimeBackgroundThread == null) {
                MainScope().launch {
                    playTimeJobRun()
                }
            }
        }
    }

    private fun videoPlayStart(notify: AVPlayerNotify) {
        Timber.tag("VideoPlayPosition")
            .d("Video Position:" + avPlayerControl.currentPosition())
        avPlayerControl.play()

        if (notify == AVPlayerNotify.Notify) {
            isPlayingState.postValue(true)
        }
    }

    /**
     * Audio stops at once, while the video pauses after measuredLatency, mirroring the start
     * offset. PauseOnReady keeps a later seek from resuming playback.
     */
    override fun pausePlay(notify: AVPlayerNotify?) {
        MainScope().launch {
            delay(avPlayerModel.measuredLatency)
            pauseVideoPlay()
        }

        MixAudioPlayer.stopPlaying()
        playerState = Event(AVPlayerState.PauseOnReady)

        if (notify == AVPlayerNotify.Notify) {
            isPlayingState.postValue(false)
        }

        playTimeJobStop()
    }

    private fun videoPlayStop() {
        pauseVideoPlay()
    }

    override fun mute(isMute: Boolean, notify: AVPlayerNotify?) {
        if (avPlayerModel.isValid) {
            // The mute flag is applied to every track index, from 0 to totalTrack - 1.
            MixAudioPlayer.mute(
                isMute,
                0,
                avPlayerModel.totalTrack - 1
            )

            if (notify == AVPlayerNotify.Notify)
                isMuteState.postValue(isMute)
        }
    }

    /**
     * In preview mode the position is an offset from the range start and is clamped. For a range
     * of 5000..65000, 70000 becomes 75000; 75 >= 65 in seconds, so it becomes 64000. Otherwise the
     * position is used unclamped.
     */
    override fun movePosition(position: Int, notify: AVPlayerNotify?): Int {
        if (avPlayerModel.isValid) {

            var adjustedTimer = position

            if (isPreviewOnly) {
                adjustedTimer += playbackRange.lower

                if (adjustedTimer < playbackRange.lower)
                    adjustedTimer = playbackRange.lower
                else if (adjustedTimer / 1000 >= playbackRange.upper / 1000)
                    adjustedTimer = playbackRange.upper - 1_000
            }

            // The post-seek state mirrors whether playback was running, so the seek listener
            // resumes only a playing player.
            val mState = if (isPlaying.value == true) {
                Event(AVPlayerState.PlayOnReady)
            } else {
                Event(AVPlayerState.PauseOnReady)
            }

            playerState = mState

            // Audio is repositioned and stopped before the video seek. For video, the listener
            // restarts audio if PlayOnReady; without video, audio is restarted here.
            MixAudioPlayer.pausePlaying()
            MixAudioPlayer.setPlayPosition(adjustedTimer)
            Timber.tag("VideoPlayPosition").d(" ")

            MixAudioPlayer.stopPlaying()

            if (avPlayerModel.hasVideo) {
                videoPlayStop()
                avPlayerControl.seek(
                    (MixAudioPlayer.getPlayTimeSec() * 1000).toLong()
                )
            } else if (playerState.peekContent() == AVPlayerState.PlayOnReady)
                MixAudioPlayer.startPlaying(false)

            // The returned position is relative to the range. For length 60000, a position of
            // 70000 gives 70 >= 60, so it returns 59000; negatives return 0.
            adjustedTimer = when {
                position < 0 -> 0
                position / 1000 >= (playbackRange.upper - playbackRange.lower) / 1000 -> {
                    playbackRange.upper - playbackRange.lower - 1_000
                }
                else -> position
            }

            return adjustedTimer
        }

        return 0
    }

    /**
     * Audio-only models have no video to pause.
     */
    private fun pauseVideoPlay() {
        if (avPlayerModel.hasVideo) {
            avPlayerControl.pause()
        }
    }

    private fun autoStartOnOpen(notify: AVPlayerNotify) {
        MixAudioPlayer.setPlayPosition(playbackRange.lower)
        startPlay(notify)
    }

    /**
     * Replaces any earlier state listener with empty callbacks and sets normal speed with clicks
     * off. The prepare result is posted even when it is None. pausePlay() leaves the player in
     * PauseOnReady with no timer, and mute() reapplies the last mute state, defaulting to false.
     * It returns true only for a valid model whose prepare succeeded.
     */
    private fun setUpMixAudioPlayer(): Boolean {

        var isSuccess = false

        MusicPlayAndRec.setMusicPlayStateListener(object :
            MusicPlayAndRec.MusicPlayStateListener {
            override fun onStartMusicPlaying() {
            }

            override fun onPauseMusicPlaying() {
            }

            override fun onStopMusicPlaying() {
            }

            override fun onFinishedMusicPlayingAtEOF() {
            }
        })

        MixAudioPlayer.setSpeedRate(1.0f)
        MixAudioPlayer.setEnableClick(false)

        if (avPlayerModel.isValid) {
            val result = MixAudioPlayer.prepareForPlaying(
                avPlayerModel.audioResourcePath,
                avPlayerModel.musicResourcePath,
                avPlayerModel.totalTrack
            )
            fileErrorRaised.postValue(result)

            Timber.d("MixAudioPlayer.setPlayVolume(${avPlayerModel.volumeMapping})")
            MixAudioPlayer.setPlayVolume(avPlayerModel.volumeMapping)
            pausePlay(AVPlayerNotify.DoNotNotify)

            mute(isMuteState.value ?: false, AVPlayerNotify.DoNotNotify)
            Timber.d("[timing info] isMute@${isMuteState.value}")
            isSuccess = (result == MusicPlayAndRecErrorType.None)
        }

        return isSuccess
    }

    /**
     * true clears looping for this player. false rewinds the audio and restores the current music
     * model's loop, record start (seconds converted to ms) and click settings.
     */
    private fun setMusicState(analysis: Boolean) {
        if (analysis) {
            MusicPlayAndRec.setLoopEndPosSec(0f)
            MusicPlayAndRec.setLoopStartPosSec(0f)
            MusicPlayAndRec.setEnableLoopPlay(false)
        } else {
            MixAudioPlayer.pausePlaying()
            MixAudioPlayer.setPlayPosition(0)

            val music = ModelManager.currentMusicModel

            if (music != null) {
                MusicPlayAndRec.setEnableLoopPlay(music.isLoopStatus(MusicModel.MusicModelLoopEnum.MusicModelLoopStatusOn))
                MusicPlayAndRec.setLoopStartPosSec(music.mLoopStartPosSec)
                MusicPlayAndRec.setLoopEndPosSec(music.mLoopEndPosSec)
                MusicPlayAndRec.setPlayPosition((music.mRecordStartSec * 1000).toInt())
            }

            MixAudioPlayer.setEnableClick(ModelManager.isClickEnabled.get())
        }
    }

    /**
     * The Runnable field is the current timer; its identity decides whether a tick may reschedule.
     */
    private var playTimeBackgroundHandler: Handler? = null
    private var playTimeBackgroundThread: Runnable? = null

    /**
     * The lock is shared with the reschedule block, so a tick cannot repost after the timer has
     * been cleared.
     */
    private fun playTimeJobStop() {
        synchronized(this) {
            if (playTimeBackgroundThread != null && playTimeBackgroundHandler != null) {
                playTimeBackgroundHandler?.removeCallbacks(playTimeBackgroundThread!!)
            }
            playTimeBackgroundThread = null
        }
        forceStop = false
        Timber.d("[timing info] timeThreadStop")
    }

    /**
     * The locals are captured by the Runnable and persist across its ticks; firstLoop forces the
     * first tick to continue.
     */
    private fun playTimeJobRun() {
        var firstLoop = true
        var countForEnd = false
        var shouldContinue = false

        if (playTimeBackgroundThread != null) {
            playTimeJobStop()
        }

        playTimeBackgroundThread = object : Runnable {
            override fun run() {
                val self = this
                // Each tick runs on Dispatchers.Default and reschedules itself
                // through playTimeBackgroundHandler while playback continues.
                CoroutineScope(Dispatchers.Default).launch {
                    forceStop = false

                    // This is the time relative to the range start: audio at 12.3 s with lower
                    // 5000 gives 7300.
                    val playTimer =
                        ((MixAudioPlayer.getPlayTimeSec() * 1000) - playbackRange.lower).toInt()

                    currentPlayerTimeMs.postValue(playTimer)

                    val timeLeft = playbackLength - playTimer
                    // The end is reached when under 100 ms remain: length 60000 and timer 59920
                    // give 80 left, 30 < 50.
                    val shouldEnd = (timeLeft - timerDelayMs) < timerDelayMs
                    countForEnd = countForEnd || shouldEnd

                    // Playback continues only while more than 50 ms remain, no end was detected
                    // this tick and the time lies inside the range.
                    shouldContinue = firstLoop || (
                            timeLeft in (timerDelayMs + 1)..playbackLength && !(countForEnd && shouldEnd) &&
                                    playTimer in 0 until playbackLength
                            )
                    firstLoop = false

                    // true is posted on stopping. false is posted only if nothing was posted yet
                    // or the last value was true, which avoids a repeat each tick.
                    if (!shouldContinue && playbackLength > 0) {
                        endOfPlaybackEvent.postValue(Event(true))
                    } else if (endOfPlaybackEvent.value == null || endOfPlaybackEvent.value?.peekContent() == true) {
                        endOfPlaybackEvent.postValue(Event(false))
                    }

                    if (shouldContinue && !forceStop) {
                        // continue Next playTimeBackgroundThread
                        synchronized(this@RecordMediaPlayer) {
                            val runnable = playTimeBackgroundThread
                            if (runnable != null && runnable === self) {
                                playTimeBackgroundHandler?.postDelayed(
                                    runnable,
                                    timerDelayMs.toLong()
                                )
                            }
                        }
                    } else {
                        // The reset runs on the main thread; it is skipped when stopPlay() or
                        // resetPlay() forced the stop.
                        withContext(Dispatchers.Main) {
                            if (!forceStop) {
                                playerState = Event(AVPlayerState.PauseOnReady)

                                resetPlay()
                            }
                            Timber.d("[timing info] stopPlay playTimeJobRun")
                        }
                    }
                }
            }
        }

        // The first tick runs at once on the caller's thread; later ones come through the handler.
        playTimeBackgroundThread?.run()
    }

    /**
     * Stops the timer and rewinds to the range start. The video seek consumes the PauseOnReady
     * event, so it does not auto-start. The listener stays blocked outside preview until
     * unlockPlayer().
     */
    private fun resetPlay() {
        if (!isPreviewOnly) {
            resetPlayerIsOnGoing = true
        }
        playTimeJobStop()
        forceStop = true

        playerState =
            Event(AVPlayerState.PauseOnReady)

        if (avPlayerModel.hasVideo) {
            avPlayerControl.pause()
            avPlayerControl.seek(playbackRange.lower.toLong())
        }

        MixAudioPlayer.stopPlaying()

        // This reports the stopped position before the audio is moved back to the range start
        // below.
        val playTimer =
            ((MixAudioPlayer.getPlayTimeSec() * 1000) - playbackRange.lower).toInt()
        currentPlayerTimeMs.postValue(playTimer)

        isPlayingState.postValue(false)

        endOfPlaybackEvent.postValue(Event(true))
        MixAudioPlayer.setPlayPosition(playbackRange.lower)
    }

    fun unlockPlayer() {
        resetPlayerIsOnGoing = false
    }

    /**
     * forceStop keeps a tick already past its start from rescheduling or running resetPlay().
     */
    override fun stopPlay() {
        playTimeJobStop()
        forceStop = true
    }
}
