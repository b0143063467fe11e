/*
 * Drives the main activity through Robolectric from a cold launch. The splash must set
 * ModelManager.readyToWrite and hide the logo. A refusal of the permissions must show the
 * authority error dialog, whose positive button opens the app's details settings page. Coming back
 * from that page must ask for a permission again. Koin is stopped after the test so the next one
 * starts its own container.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.app.AlertDialog
import android.provider.Settings
import android.view.View

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    @Test
    fun splashLoadsTheDatabaseAndDeniedPermissionsLeadToTheAppSettings() {
        // readyToWrite is a flag on the ModelManager object, which outlives a test; clearing it
        // first means the assertion after launch can only pass if this launch set it.
        ModelManager.readyToWrite = false
        val main = AppStart.launch()
        assertTrue(ModelManager.readyToWrite)
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.logo_image).visibility)

        AppStart.answerPermissions(main, allow = false)
        // The dialog appears only after queued work runs, so the test polls for it rather than
        // reading it at once.
        AppStart.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.AuthorityError), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        // The settings screen must have been started with a request for a result, since the intent
        // is taken from the activity's queue of activities started for a result.
        val settings = shadowOf(main.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The data is a package: URI naming this app, the form the application details settings
        // action reads.
        assertEquals("package:" + app.packageName, settings.dataString)

        // back from the app's settings, the permissions are asked for again
        val denied = shadowOf(main.get()).lastRequestedPermission
        // The lifecycle is driven back to resumed; assertNotSame compares references, so it passes
        // only when a new permission request object has been recorded.
        main.pause().stop().restart().resume()
        assertNotSame(denied, shadowOf(main.get()).lastRequestedPermission)
    }
}
