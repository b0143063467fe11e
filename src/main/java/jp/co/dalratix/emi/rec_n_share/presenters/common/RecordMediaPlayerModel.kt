/*
 * Wraps a RecordModel as an AVPlayerModel and exposes its track paths, volumes, latency and trim
 * window for playback. On construction it starts an IO coroutine. That coroutine uses WavEditor to
 * write delay-adjusted copies of the recorded audio into the temp audio path, and of the music too
 * for two-track records. It then posts true to the LiveData returned by isReady, so callers should
 * wait for that before reading the temp files. clearDelayedAudioFiles deletes those copies
 * afterwards. Most derived values are lazy and are computed on first read.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.media.MediaPlayer
import android.util.Log
import android.util.Range
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.business.audio.WavEditor
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

open class RecordMediaPlayerModel(private val model: RecordModel) :
    AVPlayerModel {

    private val wavEditor = WavEditor()
    private val modelIsReady = MutableLiveData<Boolean>()

    /**
     * Only one- or two-track records can be valid, and each needs non-blank temp paths for its
     * tracks; any other track count gives false.
     */
    override val isValid: Boolean by lazy {
        if (totalTrack == ModelManager.TrackMode.SINGLE.trackCount) {
            audioResourcePath.isNotBlank()
        } else if (totalTrack == ModelManager.TrackMode.TWO.trackCount) {
            audioResourcePath.isNotBlank() and musicResourcePath.isNotBlank()
        } else false
    }

    override val totalTrack: Int by lazy {
        model.mTrackCount
    }

    override val audioResourcePath: String = model.getAudioTmpFilePath()

    override val musicResourcePath: String = model.getMusicTmpFilePath()

    override val mediaArtResourcePath: String by lazy {
        model.mImage
    }

    override val videoResourcePath: String by lazy {
        model.mVideoFileURL
    }

    override val measuredLatency: Long by lazy {
        model.mLoopbackTime
    }

    /**
     * Index 0 takes the drum ratio, 1 the song ratio, and any further index gets 0; a one-track
     * record yields only index 0.
     */
    override val volumeMapping: Map<Int, Float> by lazy {
        mutableMapOf<Int, Float>().apply {
            for (i in 0 until totalTrack){
                this[i] = when(i){
                    0 -> model.mDrumVolumeRatio
                    1 -> model.mSongVolumeRatio
                    else -> 0f
                }
            }
        }
    }

    /**
     * Trim start and length are fractions of the total duration, so start 0.25 and length 0.5 on
     * 8000 ms gives 2000..6000; reading this forces totalTimeMs and thus a MediaPlayer prepare.
     */
    override val trimRange: Range<Int> by lazy {
        val startTime = (model.mTrimStart * totalTimeMs).toInt()
        val endTime = ((model.mTrimStart + model.mTrimLength) * totalTimeMs).toInt()
        Range(startTime, endTime)
    }

    override val hasVideo: Boolean by lazy {
        videoResourcePath.isNotBlank()
    }

    override val totalTimeMs: Int by lazy {
        // Measured from model.mAudioFileURL, the undelayed source audio.
        musicDuration()
    }

    init {
        Timber.tag("AudioOffsetEdit").d("Init temp wav files")
        // postValue is used because this runs off the main thread; readiness is signalled only
        // after both edits return.
        CoroutineScope(Dispatchers.IO).launch {
            wavEditor.trimAndPad(audioResourcePath, model.mAudioFileURL, model.mAudioDelay.toDouble())

            if(model.mTrackCount == ModelManager.TrackMode.TWO.trackCount){
                wavEditor.trimAndPad(musicResourcePath, model.mMusicFileURL, model.mMusicDelay.toDouble())
            }

            Timber.d("isReady")
            modelIsReady.postValue(true)
        }
    }

    override fun isReady(): LiveData<Boolean> {
        return modelIsReady
    }

    override fun <T : Any> getAVPlayerModel(c: KClass<T>): T? {
        return (model as? T)
    }

    /**
     * Only the delayed temp copies are removed; the files at mAudioFileURL and mMusicFileURL stay.
     */
    fun clearDelayedAudioFiles(){
        if(File(audioResourcePath).exists()) {
            Timber.tag("AudioOffsetEdit").d(audioResourcePath)
            File(audioResourcePath).delete()
        }
        if(File(musicResourcePath).exists()) {
            Timber.tag("AudioOffsetEdit").d(musicResourcePath)
            File(musicResourcePath).delete()
        }
    }

    /**
     * Prepares a short-lived MediaPlayer synchronously and always releases it; any failure yields
     * 0, which makes trimRange 0..0.
     */
    private fun musicDuration(): Int {
        return try {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(model.mAudioFileURL)
                mediaPlayer.prepare()
                mediaPlayer.duration
            } finally {
                mediaPlayer.release()
            }
        } catch (e: Exception) {
            Log.d(
                RecordMediaPlayerModel::class.java.simpleName,
                "${object {}.javaClass.enclosingMethod?.name} File Error"
            )
            0
        }
    }
}
