/*
 * Robolectric tests of the app settings kept by ModelManager. Each test loads the database first
 * with unarchiveObjects and stops Koin afterwards. The tests cover the defaults of a fresh
 * database, a write made before the database is loaded being refused so stored settings survive a
 * restart, and setters that ignore values outside their range.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppModelTest {
    @Before
    fun load() {
        ModelManager.unarchiveObjects()
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun aFreshDatabaseGivesTheDefaultSettings() {
        val app = ModelManager.appModel
        // A fresh database gives 4 pre-count beats, a 10-second self-timer, full click volume and
        // tempo rates of 0.7 to 1.5.
        assertEquals(4, app.mNumberOfPreCount)
        assertEquals(10, app.mSelfTimer)
        assertEquals(1.0f, app.mClickVolume)
        assertEquals(0.7f, app.mMinimumTempoRate)
        assertEquals(1.5f, app.mMaximumTempoRate)
        assertEquals(AppModel.VideoEnum.AppModelVideoQualityHigh.Qualityvalue, app.mVideoQuality)
        assertTrue(ModelManager.isCameraOn.get())
        assertTrue(ModelManager.isClickEnabled.get())
        assertFalse(ModelManager.isClickShifted.get())
    }

    @Test
    fun settingsAreStoredOnlyOnceTheDatabaseIsLoaded() {
        ModelManager.isClickEnabled.set(false)
        ModelManager.isClickShifted.set(true)
        ModelManager.appModel.setSelfTimer(5)
        ModelManager.archiveAppModelObjects()
        // restartApp clears the models and sets readyToWrite to false, as a new process starts
        // with nothing loaded.
        restartApp()
        // Not loaded yet: these settings must not overwrite the stored ones
        ModelManager.appModel.setSelfTimer(20)
        ModelManager.archiveAppModelObjects()
        // The reload must bring back the values archived before the restart: 5, clicks off, click
        // shift on.
        ModelManager.unarchiveObjects()

        assertFalse(ModelManager.isClickEnabled.get())
        assertTrue(ModelManager.isClickShifted.get())
        assertEquals(5, ModelManager.appModel.mSelfTimer)
    }

    @Test
    fun settersKeepTheValueWithinItsRange() {
        val app = AppModel()
        app.setClickVolume(1.2f)
        // Both values are out of range and ignored rather than clamped: clamping -0.1 would give
        // 0.0, but the value stays at the default 1.0.
        app.setClickVolume(-0.1f)
        assertEquals(1.0f, app.mClickVolume)
        app.setClickVolume(0.3f)
        assertEquals(0.3f, app.mClickVolume)

        // 0.4 is refused and 0.5 accepted; 3.1 is refused and 3.0 accepted.
        app.setMinimumTempoRate(0.4f)
        assertEquals(0.7f, app.mMinimumTempoRate)
        app.setMinimumTempoRate(0.5f)
        assertEquals(0.5f, app.mMinimumTempoRate)
        app.setMaximumTempoRate(3.1f)
        assertEquals(1.5f, app.mMaximumTempoRate)
        app.setMaximumTempoRate(3.0f)
        assertEquals(3.0f, app.mMaximumTempoRate)
    }
}
