package jp.co.dalratix.emi.rec_n_share.presenters.Setting

import android.content.Intent
import android.preference.PreferenceManager
import android.util.Size
import android.view.View
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.ToggleButton

import com.adjust.sdk.Adjust
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.tabs.TabLayout

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.RecordingScreen

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Checks the settings tab of the main screen through its views. Each test opens the tab and acts
 * on a control, or on a screen that control starts. It then reads the result back from the shared
 * ModelManager.appModel, the default shared preferences, the Adjust SDK or the intents the
 * activity started. The private helpers settings, text and click keep the view lookups short, and
 * Koin is stopped after each test so the next one starts a fresh app.
 */
@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    /** The main screen on its settings tab. */
    private fun settings(): ActivityController<MainActivity> {
        val main = AppStart.mainScreen()
        // The settings tab is index 2 of the bottom bar; idling after the select lets the queued
        // tab switch run before any of the tab's views are looked up.
        main.get().findViewById<TabLayout>(R.id.tab_layout_bottom_bar).getTabAt(2)!!.select()
        AppStart.idle()
        return main
    }

    /**
     * Extension on the controller, so each test reads a view's text by id from the current
     * activity instance.
     */
    private fun ActivityController<MainActivity>.text(id: Int) = get().findViewById<TextView>(id).text.toString()

    private fun ActivityController<MainActivity>.click(id: Int) = get().findViewById<View>(id).performClick()

    @Test
    fun precountPickedFromTheListShowsInSettings() {
        val main = settings()
        main.click(R.id.layout_precount)
        // The precount row starts InformationActivity and the block acts on that screen: tapping
        // the row at position 2, the third, is expected to store 3 as the precount.
        AppStart.runNext(main, InformationActivity::class.java) { info ->
            val list = info.findViewById<ListView>(R.id.numberListView)
            list.performItemClick(list.getChildAt(2), 2, 2)
        }
        assertEquals(3, ModelManager.appModel.mNumberOfPreCount)
        assertEquals("3", main.text(R.id.textView_precount))
    }

    @Test
    fun videoQualityTogglesActAsOneChoice() {
        val main = settings()
        // Choosing low stores 0 as the quality and unchecks the high toggle, so at most one toggle
        // is on.
        main.click(R.id.toggle_low)
        assertEquals(0, ModelManager.appModel.mVideoQuality)
        assertFalse(main.get().findViewById<ToggleButton>(R.id.toggle_high).isChecked)
        // tapping the chosen one again keeps it chosen
        main.click(R.id.toggle_low)
        assertTrue(main.get().findViewById<ToggleButton>(R.id.toggle_low).isChecked)
        assertEquals(0, ModelManager.appModel.mVideoQuality)
    }

    @Test
    fun cameraResolutionsComeFromTheCameraAndTheChoiceIsKept() {
        // a phone with a rear camera only
        RecordingScreen.cameras(1)

        // The resolution list is read when the settings open, so the one-camera setup above must
        // come first.
        val main = settings()
        assertEquals(listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480)), ModelManager.appModel.mVideoSizeListRear)
        val rear = main.get().findViewById<Spinner>(R.id.rear_video_spinner)
        // The spinner starts on 1280×720, the middle of the three listed sizes; position 2 is
        // 640×480, which must land in the rear width and height.
        assertEquals("1280×720", rear.selectedItem)
        rear.setSelection(2)
        AppStart.idle()
        assertEquals(640, ModelManager.appModel.mVideoWidthRear)
        assertEquals(480, ModelManager.appModel.mVideoHeightRear)
        // With no front camera the front spinner is hidden.
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.front_video_spinner).visibility)
    }

    @Test
    fun tempoLimitBarsSetTheRatesInTenthSteps() {
        val main = settings()
        // Setting progress fires the bars' listeners. In tenth steps, progress 1 on the minimum
        // bar gives 0.6, which is 0.5 plus 0.1, and progress 20 on the maximum bar gives 3.0,
        // which is 1.0 plus 2.0. The labels show each rate as a percentage.
        main.get().findViewById<SeekBar>(R.id.minimumSeek).progress = 1
        main.get().findViewById<SeekBar>(R.id.maximumSeek).progress = 20
        assertEquals(0.6f, ModelManager.appModel.mMinimumTempoRate, 0.0001f)
        assertEquals(3.0f, ModelManager.appModel.mMaximumTempoRate, 0.0001f)
        assertEquals("60 %", main.text(R.id.minimumTempoRateTxt))
        assertEquals("300 %", main.text(R.id.maximumTempoRateTxt))
    }

    @Test
    fun optingOutOfDataSharingReachesTheAnalytics() {
        val main = settings()
        main.click(R.id.layout_opt_out)
        AppStart.runNext(main, InformationActivity::class.java) { info ->
            val sharing = info.findViewById<Switch>(R.id.switch_user_data_sharing)
            // Data sharing starts switched on; one click turns it off before the screen is left
            // through its back row.
            assertTrue(sharing.isChecked)
            sharing.performClick()
            AppStart.idle()
            info.findViewById<View>(R.id.tv_backToSetting).performClick()
        }
        // The opt-out is kept under the OptOut key of the default preferences and must also turn
        // the Adjust SDK off.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("OptOut", false))
        assertFalse(Adjust.isEnabled())
    }

    @Test
    fun manualEulaAndPrivacyOpenInTheBrowser() {
        val main = settings()
        val links = mapOf(R.id.layout_manual to R.string.URLManual, R.id.layout_agreement to R.string.URLEULA,
            R.id.layout_privacy to R.string.URLPrivacyPolicy)
        // mapOf keeps insertion order, and each click's intent is taken from the queue before the
        // next click, so every row is matched with its own URL string resource.
        for ((button, url) in links) {
            main.click(button)
            val sent = shadowOf(main.get()).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(app.getString(url), sent.dataString)
        }
    }

    @Test
    fun licencesOpenTheirScreenAndTheVersionIsShown() {
        val main = settings()
        // The version row is compared with a fixed string, so this assertion must be updated
        // whenever the shown version changes.
        assertEquals("1.3.1 (111)", main.text(R.id.textView_version))
        main.click(R.id.layout_license)
        val sent = shadowOf(main.get()).nextStartedActivityForResult.intent
        // The licences row must start the licences menu activity, identified by its component
        // class name.
        assertEquals(OssLicensesMenuActivity::class.java.name, sent.component?.className)
    }
}
