package jp.co.dalratix.emi.ppeulalibrary

import android.view.View
import android.widget.CheckBox

import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation.OpeningAnimation

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PpEulaAgreementActivityTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    @Test
    fun bothBoxesAndNextStoreTheAgreementAndStartTheTutorial() {
        val main = AppStart.launch()
        AppStart.answerPermissions(main, allow = true)
        AppStart.runNext(main, PpEulaAgreementActivity::class.java) { eula ->
            eula.findViewById<CheckBox>(R.id.checkBox_pp).performClick()
            assertEquals(View.INVISIBLE, eula.findViewById<View>(R.id.button_next).visibility)
            eula.findViewById<CheckBox>(R.id.checkBox_eula).performClick()
            assertEquals(View.VISIBLE, eula.findViewById<View>(R.id.button_next).visibility)
            eula.findViewById<View>(R.id.button_next).performClick()
        }
        val prefs = app.getSharedPreferences(PpEulaAgreementActivity.PREFERENCE_NAME, 0)
        assertEquals(setOf(app.getString(R.string.URLEULA)), prefs.getStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_EULA_SET, null))
        assertEquals(setOf(app.getString(R.string.URLPrivacyPolicy)), prefs.getStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_PP_SET, null))
        val next = shadowOf(main.get()).nextStartedActivityForResult.intent
        assertEquals(OpeningAnimation::class.java.name, next.component?.className)
    }
}
