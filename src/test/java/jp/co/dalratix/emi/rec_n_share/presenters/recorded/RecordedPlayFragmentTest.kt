/*
 * Checks the take screen's rename, delete and share actions end to end. Each test stores a take
 * through Takes, opens its screen from the main list, taps an action and confirms its dialog with
 * positive(). Sharing finishes asynchronously, so the two sharing tests poll for the chooser
 * before reading the file it offers. The host's encoders pass data through unchanged, which lets
 * the tests read the shared file as raw frames and PCM.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider

import java.io.File

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordedPlayFragmentTest {
    @After
    fun stopApp() {
        // Stops Koin so the next test can start the app in a fresh context.
        stopKoin()
    }

    private fun positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.idle()
    }

    @Test
    fun renamingStoresTheNewTitle() {
        val main = AppStart.mainScreen()
        val take = Takes.store(main, "Take 1")
        val screen = Takes.open(main, take).get()

        screen.findViewById<View>(R.id.title_layout_play).performClick()
        // The rename dialog's text field is filled in directly, and the positive button then
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.dialogEditText).setText("Blues in A")
        positive()

        // The new title must reach three places: the database row, ModelManager's in-memory map
        // keyed by the take's id, and the title on screen.
        assertEquals("Blues in A", Takes.stored(take)!!.mTitle)
        assertEquals("Blues in A", ModelManager.recordModels[take.mIdentifier]!!.mTitle)
        assertEquals("Blues in A", screen.findViewById<TextView>(R.id.tv_recordedTitle).text.toString())
    }

    @Test
    fun deletingRemovesTheFilesAndTheRecord() {
        val main = AppStart.mainScreen()
        val take = Takes.store(main, "Take 1")
        val screen = Takes.open(main, take).get()

        screen.findViewById<View>(R.id.iv_recordedDelete).performClick()
        positive()

        // Deleting removes both WAVs and their folder, then the record from memory and from the
        // database, and it finishes the screen.
        assertFalse(File(take.mAudioFileURL).exists())
        assertFalse(File(take.mMusicFileURL).exists())
        assertFalse(File(take.mAudioFileURL).parentFile!!.exists())
        assertNull(ModelManager.recordModels[take.mIdentifier])
        assertNull(Takes.stored(take))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun sharingMixesTheTrimmedTakeIntoAnM4aOfferedThroughTheChooser() {
        val main = AppStart.mainScreen()
        val take = Takes.store(main, "Blues in A", seconds = 2, audio = 1000, music = 2000, songVolume = 0.5f)
        // The trim values are fractions of the take. With 2 s, a start of 0.25 is 0.5 s and a
        // length of 0.5 is 1 s, so the share covers 0.5 s to 1.5 s.
        take.mTrimStart = 0.25
        take.mTrimLength = 0.5
        // Saved before the screen opens, so that the screen loads the trimmed take.
        ModelManager.updateRecordModel(take)
        val screen = Takes.open(main, take).get()

        screen.findViewById<View>(R.id.iv_recordedUpload).performClick()
        positive()
        // The chooser starts only once mixing and encoding have ended, and this wait is given a
        // larger bound for them.
        AppStart.waitFor(30) { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }

        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("jp.co.dalratix.emi.rec_n_share.fileprovider", uri.authority)
        // Maps the Uri back to a file by dropping the /cache/ prefix of its path and resolving the
        // rest under cacheDir.
        val m4a = File(app.cacheDir, uri.path!!.removePrefix("/cache/"))
        // The file is named after the take's title.
        assertEquals("Blues in A.m4a", m4a.name)
        // The host's AAC encoder passes PCM through: the middle second, instrument at 1 plus song at 0.5
        val mixed = Takes.pcm(m4a.readBytes())
        // One second of stereo at 44100 Hz is 88200 samples.
        assertEquals(44100 * 2, mixed.size)
        // Each sample is 1000 × 1 + 2000 × 0.5 = 2000.
        assertTrue(mixed.all { it == 2000.toShort() })
        // The mixdown's temporary WAV is gone
        assertFalse(File(take.mAudioFileURL.replace(".wav", "_mix.wav")).exists())
    }

    @Test
    fun aTakeWithAPictureIsSharedAsAVideoOfThePictureAndTheMix() {
        // The host's H.264 encoder takes a whole frame per buffer, as a phone's does, and passes it through
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        val main = AppStart.mainScreen()
        val take = Takes.store(main, "With a photo", seconds = 2, audio = 1000, music = 2000)
        val picture = File(app.filesDir, "IMG/photo.jpg").apply { parentFile!!.mkdirs() }
        picture.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picture is referred to by a FileProvider Uri, the same form the editor stores for a
        // picked picture.
        take.mImage = FileProvider.getUriForFile(app, "jp.co.dalratix.emi.rec_n_share.fileprovider", picture).toString()
        ModelManager.updateRecordModel(take)
        val screen = Takes.open(main, take).get()

        screen.findViewById<View>(R.id.iv_recordedUpload).performClick()
        positive()
        AppStart.waitFor(30) { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }

        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // A take with a picture is shared as a video instead of audio.
        assertEquals("video/*", send.type)
        val mp4 = File(app.cacheDir, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.removePrefix("/cache/"))
        assertEquals("With a photo.mp4", mp4.name)
        // 2 s at 5 frames a second: 10 frames of 32x16 YUV 4:2:0, then the mixed sound
        val bytes = mp4.readBytes()
        // Ten 32x16 frames at 1.5 bytes a pixel come to 7680 bytes.
        val frames = 10 * 32 * 16 * 3 / 2
        // The sound follows the frames: 2 s × 44100 frames × 4 bytes = 352800 bytes, for 360480
        // bytes in all. The whole two seconds are mixed.
        assertEquals(frames + 2 * 44100 * 4, bytes.size)
        // With the song volume left at 1, each sample is 1000 + 2000 = 3000.
        assertTrue(Takes.pcm(bytes.copyOfRange(frames, bytes.size)).all { it == 3000.toShort() })
    }
}
