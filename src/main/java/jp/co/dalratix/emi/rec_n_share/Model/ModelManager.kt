/*
 * A singleton holds the app's in-memory state (settings, music models and record models keyed by
 * identifier, recent songs, UI toggles) and mirrors it to the default Realm database.
 * unarchiveObjects loads everything as detached copies, deletes unsaved records, prunes recent
 * songs whose files are gone, and only then sets readyToWrite. The private archiveObjects
 * overloads do nothing until that flag is set, so saves made before loading finishes are dropped.
 * Each database operation opens the default Realm instance, runs a transaction and closes it
 * again. Deletions remove the in-memory entry first and then the stored row.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import android.os.Handler
import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean
import io.realm.Realm
import io.realm.Sort
import jp.co.dalratix.emi.rec_n_share.RecnShare
import java.io.File
import java.util.Date
import java.util.Locale

object ModelManager : BaseObservable() {

    private val LogTag = this::class.java.simpleName

    var currentMIDIDevice: DeviceIdentity? = null
    var appModel = AppModel()
    val musicModels = hashMapOf<String, MusicModel>()

    var recordModels = hashMapOf<String, RecordModel>()

    /**
     * Handler() binds to the looper of the thread that first touches this object, so that thread
     * must have a looper.
     */
    val handler = Handler()

    @get:Bindable
    var instrumentTrackMode: TrackMode? = null
        set(value) {
            val _value = field
            // Equal assignments return early, so bound observers are notified only on an actual
            // change.
            if (value == _value) { return }
            field = value
            notifyPropertyChanged(1)
        }

    /**
     * unarchiveObjects replaces these objects with new instances, so anything holding a reference
     * taken before that call keeps the old instance.
     */
    var isCameraOn = ObservableBoolean(true)
    var isClickEnabled = ObservableBoolean(true)
    var isClickShifted = ObservableBoolean(true)

    var isPracticeMode = ObservableBoolean(true)

    var selectedSong = ""
    var selectSongTitle = ""
    var selectSongArtist = ""
    var isSongSelected = false
    var isReAnalyze = false

    var currentMusicModel: MusicModel? = null

    var isAnalysisInProgress = false

    /**
     * Gate for every archiveObjects overload; only unarchiveObjects sets it to true.
     */
    var readyToWrite = false

    enum class TrackMode (val trackCount: Int) { SINGLE(1), TWO(2) }
    class DeviceIdentity(val family: ByteArray, val number: ByteArray) {
        fun familyCodeAsHexString(): String {
            // Masking with 0xFF turns signed bytes into 0..255 before formatting, e.g. byte -1
            // gives "FF" and byte 10 gives "a", padded to "0A".
            return family.joinToString(separator = "") {
                it.toInt().and(0xFF).toString(16).padStart(2, '0').toUpperCase(Locale.getDefault())
            }
        }
        fun deviceNumberCodeAsHexString(): String {
            return number.joinToString(separator = "") {
                it.toInt().and(0xFF).toString(16).padStart(2, '0').toUpperCase(Locale.getDefault())
            }
        }
    }

    fun unarchiveObjects() {
        Log.d(LogTag, "unarchiveObjects")
        val realm = Realm.getDefaultInstance()

        val appModelOperator = realm.where(AppModel::class.java).findAll()
        // Only the first stored AppModel is used. copyFromRealm returns a detached object, so it
        // stays usable after the realm is closed below and can be changed outside a transaction.
        appModel = if (!appModelOperator.isEmpty()) {
             realm.copyFromRealm(appModelOperator.first()!!)
        } else {
            AppModel()
        }

        isCameraOn = ObservableBoolean(appModel.mEnabledShooting)
        isClickEnabled = ObservableBoolean(appModel.mEnabledClick)
        isClickShifted = ObservableBoolean(appModel.mShiftClick)

        val musicOperator = realm.where(MusicModel::class.java).findAll()
        if (!musicOperator.isEmpty()) {
            for (musicModel in musicOperator) {
                musicModels[musicModel.mIdentifier] = realm.copyFromRealm(musicModel)
            }
        }

        // Unsaved records are gathered first and deleted after the loop, so the results being
        // iterated are not changed while the loop runs.
        val needToBeDeleteRecordModels = arrayListOf<RecordModel>()
        val recordOperator = realm.where(RecordModel::class.java).findAll()
        if (!recordOperator.isEmpty()) {
            for (recordModel in recordOperator) {
                if (recordModel.isSaved()) {
                    recordModels[recordModel.mIdentifier] = realm.copyFromRealm(recordModel)
                } else {
                    needToBeDeleteRecordModels.add(recordModel)
                }
            }
        }
        needToBeDeleteRecordModels.forEach {
            deleteRecordModel(it)
        }

        // The instance is closed before updateRecentSongs, which opens its own instances for its
        // deletions.
        realm.close()
        updateRecentSongs()

        readyToWrite = true
    }

    /**
     * copyToRealmOrUpdate writes the object, updating a stored row that has the same primary key.
     */
    private fun archiveObjects(musicModel: MusicModel) {
        Log.d(LogTag, "archiveObjects MusicModel")
        if (!readyToWrite) {
            Log.d(LogTag, "archiveObjects MusicModel not ready To Write")
            return
        }
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(musicModel)
        }
        realm.close()
    }

    private fun archiveObjects(recordModel: RecordModel) {
        Log.d(LogTag, "archiveObjects RecordModel")
        if (!readyToWrite) {
            Log.d(LogTag, "archiveObjects RecordModel not ready To Write")
            return
        }
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(recordModel)
        }
        realm.close()
    }

    private fun archiveObjects(appModel: AppModel) {
        Log.d(LogTag, "archiveObjects AppModel")
        if (!readyToWrite) {
            Log.d(LogTag, "archiveObjects AppModel not ready To Write")
            return
        }
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(appModel)
        }
        realm.close()
    }

    /**
     * Each model is written in its own transaction, and none are written before readyToWrite is
     * set.
     */
    fun archiveMusicModelObjects() {
        musicModels.values.forEach { archiveObjects(it) }
    }

    // Reloads the stored music models, replacing the in-memory ones of the same key
    fun setupMusicModels() {
        Log.d(LogTag, "setupMusicModels")
        val realm = Realm.getDefaultInstance()
        // Stored models replace in-memory entries with the same identifier. In-memory entries with
        // no stored row are left as they are.
        for (musicModel in realm.where(MusicModel::class.java).findAll()) {
            musicModels[musicModel.mIdentifier] = realm.copyFromRealm(musicModel)
        }
        realm.close()
    }

    /**
     * The toggle values are copied into appModel first, because only appModel is persisted.
     */
    fun archiveAppModelObjects() {
        appModel.mEnabledShooting = isCameraOn.get()
        appModel.mEnabledClick = isClickEnabled.get()
        appModel.mShiftClick = isClickShifted.get()
        archiveObjects(appModel)
    }

    fun addRecentSong(filepath: String, title: String, artist: String) {
        Log.d(LogTag, "addRecentSong " + filepath)

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction{
            val recentSong = RecentSong().apply {
                this.identifier = filepath
                this.date = Date()
                this.title = title
                this.artist = artist
            }

            var isNewSong = false
            Log.d(LogTag, "recentSongCount" + appModel.recentSongs.size)
            // At the limit, drop the oldest entry unless this song is already listed
            if (appModel.recentSongs.size >= 100) {
                isNewSong = true
                for (song in appModel.recentSongs) {
                    if (recentSong.identifier == song!!.identifier) {
                        isNewSong = false
                        break
                    }
                }

                if (isNewSong) {
                    // last() is the oldest entry, because the list is rebuilt newest-first below.
                    // Example: with 100 entries and a new path, the oldest row is deleted and the
                    // new one inserted, so the count stays at 100.
                    val song = appModel.recentSongs.last()
                    Log.d(LogTag, "deleteLastSong" + song?.identifier)
                    val op = realm.where(RecentSong::class.java).equalTo("identifier", song?.identifier).findFirst()
                    op?.deleteFromRealm()
                }
            }
            realm.insertOrUpdate(recentSong)

            // The list is cleared and rebuilt from the database, sorted by date descending. Each
            // row is copied into a plain RecentSong, so the list holds no live Realm objects once
            // the realm is closed.
            appModel.recentSongs.removeAll({ true })
            val operator = realm.where(RecentSong::class.java).findAll()
                .sort("date", Sort.DESCENDING)
            if (!operator.isEmpty()) {
                for (recentSong in operator) {
                    val song = RecentSong(recentSong.identifier, recentSong.date, recentSong.title, recentSong.artist)
                    appModel.recentSongs.add(song)
                }
            }
        }
        realm.close()

        // Persists the rebuilt list with appModel; this is skipped while readyToWrite is false.
        archiveObjects(appModel)
    }

    fun updateRecentSongs() {
        val deleteSongs = arrayListOf<RecentSong>()
        // Entries whose identifier equals kNoBackingSong are never pruned. Any other entry whose
        // file is missing is collected, then removed after the loop together with its music model.
        for (song in appModel.recentSongs) {
            song.let {
                if (it.identifier != kNoBackingSong) {
                    val file = File(it.identifier)
                    if (!file.exists()) {
                        deleteSongs.add(it)
                    }
                }
            }
        }
        deleteSongs.forEach {
            deleteRecentSong(it)
            deleteMusicModel(it.identifier)
        }
    }

    /**
     * The entry is removed from the list by equality, but the database row is matched by
     * identifier.
     */
    fun deleteRecentSong(song: RecentSong) {
        appModel.recentSongs.remove(song)
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            val operator = realm.where(RecentSong::class.java)
                .equalTo("identifier", song.identifier).findFirst()
            operator?.deleteFromRealm()
        }
        realm.close()
    }

    private fun deleteMusicModel(key: String) {
        musicModels.remove(key)

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            val operator = realm.where(MusicModel::class.java)
                .equalTo("mIdentifier", key).findFirst()
            operator?.deleteFromRealm()
        }
        realm.close()
    }

    fun getMusicModel(key: String) : MusicModel? {
        return musicModels[key]
    }

    fun setMusicModel(model: MusicModel, key: String) {
        musicModels[key] = model
        archiveObjects(musicModels[key]!!)
    }

    /**
     * Only the map entry is removed. The stored row stays, so setupMusicModels or the next
     * unarchiveObjects call brings it back.
     */
    fun removeMusicModelForKey(key: String) {
        musicModels.remove(key)
    }

    /**
     * Keys are treated as file paths. A model is deleted if its file is missing or isValidModel()
     * is false; `or` evaluates both sides.
     */
    fun updateMusicModels(){
        val deleteModels = arrayListOf<String>()
        musicModels.keys.forEach {
            val f = !File(it).exists()
            if (!musicModels[it]!!.isValidModel() or f) {
                deleteModels.add(it)
            }
        }
        deleteModels.forEach { deleteMusicModel(it) }
    }

    fun updateRecordModel(model: RecordModel){
        Log.d(LogTag, "updateRecordModel [${model.mIdentifier}]")
        recordModels[model.mIdentifier] = model
        archiveObjects(model)
    }

    /**
     * Deletes the model's files, then its map entry, then the first stored row with the same
     * identifier. return@executeTransaction ends the loop early, and the transaction still
     * commits.
     */
    fun deleteRecordModel(model: RecordModel){
        model.deleteFiles()
        recordModels.remove(model.mIdentifier)

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            val operator = realm.where(RecordModel::class.java).findAll()
            // With no stored records the range is 0..-1, which is empty, so nothing is deleted.
            for (i in 0..(operator.size-1)) {
                operator[i]?.let {
                    if (it.mIdentifier == model.mIdentifier) {
                        operator.deleteFromRealm(i)
                        return@executeTransaction
                    }
                }
            }
        }
        realm.close()
    }

    /**
     * Both helpers build a throwaway MusicModel and pass the string to LocalFileItemInit, so a
     * title and a path are handled the same way.
     */
    fun getLocalFileItemFromTitle(data: String): MusicModel.LocalFileItem {
        return MusicModel().LocalFileItemInit(data)
    }

    fun getLocalFileItemFromPath(path: String): MusicModel.LocalFileItem {
        return MusicModel().LocalFileItemInit(path)
    }

    /**
     * Returns the text after the last dot: "a.b.wav" gives "wav" and "x." gives "". A name with no
     * dot, such as "README", is returned whole.
     */
    fun getSuffix(fileName: String?): String? {
        if (fileName == null) {
            return null
        }
        val point = fileName.lastIndexOf(".")
        return if (point != -1) {
            fileName.substring(point + 1)
        } else fileName
    }

    fun setImportData(
        path: String,
        title: String,
        artist: String
    ) {
        // Resets the record start of the current model, if one is set, before the new selection is
        // recorded.
        currentMusicModel?.mRecordStartSec = 0.0f
        isSongSelected = true
        selectedSong = path
        selectSongTitle = title
        selectSongArtist = artist
    }

    /**
     * Runs once, on first access to the object, and registers it through
     * RecnShare.addReferenceList.
     */
    init {
        RecnShare.addReferenceList(this)
    }
}
