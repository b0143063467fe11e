/*
 * Robolectric tests of the privacy policy and EULA agreement screen. The first test drives the
 * screen from a launched app: checking both boxes shows Next, and pressing it stores each agreed
 * URL in shared preferences and starts OpeningAnimation from the main activity. The second saves
 * the state of a screen prepared with specific URLs, clears what was prepared, and checks that the
 * restored screen links to and stores the saved URLs. Koin is stopped after each test so that the
 * next test's app start finds no Koin context left over.
 */
package jp.co.dalratix.emi.ppeulalibrary

import android.os.Bundle
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import java.util.Locale

import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation.OpeningAnimation

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PpEulaAgreementActivityTest {
    /**
     * Without stopping Koin, the global context started by this test's app would still be running
     * when the next test starts its app.
     */
    @After
    fun stopApp() {
        stopKoin()
    }

    @Test
    fun bothBoxesAndNextStoreTheAgreementAndStartTheTutorial() {
        val main = AppStart.launch()
        AppStart.answerPermissions(main, allow = true)
        // The block gets the agreement screen that the launched app opens next.
        AppStart.runNext(main, PpEulaAgreementActivity::class.java) { eula ->
            eula.findViewById<CheckBox>(R.id.checkBox_pp).performClick()
            // With only the privacy policy box checked, Next stays hidden; checking the EULA box
            // as well shows it.
            assertEquals(View.INVISIBLE, eula.findViewById<View>(R.id.button_next).visibility)
            eula.findViewById<CheckBox>(R.id.checkBox_eula).performClick()
            assertEquals(View.VISIBLE, eula.findViewById<View>(R.id.button_next).visibility)
            eula.findViewById<View>(R.id.button_next).performClick()
        }
        // Mode 0 is Context.MODE_PRIVATE.
        val prefs = app.getSharedPreferences(PpEulaAgreementActivity.PREFERENCE_NAME, 0)
        // Each key holds exactly one URL, the one from the string resources.
        assertEquals(setOf(app.getString(R.string.URLEULA)), prefs.getStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_EULA_SET, null))
        assertEquals(setOf(app.getString(R.string.URLPrivacyPolicy)), prefs.getStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_PP_SET, null))
        // The tutorial is expected to be started for a result from the main activity.
        val next = shadowOf(main.get()).nextStartedActivityForResult.intent
        assertEquals(OpeningAnimation::class.java.name, next.component?.className)
    }

    @Test
    fun aScreenRestoredInANewProcessShowsAndStoresTheUrlsItWasPreparedFor() {
        val eulaUrl = "https://example.com/eula-2"
        // The screen built next is prepared with these URLs, and its state is saved into the
        // bundle.
        PpEulaAgreementActivity.prepareAgreements(app, Locale.getDefault(), eulaUrl, "https://example.com/pp-2")
        val state = Bundle()
        Robolectric.buildActivity(PpEulaAgreementActivity::class.java).setup().saveInstanceState(state)
        // a new process: nothing has prepared the screen
        PpEulaAgreementActivity.prepareAgreements(app, Locale.ENGLISH, "", "")
        val restored = Robolectric.buildActivity(PpEulaAgreementActivity::class.java).setup(state).get()
        val link = restored.findViewById<TextView>(R.id.textView_eula_link).text as Spanned
        // single() fails unless the link text carries exactly one URLSpan.
        assertEquals(eulaUrl, link.getSpans(0, link.length, URLSpan::class.java).single().url)
        AppStart.agree(restored)
        val prefs = app.getSharedPreferences(PpEulaAgreementActivity.PREFERENCE_NAME, 0)
        assertEquals(setOf(eulaUrl), prefs.getStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_EULA_SET, null))
    }
}
