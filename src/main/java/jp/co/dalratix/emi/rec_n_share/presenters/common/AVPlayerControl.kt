package jp.co.dalratix.emi.rec_n_share.presenters.common

import kotlin.reflect.KClass

/**
 * Interface with "start, stop, pause and moving position".
 * <python-comment>
 * 開始、停止、ポーズ、位置の移動のインターフェースを持つ。
 * </python-comment>
 */
interface AVPlayerControl {
    /**
     * Open the media
     * <python-comment>
     * 再生などの何らかの処理を開始する前に初期化する
     * </python-comment>
     */
    fun open(videoResourcePath:String, listener:Any?)

    /**
     * Close the media
     * <python-comment>
     * プレイヤーの処理を終了。
     * </python-comment>
     */
    fun close()

    /**
     * Start the media
     * <python-comment>
     * 再生開始
     * </python-comment>
     */
    fun play()

    /**
     * Pause the media
     * <python-comment>
     * 再生中のポーズ
     * </python-comment>
     */
    fun pause()

    /**
     * Set the media playback position
     * <python-comment>
     * 再生位置の移動リクエスト
     * </python-comment>
     */
    fun seek(position:Long)

    /**
     * Obtains the position of the media.
     * <python-comment>
     * 再生位置を取得する
     * </python-comment>
     */
    fun currentPosition():Long

    /**
     * Obtains the specified class.
     * <python-comment>
     * 指定したクラスを取得する
     * return 指定のクラス
     * </python-comment>
     *
     * @param t Specified class. @return Specified class
     */
    fun <T : Any> getAVPlayerControl(t: KClass<T>): T
}
