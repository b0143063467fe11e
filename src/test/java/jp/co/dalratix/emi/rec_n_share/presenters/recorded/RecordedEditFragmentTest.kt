/*
 * Drives the editor of a stored take through its UI under Robolectric. Each test stores a
 * two-second take and opens its editor from the main screen's list. It waits for the waveform,
 * taps controls, then checks what reaches the database, the temporary audio file or the app's
 * files. editor() must run first in every test. click() and positive() idle the main looper after
 * each tap so the next assertion sees its result.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.exifinterface.media.ExifInterface

import java.io.File

import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordedEditFragmentTest {
    @After
    fun stopApp() {
        // Koin refuses to start while a context is already running, so the next test's app start
        // needs this one stopped.
        stopKoin()
    }

    /** The editor of a stored take, once its waveform is drawn. */
    private fun editor(): Pair<RecordedEditActivity, RecordModel> {
        val main = AppStart.mainScreen()
        val stored = Takes.store(main, "Take 1", seconds = 2)
        val screen = Takes.open(main, stored).get()
        screen.findViewById<View>(R.id.iv_recordedEdit).performClick()
        // The progress overlay hides once the waveform is ready. The safe call lets the wait poll
        // before the layout is inflated.
        AppStart.waitFor(20) { screen.findViewById<View>(R.id.progress_layout_edit)?.visibility == View.GONE }
        return Pair(screen, stored)
    }

    private fun click(screen: Activity, id: Int, times: Int = 1) {
        repeat(times) { screen.findViewById<View>(id).performClick() }
        AppStart.idle()
    }

    private fun positive() {
        // Confirms the latest dialog shown, so the tests call it right after the tap that opens a
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.idle()
    }

    @Test
    fun savingStoresTheTrackVolumeAndTimingOffset() {
        val (screen, take) = editor()
        // In the saved take, ten taps bring the instrument level from 1 to 0.9, so each tap lowers
        // it by 0.01. One offset tap gives a delay of 10 ms.
        click(screen, R.id.audio_minus, times = 10)
        click(screen, R.id.audio_offset_plus)
        // The offset change rebuilds the temporary track behind the overlay. Reading the file
        // before the overlay hides again could return the old samples.
        AppStart.waitFor { screen.findViewById<View>(R.id.progress_layout_edit).visibility == View.GONE }

        // The instrument plays 10 ms (441 frames) later: silence first, then the take
        val delayed = Takes.samples(take.getAudioTmpFilePath())
        // The WAVs written by Takes are stereo 16-bit, so 441 frames are 882 samples. Indices 0 to
        // 881 are zero, and index 882 holds the take's first value, 1000.
        assertTrue(delayed.take(882).all { it == 0.toShort() })
        assertEquals(1000.toShort(), delayed[882])

        click(screen, R.id.iv_EditSave)
        positive()
        val stored = Takes.stored(take)!!
        assertEquals(0.9f, stored.mDrumVolumeRatio, 0.001f)
        assertEquals(1f, stored.mSongVolumeRatio, 0.001f)
        assertEquals(10, stored.mAudioDelay)
        assertEquals(0, stored.mMusicDelay)
        // After saving, the sub-layout shows the play fragment again.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.SubLayout) is RecordedPlayFragment)
    }

    @Test
    fun closingWithUnsavedChangesAsksAndThenDiscardsThem() {
        val (screen, take) = editor()
        click(screen, R.id.audio_minus, times = 10)

        click(screen, R.id.iv_EditClose)
        positive()

        // Discarding leaves the stored level at 1, although the editor had lowered it to 0.9.
        assertEquals(1f, Takes.stored(take)!!.mDrumVolumeRatio, 0.001f)
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.SubLayout) is RecordedPlayFragment)
    }

    @Test
    fun aPickedPictureIsTurnedUprightIntoTheAppsFilesAndSavedWithTheTake() {
        val (screen, take) = editor()
        // A 40x20 photo whose EXIF says to turn it 90 degrees
        val photo = File(app.cacheDir, "photo.jpg")
        // The bitmap is wider than it is tall, so a correct quarter turn shows as swapped sides.
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()

        click(screen, R.id.bt_camera)
        // The choice in the dialog is tapped with touch events from Takes.tap rather than
        // performClick.
        Takes.tap(screen.findViewById(R.id.dialog_choose_now))
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Answers the document picker as if the user had chosen the file, through a file Uri.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppStart.idle()

        click(screen, R.id.iv_EditSave)
        positive()
        val image = Uri.parse(Takes.stored(take)!!.mImage)
        // The take refers to its picture through the app's FileProvider authority, and the file
        // itself lies under filesDir/IMG.
        assertEquals("jp.co.dalratix.emi.rec_n_share.fileprovider", image.authority)
        val saved = File(app.filesDir, "IMG/" + image.lastPathSegment)
        val upright = BitmapFactory.decodeFile(saved.path)
        assertNotNull(upright)
        // A 40x20 picture turned by 90 degrees comes out 20 wide and 40 tall.
        assertEquals(20, upright.width)
        assertEquals(40, upright.height)
    }
}
