package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.content.DialogInterface

/**
 * On-click listener used to no-op, to let the dialog be dismissed.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * Does nothing here; the dialog dismisses itself after the button click.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
