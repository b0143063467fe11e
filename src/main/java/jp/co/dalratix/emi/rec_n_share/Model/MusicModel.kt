/*
 * Stores per-song playback settings in Realm, keyed by a file path: loop state, loop start and end
 * seconds, play speed and a waveform. It also builds a LocalFileItem with title, artist, album and
 * artwork by scanning MediaStore audio rows for the row whose DATA path equals the identifier;
 * that item is not persisted. The identifier kNoBackingSong is a placeholder that gets fixed
 * metadata, speed 1.2 and tempo 100. The init block runs before the secondary constructor body, so
 * the defaults are written first and then overridden for the placeholder. artist() needs
 * mLocalFileItem to be set first, either by constructor(fileName) or by title().
 */
package jp.co.dalratix.emi.rec_n_share.Model

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.io.File
import java.util.Date

import jp.co.dalratix.emi.rec_n_share.RecnShare

/**
 * Placeholder identifier; it is compared with mIdentifier and file names here, and RealmMigrator
 * uses it to pick a single-track count.
 */
val kNoBackingSong = "NoBackingSong"
val kNoBackingSongTitle = "No music"

//Variable
open class MusicModel : RealmObject {
    @Ignore
    private val LogTag = javaClass.simpleName

    /**
     * Loop states are stored as their Int values in mLoopStatus, and isLoopStatus compares against
     * loopStatusValue.
     */
    enum class MusicModelLoopEnum(val loopStatusValue: Int) {
        MusicModelLoopStatusOff(0),
        MusicModelLoopStatusAFixed(1),
        MusicModelLoopStatusOn(2)
    }
    @Ignore
    val MusicModelDefault_loopStartPosSec = 0.0F
    @Ignore
    val MusicModelDefault_loopEndPosSec = 0.0F
    @Ignore
    val MusicModelDefault_loopStatus = MusicModelLoopEnum.MusicModelLoopStatusOff.loopStatusValue
    @Ignore
    val MusicModelDefault_playSpeedRate = 1.0F

    /**
     * The file path serves as the primary key; exists() checks it as a filesystem path, and
     * LocalFileItemInit matches it against MediaStore's DATA column.
     */
    @PrimaryKey
    var mIdentifier: String = ""
    var mLoopStatus: Int = MusicModelLoopEnum.MusicModelLoopStatusOff.loopStatusValue
    var mLoopStartPosSec: Float = 0.0F
    var mLoopEndPosSec: Float = 0.0F
    var mPlaySpeedRate: Float = 1.0F
    @Ignore
    var mRecordStartSec: Float = 0.0F
    var mWaveformModel: WaveformModel? = null
    @Ignore
    var mLocalFileItem: LocalFileItem? = null

    //Constructor

    init {
        // Kotlin runs this block before any secondary constructor body, so constructor(fileName)
        // can override these values afterwards.
        mLoopStatus = MusicModelDefault_loopStatus
        mLoopStartPosSec = MusicModelDefault_loopStartPosSec
        mLoopEndPosSec = MusicModelDefault_loopEndPosSec
        mPlaySpeedRate = MusicModelDefault_playSpeedRate
        mWaveformModel = WaveformModel()
    }
    /**
     * Realm needs a no-argument constructor to create loaded objects; on this path mLocalFileItem
     * stays null.
     */
    constructor() : super()
    constructor(fileName: String): this() {
        Log.d(LogTag, "construct")
        mIdentifier = fileName
        // This queries MediaStore during construction, unless the name is the placeholder.
        mLocalFileItem = LocalFileItemInit(fileName)
        if (isNoBackingSong() == true) {
            // The placeholder gets speed 1.2 and a fresh waveform with tempo 100, replacing the
            // one created in init.
            mPlaySpeedRate = 1.2F
            val waveform = WaveformModel()
            waveform.tempo = 100.0F
            mWaveformModel = waveform
        }
    }

    /**
     * Each setter assigns only when the new value differs, so passing the current value writes
     * nothing.
     */
    fun setLoopStatus(loopStatus: Int) {
        if (loopStatus != mLoopStatus) {
            mLoopStatus = loopStatus
        }
    }

    fun setLoopStartPosSec(loopStartPosSec: Float) {
        if (loopStartPosSec != mLoopStartPosSec) {
            mLoopStartPosSec = loopStartPosSec
        }
    }

    fun setLoopEndPosSec(loopEndPosSec: Float) {
        if (loopEndPosSec != mLoopEndPosSec) {
            mLoopEndPosSec = loopEndPosSec
        }
    }

    fun setPlaySpeedRate(playSpeedRate: Float ) {
        if (playSpeedRate != mPlaySpeedRate) {
            mPlaySpeedRate = playSpeedRate
        }
    }

    /**
     * LocalFileItemInit runs again on every call, so each call can rescan MediaStore and also
     * refreshes mLocalFileItem for artist(); the placeholder always yields "No music".
     */
    fun title(): String {
        Log.d(LogTag, "LocalFileItem is null")
        mLocalFileItem = LocalFileItemInit(mIdentifier)
        if (mLocalFileItem == null) {
            throw NullPointerException()
        }
        var ret = mLocalFileItem!!.title
        if (isNoBackingSong() == true) {
            ret = kNoBackingSongTitle
        }
        Log.d(LogTag, "title is $ret")
        return ret
    }
    /**
     * This depends on mLocalFileItem having been set by constructor(fileName) or by an earlier
     * title() call.
     */
    fun artist(): String {
        Log.d(LogTag, "LocalFileItem is null")
        return mLocalFileItem!!.artist
    }

    fun defaultArtwork() {
    }
    fun url(): String {
        return ""
    }
    /**
     * totalSamples is divided by 44100; for example, 441000 samples give 10.0, and 0 gives 0.0.
     */
    fun duration(): Float {
        if (mWaveformModel == null) {
            throw NullPointerException()
        }
        return mWaveformModel!!.totalSamples.toFloat() / 44100.0F
    }

    fun isNoBackingSong(): Boolean {
        return mIdentifier == kNoBackingSong
    }

    fun isValidModel(): Boolean {
        return mLocalFileItem != null
    }

    fun isLoopStatus(state: MusicModelLoopEnum): Boolean {
        return mLoopStatus == state.loopStatusValue
    }

    fun exists(): Boolean {
        return File(mIdentifier).exists()
    }

    fun isEqualFloatA(a: Float, b: Float): Boolean {
        return b == a
    }
    /**
     * The placeholder gets fixed fields; a missing file, no matching row, a null cursor or a
     * caught exception each return the item with its defaults, or with whatever was filled before.
     */
    fun LocalFileItemInit(filename: String): LocalFileItem {
        val item = LocalFileItem()
        if (filename == kNoBackingSong) {
            item.title = kNoBackingSongTitle
            item.artist = ""
            item.album = ""
            item.data = kNoBackingSong
        }
        else {
            val file = File(filename)
            if (file.exists()) {
                var cursor: Cursor? = null
                val context = RecnShare.applicationContext()
                val contentResolver = context.contentResolver
                //File information
                val auProjection = arrayOf(
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID
                )

                try {
                    // No selection is passed, so every external audio row comes back and is
                    // scanned one by one in the loop below; the cost grows with the size of the
                    // library.
                    cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, auProjection, null, null, null)
                    // An early return still passes through finally, which closes nothing here
                    // because the cursor is null.
                    if (cursor == null) {
                        return item
                    }
                    cursor.moveToFirst()
                    // An empty result skips the loop entirely.
                    if (cursor.count != 0) {
                        do {
                            // Look for the row of this file
                            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))

                            // This is an exact string match; break stops at the first matching
                            // row.
                            if (path == filename) {

                                val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                                item.title = title
                                val artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                                item.artist = artist
                                val album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))
                                item.album = album
                                val data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                                item.data = data
                                item.albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))

                                val sArtworkUri = Uri
                                        .parse("content://media/external/audio/albumart")

                                item.artwork = ContentUris.withAppendedId(sArtworkUri, item.albumID)
                                break
                            }
                        } while (cursor.moveToNext())
                    }
                }
                catch (error : SecurityException) {
                    // A SecurityException, for example when storage permission is missing, is
                    // printed and swallowed.
                    error.printStackTrace()
                }
                catch (error : RemoteException) {
                    error.printStackTrace()
                } finally {
                    // This runs on every exit path, including the early return on a null cursor.
                    cursor?.close()
                }

            }
        }
        return item
    }

    //class
    class LocalFileItem() {
        var title: String = ""
        var artist: String  = ""
        var album: String = ""
        var data: String = ""
        var artwork: Uri? = null
        var albumID: Long = 0
        var genre: String = ""
        var id: String = ""
        var datetime = Date()
        var duration: Long = 0
    }
}
