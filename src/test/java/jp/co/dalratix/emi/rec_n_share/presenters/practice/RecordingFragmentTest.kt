/*
 * Exercises the recording screen before a take starts: the camera preview and its settings, then
 * the two checks that stop record from handing over to RecordActivity. Every test builds the
 * screen through RecordingScreen.start, which fakes two cameras and, unless told otherwise, plugs
 * in the instrument. The camera shadows keep capture-session callbacks on the test's looper. Both
 * refusal tests assert on the latest dialog and on the next started activity not being
 * RecordActivity.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song
import jp.co.dalratix.emi.rec_n_share.presenters.practice.RecordingScreen.tap

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * With no handler given, these shadows post session callbacks on the caller's looper and report
 * capture starts. The preview session then comes up while the test waits on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingScreen.CapturingSession::class, RecordingScreen.Camera::class])
class RecordingFragmentTest {
    @After
    fun stopApp() = RecordingScreen.stop()

    // The rear camera's preview runs; flip, camera off and the self-timer are kept in the app model
    @Test
    fun prepareATake() {
        val rec = RecordingScreen.recording(RecordingScreen.start(Song("Click 120", "Metronome", 120)))
        // Robolectric has no display, so a SurfaceTexture of 1080x1920 is handed to the fragment's
        // listener to start the preview.
        RecordingScreen.surfaceReady(rec.textureView!!)
        // The camera opens and the session is configured asynchronously. The wait ends once
        // CameraViewFragment's captureSession field is set.
        AppStart.waitFor { RecordingScreen.sessionRunning(rec) }
        // RecordingScreen.cameras registers "0" as the rear camera, so the preview starts on the
        // back camera.
        assertEquals("0", rec.cameraDevice!!.id)

        tap(rec, R.id.camera_inverted)
        AppStart.waitFor { RecordingScreen.sessionRunning(rec) }
        // After the flip the front camera "1" is open, and the choice is kept in the app model.
        assertEquals("1", rec.cameraDevice!!.id)
        assertTrue(ModelManager.appModel.mInCamera)

        tap(rec, R.id.ImageButton_camera)
        // Turning the camera off closes the device and shows the mask over the preview.
        assertNull(rec.cameraDevice)
        assertFalse(ModelManager.appModel.mEnabledShooting)
        assertEquals(View.VISIBLE, rec.requireView().findViewById<View>(R.id.maskRec).visibility)

        tap(rec, R.id.selfTimer)
        tap(rec, R.id.timerOn2)
        // The timerOn2 choice is stored as 5, and the counter label shows the same value.
        assertEquals(5, ModelManager.appModel.mSelfTimer)
        assertEquals("5", rec.requireView().findViewById<TextView>(R.id.selftimer_num).text.toString())
    }

    // Without the instrument, record shows the "USB unconnected" dialog, with its link, and no take starts
    @Test
    fun recordWithoutTheInstrumentShowsTheUsbDialog() {
        // With instrument = false, start skips plugging in and does not wait for the "USB
        // connected" toast.
        val main = RecordingScreen.start(Song("Click 120", "Metronome", 120), instrument = false)
        tap(RecordingScreen.recording(main), R.id.toggleButton_rec)

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing && RecnShare.isUnConnectedDialogFrag)
        // peekNextStartedActivity does not consume the queue, so nextStartedActivity below still
        // sees it as it stands.
        assertNotEquals(RecordActivity::class.java.name, shadowOf(main.get()).peekNextStartedActivity()?.component?.className)
        dialog.findViewById<View>(R.id.linkButton).performClick()
        val link = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(main.get().getString(R.string.USBDisconnectedSentenceURL), link.dataString)
        // Lets pending work run after the link click before the dialog is closed.
        AppStart.idle(1)
        dialog.findViewById<View>(R.id.Button_dialog_positive).performClick()
        // Closing the dialog hides it and clears RecnShare.isUnConnectedDialogFrag as well.
        assertFalse(dialog.isShowing || RecnShare.isUnConnectedDialogFrag)
    }

    // Recording needs more than 400 MB free: at 400 MB record warns and no take starts
    @Test
    fun recordWithTooLittleSpaceShowsTheMemoryWarning() {
        val main = RecordingScreen.start(Song("Click 120", "Metronome", 120))
        // Exactly 400 free puts the check on its bound. The test expects the warning here, so the
        // free space must be strictly more than 400.
        AppStart.freeSpace(400)
        tap(RecordingScreen.recording(main), R.id.toggleButton_rec)

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's message is compared against the memory-warning string resource.
        assertEquals(main.get().getString(R.string.MemoryWarningRecordSentence), shadowOf(dialog).message)
        assertNotEquals(RecordActivity::class.java.name, shadowOf(main.get()).peekNextStartedActivity()?.component?.className)
    }
}
