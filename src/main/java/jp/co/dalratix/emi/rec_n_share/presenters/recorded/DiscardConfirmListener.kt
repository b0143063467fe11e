package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.content.DialogInterface

/**
 * On-click listener to discard confirmation.
 *
 * @property completionFunction The function to invoke after a confirmation.
 */
internal class DiscardConfirmListener(
    private val completionFunction: ClearAndPopBackStack
) : DialogInterface.OnClickListener {
    /**
     * Which button was pressed is ignored; any click routed here clears the image source and
     * leaves the screen.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) = completionFunction()
}
