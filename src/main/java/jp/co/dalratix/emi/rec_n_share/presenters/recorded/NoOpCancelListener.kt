package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.content.DialogInterface

/**
 * On-cancel listener used to no-op.
 */
internal object NoOpCancelListener : DialogInterface.OnCancelListener {
    /**
     * Cancelling clears no state and leaves the screen as it is.
     */
    override fun onCancel(dialog: DialogInterface?) {}
}
