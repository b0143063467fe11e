/*
 * Robolectric tests of migrating a version-0 database when the app starts. writeVersion0
 * serializes a map with a version and, for each model class, its column names and rows into
 * default.realm, leaving out the named fields. On success, restartApp finds the database ready, a
 * byte-for-byte copy of the old file exists as backup1.realm, and the missing fields are filled in
 * while the old row values remain. When a lacking field cannot be added, the file is left
 * unchanged, isRealmReady stays false, and continueWithDefaultRealmDatabase then gives an empty
 * database.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.annotations.Ignore
import jp.co.dalratix.emi.rec_n_share.RecnShare
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class RealmMigratorTest {
    /**
     * The app's files directory, where default.realm and backup1.realm are read and written.
     */
    private val filesDir = RuntimeEnvironment.getApplication().filesDir

    @After
    fun stop() {
        stopKoin()
    }

    /** Writes a version-0 database, as the stand-in Realm stores it, lacking the given fields. */
    private fun writeVersion0(vararg lacking: String) {
        // The columns a table claims: each non-static, non-@Ignore declared field name of the
        // class, minus the lacking names.
        fun fields(c: Class<*>) = ArrayList(c.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java) }
            .map { it.name } - lacking.toSet())
        // One record uses kNoBackingSong and one uses a music file, so the migration's track count
        // can be checked for each kind.
        val records = arrayListOf(
            hashMapOf<String, Any?>("mIdentifier" to "single", "mMusicFileURL" to kNoBackingSong, "isSaved" to true),
            hashMapOf<String, Any?>("mIdentifier" to "two", "mMusicFileURL" to "/song_music.wav", "isSaved" to true))
        val tables = linkedMapOf(
            RecordModel::class.java.name to linkedMapOf("fields" to fields(RecordModel::class.java), "rows" to records),
            AppModel::class.java.name to linkedMapOf("fields" to fields(AppModel::class.java),
                "rows" to arrayListOf(hashMapOf<String, Any?>("identifier" to 0, "mNumberOfPreCount" to 2))))
        // use closes the stream even if writing fails.
        ObjectOutputStream(FileOutputStream(File(filesDir, "default.realm"))).use {
            it.writeObject(linkedMapOf("version" to 0L, "tables" to tables))
        }
    }

    @Test
    fun migrationFromVersion0AddsTheFieldsAndKeepsABackup() {
        // The seven lacking fields are ones that the migration adds.
        writeVersion0("mTrackCount", "mAudioDelay", "mMusicDelay",
            "mVideoHeightRear", "mVideoWidthRear", "mVideoHeightFront", "mVideoWidthFront")
        val old = File(filesDir, "default.realm").readBytes()

        restartApp()
        ModelManager.unarchiveObjects()

        assertTrue(RecnShare.isRealmReady)
        // The backup is byte-identical to the file as it was before migration.
        assertArrayEquals(old, File(filesDir, "backup1.realm").readBytes())
        // A record on kNoBackingSong gets the single-track count, and one with a music file gets
        // the two-track count.
        assertEquals(ModelManager.TrackMode.SINGLE.trackCount, ModelManager.recordModels["single"]!!.mTrackCount)
        assertEquals(ModelManager.TrackMode.TWO.trackCount, ModelManager.recordModels["two"]!!.mTrackCount)
        assertEquals(2, ModelManager.appModel.mNumberOfPreCount)
    }

    @Test
    fun failedMigrationLeavesTheFileAndTheDefaultDatabaseStartsEmpty() {
        // mTitle is a field no migration step adds
        writeVersion0("mTrackCount", "mAudioDelay", "mMusicDelay", "mTitle")
        val old = File(filesDir, "default.realm").readBytes()

        // No unarchiveObjects call here, because the database is not ready after the failed
        // migration.
        restartApp()

        assertFalse(RecnShare.isRealmReady)
        // The failed migration leaves the original file untouched.
        assertArrayEquals(old, File(filesDir, "default.realm").readBytes())
        RecnShare.continueWithDefaultRealmDatabase()
        ModelManager.unarchiveObjects()
        assertTrue(ModelManager.recordModels.isEmpty())
    }
}
