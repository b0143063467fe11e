/*
 * Robolectric tests of the app's process lifecycle. A launch opens the database, marks the app as
 * foreground, registers the USB attach receiver and starts ClosingService. Sending the main
 * activity to the background unregisters that receiver, clears isForeground and sends the
 * did-enter-background action on RecnShare's broadcast manager. A task removal seen by
 * ClosingService unregisters USB and stops the service.
 */
package jp.co.dalratix.emi.rec_n_share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.common.CommonBroadcastActionDefine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecnShareTest {
    /** The process lifecycle outlives the app of each test: back to a process with no activity. */
    @After
    fun stop() {
        stopKoin()
    }

    /**
     * The USB receiver counts as registered if any registered receiver's filter has the
     * device-attached action.
     */
    private fun usbReceiverRegistered() =
        shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(UsbManager.ACTION_USB_DEVICE_ATTACHED) }

    @Test
    fun startingTheAppOpensTheDatabaseAndStartsUsbAndClosingService() {
        AppStart.launch()

        assertTrue(RecnShare.isRealmReady)
        assertTrue(RecnShare.isForeground)
        assertTrue(usbReceiverRegistered())
        // The first service the app started must be ClosingService.
        assertEquals(ClosingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun goingToTheBackgroundReleasesUsbAndTellsTheScreens() {
        val main = AppStart.launch()
        var told = false
        // A receiver on the app's broadcast manager records whether the background action arrives.
        RecnShare.broadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told = true
            }
        }, IntentFilter(CommonBroadcastActionDefine.BROADCAST_ACTION_UI_APPLICATION_DID_ENTER_BACKGROUND))

        // Pausing and stopping the only activity takes the app to the background.
        main.pause().stop()
        AppStart.idle(1000)

        assertFalse(usbReceiverRegistered())
        assertFalse(RecnShare.isForeground)
        assertTrue(told)
    }

    @Test
    fun removingTheTaskReleasesUsbAndStopsTheService() {
        AppStart.launch()
        // The service is built apart from the launched app so that onTaskRemoved can be called on
        // it directly.
        val service = Robolectric.buildService(ClosingService::class.java).create().get()

        service.onTaskRemoved(Intent())

        assertFalse(usbReceiverRegistered())
        // isStoppedBySelf shows that the service called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
