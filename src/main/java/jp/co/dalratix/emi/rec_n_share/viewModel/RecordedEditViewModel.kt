/*
 * Holds the editing state for one recorded take: trim, per-track volume, audio and music delay,
 * and a cover image path. It copies these values from EditableRecordMediaPlayerModel at
 * construction, exposes them to the UI through LiveData and setters, and writes them back in
 * applyModelChanges. Volume changes go straight to the EditableRecordMediaPlayer as per-track
 * gains. Delay changes go to the model and come back through ObservableInt listeners. The playback
 * start time is kept in SavedStateHandle, and setPlaybackStartingPosition turns it, or a user
 * seek, into the player's trim range.
 */
package jp.co.dalratix.emi.rec_n_share.viewModel

import android.net.Uri
import android.util.Log
import android.util.Range
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.switchMap
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.WaveformModel
import jp.co.dalratix.emi.rec_n_share.business.MixAudioPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerNotify
import jp.co.dalratix.emi.rec_n_share.presenters.common.EditableRecordMediaPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.EditableRecordMediaPlayerModel
import jp.co.dalratix.emi.rec_n_share.presenters.common.Event
import jp.co.dalratix.emi.rec_n_share.utilities.addOnPropertyChanged
import jp.co.dalratix.emi.rec_n_share.utilities.setProperty
import kotlin.math.abs
import kotlin.math.max
import timber.log.Timber

class RecordedEditViewModel(
  private val savedStateHandle: SavedStateHandle,
  private val model: EditableRecordMediaPlayerModel,
  private val avPlayer: EditableRecordMediaPlayer
) : RecordPlayViewModel(savedStateHandle, avPlayer) {

  /**
   * Current levels in 0..volumeMax for track 0 (audio) and track 1 (music); setAudioPlayerVolumes
   * and applyModelChanges read these, and the LiveData copies them only when notify is true.
   */
  private var nativeAudioVolumeLevel = 0
  private var nativeMusicVolumeLevel = 0

  var preScrollX = 0
  var preDisplayWidth = 0

  var trimStart = 0.0
  var trimLength = 0.0
  var volumeMax = 100

  val audioOffsetMax: Int by lazy { model.audioOffsetMax }
  private val audioOffsetMin: Int by lazy { model.audioOffsetMin }
  /**
   * Reading audioOffsetMax and audioOffsetMin here forces both lazy values during construction;
   * with 500 and -500 the seekbar runs 0..1000.
   */
  val offsetSeekBarMax = audioOffsetMax + abs(audioOffsetMin)
  /**
   * Step in ms used by the inc and dec methods.
   */
  val audioOffsetStep = 10
  var waveformModelAudio: WaveformModel? = null
  var waveformModelMusic: WaveformModel? = null
  var preScale = 1.0f
  var preAudioData: ShortArray = ShortArray(0)
  var preMusicData: ShortArray = ShortArray(0)

  private val playTimeSecKey = "PLAY_TIME_SEC"
  /**
   * Seconds; stored in SavedStateHandle so it survives recreation, and null until first set.
   */
  var playTimeSec: Float?
    get() = savedStateHandle.get(playTimeSecKey)
    private set(value) { savedStateHandle.set(playTimeSecKey, value) }

  fun setRestorePlayTime(playTimeValue: Float? = null) {
    // With no argument it takes the current time from MixAudioPlayer.
    playTimeSec = playTimeValue ?: MixAudioPlayer.getPlayTimeSec()
  }

  fun resetRestorePlayTime() {
    // Moves the restore point to the trim start (ms to s) and drops any pending user seek, so the
    // next setPlaybackStartingPosition rebuilds the range from playTimeSec.
    playTimeSec = playableRange.lower / 1000f
    userSeekEvent = null
  }

  /**
   * Seconds from the sample count at 44100 Hz, e.g. 441000 samples gives 10 s; 0 until
   * waveformModelAudio is set.
   */
  val duration: Float
    get() = waveformModelAudio?.let { (it.totalSamples / 44100f) } ?: 0f

  var isStartedBeforeTrimEnd: Boolean
    get() = avPlayer.isStartedBeforeTrimEnd
    set(value) {
      avPlayer.isStartedBeforeTrimEnd = value
      Timber.tag("record_edit").d("canPlayUntilEndOfRecording@${avPlayer.isStartedBeforeTrimEnd}")
    }
  /**
   * Kept in the player as its current trim range in ms, with lower as start and upper as trim
   * stop.
   */
  var playableRange: Range<Int>
    get() = avPlayer.currentTrimRange
    set(value) { avPlayer.currentTrimRange = value }

  var mediaArtResourcePath = model.mediaArtResourcePath
  var cameraUri: Uri? = null
  var imageSourcePath: String = ""
    private set
  val mixdownSourcePath = model.mixdownSourcePath
  private val totalTrack = model.totalTrack
  val musicResourcePath = model.musicResourcePath
  val audioResourcePath = model.audioResourcePath
  val hasVideo = model.hasVideo
  var shouldShowTimingControls = MutableLiveData(false)
  val isEditingOffset = MutableLiveData(false)
  val audioOffsetMs = MutableLiveData(model.audioDelayMs.get())
  /**
   * Inverse of changeAudioDelay: an offset of -100 with audioOffsetMax 500 gives progress 400.
   */
  val audioOffsetInitialProgress = audioOffsetMs.value?.plus(audioOffsetMax)
  val musicOffsetMs = MutableLiveData(model.musicDelayMs.get())
  /**
   * Music uses the same audioOffsetMax shift as audio.
   */
  val musicOffsetInitialProgress = musicOffsetMs.value?.plus(audioOffsetMax)
  private val isDirtyState = MutableLiveData<Boolean>()
  fun isDirty(): LiveData<Boolean> = isDirtyState
  private val audioVolumeState = MutableLiveData<Int>()
  val audioVolumeUi: LiveData<Int> = audioVolumeState
  private val musicVolumeState = MutableLiveData<Int>()
  val musicVolumeUi: LiveData<Int> = musicVolumeState
  private val multiTrackState = MutableLiveData<Boolean>()
  val isTwoTrack: LiveData<Boolean> = multiTrackState
  private val isValidState = MutableLiveData<Boolean>()
  val isValid: LiveData<Boolean> = isValidState
  /**
   * Emits hasVideo again each time isValidState changes; emits nothing until initWithModel gives
   * isValidState a value.
   */
  val hasVideoUI: LiveData<Boolean> = isValidState.switchMap {
    MutableLiveData(hasVideo)
  }
  /**
   * One-shot range from the last seek, consumed by setPlaybackStartingPosition.
   */
  private var userSeekEvent: Event<Range<Int>>? = null

  init {
    // Must stay below the property declarations, because initWithModel reads totalTrack, hasVideo
    // and the LiveData fields, and those are initialized in declaration order.
    initWithModel()

    Log.d(
      RecordedEditViewModel::class.java.simpleName,
      "${object {}.javaClass.enclosingMethod?.name} record id@${savedStateHandle.get<String>("MODEL_KEY")}"
    )
  }

  /**
   * Runs when the model's audio delay changes: ends the editing phase and publishes the new value.
   */
  private fun onAudioDelayMsChanged(observable: ObservableInt) {
    isEditingOffset.setProperty(false)
    audioOffsetMs.setProperty(observable.get())
  }

  /**
   * Converts progress back to ms by subtracting audioOffsetMax; audioOffsetMs is not set here but
   * through onAudioDelayMsChanged, and an unchanged value returns without marking dirty.
   */
  fun changeAudioDelay(progress: Int) {
    val newValue = progress.minus(audioOffsetMax)
    if (newValue == audioOffsetMs.value) return
    isEditingOffset.setProperty(true)
    model.changeAudioDelay(newValue)
    markDirty(true)
  }

  fun incAudioDelay() {
    val currentOffset = audioOffsetMs.value ?: return
    // The bound is checked on the value before the step.
    if (currentOffset >= model.audioOffsetMax) return
    isEditingOffset.setProperty(true)
    model.changeAudioDelay(currentOffset + audioOffsetStep)
    markDirty(true)
  }

  fun decAudioDelay() {
    val currentOffset = audioOffsetMs.value ?: return
    if (currentOffset <= model.audioOffsetMin) return
    isEditingOffset.setProperty(true)
    model.changeAudioDelay(currentOffset - audioOffsetStep)
    markDirty(true)
  }

  private fun onMusicDelayMsChanged(observable: ObservableInt) {
    isEditingOffset.setProperty(false)
    musicOffsetMs.setProperty(observable.get())
  }

  /**
   * Same progress shift and flow as changeAudioDelay, on the music track.
   */
  fun changeMusicDelay(progress: Int) {
    val newValue = progress.minus(audioOffsetMax)
    if (newValue == musicOffsetMs.value) return
    isEditingOffset.setProperty(true)
    model.changeMusicDelay(newValue)
    markDirty(true)
  }

  fun incMusicDelay() {
    val currentOffset = musicOffsetMs.value ?: return
    if (currentOffset >= model.audioOffsetMax) return
    isEditingOffset.setProperty(true)
    model.changeMusicDelay(currentOffset + audioOffsetStep)
    markDirty(true)
  }

  fun decMusicDelay() {
    val currentOffset = musicOffsetMs.value ?: return
    if (currentOffset <= model.audioOffsetMin) return
    isEditingOffset.setProperty(true)
    model.changeMusicDelay(currentOffset - audioOffsetStep)
    markDirty(true)
  }

  /**
   * With asInitValue the path is only stored; otherwise the dirty flag becomes whether the path is
   * non-blank, so choosing an empty path clears it.
   */
  fun setImageSourcePath(value: String, asInitValue: Boolean) {
    imageSourcePath = value
    if (!asInitValue) markDirty(value.isNotBlank())
  }

  fun clearImageSourcePath() {
    // Passes asInitValue true, so clearing leaves the dirty flag untouched.
    setImageSourcePath("", true)
  }

  fun markDirty(value: Boolean) {
    isDirtyState.setProperty(value)
  }

  fun setAudioVolume(value: Int, notify: Boolean, asInitValue: Boolean) {
    // Clamped to 0..volumeMax, e.g. 130 becomes 100 and -5 becomes 0.
    val newValue = value.coerceAtLeast(0).coerceAtMost(volumeMax)
    // An unchanged level skips everything, so at init a ratio of 0 leaves audioVolumeUi without a
    // value.
    if (newValue != nativeAudioVolumeLevel) {
      nativeAudioVolumeLevel = newValue
      if (!asInitValue) {
        Log.d(
          RecordedEditViewModel::class.java.simpleName,
          "${object {}.javaClass.enclosingMethod?.name} [edit info] markDirty"
        )
        markDirty(true)
      }
      if (notify) {
        audioVolumeState.value = nativeAudioVolumeLevel
      }
      // Each accepted change resends gains for all tracks.
      setAudioPlayerVolumes()
    }
  }

  /**
   * Moves by 1 within the bounds, and always counts as a user edit.
   */
  fun stepAudioVolume(isIncreasing: Boolean, notify: Boolean) {
    if (isIncreasing) {
      if (nativeAudioVolumeLevel < volumeMax) setAudioVolume(nativeAudioVolumeLevel + 1, notify, false)
    } else {
      if (nativeAudioVolumeLevel > 0f) setAudioVolume(nativeAudioVolumeLevel - 1, notify, false)
    }
  }

  fun setMusicVolume(value: Int, notify: Boolean, asInitValue: Boolean) {
    val newValue = value.coerceAtLeast(0).coerceAtMost(volumeMax)
    if (newValue != nativeMusicVolumeLevel) {
      nativeMusicVolumeLevel = newValue
      if (!asInitValue) {
        Log.d(
          RecordedEditViewModel::class.java.simpleName,
          "${object {}.javaClass.enclosingMethod?.name} [edit info] markDirty"
        )
        markDirty(true)
      }
      if (notify) {
        musicVolumeState.value = nativeMusicVolumeLevel
      }
      setAudioPlayerVolumes()
    }
  }

  fun stepMusicVolume(isIncreasing: Boolean, notify: Boolean) {
    if (isIncreasing) {
      if (nativeMusicVolumeLevel < volumeMax) setMusicVolume(nativeMusicVolumeLevel + 1, notify, false)
    } else {
      if (nativeMusicVolumeLevel > 0f) setMusicVolume(nativeMusicVolumeLevel - 1, notify, false)
    }
  }

  /**
   * Gain per track in 0..1: track 0 audio, track 1 music, any other 1f; e.g. level 80 with
   * volumeMax 100 gives 0.8.
   */
  fun setAudioPlayerVolumes() {
    avPlayer.setVolume(
      buildMap {
        repeat(model.totalTrack) { trackIndex ->
          val volume = when (trackIndex) {
            0 -> nativeAudioVolumeLevel.toFloat() / volumeMax
            1 -> nativeMusicVolumeLevel.toFloat() / volumeMax
            else -> 1f
          }

          put(trackIndex, volume)
        }
      }
    )
  }

  fun updateModel() {
    model.update()
  }

  override fun deleteModel() {
    model.delete()
  }

  /**
   * Volumes are loaded with asInitValue true so loading does not mark dirty, and with notify true
   * to seed the LiveData.
   */
  private fun initWithModel() {
    isValidState.value = audioResourcePath.isNotBlank()
    // Two-track mode only when the track count equals TrackMode.TWO's count.
    multiTrackState.value = totalTrack == ModelManager.TrackMode.TWO.trackCount
    trimStart = model.trimStart
    trimLength = model.trimLength
    setAudioVolume((model.drumVolumeRatio * volumeMax).toInt(), true, true)
    setMusicVolume((model.songVolumeRatio * volumeMax).toInt(), true, true)

    if (!hasVideo) {
      setImageSourcePath(model.mediaArtResourcePath, true)
    }
    // From here on, delay changes in the model flow back into audioOffsetMs and musicOffsetMs.
    model.audioDelayMs.addOnPropertyChanged(::onAudioDelayMsChanged)
    model.musicDelayMs.addOnPropertyChanged(::onMusicDelayMsChanged)
    // openAVPlayer is called inside the switchMap, so it runs only while isReady is observed and
    // the model reports ready.
    isReady = avPlayer.avPlayerModel.isReady().switchMap { isReady ->
      Timber.d("isReady0")
      if (isReady) {
        Timber.d("isReady1")
        openAVPlayer()
      }
      MutableLiveData<Event<Boolean>>(Event(isReady))
    }
  }

  /**
   * Music volume and delay are written only in two-track mode, and the image path only without
   * video.
   */
  fun applyModelChanges() {
    model.trimStart = trimStart
    model.trimLength = trimLength
    model.drumVolumeRatio = nativeAudioVolumeLevel.toFloat() / volumeMax
    audioOffsetMs.value?.let {
      model.audioDelay = it
    }

    // A null isTwoTrack value counts as single-track.
    if (isTwoTrack.value == true) {
      model.songVolumeRatio = nativeMusicVolumeLevel.toFloat() / volumeMax
      musicOffsetMs.value?.let {
        model.musicDelay = it
      }
    }

    if (!hasVideo) {
      model.mediaArtResourcePath = imageSourcePath
    }

    Timber.tag("record_edit").d("trim ${model.trimStart}, ${model.trimLength} volume ${model.drumVolumeRatio}, ${model.songVolumeRatio} delay ${model.audioDelay}, ${model.musicDelay}")
  }

  private fun clearDelayedAudioFiles() {
    model.clearDelayedAudioFiles()
  }

  /**
   * Deletes the model's delayed audio files when the view model is cleared.
   */
  override fun onCleared() {
    super.onCleared()
    clearDelayedAudioFiles()
  }

  /**
   * Pauses with notification before stopping.
   */
  fun cancelPlayback() {
    avPlayer.pausePlay(AVPlayerNotify.Notify)
    avPlayer.stopPlay()
  }

  /**
   * Unlike setAudioPlayerVolumes, tracks beyond the second get 0f here; after the reload it seeks
   * to seekTime.
   */
  fun reloadDelayedAudioFilesAndSeek(seekTime: Int) {
    avPlayer.reloadDelayedAudioFiles(
      buildMap {
        repeat(totalTrack) { trackIndex ->
          val volume = when (trackIndex) {
            0 -> nativeAudioVolumeLevel.toFloat() / volumeMax
            1 -> nativeMusicVolumeLevel.toFloat() / volumeMax
            else -> 0f
          }

          put(trackIndex, volume)
        }
      }
    )
    movePlayPosition(seekTime, AVPlayerNotify.Notify)
  }

  /**
   * With no position it restores the saved start; with a position it handles a user seek.
   */
  fun setPlaybackStartingPosition(trimStartPos: Int, trimStopPos: Int, position: Int? = null) {
    if (position == null) {
      // A pending user seek range wins; otherwise the immediately invoked lambda builds one.
      userSeekEvent?.getContentIfNotHandled()?.also {
        playableRange = it
      } ?: {
        // Seconds to ms: 12.5 s gives 12500, and with trimStopPos 30000 the range is 12500..30000;
        // at or past trim stop the full trim range is used.
        val seekPosition = playTimeSec?.times(1000)?.toInt() ?: trimStartPos

        playableRange = if (seekPosition < trimStopPos) {
          Range(seekPosition, trimStopPos)
        } else {
          Range(trimStartPos, trimStopPos)
        }
        // Stored so the next call reuses this range instead of recomputing it.
        userSeekEvent = Event(playableRange)
      }()
      // The seek target still comes from playTimeSec even when the range came from the event.
      val initialSeekPosition = playTimeSec?.times(1000)?.toInt() ?: playableRange.lower
      Timber.d("[exoplayer] SeekPosition: $initialSeekPosition $playTimeSec ?: ${playableRange.lower}")

      isStartedBeforeTrimEnd = initialSeekPosition < playableRange.upper
      movePlayPosition(initialSeekPosition, AVPlayerNotify.Notify)
    } else {
      val newSeekPosition = adjustSeekPositionRelativeToTrimEnd(position, trimStopPos, trimStartPos)
      // True unless the position is at least 100 ms past trim stop; e.g. with trim stop 30000,
      // 30050 is true and 30200 is false, so the range starts at trimStartPos.
      val withinPreviewTime = position - trimStopPos < 100

      playableRange = Range(
        if (withinPreviewTime) newSeekPosition else trimStartPos,
        trimStopPos
      )
      userSeekEvent = Event(playableRange)
      Timber.tag("record_edit").d("($position < $trimStopPos) @$withinPreviewTime")
      isStartedBeforeTrimEnd = withinPreviewTime
      // Saved in seconds so a later restore seeks to the adjusted point.
      setRestorePlayTime(newSeekPosition / 1000f)

      movePlayPosition(newSeekPosition, AVPlayerNotify.Notify)
    }
  }

  /**
   * Positions within 500 ms either side of trim stop move to 500 ms before it, but not before
   * trimStartPos; e.g. trim stop 30000 and 29800 gives 29500, or 29700 when trimStartPos is 29700,
   * while 28000 stays unchanged.
   */
  private fun adjustSeekPositionRelativeToTrimEnd(position: Int, trimStopPos: Int, trimStartPos: Int): Int = run {
    val diff = trimStopPos - position
    val fixStartPosBeforePreviewFromTrimEnd =
      diff in -500..500 // adjust backward 500ms if position before next to trimStopPos
    when {
      fixStartPosBeforePreviewFromTrimEnd -> max(trimStopPos - 500, trimStartPos) // adjust start seek before preview
      else -> position
    }
  }

  /**
   * Delegates to the player.
   */
  fun unlockPlayer() {
    avPlayer.unlockPlayer()
  }
}
