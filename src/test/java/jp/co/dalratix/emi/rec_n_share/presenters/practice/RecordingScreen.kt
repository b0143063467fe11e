package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.impl.CameraDeviceImpl
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View

import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeScreen.Song

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraDeviceImpl
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * The recording screen reached from the app's start: a phone with a rear and a front camera, the
 * USB instrument plugged in (or not), a song picked and the mode switched to recording.
 */
object RecordingScreen {
    private var instrument: UsbDevice? = null

    /** The main screen in recording mode with [song] picked; [instrument] says whether it is plugged in. */
    fun start(song: Song, instrument: Boolean = true): ActivityController<MainActivity> {
        freshProcess()
        cameras()
        val main = PracticeScreen.start(song)
        PracticeScreen.pick(main, song)
        // the analysis has handed its result to the practice screen
        AppStart.waitFor { main.get().findViewById<View>(R.id.progress_layout_group).visibility == View.GONE }
        if (instrument) {
            plugInstrument()
            // the app has found the instrument and measured its loop-back time
            AppStart.waitFor { ShadowToast.getTextOfLatestToast() == "USB connected" }
        }
        PracticeScreen.view<View>(main, R.id.textView_StartRec).performClick()
        AppStart.idle(1)
        return main
    }

    /**
     * The app's objects outlive a test in this JVM: this is the state a new process starts in. Its
     * lifecycle has seen no activity yet and only this run's application observes it; the app is
     * in practice mode and no touch lock is pending.
     */
    private fun freshProcess() {
        val owner = ProcessLifecycleOwner.get()
        // the app as it is before its first screen starts
        (owner.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true, "mRegistry" to LifecycleRegistry(owner))) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        owner.lifecycle.addObserver(app as LifecycleObserver)
        ModelManager.isPracticeMode = ObservableBoolean(true)
        BaseActivity::class.java.getDeclaredField("lockTouchUI").apply { isAccessible = true }.set(null, false)
    }

    /**
     * Ends a test: the player stops, the instrument is unplugged, and the app's objects go back
     * to practice mode so that tests after this one in the same JVM start as the app does.
     */
    fun stop() {
        MusicPlayAndRec.stopPlaying()
        unplug()
        MIDISysExIO.midiRemoved()
        ModelManager.isPracticeMode = ObservableBoolean(true)
        AppStart.idle(1)
        stopKoin()
    }

    fun recording(main: ActivityController<MainActivity>): RecordingFragment = find(main.get().supportFragmentManager)!!

    private fun find(fm: FragmentManager): RecordingFragment? = fm.fragments.firstNotNullOfOrNull {
        it as? RecordingFragment ?: find(it.childFragmentManager)
    }

    /** Taps [id] on [fragment]'s screen once the touch lock of an earlier tap is over. */
    fun tap(fragment: Fragment, id: Int) {
        AppStart.waitFor { !BaseActivity.lockTouch }
        fragment.requireView().findViewById<View>(id).performClick()
        AppStart.idle()
    }

    /** The main screen hands the take over to the record screen, as a tap on record does. */
    fun recordActivity(main: ActivityController<MainActivity>): ActivityController<RecordActivity> {
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, intent.component?.className)
        main.pause()
        val next = Robolectric.buildActivity(RecordActivity::class.java, intent).setup()
        main.stop()
        AppStart.idle()
        return next
    }

    /**
     * Records an audio-only take of about [seconds] s over [song] as a user does (camera off, no
     * self-timer) and returns the record screen, now on the preview, with the take's record.
     */
    fun audioTake(song: Song, seconds: Long = 2): Pair<ActivityController<RecordActivity>, RecordModel> {
        val main = start(song)
        val rec = recording(main)
        tap(rec, R.id.ImageButton_camera)
        tap(rec, R.id.selfTimer)
        tap(rec, R.id.timerOff)
        tap(rec, R.id.toggleButton_rec)
        val record = recordActivity(main)
        val audio = record.get().supportFragmentManager.findFragmentByTag("RecordingSongFragment") as RecordingSongFragment
        AppStart.waitFor { audio.action == "RECORDING_NOW" }
        Thread.sleep(seconds * 1000)
        tap(audio, R.id.end_button_song)
        AppStart.waitFor { preview(record) != null }
        return record to ModelManager.recordModels[audio.recordModel!!.mIdentifier]!!
    }

    fun preview(record: ActivityController<RecordActivity>) =
        record.get().supportFragmentManager.findFragmentByTag("PreviewFragment") as PreviewFragment?

    /**
     * Checks that [path] under the app's files holds a 44.1 kHz stereo 16-bit WAV whose header
     * sizes match its data, and returns its left channel.
     */
    fun wav(path: String): ShortArray {
        val file = File(path)
        assertTrue(file.path, file.path.startsWith(app.filesDir.path) && file.exists())
        val bytes = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes.array(), 0, 4))
        assertEquals(bytes.capacity() - 8, bytes.getInt(4))
        assertEquals("WAVEfmt ", String(bytes.array(), 8, 8))
        assertEquals(2, bytes.getShort(22).toInt())
        assertEquals(44100, bytes.getInt(24))
        assertEquals(16, bytes.getShort(34).toInt())
        assertEquals("data", String(bytes.array(), 36, 4))
        assertEquals(bytes.capacity() - 44, bytes.getInt(40))
        return ShortArray((bytes.capacity() - 44) / 4) { bytes.getShort(44 + it * 4) }
    }

    /** The frequency of a steady tone, from its rising zero crossings. */
    fun frequency(samples: ShortArray): Double {
        val rising = (1 until samples.size).count { samples[it - 1] < 0 && samples[it] >= 0 }
        return rising * 44100.0 / samples.size
    }

    /** Whether the camera's capture session (the preview's or the recording's) is configured. */
    fun sessionRunning(fragment: CameraViewFragment) =
        CameraViewFragment::class.java.getDeclaredField("captureSession").apply { isAccessible = true }.get(fragment) != null

    /** The camera preview's surface comes up, as the display hardware makes it. */
    fun surfaceReady(textureView: TextureView) {
        val texture = SurfaceTexture(0)
        textureView.setSurfaceTexture(texture)
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, 1080, 1920)
        AppStart.idle()
    }

    /**
     * The phone's first [count] cameras: camera "0" looks back, camera "1" to the front. Each lists
     * the sizes it records, and the phone has an H.264 encoder.
     */
    fun cameras(count: Int = 2) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val manager = app.getSystemService(CameraManager::class.java)
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        listOf(Size(640, 480), Size(1920, 1080), Size(720, 1280), Size(1280, 720)).forEach { sizes.addOutputSize(it) }
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).take(count)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, if (id == "0") 90 else 270)
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
            shadowOf(manager).addCamera(id, characteristics)
        }
        val avc = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val level = MediaCodecInfo.CodecProfileLevel().apply {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel41
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                .setIsEncoder(true).setProfileLevels(arrayOf(level))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
    }

    /**
     * The instrument (vendor 0x0499) plugged into the USB port and allowed: an audio streaming
     * interface each way and a MIDI streaming interface. The stand-in in the native library answers.
     */
    private fun plugInstrument() {
        fun streaming(id: Int, vararg endpoints: UsbEndpoint) =
            UsbInterface(id, 0, "Streaming", 1, if (id == 3) 3 else 2, 0).apply { setEndpoints(endpoints) }
        val config = UsbConfiguration(1, "Instrument", 0x80, 50).apply {
            setInterfaces(arrayOf(
                streaming(1, UsbEndpoint(0x81, 0x05, 196, 1)),
                streaming(2, UsbEndpoint(0x01, 0x05, 196, 1)),
                streaming(3, UsbEndpoint(0x82, 0x02, 64, 0), UsbEndpoint(0x02, 0x02, 64, 0))
            ))
        }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0499, 0x1702, 0, 0, 0, "Maker", "Instrument", "1.00",
            arrayOf(config), "0", true, true, true, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = "0"
            })
        instrument = device
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        // the user has allowed the app to use it
        app.sendBroadcast(Intent("YAMAHA.USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, device)
            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        AppStart.idle()
    }

    /** The instrument is pulled out of the USB port. */
    fun unplug() {
        instrument?.let {
            shadowOf(app.getSystemService(UsbManager::class.java)).removeUsbDevice(it)
            app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, it))
            AppStart.idle()
        }
        instrument = null
    }

    /**
     * A camera starts a capture as it is asked and says so, as the hardware does, and aborts its
     * captures; with no handler given, callbacks come on the calling thread's looper, as the
     * platform documents.
     */
    @Implements(CameraCaptureSessionImpl::class, isInAndroidSdk = false)
    class CapturingSession : ShadowCameraCaptureSessionImpl() {
        @RealObject
        private lateinit var session: CameraCaptureSessionImpl

        @Implementation
        override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            (handler ?: Handler(Looper.myLooper()!!)).post { callback?.onCaptureStarted(session, request, System.nanoTime(), 1) }
            return 1
        }

        /** The host's camera has no capture in flight: there is nothing to abort. */
        @Implementation
        fun abortCaptures() {
        }
    }

    /** See [CapturingSession]: a session's callbacks come on the calling thread's looper when no handler is given. */
    @Implements(CameraDeviceImpl::class, isInAndroidSdk = false)
    class Camera : ShadowCameraDeviceImpl() {
        @Implementation
        override fun createCaptureSession(outputs: List<Surface>, callback: CameraCaptureSession.StateCallback, handler: Handler?) =
            super.createCaptureSession(outputs, callback, handler ?: Handler(Looper.myLooper()!!))
    }
}
