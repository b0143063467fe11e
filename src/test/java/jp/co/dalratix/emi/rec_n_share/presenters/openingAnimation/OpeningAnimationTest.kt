package jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation

import android.preference.PreferenceManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.viewmodel.MainViewModel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Runs a first start through the tutorial to the main screen and then checks the stored state and
 * the bottom tab bar. After firstStart, the InitState preference must read 1 and the bar must hold
 * three tabs. Selecting the third tab must move both the ViewPager and the MainViewModel's current
 * tab to index 2.
 */
@RunWith(RobolectricTestRunner::class)
class OpeningAnimationTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    @Test
    fun tutorialEndsOnTheMainScreenWhoseTabsSwitchThePages() {
        val main = AppStart.firstStart()
        // The default passed here is 0, so reading 1 shows the start flow stored the value.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("InitState", 0))

        val tabs = main.get().findViewById<TabLayout>(R.id.tab_layout_bottom_bar)
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(2)!!.select()
        AppStart.idle()
        assertEquals(2, main.get().findViewById<ViewPager>(R.id.frameLayoutMain).currentItem)
        // ViewModelProvider on the activity yields the activity-scoped instance, so the tab index
        // is checked where the activity keeps it.
        assertEquals(2, ViewModelProvider(main.get()).get(MainViewModel::class.java).currentTab())
    }
}
