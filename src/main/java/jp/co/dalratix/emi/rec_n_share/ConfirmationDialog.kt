/*
 * Expects to be shown as a child of a fragment. OK makes that parent fragment request the camera
 * and microphone permissions with REQUEST_VIDEO_PERMISSIONS, so the parent receives the result.
 * Cancel finishes the parent's activity.
 */
package jp.co.dalratix.emi.rec_n_share

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * A dialog that asks the user to grant the camera and audio recording permissions.
 */
class ConfirmationDialog : DialogFragment() {

    /**
     * The cast throws if the dialog is not attached. If there is no parent fragment, both buttons
     * simply dismiss the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog =
            AlertDialog.Builder(activity as Context)
                    .setMessage(R.string.permission_request)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        parentFragment?.requestPermissions(VIDEO_PERMISSIONS,
                                REQUEST_VIDEO_PERMISSIONS)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        parentFragment?.activity?.finish()
                    }
                    .create()
}
