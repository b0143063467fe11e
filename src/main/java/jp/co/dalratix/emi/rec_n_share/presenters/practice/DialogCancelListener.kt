/*
 * Dialog cancel listener that ignores the cancel event and changes no state.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.DialogInterface

internal class DialogCancelListener() : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {  }
}
