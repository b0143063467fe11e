/*
 * Runs after the camera opens: starts the preview, then fits the texture view's transform.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

internal class CameraOpenedRunnable(private val callback: CameraStateCallback) : Runnable {
    override fun run() {
        callback.fragment.startPreview()
        val texture = callback.fragment.textureView
        // Without a texture view, the transform step is skipped.
        if (texture != null) {
            callback.fragment.configureTransform(texture.width, texture.height)
        }
    }
}
