/*
 * Robolectric tests that records and recent songs persist across a simulated process restart. Each
 * test changes the models through ModelManager, calls restartApp to drop in-memory state, and then
 * reloads with unarchiveObjects. A saved record comes back as a new object with its fields, while
 * a deleted record and a deleted recent song stay gone.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelManagerTest {
    @Before
    fun load() {
        ModelManager.unarchiveObjects()
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun savedRecordComesBackAfterRestart() {
        // With isNoBacking set, the record's music URL is kNoBackingSong, which is checked after
        // the reload.
        val record = RecordModel(isVideo = false, isNoBacking = true, trackCount = 1)
        record.mTitle = "Take 1"
        // Only saved takes survive a load; RecordModelTest shows that unsaved ones are deleted.
        record.setSaved(true)
        ModelManager.updateRecordModel(record)

        restartApp()
        ModelManager.unarchiveObjects()

        val stored = ModelManager.recordModels[record.mIdentifier]!!
        // A different object proves that the record was read back from storage and not left over
        // from before the restart.
        assertNotSame(record, stored)
        assertEquals("Take 1", stored.mTitle)
        assertEquals(kNoBackingSong, stored.mMusicFileURL)
    }

    @Test
    fun deletedRecordStaysGoneAfterRestart() {
        val kept = RecordModel().apply { setSaved(true) }
        val deleted = RecordModel(isVideo = true).apply { setSaved(true) }
        ModelManager.updateRecordModel(kept)
        ModelManager.updateRecordModel(deleted)
        ModelManager.deleteRecordModel(deleted)

        restartApp()
        ModelManager.unarchiveObjects()

        // Exactly one key remains, the kept record's.
        assertEquals(setOf(kept.mIdentifier), ModelManager.recordModels.keys)
    }

    @Test
    fun deletedRecentSongStaysGoneAfterRestart() {
        // Both songs point at files that exist in the app's files directory.
        val (kept, deleted) = listOf("a.wav", "b.wav").map { File(RuntimeEnvironment.getApplication().filesDir, it).apply { createNewFile() } }
        // The path is the song's identifier, which the lookup below relies on.
        ModelManager.addRecentSong(kept.path, kept.name, "")
        ModelManager.addRecentSong(deleted.path, deleted.name, "")
        // The stored song list is not written again: the deleted song leaves it with its object
        ModelManager.deleteRecentSong(ModelManager.appModel.recentSongs.first { it.identifier == deleted.path })

        restartApp()
        ModelManager.unarchiveObjects()

        // Only the kept song's path remains after the reload.
        assertEquals(listOf(kept.path), ModelManager.appModel.recentSongs.map { it.identifier })
    }
}
