package jp.co.dalratix.emi.rec_n_share.presenters.common

import androidx.lifecycle.LiveData

import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRecErrorType

/**
 * Interface of AVPlayer.
 * <python-comment>
 * プレイヤーの操作に使用されるパブリックなプロパティとメソッドを提供する。
 * </python-comment>
 */
interface AVPlayer {
    /**
     * Request to open the container of external audio and internal video(option) player.
     * <python-comment>
     * プレイヤーを開く
     * </python-comment>
     */
    fun open()

    /**
     * Request to close the container.
     * <python-comment>
     * プレイヤーを閉じる
     * </python-comment>
     */
    fun close()

    /**
     * Request to start playing.
     * <python-comment>
     * 再生リクエスト
     * </python-comment>
     * @param notify Whether to notify the completion of the method as an event
     */
    fun startPlay(notify:AVPlayerNotify?)

    /**
     * Request to stop playing.
     * <python-comment>
     * 停止リクエスト
     * </python-comment>
     */
    fun stopPlay()

    /**
     * Request to pause playing.
     * <python-comment>
     * 再生のポーズリクエスト
     * </python-comment>
     * @param notify Whether to notify the completion of the method as an event
     */
    fun pausePlay(notify:AVPlayerNotify?)

    /**
     * Request to move the position of playback.
     * <python-comment>
     * 再生位置の移動リクエスト
     * </python-comment>
     * @param position          Seek position. @param notify Whether to notify the completion of the method as an event @return Current position
     */
    fun movePosition(position: Int, notify:AVPlayerNotify?):Int

    /**
     * Request to mute.
     * <python-comment>
     * ミュートを設定する
     * </python-comment>
     * @param isMute True if mute should be set. @param notify Whether to notify the completion of the method as an event
     */
    fun mute(isMute: Boolean, notify: AVPlayerNotify?)

    /**
     * Obtains a whether playing.
     * <python-comment>
     * 再生中かを取得する
     * </python-comment>
     */
    val isPlaying: LiveData<Boolean>

    /**
     * Obtains a whether mute.
     * <python-comment>
     * Muteかを取得する
     * </python-comment>
     */
    val isMute: LiveData<Boolean>

    /**
     * Model for AVPlayer.
     * <python-comment>
     * ファイルのパスやミュートの初期化を行う
     * </python-comment>
     */
    val avPlayerModel: AVPlayerModel

    /**
     * Control for AVPlayer
     * <python-comment>
     * プレイヤーの初期化を行う
     * </python-comment>
     */
    val avPlayerControl: AVPlayerControl

    /**
     * Obtain the update frequency of CurrentTime.
     * <python-comment>
     * CurrentTime の更新頻度を取得する
     * </python-comment>
     */
    val increment: Int

    /**
     * File path for the displayed image
     */
    val musicImagePath: String

    /**
     * Playback time and length
     */
    val playbackLength: Int

    /**
     * Get a time for the currently playing position.
     * <python-comment>
     * 再生中の時間を取得する
     * return 再生中の時間
     * </python-comment>
     */
    val currentTimeMs: LiveData<Int>

    /**
     * Get notification end of playback
     */
    val endOfPlayback: LiveData<Event<Boolean>>

    /**
     * Get notification file error
     */
    val fileError: LiveData<MusicPlayAndRecErrorType>
}
