/*
 * Realm-stored description of one recording that creates and names its files: audio, optional
 * video, backing music, temporary files and a mixdown. It hands itself to AVMuxer to produce the
 * mixdown. Construction runs init first, which gives each instance a random UUID directory name,
 * and then the constructor builds file paths from that directory and the creation date. Setting
 * mTitle moves any existing mixdown file to a name based on the title. The original title and
 * artist come from ModelManager.musicModels through mBackingSongURL, and the last values found are
 * kept as a fallback.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import android.util.Log
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.muxer.AVMuxer
import kotlin.text.Regex

open class RecordModel : RealmObject {

    @Ignore
    private val LogTag = this::class.java.simpleName
    /**
     * Together with mImage, decides whether mixdownFileURL yields an .mp4 or an .m4a path.
     */
    var mIsVideo = false
    @Ignore
    private val RecordModelDefaultTitle = "NoTitle"

    @PrimaryKey
    var mIdentifier: String

    /**
     * Every assignment, even of the same text, recomputes mMixdownFileURL and moves an existing
     * mixdown file to the new name.
     */
    var mTitle: String = ""
        set(value) {
            field = value
            renameMixDownFile()
        }

    var mDate: Date

    var mTrimStart = 0.0

    var mTrimLength = 0.0

    var mImage: String

    var mDrumVolumeRatio = 0f

    var mSongVolumeRatio = 0f

    private var mWaveformModelAudio: WaveformModel? = null
    fun getMWaveformModelAudio() = mWaveformModelAudio
    fun setMWaveformModelAudio(value: WaveformModel?) {
        mWaveformModelAudio = value
    }

    private var mWaveformModelSound: WaveformModel? = null
    fun getMWaveformModelSound() = mWaveformModelSound
    fun setMWaveformModelSound(value: WaveformModel?) {
        mWaveformModelSound = value
    }

    var mVideoFileURL: String

    var mAudioFileURL: String

    var mMusicFileURL: String

    private var mMixdownFileURL: String
    fun getMMixdownFileURL() = mMixdownFileURL
    fun setMMixdownFileURL(value: String) {
        mMixdownFileURL = value
    }

    var mBackingSongURL: String

    var mLoopbackTime = 0L

    private var isSaved = false
    fun isSaved() = isSaved
    fun setSaved(value: Boolean) {
        isSaved = value
    }

    var mTrackCount = 0

    var mAudioDelay = 0

    var mMusicDelay = 0

    private var mVideoName: String
    private var mMusicName: String

    fun videoFileURL(): String {
        // The name is created once from the current time to the second, and later calls reuse it.
        if (mVideoName == "") mVideoName = "${randomStringWithLength(10)}.mp4"
        return "${pathOfFile()}/$mVideoName"
    }

    fun musicFileURL(): String {
        if (mMusicName == "") mMusicName = "${randomStringWithLength(10)}.wav"
        return "${pathOfFile()}/$mMusicName"
    }

    /**
     * The condition reduces to mIsVideo or a non-empty mImage, so an audio-only record with an
     * image still gets an .mp4 path. The result is also stored in mMixdownFileURL.
     */
    fun mixdownFileURL(): String {
        // Video recordings and audio recordings with an image are mixed down to video
        mMixdownFileURL = if (mIsVideo || (!mIsVideo && mImage != "")) {
            mixdownVideoFileURL()
        } else {
            mixDownMusicFileURL()
        }
        Log.d(LogTag, "mixdownFileURL $mMixdownFileURL")
        return mMixdownFileURL
    }

    fun mixdown(url: String): Boolean {
        val muxer = AVMuxer()
        // runCatching turns any Throwable from the muxer into a printed stack trace and a false
        // result. True means execute returned normally.
        kotlin.runCatching {
            muxer.execute(url, this)
        }.let {
            if (it.isSuccess) {
                return true
            } else {
                it.exceptionOrNull()?.printStackTrace()
            }
        }
        return false
    }

    @Ignore
    private var mMixDownVideoName: String = ""
    private fun mixdownVideoFileURL(): String {
        // An empty title falls back to NoTitle.mp4, and a title such as a/b becomes a-b.mp4 after
        // checkFileName.
        mMixDownVideoName = checkFileName(if (mTitle.isEmpty()) {
            "${RecordModelDefaultTitle}.mp4"
        } else {
            "${mTitle}.mp4"
        })
        return "${mixdownDirectoryPath()}/${mMixDownVideoName}"
    }

    @Ignore
    private var mMixDownMusicName: String = ""
    private fun mixDownMusicFileURL(): String {
        mMixDownMusicName = checkFileName(if (mTitle.isEmpty()) {
            "${RecordModelDefaultTitle}.m4a"
        } else {
            "${mTitle}.m4a"
        })
        return "${mixdownDirectoryPath()}/${mMixDownMusicName}"
    }

    private var mDirectoryName: String
    private fun mixdownDirectoryPath(): String {
        // The mixdown lives under the cache directory in this record's UUID folder, not beside the
        // recorded files.
        val dirPath = RecnShare.applicationContext().cacheDir.toString() + "/" + mDirectoryName
        val mixdDir = File(dirPath)
        if (!mixdDir.exists()) {
            mixdDir.mkdir()
        }
        return dirPath
    }

    private fun checkFileName(fileName: String): String {
        var resultName = fileName
        val kLimitedChars = Regex("[\\\\/:*?<>|\"]")
        // Each reserved character is swapped one for one, so x:y? becomes x-y-.
        resultName = kLimitedChars.replace(resultName, "-")
        return resultName
    }

    private fun randomStringWithLength(len: Int): String {
        return SimpleDateFormat("yyyy-MM-dd--HH-mm-ss", Locale.getDefault()).format(Date().time)
    }

    private fun pathOfFile(): String {
        val filesPath = RecnShare.applicationContext().filesDir.toString()
        val filePath = File(filesPath)
        if (filePath.exists()) {
            return filesPath
        }
        return ""
    }

    fun isNoMusic(): Boolean {
        // kNoBackingSong is the marker the constructor stores in mMusicFileURL when it is built
        // with isNoBacking.
        if (mMusicFileURL == kNoBackingSong) {
            return true
        }
        return false
    }

    fun deleteFiles(): Boolean {
        // Delete results are not checked, so the method reports true even when nothing was
        // removed. The directory under filesDir goes only if it is already empty.
        File(mAudioFileURL).delete()
        File(mMusicFileURL).delete()
        File(mVideoFileURL).delete()
        File(mMixdownFileURL).delete()
        File(RecnShare.applicationContext().filesDir.toString() + "/" + mDirectoryName).delete()
        return true
    }

    private fun renameMixDownFile() {
        Log.d(LogTag, "renameMixDownFile $mMixdownFileURL")
        // The old URL must be read before mixdownFileURL overwrites the field. The rename is
        // attempted only when a file exists at the old path.
        val preMixdownFile = mMixdownFileURL
        val newMixDownFileUrl = mixdownFileURL()
        if (File(preMixdownFile).exists()) {
            File(preMixdownFile).renameTo(File(newMixDownFileUrl))
        }
    }


    private var mOriginalTitle: String
    fun originalTitleString(): String {
        val models = ModelManager.musicModels
        // On a valid match the title is cached, so the last known value survives when the model
        // later goes missing. Before any match the result is empty.
        val model = models[mBackingSongURL]
        if (model != null && model.isValidModel()) {
            mOriginalTitle = model.title()
            return model.title()
        }
        return mOriginalTitle
    }

    private var mOriginalArtist: String
    fun originalArtistString(): String {
        val models = ModelManager.musicModels
        val model = models[mBackingSongURL]
        if (model != null && model.isValidModel()) {
            mOriginalArtist = model.artist()
            return model.artist()
        }
        return mOriginalArtist
    }

    fun originalDataString(): String {
        val models = ModelManager.musicModels
        val model = models[mBackingSongURL]
        // On a valid match this returns the model's URL and refreshes the cached title. Otherwise
        // it returns the cached title.
        if (model != null && model.isValidModel()) {
            mOriginalTitle = model.title()
            return model.url()
        }
        return mOriginalTitle
    }

    fun formattedDateString(): String {
        return ""
    }

    /**
     * initialize
     */
    init {
        mIdentifier = ""
        mDate = Date()
        mTrimLength = 1.0
        mImage = ""
        mDrumVolumeRatio = 1f
        mSongVolumeRatio = 1f
        mVideoFileURL = ""
        mAudioFileURL = ""
        mMusicFileURL = ""
        mMixdownFileURL = ""
        mBackingSongURL = ""
        mVideoName = ""
        mMusicName = ""
        mDirectoryName = UUID.randomUUID().toString()
        mOriginalTitle = ""
        mOriginalArtist = ""
    }

    @JvmOverloads constructor(isVideo: Boolean = false, isNoBacking: Boolean = false, trackCount: Int = 0) {
        // With isNoBacking, any count other than 1 drops by one, so 3 becomes 2 while 1 stays 1.
        // Without it, the count is kept.
        mTrackCount = if (trackCount == 1 || !isNoBacking) trackCount else trackCount - 1
        mIsVideo = isVideo
        mVideoFileURL = if (isVideo) {
            getVideoFilePath(mDate)
        } else {
            ""
        }
        mMusicFileURL = if (isNoBacking) kNoBackingSong else getMusicFilePath(mDate)
        mAudioFileURL = getAudioFilePath(mDate)
        // All paths share mDate and the directory, so the files get the same timestamp prefix, and
        // the audio path doubles as the key.
        mIdentifier = mAudioFileURL
    }

    private fun getFilePath(date: Date, endName: String): String {
        // Builds filesDir/directory/timestamp plus endName and creates the record directory if
        // needed. The format uses the default locale.
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        val filename = "${dateFormat.format(date)}${endName}"
        val path = File("${RecnShare.applicationContext().filesDir}/$mDirectoryName")
        if (!path.exists()) {
            path.mkdir()
        }
        Log.d(LogTag, "FilePath ${path.absolutePath}/$filename")
        return "${path.absolutePath}/$filename"
    }

    private fun getMusicFilePath(date: Date): String = getFilePath(date,"_music.wav")
    private fun getVideoFilePath(date: Date): String = getFilePath(date,".mp4")
    private fun getAudioFilePath(date: Date): String = getFilePath(date,"_audio.wav")
    fun getMusicTmpFilePath(): String = getFilePath(mDate,"_music_tmp.wav")
    fun getAudioTmpFilePath(): String = getFilePath(mDate,"_audio_tmp.wav")
}
