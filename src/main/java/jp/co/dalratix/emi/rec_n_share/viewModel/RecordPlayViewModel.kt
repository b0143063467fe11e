/*
 * Exposes an audio/video player to the UI by re-publishing the player's LiveData streams and
 * forwarding play, pause, mute and seek commands to it. Readiness, play state and file errors are
 * wrapped in Event objects, while mute state and current time pass through as plain values. Once
 * the player model reports ready, the player is opened and its video flag is published. Clearing
 * the ViewModel stops and closes the player.
 */
package jp.co.dalratix.emi.rec_n_share.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRecErrorType
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerControl
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerNotify
import jp.co.dalratix.emi.rec_n_share.presenters.common.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

open class RecordPlayViewModel(savedStateHandle: SavedStateHandle, private val avPlayer: AVPlayer) : ViewModel()
{
    private val hasVideo = MutableLiveData<Boolean>()
    private var recordModel: RecordModel? = null

    /**
     * Each lazy value is read from the player on first access, so later changes to the player are
     * not reflected here.
     */
    val hasReachedEndOfPlayback: LiveData<Event<Boolean>> by lazy { avPlayer.endOfPlayback }
    val player: AVPlayerControl by lazy{ avPlayer.avPlayerControl }
    val playbackLength: Int by lazy{ avPlayer.playbackLength }
    val increment: Int by lazy{ avPlayer.increment }
    val musicImagePath: String by lazy{ avPlayer.musicImagePath }

    /**
     * The mapping runs only while isReady is observed, and it opens the player on every true
     * emission, not just the first.
     */
    var isReady: LiveData<Event<Boolean>> = Transformations.switchMap(avPlayer.avPlayerModel.isReady()) { ready ->
        Timber.d("isReady0")
        if(ready == true){
            Timber.d("isReady1")
            openAVPlayer()
        }
        MutableLiveData(Event(ready))
    }

    private val isPlayingEvent: LiveData<Event<Boolean>> = Transformations.switchMap(avPlayer.isPlaying) {
        MutableLiveData(Event(it))
    }
    fun isPlaying(): LiveData<Event<Boolean>> = isPlayingEvent

    val isMute: LiveData<Boolean> = Transformations.switchMap(avPlayer.isMute) {
        MutableLiveData(it)
    }

    val playerCurrentTime: LiveData<Int> = Transformations.switchMap(avPlayer.currentTimeMs) {
        MutableLiveData(it)
    }

    val isFileError: LiveData<Event<Boolean>> = Transformations.switchMap(avPlayer.fileError) {
        // Any error type other than None counts as a file error.
        MutableLiveData(Event(it != MusicPlayAndRecErrorType.None))
    }

    val isVideoUI: LiveData<Boolean>
        get() {
            return hasVideo
        }

    init {
        viewModelScope.launch {
            val message = "[SavedStateHandle] ${savedStateHandle.get<String>("MODEL_KEY")}"
            // Tag is the scope's class name, message is prefixed with the enclosing method name
            val enclosingMethod = object {}.javaClass.enclosingMethod
            Log.d(CoroutineScope::class.java.simpleName, "${enclosingMethod?.name} $message")
        }
    }

    protected fun openAVPlayer()
    {
        Timber.d("isReady2")
        // An invalid model leaves hasVideo unset, so isVideoUI emits nothing.
        if(avPlayer.avPlayerModel.isValid){
            avPlayer.open()
            // postValue hands the value to the main thread, so this is valid off the main thread
            // too.
            hasVideo.postValue(avPlayer.avPlayerModel.hasVideo)
            Timber.d("isReady3")
        }
    }

    override fun onCleared() {
        super.onCleared()
        avPlayer.stopPlay()
        avPlayer.close()
    }

    private fun startPlay(notify: AVPlayerNotify) {
        avPlayer.startPlay(notify)
    }

    fun stopPlay(notify: AVPlayerNotify) {
        avPlayer.pausePlay(notify)
    }

    /**
     * A null mute value counts as unmuted: null or false sends mute true, and true sends false.
     */
    fun mute(notify: AVPlayerNotify) {
        val value = avPlayer.isMute.value
        val mute = value == null || !value
        avPlayer.mute(mute, notify)
    }

    /**
     * Does nothing until isPlaying has emitted. peekContent reads the flag without marking the
     * event as handled.
     */
    fun togglePlay(notify: AVPlayerNotify) {
        val isPlaying = this.isPlaying().value
        if (isPlaying != null) {
            if (isPlaying.peekContent()) {
                stopPlay(notify)
            } else {
                startPlay(notify)
            }
        }
    }

    /**
     * Returns the player's own result for the move unchanged.
     */
    fun movePlayPosition(position: Int, notify: AVPlayerNotify): Int {
        return avPlayer.movePosition(position, notify)
    }

    /**
     * Returns without deleting if the player model holds no RecordModel.
     */
    open fun deleteModel() {
        val recordModel = (avPlayer.avPlayerModel.getAVPlayerModel(RecordModel::class) as RecordModel?
                ?: return)
        ModelManager.deleteRecordModel(recordModel)
    }
}
