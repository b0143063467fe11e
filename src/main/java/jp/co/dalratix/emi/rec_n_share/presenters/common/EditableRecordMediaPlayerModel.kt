/*
 * Wraps a RecordModel for editing. Most properties read and write the model's trim, image, volume
 * and delay fields directly. The two delay-change methods rewrite an audio file on a background
 * coroutine, then publish the new offset to an observable on the main thread. Both share one
 * mutex, so these rewrites run one at a time. Record changes are saved only through update, and
 * delete removes the record.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

import androidx.databinding.ObservableInt
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.business.audio.WavEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class EditableRecordMediaPlayerModel (
    private val model: RecordModel
): RecordMediaPlayerModel(model) {
    /**
     * Lazy, so mixdownFileURL() is called once on first access and that path is cached for the
     * object's lifetime.
     */
    val mixdownSourcePath by lazy { model.mixdownFileURL() }
    private val wavEditor: WavEditor = WavEditor()
    private val delayMutex = Mutex()
    var trimStart: Double
        get() = model.mTrimStart
        set(value) {
            model.mTrimStart = value
        }

    var trimLength: Double
        get() = model.mTrimLength
        set(value) {
            model.mTrimLength = value
        }

    /**
     * The getter comes from the base class and the setter writes only model.mImage, so reading it
     * back depends on how the base class derives the path.
     */
    override var mediaArtResourcePath: String
        get() = super.mediaArtResourcePath
        set(value) {
            model.mImage = value
        }

    var drumVolumeRatio: Float
        get() = model.mDrumVolumeRatio
        set(value) {
            model.mDrumVolumeRatio = value
        }

    var songVolumeRatio: Float
        get() = model.mSongVolumeRatio
        set(value) {
            model.mSongVolumeRatio = value
        }

    var audioDelay: Int
        get() = model.mAudioDelay
        set(value) {
            model.mAudioDelay = value
        }

    /**
     * The inclusive range used by both change methods: -500 is accepted, 501 is silently ignored.
     */
    val audioOffsetMax: Int = 500
    val audioOffsetMin: Int = -500

    /**
     * Taken from the model once at construction; setting audioDelay later does not update this
     * observable, and changeAudioDelay does not write model.mAudioDelay.
     */
    var audioDelayMs = ObservableInt(model.mAudioDelay)

    fun changeAudioDelay(delayMs: Int){
        if (audioOffsetMin <= delayMs && audioOffsetMax >= delayMs) {
            CoroutineScope(Dispatchers.Default).launch {
                // Shared with changeMusicDelay, so an audio rewrite and a music rewrite never run
                // at the same time.
                delayMutex.withLock {
                    Timber.tag("AudioOffsetEdit").d("$delayMs")
                    wavEditor.trimAndPad(audioResourcePath, model.mAudioFileURL, delayMs.toDouble())
                    // Posted to the main scope, so observers see the new value only after the file
                    // has been rewritten.
                    MainScope().launch {
                        audioDelayMs.set(delayMs)
                    }
                }
            }
        }
    }

    var musicDelay: Int
        get() = model.mMusicDelay
        set(value) {
            model.mMusicDelay = value
        }

    var musicDelayMs = ObservableInt(model.mMusicDelay)
    fun changeMusicDelay(delayMs: Int){
        if (audioOffsetMin <= delayMs && audioOffsetMax >= delayMs) {
            // Checked on the caller's thread before any coroutine starts and only for in-range
            // values; it throws IllegalArgumentException unless the record uses the two-track
            // mode.
            require(model.mTrackCount == ModelManager.TrackMode.TWO.trackCount)
            CoroutineScope(Dispatchers.Default).launch {
                delayMutex.withLock {
                    wavEditor.trimAndPad(musicResourcePath, model.mMusicFileURL, delayMs.toDouble())
                    MainScope().launch {
                        musicDelayMs.set(delayMs)
                    }
                }
            }
        }
    }

    fun update(){
        ModelManager.updateRecordModel(model)
    }

    fun delete(){
        ModelManager.deleteRecordModel(model)
    }
}
