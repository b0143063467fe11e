package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.util.Range

import androidx.lifecycle.LiveData

import kotlin.reflect.KClass

/**
 * Interface that has the path of the file and the initialization of Mute.
 * <python-comment>
 * ファイルのパスやミュートの初期化のインターフェースを持つ。
 * </python-comment>
 */
interface AVPlayerModel {
    /**
     * True if the player has a video. False otherwise.
     * <python-comment>
     * ビデオを持つならば True
     * </python-comment>
     */
    val hasVideo: Boolean

    /**
     * Obtains a whether the source is ready.
     * <python-comment>
     * ソースの準備ができているかの状態を取得する
     * </python-comment>
     */
    fun isReady(): LiveData<Boolean>

    /**
     * Obtains a whether the player is valid.
     * <python-comment>
     * プレイヤーが有効な状態かを取得する
     * </python-comment>
     */
    val isValid: Boolean

    /**
     * Obtain a number of track data existing in the MIDI file
     * <python-comment>
     * MIDIファイルに存在するトラックの数を取得する
     * </python-comment>
     */
    val totalTrack: Int

    /**
     * Obtain a path of the playing music data file excluding MIDI file
     * <python-comment>
     * MIDIファイル以外の再生する音楽データファイルのパスを取得する
     * </python-comment>
     */
    val musicResourcePath: String

    /**
     * Obtain audio data path
     * <python-comment>
     * 音声のデータパスを取得する
     * </python-comment>
     */
    val audioResourcePath: String

    /**
     * Obtain media art data path.
     * <python-comment>
     * メディアアートデータのパスを取得する
     * </python-comment>
     */
    val mediaArtResourcePath: String

    /**
     * Obtain the video data path.
     * <python-comment>
     * 動画のデータパスを取得する
     * </python-comment>
     */
    val videoResourcePath: String

    /**
     * Obtains the total length of the playback data timebase.
     * <python-comment>
     * 再生データのタイムベースの合計を取得する
     * </python-comment>
     */
    val totalTimeMs: Int

    /**
     * Obtain the volume setting of the music playback part
     * <python-comment>
     * 音楽の再生のボリューム設定を取得する
     * </python-comment>
     */
    val volumeMapping: Map<Int, Float>

    /**
     * Obtain time correction value for music playback
     * <python-comment>
     * 音楽の再生の時間の補正値を取得する
     * </python-comment>
     */
    val measuredLatency: Long

    /**
     * Range to cut from media in timebase
     * <python-comment>
     * メディアのタイムベースでカットする範囲を取得する
     * </python-comment>
     */
    val trimRange: Range<Int>

    /**
     * Obtain a specified class.
     * <python-comment>
     * 指定したクラスを取得する
     * return 指定したクラス
     * </python-comment>
     * @param t Specified class. @return Specified class.
     */
    fun <T : Any> getAVPlayerModel(t: KClass<T>): T?
}
