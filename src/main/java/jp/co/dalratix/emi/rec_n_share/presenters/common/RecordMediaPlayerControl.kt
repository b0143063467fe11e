/*
 * Adapts an ExoPlayer to AVPlayerControl. Commands that change player state run through
 * ViewControllerUtility.execOnMainThread, while currentPosition reads the player directly on the
 * calling thread. open loads media muted and paused, so play or seek make sense only after it.
 * close stops and releases the player, and a released ExoPlayer cannot be reused.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import kotlin.reflect.KClass

open class RecordMediaPlayerControl (
    private val exoPlayer: SimpleExoPlayer,
    private val mediaSourceFactory: MediaSourceFactory
) : AVPlayerControl
{
    // The class argument is not used; the player is cast to T unchecked, so a mismatched T fails
    // only where the caller uses the result.
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getAVPlayerControl(c: KClass<T>): T {
        return exoPlayer as T
    }

    override fun open(videoResourcePath: String, listener: Any?) {
        ViewControllerUtility.execOnMainThread{
            exoPlayer.apply {
                // Muted and not auto-playing, so prepare() buffers the media without sound or
                // playback starting.
                volume = 0.0f
                playWhenReady = false
                val mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(videoResourcePath)))
                setMediaSource(mediaSource)
                prepare()
                Log.d(RecordMediaPlayerControl::class.java.simpleName, "${object : Any(){}.javaClass.enclosingMethod?.name} ${(listener is Player.Listener).toString()}")
                // Any listener that is not a Player.Listener is dropped.
                if(listener is Player.Listener){
                    addListener(listener)
                }
            }
        }
    }

    override fun close() {
        ViewControllerUtility.execOnMainThread{
            exoPlayer.stop()
            // Release frees the player's resources; any later command on this object acts on a
            // released player.
            exoPlayer.release()
        }
    }

    override fun seek(position: Long) {
        ViewControllerUtility.execOnMainThread {
            exoPlayer.seekTo(position)
        }
    }

    override fun currentPosition(): Long {
        // Not routed through execOnMainThread, so it reads the position on whatever thread calls
        // it.
        return exoPlayer.currentPosition
    }

    override fun pause() {
        ViewControllerUtility.execOnMainThread {
            exoPlayer.playWhenReady = false
        }
    }

    override fun play() {
        ViewControllerUtility.execOnMainThread {
            // return@execOnMainThread leaves only the lambda, skipping a redundant playWhenReady
            // write while already playing.
            if(exoPlayer.isPlaying){
                return@execOnMainThread
            }
            exoPlayer.playWhenReady = true
        }
    }

}
