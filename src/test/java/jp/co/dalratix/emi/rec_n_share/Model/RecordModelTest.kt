/*
 * Robolectric tests of a take's shared mixdown file. The file name comes from the title, with ':'
 * and '/' replaced, and changing the title renames an existing file. The extension is m4a for
 * audio only and mp4 for video or for audio with a picture. The tests also check that a reloaded
 * take keeps the default title, and that unsaved takes are deleted with their audio files when the
 * models load.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordModelTest {
    @Before
    fun load() {
        ModelManager.unarchiveObjects()
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun theShareFileIsNamedAfterTheTitleAndMovesWithIt() {
        val take = RecordModel(isVideo = false, isNoBacking = false, trackCount = 2)
        // An untitled audio take is named NoTitle.m4a.
        assertEquals("NoTitle.m4a", File(take.mixdownFileURL()).name)

        take.mTitle = "Live: A/B"
        val mixdown = File(take.mixdownFileURL())
        // "Live: A/B": the colon and the slash each become '-', and the space after the colon
        // stays.
        assertEquals("Live- A-B.m4a", mixdown.name)
        mixdown.writeText("mix")
        take.mTitle = "Take 2"
        // Setting the title moves the existing file: the old name is gone and the content is under
        // the new name in the same directory.
        assertFalse(mixdown.exists())
        assertEquals("mix", File(mixdown.parent, "Take 2.m4a").readText())

        // An audio take with a picture is shared as a video
        take.mImage = "content://picture"
        assertEquals("Take 2.mp4", File(take.mixdownFileURL()).name)
    }

    @Test
    fun aLoadedTakeKeepsItsDefaultTitle() {
        val take = RecordModel(isVideo = true).apply { setSaved(true) }
        ModelManager.updateRecordModel(take)
        restartApp()
        ModelManager.unarchiveObjects()

        // A video take reloaded without a title is named NoTitle.mp4.
        assertEquals("NoTitle.mp4", File(ModelManager.recordModels[take.mIdentifier]!!.mixdownFileURL()).name)
    }

    @Test
    fun unsavedTakesAreDeletedWithTheirFilesAtLoad() {
        val saved = RecordModel(isVideo = false, isNoBacking = false, trackCount = 2).apply { setSaved(true) }
        val unsaved = RecordModel(isVideo = true, isNoBacking = true, trackCount = 2)
        for (take in listOf(saved, unsaved)) {
            // Each take gets a real audio file so that its deletion can be checked.
            File(take.mAudioFileURL).writeText("audio")
            ModelManager.updateRecordModel(take)
        }

        restartApp()
        ModelManager.unarchiveObjects()

        assertNotNull(ModelManager.recordModels[saved.mIdentifier])
        assertNull(ModelManager.recordModels[unsaved.mIdentifier])
        assertTrue(File(saved.mAudioFileURL).exists())
        // The unsaved take's audio file is deleted together with its record.
        assertFalse(File(unsaved.mAudioFileURL).exists())
    }
}
