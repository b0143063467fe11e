package jp.co.dalratix.emi.usbaudiomidilib

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.IUsbManager
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.lang.reflect.Proxy

import jp.co.dalratix.emi.rec_n_share.ClosingService
import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The stand-in instrument on the USB port, from the app's start to its end. */
@RunWith(RobolectricTestRunner::class)
class UsbUtilTest {
    private val usbManager get() = app.getSystemService(UsbManager::class.java)
    private var permissionRequests = 0

    /** Audio-class interfaces: streaming in (iso in), streaming out (iso out), MIDI streaming (bulk out and in). */
    private val instrument: UsbDevice by lazy {
        fun usbInterface(id: Int, subclass: Int, vararg endpoints: UsbEndpoint) =
            UsbInterface(id, 0, null, UsbConstants.USB_CLASS_AUDIO, subclass, 0).apply { setEndpoints(endpoints) }
        val configuration = UsbConfiguration(1, null, 0x80, 50).apply {
            setInterfaces(arrayOf(
                usbInterface(1, 2, UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_ISOC, 192, 1)),
                usbInterface(2, 2, UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_ISOC, 192, 1)),
                usbInterface(3, 3, UsbEndpoint(0x03, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0))))
        }
        UsbDevice.Builder("/dev/bus/usb/001/002", 0x0499, 0x0001, 0, 0, 0, null, "instrument", "1.0",
            arrayOf(configuration), null, true, true, true, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = ""
            })
    }

    /** The process ends: the connection goes with it. */
    @After
    fun stop() {
        UsbUtil.deinit(app)
        MIDISysExIO.midiRemoved()
        stopKoin()
    }

    /** The system's permission dialog: the user allows, and the system answers the app's PendingIntent. */
    private fun userAllowsUsb() {
        val system = ReflectionHelpers.getField<IUsbManager>(usbManager, "mService")
        ReflectionHelpers.setField(usbManager, "mService", Proxy.newProxyInstance(
            IUsbManager::class.java.classLoader, arrayOf(IUsbManager::class.java)) { _, method, args ->
            if (method.name == "requestDevicePermission") {
                permissionRequests++
                val device = args[0] as UsbDevice
                shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
                (args[2] as PendingIntent).send(app, 0, Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
                null
            } else {
                method.invoke(system, *(args ?: emptyArray()))
            }
        })
    }

    /** Starts the app and plugs the instrument in. */
    private fun connected(): ActivityController<MainActivity> =
        AppStart.mainScreen().also {
            userAllowsUsb()
            plug()
        }

    /** Plugs the instrument in as the system reports it, and waits for the app's toast. */
    private fun plug() {
        ShadowToast.reset()
        shadowOf(usbManager).addOrUpdateUsbDevice(instrument, false)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, instrument))
        AppStart.waitFor { ShadowToast.getTextOfLatestToast() == "USB connected" }
    }

    private fun unplug() {
        shadowOf(usbManager).removeUsbDevice(instrument)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, instrument))
    }

    /** The loop-back latency in ms as the app reckons it for a video take: the engine's clock less the input's. */
    private fun latency() = (MusicPlayAndRec.getAccumCount() - AudioRecordTask.accumulativeCount) * 1000.0 / 44100

    /** The connection, its MIDI driver and the instrument's audio input have stopped. */
    private fun assertUsbStopped() {
        AppStart.idle(1000)
        assertFalse(UsbUtil.isConnected())
        assertFalse(UsbAudioIO.isInputAvailable())
        assertFalse(MIDISysExIO.isMidiDriverSet)
        assertNull(ModelManager.currentMIDIDevice)
        assertFalse(AudioRecordTask.isThreadStart)
    }

    /** The audio engine's clock (its output stream) moves on. */
    private fun clockRuns(): Boolean {
        val count = MusicPlayAndRec.getAccumCount()
        Thread.sleep(100)
        return MusicPlayAndRec.getAccumCount() != count
    }

    /** USB, and the audio engine too. */
    private fun assertAllStopped() {
        assertUsbStopped()
        assertFalse(clockRuns())
    }

    @Test
    fun attachingTheInstrumentRunsPermissionHandshakeAndLatencyCheck() {
        connected()

        assertEquals(1, permissionRequests)
        assertTrue(UsbUtil.isConnected())
        assertTrue(UsbAudioIO.isInputAvailable())
        assertTrue(MIDISysExIO.isMidiDriverSet)
        assertEquals(ModelManager.TrackMode.TWO, ModelManager.instrumentTrackMode)
        assertArrayEquals(byteArrayOf(0x00, 0x41), ModelManager.currentMIDIDevice!!.family)
        assertArrayEquals(byteArrayOf(0x55, 0x06), ModelManager.currentMIDIDevice!!.number)
        assertFalse(AudioRecordTask.isListeningLoopback)
        assertTrue(clockRuns())
        // on every plug-in: the stand-in's 10 ms loop-back, the output's block of 5.8 ms, and the
        // blocks (5.8 ms each) that the input and the engine count in
        repeat(6) {
            if (it > 0) {
                unplug()
                AppStart.idle(1000)
                plug()
            }
            assertEquals(10 + 5.8 + 5.8, latency(), 2 * 5.8)
        }
    }

    @Test
    fun unpluggingTheInstrumentStopsItsMidiAndAudio() {
        connected()

        unplug()

        assertUsbStopped()
    }

    @Test
    fun theBackgroundStopsUsbAndAudio() {
        val main = connected()

        main.pause().stop()

        assertAllStopped()
    }

    @Test
    fun removingTheTaskStopsUsbAndAudio() {
        connected()
        val service = Robolectric.buildService(ClosingService::class.java).create().get()

        service.onTaskRemoved(Intent())

        assertAllStopped()
    }
}
