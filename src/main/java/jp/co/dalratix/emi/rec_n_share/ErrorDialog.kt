package jp.co.dalratix.emi.rec_n_share

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * Shows an error message and closes the activity when confirmed.
 */
class ErrorDialog : DialogFragment() {
    /**
     * newInstance writes this key and onCreateDialog reads it, so both must use the same value.
     */
    private val ARG_MESSAGE = "message"

    /**
     * The message comes from the arguments, so it survives recreation. Without newInstance there
     * are no arguments, and the dialog shows no text.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog =
            AlertDialog.Builder(activity as Context)
                    .setMessage(arguments?.getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        activity?.finish()
                    }
                    .create()

    companion object {
        /**
         * Create a new instance of [ErrorDialog], providing "message"
         * as an argument.
         */
        fun newInstance(message: String): ErrorDialog {
            val dialog = ErrorDialog()
            val args = Bundle()
            args.putString(dialog.ARG_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }
}
