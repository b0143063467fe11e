/*
 * Holds the app's playback, click and recording settings as one Realm object, read and written
 * through its fields and setter methods. Each setter assigns only when the new value differs from
 * the stored one. The volume and tempo setters also drop values outside a range, leaving the old
 * value in place. Fields marked @Ignore are not stored by Realm, so they start from their defaults
 * on every load.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import android.util.Size

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class AppModel: RealmObject() {

    @PrimaryKey var identifier: Int = 0

    // API Parameters ****************************************************************************

    var mNumberOfPreCount: Int = 4

    var mSelfTimer: Int = 10

    var mClickVolume: Float = 1.0f

    var mEnabledClick: Boolean = true

    var mEnabledPreCount: Boolean = true

    var mEnabledShooting: Boolean = true

    var mMusicVolume: Float = 1.0f

    /**
     * Stores the enum's Int rather than the enum itself; the default is 2, the High level.
     */
    var mVideoQuality: Int = VideoEnum.AppModelVideoQualityHigh.Qualityvalue

    var mMinimumTempoRate: Float = 0.7f

    var mMaximumTempoRate: Float = 1.5f

    var recentSongs: RealmList<RecentSong> = RealmList()

    /**
     * Not stored, so each loaded object starts at 100 until setAudioDelayTime changes it.
     */
    @Ignore
    var mAudioDelayTime: Int = 100

    // Video Parameters ****************************************************************************
    var mVideoWidthFront: Int = 0

    var mVideoHeightFront: Int = 0

    var mVideoWidthRear: Int = 0

    var mVideoHeightRear: Int = 0

    /**
     * The front and rear size lists are not stored and start empty; only the widths and heights
     * above persist.
     */
    @Ignore
    var mVideoSizeListFront = mutableListOf<Size>()

    @Ignore
    var mVideoSizeListRear = mutableListOf<Size>()


    fun setNumberOfPreCount(preCount: Int) {
        if (preCount != mNumberOfPreCount) {
            mNumberOfPreCount = preCount
        }
    }

    fun setSelfTimer(selfTimer: Int) {
        if (selfTimer != mSelfTimer) {
            mSelfTimer = selfTimer
        }
    }

    fun setClickVolume(clickVolume: Float) {
        // Accepts 0.0 to 1.0 inclusive, so 1.2 or -0.1 is dropped and the current volume stays.
        if (mClickVolume != clickVolume && clickVolume >= 0.0f && clickVolume <= 1.0f) {
            mClickVolume = clickVolume
        }
    }

    fun setEnabledClick(enabledClick: Boolean) {
        if (enabledClick != mEnabledClick) {
            mEnabledClick = enabledClick
        }
    }

    fun setEnabledPreCount(enabledPreCount: Boolean) {
        if (enabledPreCount != mEnabledPreCount) {
            mEnabledPreCount = enabledPreCount
        }
    }

    fun setEnabledShooting(enabledShooting: Boolean) {
        if (enabledShooting != mEnabledShooting) {
            mEnabledShooting = enabledShooting
        }
    }

    fun setMusicVolume(musicVolume: Float) {
        if (musicVolume != mMusicVolume) {
            mMusicVolume = musicVolume
        }
    }

    fun setVideoQuality(videoQuality: Int) {
        if (videoQuality != mVideoQuality) {
            mVideoQuality = videoQuality
        }
    }

    // Loadable range of the tempo rates
    @Ignore
    val mAppModelMinimumTempoRateMin: Float = 0.5f
    @Ignore
    val mAppModelMinimumTempoRateMax: Float = 1.0f
    /**
     * The minimum and maximum ranges meet at 1.0, so values set through these two setters keep the
     * minimum at or below the maximum; for example, 0.4 is dropped and 0.8 is kept.
     */
    fun setMinimumTempoRate(minimumTempoRate: Float) {
        if (minimumTempoRate != mMinimumTempoRate && minimumTempoRate >= mAppModelMinimumTempoRateMin
                && minimumTempoRate <= mAppModelMinimumTempoRateMax) {
            mMinimumTempoRate = minimumTempoRate
        }
    }

    @Ignore
    val mAppModelMaximumTempoRateMin: Float = 1.0f
    @Ignore
    val mAppModelMaximumTempoRateMax: Float = 3.0f
    /**
     * Accepts 1.0 to 3.0 inclusive, so 3.5 is dropped while 2.0 is kept.
     */
    fun setMaximumTempoRate(maximumTempoRate: Float) {
        if (maximumTempoRate != mMaximumTempoRate && maximumTempoRate >= mAppModelMaximumTempoRateMin
                && maximumTempoRate <= mAppModelMaximumTempoRateMax) {
            mMaximumTempoRate = maximumTempoRate
        }
    }

    var mShiftClick: Boolean = false
    fun setShiftClick(shift: Boolean) {
        if (shift != mShiftClick) {
            mShiftClick = shift
        }
    }

    @Ignore
    var mABRepeatButtonFlag = 0

    fun setAudioDelayTime(audioDelayTime: Int) {
        if (audioDelayTime != mAudioDelayTime) {
            mAudioDelayTime = audioDelayTime
        }
    }

    @Ignore
    var mInCamera: Boolean = false

    /**
     * The quality levels map to 0, 1 and 2, and only these Ints are written to mVideoQuality.
     */
    enum class VideoEnum(val Qualityvalue: Int) {
        AppModelVideoQualityLow(0),
        AppModelVideoQualityMedium(1),
        AppModelVideoQualityHigh(2)
    }

}
