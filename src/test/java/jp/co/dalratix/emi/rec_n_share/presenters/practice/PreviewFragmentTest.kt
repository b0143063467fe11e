/*
 * Drives the preview that follows an audio-only take made through RecordingScreen.audioTake, and
 * checks both ways out of it. Saving goes through a title dialog and is checked again after
 * restartApp and ModelManager.unarchiveObjects, so the last assertions read the take as reloaded.
 * Discarding is checked against the two files, their folder, the in-memory map and the Realm
 * store. Each test ends in RecordingScreen.stop so later tests in the same JVM start in practice
 * mode.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.AlertDialog
import android.widget.EditText

import io.realm.Realm

import java.io.File

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.Model.restartApp
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.VideoPlayActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song
import jp.co.dalratix.emi.rec_n_share.presenters.practice.RecordingScreen.tap

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PreviewFragmentTest {
    /**
     * JUnit runs this after every test, failing ones too. The player is stopped, the instrument
     * unplugged and Koin stopped before the next test.
     */
    @After
    fun stopApp() = RecordingScreen.stop()

    /**
     * Clicks [button] on the latest alert dialog, then calls AppStart.idle so that assertions come
     * after the click is handled. Returns the dialog for any further checks.
     */
    private fun answer(button: Int): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(button).performClick()
        AppStart.idle()
        return dialog
    }

    // The fresh take plays, and is kept under the title typed, also after a restart
    @Test
    fun keepTheTakeUnderATitle() {
        val (record, take) = RecordingScreen.audioTake(Song("Click 120", "Metronome", 120))
        val preview = RecordingScreen.preview(record)!!

        tap(preview, R.id.tb_previewPlay)
        // Play is expected to open VideoPlayActivity even for an audio take, with the take's
        // identifier as MODEL_KEY.
        val play = shadowOf(record.get()).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, play.component?.className)
        assertEquals(take.mIdentifier, play.getStringExtra("MODEL_KEY"))

        tap(preview, R.id.ib_save)
        // The save dialog's field starts with the song title, "Click 120", and the test replaces
        // it before confirming.
        val title = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).findViewById<EditText>(R.id.dialogEditText)
        assertEquals("Click 120", title.text.toString())
        title.setText("First take")
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(record.get().isFinishing)

        // Unplugs the instrument before the restart, then reads the models back through
        // unarchiveObjects. The checks below look up the reloaded entry by the same identifier.
        RecordingScreen.unplug()
        restartApp()
        ModelManager.unarchiveObjects()
        val kept = ModelManager.recordModels[take.mIdentifier]!!
        assertEquals("First take", kept.mTitle)
        assertTrue(kept.isSaved())
        assertFalse(kept.mIsVideo)
        assertTrue(File(kept.mAudioFileURL).exists() && File(kept.mMusicFileURL).exists())
    }

    // A discarded take loses its files and its record
    @Test
    fun discardTheTake() {
        val (record, take) = RecordingScreen.audioTake(Song("Click 120", "Metronome", 120))

        tap(RecordingScreen.preview(record)!!, R.id.ib_cancelPreview)
        answer(AlertDialog.BUTTON_POSITIVE)

        assertTrue(record.get().isFinishing)
        assertFalse(File(take.mAudioFileURL).exists() || File(take.mMusicFileURL).exists())
        // The folder holding the audio file must be gone as well, not only the two files inside
        // it.
        assertFalse(File(take.mAudioFileURL).parentFile!!.exists())
        assertNull(ModelManager.recordModels[take.mIdentifier])
        // Queries Realm's default instance as well, so the record is absent from storage and not
        // only from ModelManager.recordModels.
        assertNull(Realm.getDefaultInstance().where(RecordModel::class.java).equalTo("mIdentifier", take.mIdentifier).findFirst())
    }
}
