/*
 * Robolectric tests of the recent song list in AppModel. Adding songs keeps the newest 100, newest
 * first, and adding a song already in the list moves it to the top; the order survives a restart.
 * updateRecentSongs drops songs whose file no longer exists, along with their music model, but
 * keeps kNoBackingSong, which has no file.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecentSongTest {
    @Before
    fun load() {
        ModelManager.unarchiveObjects()
    }

    @After
    fun stop() {
        stopKoin()
    }

    /**
     * Identifiers in list order, newest first.
     */
    private fun ids() = ModelManager.appModel.recentSongs.map { it.identifier }

    /**
     * Creates an empty file and returns its path, so the song counts as existing.
     */
    private fun song(name: String) = File(RuntimeEnvironment.getApplication().filesDir, name).apply { createNewFile() }.path

    @Test
    fun theListKeepsTheNewestHundredSongs() {
        val songs = (1..101).map { song("song$it.mp3") }
        for (song in songs) {
            ModelManager.addRecentSong(song, song, "")
            // Each add falls on a later millisecond than the one before.
            Thread.sleep(2)
        }
        // 101 adds with a cap of 100: songs[100] is at the top and songs[0], the oldest, has been
        // pushed out.
        assertEquals(100, ids().size)
        assertEquals(songs[100], ids().first())
        assertFalse(ids().contains(songs[0]))

        // A listed song moves to the top and pushes nothing out
        ModelManager.addRecentSong(songs[49], songs[49], "")
        restartApp()
        ModelManager.unarchiveObjects()
        assertEquals(100, ids().size)
        assertEquals(songs[49], ids().first())
        // songs[1] is now the oldest song in the list.
        assertEquals(songs[1], ids().last())
    }

    @Test
    fun songsWhoseFileIsGoneAreDroppedWithTheirModel() {
        val song = song("song.wav")
        // This file is never created.
        val gone = File(RuntimeEnvironment.getApplication().filesDir, "gone.wav").path
        listOf(gone, kNoBackingSong, song).forEach {
            ModelManager.addRecentSong(it, it, "")
            Thread.sleep(2)
        }
        // A music model is registered for the missing song so that its removal can be checked.
        ModelManager.setMusicModel(MusicModel(gone), gone)

        ModelManager.updateRecentSongs()

        // The missing song is dropped, and kNoBackingSong stays even though it has no file.
        assertEquals(listOf(song, kNoBackingSong), ids())
        assertNull(ModelManager.getMusicModel(gone))
    }
}
