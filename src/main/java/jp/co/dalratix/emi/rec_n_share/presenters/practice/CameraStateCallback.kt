/*
 * Handles the three outcomes of opening a camera. Each outcome first releases the fragment's
 * open/close lock, then stores or clears the fragment's device reference. On success, the preview
 * start is handed to the UI thread. On error, the device is closed and the activity is finished on
 * the UI thread. On disconnection, the device is only closed and cleared.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.hardware.camera2.CameraDevice
import android.util.Log

internal class CameraStateCallback(val fragment: RecordingFragment) : CameraDevice.StateCallback() {
    override fun onOpened(cameraDevice: CameraDevice) {
        // Released before anything else, so a caller waiting on this lock is freed even if a later
        // step throws.
        fragment.cameraOpenCloseLock.release()
        Log.d(fragment.logTag, "openCamera onOpened")
        fragment.cameraDevice = cameraDevice
        fragment.activity?.runOnUiThread(CameraOpenedRunnable(this))
    }

    override fun onDisconnected(cameraDevice: CameraDevice) {
        fragment.cameraOpenCloseLock.release()
        Log.d(fragment.logTag, "openCamera onDisconnected")
        cameraDevice.close()
        fragment.cameraDevice = null
    }

    override fun onError(cameraDevice: CameraDevice, error: Int) {
        fragment.cameraOpenCloseLock.release()
        Log.d(fragment.logTag, "openCamera onError Code:${error}")
        cameraDevice.close()
        fragment.cameraDevice = null

        fragment.activity?.runOnUiThread(CameraErrorRunnable(this))
    }
}
