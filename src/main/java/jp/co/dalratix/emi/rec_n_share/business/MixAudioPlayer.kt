/*
 * Forwards playback control to MusicPlayAndRec, mixing a recording with an optional accompaniment
 * track, and keeps a volume backup for each channel. setPlayVolume with a map divides each volume
 * by the map size and saves the results; mute sets volumes to zero or restores the saved values
 * without overwriting the backups.
 */
package jp.co.dalratix.emi.rec_n_share.business

import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRecErrorType
import timber.log.Timber

/**
 * 録音オーディオファイルと伴奏ミュージックファイルのMix再生 AudioPlayer
 */
object MixAudioPlayer {
    /**
     * Restore values used by mute, keyed by channel; channels 0 and 1 start at 1.0.
     */
    private var volumeBackupList: MutableMap<Int, Float> = mutableMapOf(0 to 1.0f, 1 to 1.0f)

    const val maxChannel = 2

    /**
     * Runs on first access to this object, so the click starts disabled.
     */
    init {
        MusicPlayAndRec.setEnableClick(false)
    }

    fun prepareForPlaying(audioFileURL: String, musicFileURL: String, trackCount: Int): MusicPlayAndRecErrorType {
        // Any other trackCount returns Undefined without preparing anything.
        return when (trackCount) {
            // trackCountに応じて同時MIX再生するファイルを準備する
            1 -> MusicPlayAndRec.prepareForPlaying(arrayOf(audioFileURL))
            2 -> MusicPlayAndRec.prepareForPlaying(arrayOf(audioFileURL, musicFileURL))
            else -> MusicPlayAndRecErrorType.Undefined
        }
    }

    fun startPlaying(precount: Boolean) {
        MusicPlayAndRec.startPlaying(precount)
    }

    fun pausePlaying() {
        MusicPlayAndRec.pausePlaying()
    }

    fun stopPlaying() {
        MusicPlayAndRec.stopPlaying()
    }

    fun setPlayPosition(pos: Int) {
        Timber.tag("VideoPlayPosition").d(pos.toString())
        MusicPlayAndRec.setPlayPosition(pos)
    }

    fun setEnableClick(enable: Boolean) {
        MusicPlayAndRec.setEnableClick(enable)
    }

    fun getPlayTimeSec(): Float = MusicPlayAndRec.playTimeSec
    fun setPlayTimeSec(value: Float) {
        MusicPlayAndRec.playTimeSec = value
    }

    fun setMusicPlayStateListener(listener: MusicPlayAndRec.MusicPlayStateListener) {
        MusicPlayAndRec.setMusicPlayStateListener(listener)
    }

    fun mute(enable: Boolean, channelStart: Int = 0, channelEnd: Int? = null) {
        // IntRangeはend inclusive式だからendIncがIntRangeの終端値、かつ有効値とする
        val endInc = (channelEnd ?: channelStart).coerceAtLeast(channelStart).coerceAtMost(maxChannel)
        val targetChRange = IntRange(channelStart, endInc).toList()
        // With more than one channel, volumes are set per channel with false, which leaves
        // volumeBackupList untouched so unmuting restores the earlier values.
        if (targetChRange.size > 1) {
            if (enable) {
                // 指定範囲を全消音
                setPlayVolume(targetChRange.associateWith { 0.0f }, false)
            }
            else {
                // 指定範囲を復帰
                setPlayVolume( volumeBackupList.filter { targetChRange.contains(it.key) }, false)
            }
        }
        else {
            // 単独の場合だけ最適化
            val targetCh = targetChRange.firstOrNull() ?: 0 // 上では複数対応をしてるが、消音処理としては未対応
            // A single channel uses the overload without a channel to mute, and restores from that
            // channel's backup; nothing happens if there is no backup.
            if (enable) {
                // 指定範囲を全消音
                setPlayVolume(0.0f, false)
            }
            else {
                // 指定範囲を復帰
                volumeBackupList[targetCh]?.let {
                    setPlayVolume(it, false)
                }
            }
        }

    }

    private fun setPlayVolume(vol: Float, setAsDefault: Boolean = true) {
        // Only key 0 is saved here, so restoring any other single channel uses its older backup.
        if (setAsDefault) volumeBackupList[0] = vol // 全チャンネル共通
        Timber.d("@${vol}@MusicPlayAndRec.setPlayVolume")
        MusicPlayAndRec.setPlayVolume(vol)
    }

    fun setPlayVolume(chVolMap: Map<Int, Float>, setAsDefault: Boolean = true) {
        if (setAsDefault) {
            // Each value is divided by the entry count; for example, {0: 1.0, 1: 0.8} sets 0.5 and
            // 0.4, and those become the values mute restores.
            chVolMap.forEach{ entry ->
                val divByNum = entry.value / chVolMap.size
                volumeBackupList[entry.key] = divByNum // チャンネル指定
                Timber.d("@${divByNum}@MusicPlayAndRec.setPlayVolume")
                MusicPlayAndRec.setPlayVolume(divByNum, entry.key)
            }
        }
        else {
            chVolMap.forEach{
                // ボリュームセットするだけの場合は平均化しない
                Timber.d("@${it.value}@MusicPlayAndRec.setPlayVolume")
                MusicPlayAndRec.setPlayVolume(it.value, it.key)
            }
        }
    }

    fun setSpeedRate(rate: Float) {
        MusicPlayAndRec.setSpeedRate(rate)
    }
}
