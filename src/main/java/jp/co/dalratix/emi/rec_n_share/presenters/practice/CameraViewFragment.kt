/*
 * Supplies shared Camera2 preview plumbing for fragments whose subclasses supply openCamera and
 * closeCamera. When the TextureView surface appears, surfaceTextureListener opens the camera, and
 * on size changes it re-runs configureTransform. startPreview closes any old session, sizes the
 * texture buffer to previewSize and creates a capture session whose onConfigured callback stores
 * the session and calls updatePreview to start the repeating preview request. previewSize must be
 * assigned before startPreview or configureTransform run, and startBackgroundThread should run
 * first so camera callbacks get backgroundHandler.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.widget.Toast

import androidx.fragment.app.Fragment

import java.util.Collections
import java.util.concurrent.Semaphore

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.practice.recorder.AutoFitTextureView
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions

import kotlin.math.max

/**
 * Abstract class which contains camera utils
 */
abstract class CameraViewFragment : Fragment() {
    /**
     * Reads the runtime class, so each subclass logs under its own simple name.
     */
    internal val logTag = this::class.java.simpleName

    /**
     * Nothing in this class assigns it, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var videoSize: Size

    protected var backgroundThread: HandlerThread? = null

    protected var backgroundHandler: Handler? = null

    /**
     * configureTransform swaps the preview buffer's width and height whenever this is nonzero.
     */
    protected var sensorOrientation = 0

    internal var cameraDevice: CameraDevice? = null

    protected var captureSession: CameraCaptureSession? = null

    /**
     * It holds a single permit, so at most one holder can hold it at a time.
     */
    internal val cameraOpenCloseLock = Semaphore(1)

    internal var textureView: AutoFitTextureView? = null

    /**
     * A [CaptureRequest.Builder] for camera preview.
     */
    protected lateinit var previewRequestBuilder: CaptureRequest.Builder

    /**
     * A [Size] of camera preview.
     */
    protected lateinit var previewSize: Size

    abstract fun openCamera(width: Int, height: Int)

    abstract fun closeCamera()

    /**
     * Computed once on first access and cached for the fragment's lifetime; the non-short-circuit
     * and evaluates both checks.
     */
    protected val isCameraMounted: Boolean by lazy {
        val cameraManager =
            RecnShare.applicationContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val packageManager = RecnShare.applicationContext().packageManager
        // Check if device has camera hardware and at least one camera
        (cameraManager.cameraIdList.isNotEmpty()) and
                (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))

    }

    protected val surfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            // Open camera if it's mounted and permissions are granted
            Log.d(logTag, "onSurfaceTextureAvailable $width $height")
            // If either check fails nothing opens the camera here, and the preview stays blank.
            if (isCameraMounted && hasValidPermissions()) openCamera(
                width,
                height
            )

        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            configureTransform(width, height)
        }

        // Returning true tells the view it may release the SurfaceTexture itself after this call.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }

    }

    /**
     * Chooses a video size whose aspect ratio matches the given size,
     * picked according to the video quality setting
     */
    protected fun chooseVideoSize(choices: Array<Size>, aspectSize: Size): Size {
        // The set drops duplicate ratios; each ratio is long side over short side, so every stored
        // value is at least 1.
        val setList = LinkedHashSet<Float>()
        // Saves all aspect ratio's
        for (option in choices) {
            setList.add(
                if (option.width >= option.height)
                    (option.width.toFloat() / option.height.toFloat())
                else (option.height.toFloat() / option.width.toFloat())
            )
        }
        val ratios = setList.toList().sortedDescending()
        // Search the video size ratio, which is equals with preview size ratio
        // and save it
        val aspectRatio = aspectSize.width.toFloat() / aspectSize.height.toFloat()
        // Float equality is exact. Example: ratios [2.0, 1.7777778, 1.3333334] and aspectSize
        // 1920x1080 give 1.7777778. An aspectSize of 1080x1920 gives 0.5625, which no stored ratio
        // equals or is below, so ratios.last() (the smallest) is used.
        val findAspectRatio: Float = ratios.firstOrNull { it == aspectRatio }
            ?: ratios.firstOrNull { it < aspectRatio } ?: ratios.last()

        // This ratio is not normalized, so only sizes whose width is the longer side can match.
        // The width limit keeps sizes no wider than aspectSize, and order follows choices.
        var sizes =
            choices.filter {
                ((it.width.toFloat() / it.height.toFloat()) == findAspectRatio) and (it.width <= aspectSize.width)
            }
        // The fallback drops the width limit; if it is still empty, first() in the return throws
        // NoSuchElementException.
        if (sizes.isEmpty())
            sizes =
                choices.filter { (it.width.toFloat() / it.height.toFloat()) == findAspectRatio }

        // Quality 2 takes index 0, 1 takes index 1, and any other value takes index 2, each
        // falling back to a lower index when the list is shorter.
        return when (ModelManager.appModel.mVideoQuality) {
            2 -> sizes.first()
            1 -> if (sizes.count() >= 2) sizes.elementAt(1) else sizes.first()
            else -> {
                when {
                    sizes.count() >= 3 -> sizes.elementAt(2)
                    sizes.count() >= 2 -> sizes.elementAt(1)
                    else -> sizes.first()
                }
            }
        }
    }

    protected fun chooseOptimalSize(
        choices: List<Size>,
        width: Int,
        height: Int,
        aspectRatio: Size
    ): Size {
        Log.d(logTag, "chooseOptimalSize $width $height")
        // Collect the supported resolutions that are at least as big as the preview Surface
        val w = aspectRatio.width
        val h = aspectRatio.height
        // Integer arithmetic must match exactly: with aspectRatio 1280x720, a 1920x1080 choice
        // passes because 1920*720/1280 = 1080. In portrait the minimums swap, since candidate
        // sizes are compared as landscape.
        val bigEnough = choices.filter {
            if (isLandscape()) {
                (it.height == it.width * h / w) && (it.width >= width) && (it.height >= height)
            } else {
                (it.height == it.width * h / w) && (it.width >= height) && (it.height >= width)
            }
        }

        // Pick the smallest of those, assuming we found any
        return when {
            // Picks the smallest qualifying area; with none, the first choice; with no choices,
            // the aspect size itself.
            bigEnough.isNotEmpty() -> {
                Collections.min(bigEnough, CompareSizesByArea())
            }
            choices.isNotEmpty() -> choices[0]
            else -> {
                Size(w, h)
            }
        }
    }

    /**
     * Configures the transform matrix of the preview
     */
    internal fun configureTransform(viewWidth: Int, viewHeight: Int) {
        // Returns without changing the transform when the fragment is not attached.
        val activity = activity ?: return
        val rotation = activity.windowManager.defaultDisplay.rotation
        val viewRect = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        // The buffer is centered on the view so the scale and rotation below pivot on the same
        // point.
        val bufferRect =
            if (sensorOrientation == 0)
                RectF(0F, 0F, previewSize.width.toFloat(), previewSize.height.toFloat())
            else
                RectF(0F, 0F, previewSize.height.toFloat(), previewSize.width.toFloat())
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
        val matrix = Matrix()
        // FILL maps the view rectangle onto the buffer rectangle, undoing the stretch the view
        // applies to the buffer.
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
        // Takes the larger ratio so the preview covers the view. Example: view 1080x1920, preview
        // 1920x1080 gives max(1920/1920, 1080/1080) = 1.
        val scale =
            if (viewWidth > viewHeight) {
                max(
                    viewHeight / previewSize.height.toFloat(),
                    viewWidth / previewSize.width.toFloat()
                )
            } else {
                max(
                    viewHeight / previewSize.width.toFloat(),
                    viewWidth / previewSize.height.toFloat()
                )
            }
        when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                matrix.postScale(scale, scale, centerX, centerY)
                // ROTATION_0 is 0 and ROTATION_180 is 2, giving 0 and 180 degrees.
                matrix.postRotate(90f * (rotation), centerX, centerY)
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                matrix.postScale(scale, scale, centerX, centerY)
                // ROTATION_90 is 1 and ROTATION_270 is 3, giving -90 and 90 degrees.
                matrix.postRotate(90f * (rotation - 2), centerX, centerY)
            }
        }
        textureView?.setTransform(matrix)
    }

    internal fun startPreview() {
        // A session needs both an open device and a ready surface, and otherwise nothing happens.
        if ((cameraDevice == null) || textureView?.isAvailable != true) return
        try {
            // The old session is closed first so the new one replaces it.
            closePreviewSession()
            val texture = textureView?.surfaceTexture
            // Matches the buffer to previewSize so the transform math in configureTransform lines
            // up with real frames.
            texture?.setDefaultBufferSize(previewSize.width, previewSize.height)
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(
                CameraDevice.TEMPLATE_PREVIEW
            )
            val previewSurface = Surface(texture)
            previewRequestBuilder.addTarget(previewSurface)
            cameraDevice?.createCaptureSession(
                listOf(previewSurface),
                object : CameraCaptureSession.StateCallback() {
                    // The session is stored before updatePreview because that method reads
                    // captureSession.
                    override fun onConfigured(session: CameraCaptureSession) {
                        captureSession = session
                        updatePreview()
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        // The activity check keeps makeText from getting a null context after
                        // detach.
                        if (activity != null) showToast("Failed")
                    }
                },
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e(logTag, e.toString())
        }

    }

    protected fun updatePreview(onCapturePrepared: (() -> Unit)? = null) {
        if (cameraDevice == null) return
        try {
            // With a callback, one auto-mode capture is sent first and the callback runs on
            // backgroundHandler when that capture starts. CONTROL_MODE_AUTO stays in the builder
            // for the repeating request too.
            if (onCapturePrepared != null) {
                previewRequestBuilder[CaptureRequest.CONTROL_MODE] = CameraMetadata.CONTROL_MODE_AUTO
                captureSession?.capture(previewRequestBuilder.build(), object: CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureStarted(session: CameraCaptureSession, request: CaptureRequest, timestamp: Long, frameNumber: Long) {
                        super.onCaptureStarted(session, request, timestamp, frameNumber)

                        onCapturePrepared()
                    }
                }, backgroundHandler)
            }
            // Without a session this is a no-op; the repeating request keeps frames flowing with
            // no per-frame callback.
            captureSession?.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(logTag, e.toString())
        }

    }

    /**
     * Clearing the field lets later calls see that no session is open.
     */
    protected fun closePreviewSession() {
        captureSession?.close()
        captureSession = null
    }

    protected fun startBackgroundThread() {
        // start() must run before looper is read, since the looper exists only once the thread
        // runs.
        backgroundThread = HandlerThread("CameraBackground")
            .apply { start() }
        backgroundHandler = Handler(backgroundThread?.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    protected fun stopBackgroundThread() {
        // quitSafely lets messages already due finish. join then blocks the caller until the
        // thread ends, and the fields are cleared only if the wait is not interrupted.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Log.e(logTag, e.toString())
        }
    }


    /**
     * Reads the current resource configuration, so the result follows device rotation.
     */
    private fun isLandscape() =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     *  Shows a toast message and logs it
     */
    protected fun showToast(message: String) {
        // The text is logged under a fixed tag rather than logTag.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        Log.d("toast ", message)
    }

    /**
     * Widening to Long keeps width times height from overflowing int, and signum turns the
     * difference into -1, 0 or 1.
     */
    class CompareSizesByArea : Comparator<Size> {

        // We cast here to ensure the multiplications won't overflow
        override fun compare(lhs: Size, rhs: Size) =
            java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)

    }


}
