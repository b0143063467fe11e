/*
 * Plays a recording preview over either the whole take or only the current trim range. It can
 * reload its audio files and change track volumes through MixAudioPlayer.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.util.Range

import jp.co.dalratix.emi.rec_n_share.business.MixAudioPlayer
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRecErrorType

import timber.log.Timber

/**
 * 編集可能な録音後プレビューのMedia Playerクラス
 */
class EditableRecordMediaPlayer(avPlayerModel: AVPlayerModel, avPlayerControl: AVPlayerControl) : RecordMediaPlayer(avPlayerModel, avPlayerControl, false) {
    var isStartedBeforeTrimEnd = false
    var currentTrimRange : Range<Int> = Range(0, 0)
    override val playbackRange: Range<Int>
        get() {
            // When isStartedBeforeTrimEnd is false, the range spans the whole take; for example,
            // Range(0, 45000) when totalTimeMs is 45000.
            return if (isStartedBeforeTrimEnd) currentTrimRange else Range(0, avPlayerModel.totalTimeMs)
        }

    /**
     * 音声ファイルの再ロードを行う
     * @param volumeMapping トラック情報
     */
    fun reloadDelayedAudioFiles(volumeMapping:Map<Int, Float>) {
        val err: MusicPlayAndRecErrorType = MixAudioPlayer.prepareForPlaying(avPlayerModel.audioResourcePath, avPlayerModel.musicResourcePath, avPlayerModel.totalTrack)
        // The preparation result is posted to observers whatever its value, and the volumes are
        // applied afterwards.
        fileErrorRaised.postValue(err)

        setVolume(volumeMapping)
        // Reports the player as stopped once the files are reloaded.
        isPlayingState.value = false
    }

    /**
     * ボリューム設定の変更を行う
     * @param volumeMapping トラック情報
     */
    fun setVolume(volumeMapping:Map<Int, Float>) {
        Timber.d("MixAudioPlayer.setPlayVolume($volumeMapping)")
        MixAudioPlayer.setPlayVolume(volumeMapping)
    }
}
